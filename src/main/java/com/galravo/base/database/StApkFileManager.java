package com.galravo.base.database;

import com.galravo.base.util.StFileUtil;

import java.io.File;

/**
 * 升级安装包文件管理
 */
public final class StApkFileManager extends StBaseFileManager {

    private static final String FILE_APK = "update.apk";

    public static synchronized StApkFileManager getInstance() {
        return SingleHolder.INSTANCE;
    }

    private static class SingleHolder {
        private static final StApkFileManager INSTANCE = new StApkFileManager();
    }

    private StApkFileManager() {
    }

    /**
     * 获取安装包文件（根目录/update.apk），文件可能还不存在；存储不可用时返回null
     */
    public File getApkFile() {
        File rootDir = getRootDir();
        if (rootDir == null) {
            return null;
        }
        return new File(rootDir, FILE_APK);
    }

    /**
     * 删除安装包文件
     */
    public boolean deleteApkFile() {
        File apkFile = getApkFile();
        return apkFile == null || StFileUtil.getInstance().deleteFile(apkFile);
    }
}
