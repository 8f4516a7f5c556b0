/*
 * Builds and trims slash-separated path strings with plain string operations, so the separator is
 * "/" whatever the local platform.
 */
package com.hh.frame.fmtask.common;

import org.apache.commons.lang3.StringUtils;

public class PosPathUtil {
    public static String getPath(String path, String fileName) {
        String seperate = "/";
        if (!path.endsWith(seperate)) {
            return path + seperate + fileName;
        }
        return path + fileName;
    }

    public static String getParentPath(String filePath) {
    	String seperate = "/";
        if (filePath.equals(seperate)) {
            return null;
        } else {
            // The trailing slash is dropped first, so /a/b/ and /a/b both give /a. The path /a
            // leaves an empty string, which becomes /. The path must contain a slash, or substring
            // gets -1 and throws.
            if (filePath.endsWith(seperate)) {
                filePath = filePath.substring(0, filePath.lastIndexOf(seperate));
            }
            filePath = filePath.substring(0, filePath.lastIndexOf(seperate));
            if (StringUtils.isBlank(filePath)) {
                filePath = "/";
            }
            return filePath;
        }
    }
	
	public static String getFormatePath(String path) {
		String[] special_symbol = { "?", "*", "@", "#", "$", "&", "%", "(", ")", " " };
		if (!StringUtils.containsAny(path, special_symbol)) {
			return path;
		} else {
			return "\"" + path + "\"";
		}
	}
}
