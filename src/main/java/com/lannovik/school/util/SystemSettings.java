/*
 * Builds the app's folder tree on external storage and scans one folder for .db files. Deeper
 * getters call the one for the parent folder first, and each uses a single-level mkdir, so every
 * parent exists before its child is created. The lannovik tree prefers an "external_sd" folder
 * under the storage root when one exists. The hidden folder and its "db" subfolder always sit
 * directly under the root.
 */
package com.lannovik.school.util;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("DefaultLocale")
public class SystemSettings {

	/**
	 * Replaced with a new list on each getDbPathFromSD call; the last scan's list is the one
	 * returned.
	 */
	private static List<HashMap<String, String>> dbList = null;

	/**
	 * 获取sdcard根目录
	 * 
	 * @return
	 */
	public static String getSDCardPath() {
		// When storage is not mounted, the fallback is a relative path, which File resolves
		// against the process's working directory.
		if (isSDcardExist())
			return Environment.getExternalStorageDirectory().toString();
		else
			return "mnt/sdcard1";
	}

	public static String getExternalSdcardPath() {
		// Uses an "external_sd" folder under the storage root when it exists; otherwise the root
		// itself.
		String path = getSDCardPath() + "/external_sd";
		File file = new File(path);
		if (!file.exists())
			return getSDCardPath();
		else
			return file.getAbsolutePath();

	}

	public static boolean isSDcardExist() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;
	}

	/**
	 * 判断并创建存放信息的隐藏文件夹
	 * 
	 * @return
	 */
	public static String getHideHzbitPath() {
		// The leading dot makes the folder hidden from most file browsers.
		String hzbitPath = ".com.lannovik.file";
		hzbitPath = getSDCardPath() + "/" + hzbitPath;
		File fDir = new File(hzbitPath);
		if (!fDir.exists())
			fDir.mkdir();
		return fDir.getAbsolutePath();
	}

	public static String getHzbitDbPath() {
		String hzbitDbPath = "db";
		hzbitDbPath = getHideHzbitPath() + "/" + hzbitDbPath;
		File fDir = new File(hzbitDbPath);
		if (!fDir.exists())
			fDir.mkdir();
		return fDir.getAbsolutePath();
	}

	public static String getLannovikPath() {
		String hzbitPath = "lannovik";
		hzbitPath = getExternalSdcardPath() + "/" + hzbitPath;
		File fDir = new File(hzbitPath);
		if (!fDir.exists())
			fDir.mkdir();
		return fDir.getAbsolutePath();

	}

	/**
	 * 图片压缩后的文件夹
	 * 
	 * @return
	 */
	public static String getLannovikImagesPath() {
		String hzbitPath = "images";
		hzbitPath = getLannovikPath() + "/" + hzbitPath;
		File fDir = new File(hzbitPath);
		if (!fDir.exists())
			fDir.mkdir();
		return fDir.getAbsolutePath();

	}

	/**
	 * Resolves to the same "temp" folder as getTempPath.
	 */
	public static String getLannovikTempPath() {
		String hzbitPath = "temp";
		hzbitPath = getLannovikPath() + "/" + hzbitPath;
		File fDir = new File(hzbitPath);
		if (!fDir.exists())
			fDir.mkdir();
		return fDir.getAbsolutePath();
	}

	public static String getLannovikLogsPath() {
		String hzbitPath = "logs";
		hzbitPath = getLannovikPath() + "/" + hzbitPath;
		File fDir = new File(hzbitPath);
		if (!fDir.exists())
			fDir.mkdir();
		return fDir.getAbsolutePath();
	}
	/**
	 * 获取拍照后图片路径
	 * @return
	 */
	public static String getInterfacePhotoPath() {
		String interpath = "jrd-photo";
		interpath = getLannovikPath()+"/"+interpath;
		File file = new File(interpath);
		if (!file.exists()) {
			file.mkdir();
		}
		// Returns the path as built, not getAbsolutePath, so it stays relative when the storage
		// fallback path is in use.
		return interpath;
	}
	/**
	 * 扫描sdcard下存放的数据库文件，保存至集合
	 * 
	 * @return
	 */
	public static List<HashMap<String, String>> getDbPathFromSD() {
		dbList = new ArrayList<HashMap<String, String>>();
		String imagePath = SystemSettings.getHzbitDbPath();
		File dbDir = new File(imagePath);
		File[] files = dbDir.listFiles();
		// A missing or unreadable folder gives null from listFiles, and the method then returns an
		// empty list.
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (checkIsDbFile(file.getPath())) {
					HashMap<String, String> hash = new HashMap<String, String>();

					hash.put("name", file.getName());
					hash.put("path", file.getPath());
					dbList.add(hash);
				}
			}
		}

		return dbList;
	}

	/**
	 * 判断是否为数据库文件
	 * 
	 * @param fName
	 * @return
	 */
	private static boolean checkIsDbFile(String fName) {
		boolean isDBFile = false;
		// Takes the text after the last dot and compares it case-insensitively: "/x/data.DB" gives
		// "db" and is true. "/x/db" has no dot, so lastIndexOf is -1 and the whole path is
		// compared, which is false.
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();
		if (end.equals("db")) {
			isDBFile = true;
		}
		return isDBFile;
	}

	/**
	 * 图片保存路径
	 * 
	 * @return
	 */
	public static String getPhotoPath() {
		String hzbitPath = "photo";
		hzbitPath = getLannovikPath() + "/" + hzbitPath;
		File fDir = new File(hzbitPath);
		if (!fDir.exists())
			fDir.mkdir();
		return fDir.getAbsolutePath();
	}

	/**
	 * 临时文件保存路径
	 * 
	 * @return
	 */
	public static String getTempPath() {
		String hzbitPath = "temp";
		hzbitPath = getLannovikPath() + "/" + hzbitPath;
		File fDir = new File(hzbitPath);
		if (!fDir.exists())
			fDir.mkdir();
		return fDir.getAbsolutePath();
	}

}
