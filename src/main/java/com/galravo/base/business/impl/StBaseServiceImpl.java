package com.galravo.base.business.impl;

import android.content.Context;

import com.galravo.base.business.listener.IStProgressListener;
import com.galravo.base.util.StHttpUtils;

import java.io.File;

/**
 * 基础服务实现
 */
public class StBaseServiceImpl {

    private final Context mContext;

    public StBaseServiceImpl(Context context) {
        this.mContext = context;
    }

    /**
     * 下载文件，在调用者的线程中同步执行
     *
     * @param saveFile 保存的文件
     * @param url      下载链接
     * @param listener 进度监听器，0-100
     * @return 是否下载成功
     */
    public boolean downloadFile(File saveFile, String url, IStProgressListener listener) {
        // A new StHttpUtils for each call. The calling thread blocks until the download ends, so
        // calling from the main thread blocks the UI.
        return new StHttpUtils(mContext).downloadFile(saveFile, url, listener);
    }
}
