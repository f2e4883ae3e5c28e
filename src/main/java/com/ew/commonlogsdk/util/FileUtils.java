/*
 * Reads and writes whole files as text. Errors are logged and turned into a null or false result
 * instead of being thrown.
 */
package com.ew.commonlogsdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

public class FileUtils {

    /**
     * 读取整个文件; 文件不存在或读取失败时为 null
     */
    public static StringBuilder readFile(String path, String charset) {
        File file = new File(path);
        // A directory or a missing path returns null without logging.
        if (!file.isFile()) {
            return null;
        }
        StringBuilder content = new StringBuilder();
        try {
            // An unsupported charset name throws UnsupportedEncodingException, which is an
            // IOException, so it also yields null.
            Reader reader = new InputStreamReader(new FileInputStream(file), charset);
            try {
                char[] buffer = new char[1024];
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    content.append(buffer, 0, n);
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            LogUtils.w("FileUtils", "read " + path + ": " + e);
            return null;
        }
        return content;
    }

    /**
     * 写入 UTF-8 文本, 需要时创建目录
     */
    public static boolean writeFile(String path, String content, boolean append) {
        File file = new File(path);
        File parent = file.getParentFile();
        // Missing parent directories are created first. If mkdirs fails, the write is never
        // attempted.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            // append true adds to the end of the file and false truncates it first. The text is
            // always written as UTF-8, whatever charset readFile is later given.
            Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
            try {
                writer.write(content);
            } finally {
                writer.close();
            }
            return true;
        } catch (IOException e) {
            LogUtils.w("FileUtils", "write " + path + ": " + e);
            return false;
        }
    }
}
