/*
 * Base for helpers that report work from another thread through a main-looper handler to one
 * IStBaseListener. Subclasses post MSG_START, MSG_PROGRESS, MSG_SUCCESS or MSG_FAILURE;
 * dispatchMessage2Listener turns each one into a listener call or a subclass hook, and keeps a
 * 30-second watchdog that calls onTimeout when a start or progress message gets no follow-up in
 * time. Failed requests and failed precondition checks both reach the listener as onFailure with a
 * numeric code.
 */
package com.galravo.base.business.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.galravo.base.business.listener.IStBaseListener;

/**
 * 辅助类基类。子类在工作线程中向 handler 发送消息，结果在主线程回调：
 * 1 开始，2 进度（obj 为 Integer），3 成功，4 失败。
 * 开始之后若 TIMEOUT 毫秒内没有进度、成功或失败消息，则回调 onTimeout。
 */
public abstract class StBaseHelper {
    protected static final int MSG_START = 1;
    protected static final int MSG_PROGRESS = 2;
    protected static final int MSG_SUCCESS = 3;
    protected static final int MSG_FAILURE = 4;
    /**
     * Private, so only this class posts it, through the delayed sends below.
     */
    private static final int MSG_TIMEOUT = 5;
    /**
     * 30 seconds, in milliseconds.
     */
    private static final long TIMEOUT = 30000;

    protected Context context;
    protected Handler handler;
    private IStBaseListener mBaseListener;

    protected StBaseHelper(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                dispatchMessage2Listener(msg);
            }
        };
    }

    private void dispatchMessage2Listener(Message msg) {
        // Every message but the timeout itself restarts or ends the timeout wait.
        handler.removeMessages(MSG_TIMEOUT);
        switch (msg.what) {
            case MSG_START:
                // Start arms the watchdog and each progress message re-arms it: progress arriving
                // 10 s after start moves the deadline from 30 s to 40 s.
                handler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT);
                if (mBaseListener != null) {
                    mBaseListener.onStart();
                }
                break;
            case MSG_PROGRESS:
                handler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT);
                // msg.obj must hold a non-null Integer; it is unboxed here.
                onProgress((Integer) msg.obj);
                break;
            // Success and failure do not re-arm, so the removeMessages call above means no
            // onTimeout follows them.
            case MSG_SUCCESS:
                onSuccess();
                break;
            case MSG_FAILURE:
                // Always code 9000 with a fixed message; msg.obj is not read for failures.
                reportFailure(9000L, "请求失败");
                break;
            case MSG_TIMEOUT:
                onTimeout();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when no listener is set.
     */
    private void reportFailure(long code, String msg) {
        if (mBaseListener != null) {
            mBaseListener.onFailure(code, msg);
        }
    }

    protected void setListener(IStBaseListener listener) {
        this.mBaseListener = listener;
    }

    /**
     * 校验网络是否可用，不可用时回调 onFailure
     */
    @SuppressWarnings("deprecation")
    protected boolean isNetworkReady() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no active network.
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        // The failure is reported directly on the caller's thread, not through the handler, and it
        // does not touch the watchdog.
        reportFailure(9001L, "网络不可用，请检查网络");
        return false;
    }

    /**
     * 校验路径是否为空，为空时回调 onFailure
     */
    protected boolean isPathValid(String path) {
        if (!TextUtils.isEmpty(path)) {
            return true;
        }
        // Only null or empty is rejected; whether a file exists at the path is not checked.
        reportFailure(9002L, "文件路径无效");
        return false;
    }

    /**
     * 超时
     */
    protected void onTimeout() {
    }

    /**
     * 进度
     */
    protected void onProgress(int progress) {
    }

    /**
     * 成功
     */
    protected void onSuccess() {
    }
}
