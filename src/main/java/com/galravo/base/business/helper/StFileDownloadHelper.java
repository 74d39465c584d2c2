package com.galravo.base.business.helper;

import android.content.Context;

import com.galravo.base.business.impl.StBaseServiceImpl;
import com.galravo.base.business.listener.IStFileDownloadListener;
import com.galravo.base.util.StThreadPoolUtil;

import java.io.File;

/**
 * 文件下载辅助类
 */
public final class StFileDownloadHelper extends StBaseHelper {
    private IStFileDownloadListener mIStFileDownloadListener;

    private StFileDownloadHelper(Context context) {
        super(context);
    }

    /**
     * Each call builds a new helper; there is no shared instance, so listeners set on one helper
     * never reach another.
     */
    public static StFileDownloadHelper config(Context context) {
        return new StFileDownloadHelper(context);
    }

    private void postProgress(int progress) {
        handler.obtainMessage(MSG_PROGRESS, progress).sendToTarget();
    }

    /**
     * Runs on a pool thread, so outcome is reported only by posting MSG_SUCCESS or MSG_FAILURE
     * to the handler, never by calling the listener directly.
     */
    private void downloadAndNotify(String fileUrl, String filePath) {
        boolean isSuccess = new StBaseServiceImpl(context)
                .downloadFile(new File(filePath), fileUrl, this::postProgress);
        if (isSuccess) {
            handler.obtainMessage(MSG_SUCCESS).sendToTarget();
        } else {
            handler.obtainMessage(MSG_FAILURE).sendToTarget();
        }
    }

    /**
     * Registers the listener with the base class as well as keeping a typed copy, since the
     * overridden callbacks below read only the typed copy.
     */
    public StFileDownloadHelper addListener(IStFileDownloadListener listener) {
        super.setListener(listener);
        mIStFileDownloadListener = listener;
        return this;
    }

    @Override
    protected void onTimeout() {
        if (mIStFileDownloadListener != null) {
            mIStFileDownloadListener.onFailure(9004L, "网络超时");
        }
    }

    @Override
    protected void onProgress(int progress) {
        if (mIStFileDownloadListener != null) {
            mIStFileDownloadListener.onProgress(progress);
        }
    }

    /**
     * Returns silently when the network check or the path check fails; any report of that comes
     * from the base class checks, not from here.
     */
    public void download(String fileUrl, String filePath) {
        // 下载之前校验网络是否正常
        if (!isNetworkReady()) {
            return;
        }
        // 下载之前校验文件路径是否合法
        if (!isPathValid(filePath)) {
            return;
        }
        // MSG_START is posted before the worker is queued, so the start notification is handled
        // ahead of any progress message from the download.
        handler.obtainMessage(MSG_START).sendToTarget();
        StThreadPoolUtil.getInstance().execute(() -> downloadAndNotify(fileUrl, filePath));
    }

    @Override
    protected void onSuccess() {
        if (mIStFileDownloadListener != null) {
            mIStFileDownloadListener.onSuccess();
        }
    }
}
