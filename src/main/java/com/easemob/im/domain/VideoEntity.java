/*
 * Plain data holder for one video, with public fields and no behavior.
 */
package com.easemob.im.domain;

/**
 * 视频实体类
 * 
 */
public class VideoEntity {

	
	public String title;
	public String filePath;
	public int ID;
	public int size;//文件大小
	public int duration;//播放长度
}
