package com.galravo.base.database;

import android.os.Environment;

import java.io.File;

/**
 * 文件管理基类：应用的所有文件都放在外部存储根目录下的 DIR_ROOT 目录中，用户的文件放在其中以用户号命名的目录里
 */
public abstract class StBaseFileManager {

    private static final String DIR_ROOT = "galravo";

    protected StBaseFileManager() {
    }

    /**
     * 获取应用根目录，不存在时创建，无法使用时返回null
     */
    protected File getRootDir() {
        return getDir(new File(Environment.getExternalStorageDirectory(), DIR_ROOT));
    }

    /**
     * 获取用户目录（根目录/用户号），不存在时创建，无法使用时返回null
     */
    protected File getUsrDir(String usrNo) {
        File rootDir = getRootDir();
        if (rootDir == null) {
            return null;
        }
        return getDir(new File(rootDir, usrNo));
    }

    /**
     * 返回已存在或新建成功的目录，否则返回null
     */
    protected File getDir(File dir) {
        if (dir.isDirectory() || dir.mkdirs()) {
            return dir;
        }
        return null;
    }
}
