package com.lannovik.school.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class MemoryCache {
	private HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
	public Bitmap get(String path) {
		return (cache.get(path)==null ? null : cache.get(path).get());
	}
	public void put(String url,Bitmap bitmap) {
		cache.put(url, new SoftReference<Bitmap>(bitmap));
	}

	public void clear() {
		cache.clear();
	}
}
