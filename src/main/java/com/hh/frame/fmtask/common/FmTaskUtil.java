/*
 * Naming helpers for local files: pick a copy name that does not clash in a target directory, or
 * get a display name that falls back to the full path.
 */
package com.hh.frame.fmtask.common;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class FmTaskUtil {
    /**
     * 名称生成
     *
     * @param fileName
     * @param isDir 是否为目录
     * @param baseDir 放置的目录
     * @return
     */
    public static String genFileName(String fileName, boolean isDir, File baseDir) {
        int count = 1;

        File desFile = new File(baseDir, fileName);
        // 文件
        if (!isDir && FilenameUtils.indexOfExtension(fileName) != -1) {
            while (desFile.exists()) {
                desFile = new File(baseDir, FilenameUtils.getBaseName(fileName) + "_副本(" + count + ")" + '.' + FilenameUtils.getExtension(fileName));
                count++;
            }
        }
        // 目录
        else {
            while (desFile.exists()) {
                desFile = new File(baseDir, fileName + "_副本(" + count + ")");
                count++;
            }
        }
        return desFile.getName();
    }

    public static String getFileName(File f) {
        // Filesystem roots such as / have an empty name, so the absolute path is returned instead.
        if (StringUtils.isBlank(f.getName())) {
            return f.getAbsolutePath();
        } else {
            return f.getName();
        }
    }
}
