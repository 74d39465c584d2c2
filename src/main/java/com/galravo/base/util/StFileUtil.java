package com.galravo.base.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 文件操作工具类
 */
public class StFileUtil {

    public static StFileUtil getInstance() {
        return SingleHolder.INSTANCE;
    }

    private static class SingleHolder {
        private static final StFileUtil INSTANCE = new StFileUtil();
    }

    private StFileUtil() {
    }

    /**
     * 文件大小（字节），文件不存在时为0
     */
    public long getFileSize(File file) {
        if (file == null || !file.isFile()) {
            return 0;
        }
        return file.length();
    }

    /**
     * 将图片以JPEG格式保存到指定路径，没有图片时返回false
     */
    public boolean saveBitmap2File(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 读取文件的全部文本，读取失败时返回null
     */
    public String getJsonStringFromFile(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 用文本覆盖文件内容
     */
    public boolean writeJsonString2File(File file, String json) {
        try {
            Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 递归删除目录及其中的所有文件，目录不存在时视为成功
     */
    public boolean deleteDirectory(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    deleteFile(child);
                }
            }
        }
        return deleteFile(dir);
    }

    /**
     * 删除文件，文件不存在时视为成功
     */
    public boolean deleteFile(File file) {
        return !file.exists() || file.delete();
    }

    /**
     * 按路径删除文件或目录
     */
    public void deleteFolder(String path) {
        deleteDirectory(new File(path));
    }
}
