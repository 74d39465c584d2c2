/*
 * Downloads one fixed resource archive to a caller-given path on the shared thread pool and
 * reports progress and completion to one listener. The URL is a constant, so only the target path
 * varies between calls. downloadResourceZipFile posts message 1 and runs the transfer through a
 * fresh ServiceImpl. It passes postResourceDownloadProgress to the service, so each progress value
 * becomes message 2. The boolean outcome becomes message 3 or 4, and onProgress and onSuccess
 * forward these to the listener.
 */
package com.galravo.sdk.business.helper;

import android.content.Context;

import com.galravo.base.util.StThreadPoolUtil;
import com.galravo.sdk.business.impl.ServiceImpl;
import com.galravo.sdk.business.listener.IResourceZipFileDownloadListener;

import java.io.File;

/**
 * AI资源下载
 */
public final class ResourceZipFileDownloadHelper extends BaseHelper {

    /**
     * Every download fetches this same address, so switching to another archive means changing
     * this constant.
     */
    private static final String RESOURCE_ZIP_FILE_URL =
            "https://resources.example/android/aiResource/resource20191227.zip";

    /**
     * Null until addListener is called; callbacks are skipped while it is null.
     */
    private IResourceZipFileDownloadListener mResourceZipFileDownloadListener;

    private ResourceZipFileDownloadHelper(Context cxt) {
        super(cxt);
    }

    /**
     * AI资源下载
     *
     * @param cxt {@link Context}
     * @return {@link ResourceZipFileDownloadHelper}
     */
    public static ResourceZipFileDownloadHelper config(Context cxt) {
        return new ResourceZipFileDownloadHelper(cxt);
    }

    /**
     * 配置AI资源下载响应监听
     *
     * @param listener AI资源下载响应监听
     * @return {@link ResourceZipFileDownloadHelper}
     */
    public ResourceZipFileDownloadHelper addListener(IResourceZipFileDownloadListener listener) {
        super.bindListener(listener);
        this.mResourceZipFileDownloadListener = listener;
        return this;
    }

    /**
     * 发送资源下载进度
     *
     * @param progress 下载进度
     */
    private void postResourceDownloadProgress(int progress) {
        // Invoked by the service on the pool thread; the progress value travels as the message
        // object.
        handler.obtainMessage(2, progress).sendToTarget();
    }

    /**
     * AI资源下载，下载到指定目录
     */
    public void downloadResourceZipFile(String targetPath) {
        // The target path is not validated here; isIdle() is the only gate, and when it is false
        // the call is a no-op.
        if (isIdle()) {
            handler.obtainMessage(1).sendToTarget();
            StThreadPoolUtil.getInstance().execute(() -> doDownloadResourceZipFile(targetPath));
        }
    }

    /**
     * 下载AI资源到指定路径
     */
    private void doDownloadResourceZipFile(String targetPath) {
        boolean success = new ServiceImpl(context).downloadResourceFile(
                new File(targetPath),
                RESOURCE_ZIP_FILE_URL,
                this::postResourceDownloadProgress);
        // The service result is only a boolean, so a failure is posted as message 4 without a code
        // or message.
        if (success) {
            handler.obtainMessage(3).sendToTarget();
        } else {
            handler.obtainMessage(4).sendToTarget();
        }
    }

    @Override
    protected void onProgress(int progress) {
        if (mResourceZipFileDownloadListener != null) {
            mResourceZipFileDownloadListener.onProgress(progress);
        }
    }

    @Override
    protected void onSuccess() {
        if (mResourceZipFileDownloadListener != null) {
            mResourceZipFileDownloadListener.onSuccess();
        }
    }
}
