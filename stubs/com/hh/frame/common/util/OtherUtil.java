// Stand-in for the framework's OtherUtil (the maker's framework is not available).
package com.hh.frame.common.util;

public class OtherUtil {
	/** 可读的文件大小，如 "1.5 MB" */
	public static String formatFileSize(long size) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return unit == 0 ? size + " B" : String.format("%.1f %s", value, units[unit]);
	}
}
