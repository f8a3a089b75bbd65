package com.briverix.lerist.utils;

import java.io.File;

/**
 * 文件相关方法类
 */
public class FileUtils
{
    /**
     * 获取文件名: the part after the last separator, so "/a/b.mp4" gives "b.mp4" and "b.mp4" stays
     * as it is.
     */
    public static String getFileName(String filePath)
    {
        return filePath.substring(filePath.lastIndexOf(File.separatorChar) + 1);
    }
}
