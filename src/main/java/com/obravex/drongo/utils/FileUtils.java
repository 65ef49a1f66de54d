/*
 * Static file helpers for the app: the cache folder's path, writing a whole byte array to a file,
 * and checking whether a path names a regular file.
 */
package com.obravex.drongo.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    // 应用的缓存目录
    public static String getCachePath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    // 写入文件，缺少的上级目录一并创建
    public static void writeFile(File file, byte[] data) throws IOException {
        File parent = file.getParentFile();
        // Folders are made only when the parent is missing, and a failure throws before any file
        // is opened.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("mkdirs failed: " + parent);
        }
        FileOutputStream outputStream = new FileOutputStream(file);
        try {
            outputStream.write(data);
        } finally {
            // Closing in finally releases the stream even when the write throws; the exception
            // still reaches the caller.
            outputStream.close();
        }
    }

    public static boolean isFileExist(String filename) {
        // False for a folder as well as for a missing path.
        return new File(filename).isFile();
    }
}
