/*
 * Finds files in a "resource" subdirectory under the root from StBaseFileManager, through a
 * singleton built on first use. The queries return a file only when it exists as a regular file;
 * addResourceZipFileInFileDir prepares the directory and an empty zip target, and
 * deleteResourceDir removes the whole directory. Every method returns null or does nothing when
 * getRootDir gives null.
 */
package com.galravo.base.database;

import com.galravo.base.util.StFileUtil;

import java.io.File;
import java.io.IOException;

/**
 * AI资源文件管理：资源压缩包下载到资源目录并在该目录中解压，解压后直接得到模型文件
 */
public final class StAiResourceFileManager extends StBaseFileManager {

    private static final String DIR_RESOURCE = "resource";
    private static final String FILE_RESOURCE_ZIP = "resource.zip";
    private static final String FILE_MODEL = "classifier.tflite"; // 分类模型
    private static final String FILE_ASR = "asr.model"; // 语音识别模型

    /**
     * The holder class, and with it the instance, is initialised on the first call.
     */
    public static synchronized StAiResourceFileManager getInstance() {
        return SingleHolder.INSTANCE;
    }

    private static class SingleHolder {
        private static final StAiResourceFileManager INSTANCE = new StAiResourceFileManager();
    }

    private StAiResourceFileManager() {
    }

    private File getResourceDir() {
        File rootDir = getRootDir();
        if (rootDir == null) {
            return null;
        }
        return new File(rootDir, DIR_RESOURCE);
    }

    /**
     * 查询分类模型文件，不存在时返回null
     */
    public File queryModelFileInFileDir() {
        return queryFileInResourceDir(FILE_MODEL);
    }

    /**
     * 查询语音识别模型文件，不存在时返回null
     */
    public File queryAsrFileInFileDir() {
        return queryFileInResourceDir(FILE_ASR);
    }

    private File queryFileInResourceDir(String fileName) {
        File resourceDir = getResourceDir();
        if (resourceDir == null) {
            return null;
        }
        File file = new File(resourceDir, fileName);
        // isFile returns false both for a missing file and for a directory of the same name, so
        // either case gives null.
        return file.isFile() ? file : null;
    }

    /**
     * 删除整个资源目录
     */
    public void deleteResourceDir() {
        File resourceDir = getResourceDir();
        if (resourceDir != null) {
            StFileUtil.getInstance().deleteDirectory(resourceDir);
        }
    }

    /**
     * 创建资源目录及其中的空压缩包文件，失败时返回null
     */
    public File addResourceZipFileInFileDir() {
        File resourceDir = getResourceDir();
        // A null from getDir counts as failure as well, so no zip file is attempted.
        if (resourceDir == null || getDir(resourceDir) == null) {
            return null;
        }
        File zipFile = new File(resourceDir, FILE_RESOURCE_ZIP);
        try {
            // An existing zip file is returned as it is, not emptied; if the name is taken by
            // something that is not a file, createNewFile returns false and the method falls
            // through to null.
            if (zipFile.isFile() || zipFile.createNewFile()) {
                return zipFile;
            }
        } catch (IOException e) {
            // The IOException is only printed, and the caller gets null.
            e.printStackTrace();
        }
        return null;
    }
}
