package com.lannovik.school.activity.player;

/**
 * Formats play durations as mm:ss and shortens titles.
 */
public class FormatHelper {
	
	
	public static String formatDuration(int milliseconds) {
		int seconds = milliseconds / 1000;
		int second = seconds % 60;
		//分钟
		int minues = seconds / 60;
		// For example, 125000 ms gives 125 s, then 2 minutes and 5 seconds, so the result is
		// "02:05".
		return new StringBuilder()
		.append(minues >= 10 ? minues : ("0" + minues)).append(":")
		.append(second >= 10 ? second : ("0" + second)).toString();
	}
	
	public static String formatTitle(String title,int limit){
		int len = limit;
		if (title.length() < limit) {
			len = title.length();
		}
		String substring = title.substring(0,len);
		// For example, title "abcdef" with limit 4 gives "abcd...". Titles no longer than the
		// limit come back unchanged.
		if(len<title.length()){
			substring+="...";
		}
		return substring;
	}
	
}
