/*
 * A path-keyed bitmap cache holding soft references, so the system can reclaim bitmaps under
 * memory pressure.
 */
package com.lannovik.school.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MemoryCache {
	// 加载线程写入、UI线程读取，所以用同步的Map
	private Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	public Bitmap get(String path) {
		// Null means the path was never stored or its bitmap has been reclaimed.
		return (cache.get(path)==null ? null : cache.get(path).get());
	}
	public void put(String url,Bitmap bitmap) {
		cache.put(url, new SoftReference<Bitmap>(bitmap));
	}

	public void clear() {
		cache.clear();
	}
}
