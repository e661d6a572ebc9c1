/*
 * Holds, in one lazily created shared instance, the ordered list of chosen local image paths: add
 * appends and keeps duplicates, getLocImages returns the live list, and getLocImagesArray copies
 * the paths into an array.
 */
package com.lannovik.school.activity.quan;

import java.util.ArrayList;
import java.util.List;

/**
 * 选取本地图片管理器
 */
public class SelectLocPhotoManager {
	private static SelectLocPhotoManager instance =null;
	
	private List<String> imgs = new ArrayList<String>();
	
	private SelectLocPhotoManager(){}
	
	public static SelectLocPhotoManager getInstance() {
		if(instance==null){
			instance = new SelectLocPhotoManager();
		}
		return instance;
	}
	public void add(String url){
		imgs.add(url);
	}
	public List<String> getLocImages(){
		return imgs;
	}
	/**
	 * Returns null, not an empty array, when no path was added.
	 */
	public String[] getLocImagesArray(){
		String[] urls = null;
		if(imgs.size()>0){
			urls = new String[imgs.size()];
			for(int i=0; i<imgs.size(); i++) {
			   urls[i] = imgs.get(i);
			}
            return urls;
		}
		return urls;
	}
}
