/*
 * Downloads a file from a URL to a given path on the shared thread pool and reports progress and
 * completion to one listener. After config and addListener, download checks the helper state and
 * the path, posts message 1, and runs the transfer through a fresh ServiceImpl. The service is
 * handed postDownloadProgress as its progress callback, so each step becomes message 2. The final
 * boolean becomes message 3 or message 4, and onProgress and onSuccess forward these to the
 * listener.
 */
package com.galravo.sdk.business.helper;

import android.content.Context;

import com.galravo.base.util.StThreadPoolUtil;
import com.galravo.sdk.business.impl.ServiceImpl;
import com.galravo.sdk.business.listener.IApkFileDownloadListener;

import java.io.File;

/**
 * Apk包下载
 */
public final class ApkFileDownloadHelper extends BaseHelper {

    /**
     * Null until addListener is called; onProgress and onSuccess skip the listener while it is
     * null.
     */
    private IApkFileDownloadListener mApkFileDownloadListener;

    private ApkFileDownloadHelper(Context cxt) {
        super(cxt);
    }

    /**
     * ApkFile下载
     *
     * @param cxt {@link Context}
     * @return {@link ApkFileDownloadHelper}
     */
    public static ApkFileDownloadHelper config(Context cxt) {
        return new ApkFileDownloadHelper(cxt);
    }

    /**
     * Apk文件下载监听配置
     *
     * @param listener 下载监听器
     * @return {@link ApkFileDownloadHelper}
     */
    public ApkFileDownloadHelper addListener(IApkFileDownloadListener listener) {
        super.bindListener(listener);
        this.mApkFileDownloadListener = listener;
        return this;
    }

    /**
     * 发送文件下载进度
     */
    private void postDownloadProgress(int progress) {
        // Called by the service from the pool thread; wrapping the value in message 2 hands it to
        // the handler instead of calling the listener directly.
        handler.obtainMessage(2, progress).sendToTarget();
    }

    /**
     * 下载Apk文件到指定目录
     */
    public void download(String apkFilePath, String url) {
        // Both checks must pass: a busy helper or a path that isValidPath rejects makes the call a
        // silent no-op.
        if (isIdle() && isValidPath(apkFilePath)) {
            handler.obtainMessage(1).sendToTarget();
            StThreadPoolUtil.getInstance().execute(() -> doDownloadApkFile(apkFilePath, url));
        }
    }

    /**
     * 执行apk文件的下载工作
     *
     * @param apkFilePath apk文件的路径
     * @param url       下载链接
     */
    private void doDownloadApkFile(String apkFilePath, String url) {
        // The service reports only true or false, so a failure reaches the listener with no code
        // or message.
        boolean success = new ServiceImpl(context).downloadApkFile(
                new File(apkFilePath),
                url,
                this::postDownloadProgress);

        if (success) {
            handler.obtainMessage(3).sendToTarget();
        } else {
            handler.obtainMessage(4).sendToTarget();
        }
    }

    @Override
    protected void onProgress(int progress) {
        if (mApkFileDownloadListener != null) {
            mApkFileDownloadListener.onProgress(progress);
        }
    }

    @Override
    protected void onSuccess() {
        if (mApkFileDownloadListener != null) {
            mApkFileDownloadListener.onSuccess();
        }
    }

}
