/*
 * Shared plumbing for the helpers. Workers post numbered messages to a handler bound to the main
 * looper, and the handler updates a busy flag and routes each message to an overridable hook or to
 * the base listener. Subclasses bind their listener through bindListener, post message 1 before
 * starting work, and finish with one final message. The default hooks do nothing, except
 * onFailure, which reports code 9000.
 */
package com.galravo.sdk.business.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galravo.base.business.listener.IStBaseListener;
import com.galravo.sdk.business.result.BaseResult;

/**
 * 接口Helper基类: workers post messages to the handler, which calls back on the main thread
 * (1 start, 2 progress, 3 success, 4 failure, 5 cancel, 6 result, 7 TTS failure).
 */
public abstract class BaseHelper {

    /**
     * Passed to service calls and preference reads made by subclasses.
     */
    protected Context context;
    protected BaseHandler handler;

    private IStBaseListener baseListener;
    /**
     * Written only by the handler on the main thread and read by isIdle; volatile so that a caller
     * on another thread sees the latest value.
     */
    private volatile boolean busy;
    /**
     * Set from outside and polled by workers between steps; nothing here clears it, so it stays
     * set until setTaskInterrupted(false) is called.
     */
    private volatile boolean taskInterrupted;

    protected BaseHelper(Context cxt) {
        context = cxt;
        handler = new BaseHandler(cxt, this);
    }

    /**
     * Subclasses call this from addListener so that onStart and the default failure reach their
     * listener.
     */
    protected void bindListener(IStBaseListener listener) {
        baseListener = listener;
    }

    /**
     * True when no task of this helper is running.
     */
    protected boolean isIdle() {
        // busy turns true only when message 1 is handled on the main thread, not at the moment it
        // is posted.
        return !busy;
    }

    /**
     * Gives false for a null path or one of zero length.
     */
    protected boolean isValidPath(String path) {
        return !TextUtils.isEmpty(path);
    }

    public void setTaskInterrupted(boolean taskInterrupted) {
        this.taskInterrupted = taskInterrupted;
    }

    public boolean isTaskInterrupted() {
        return taskInterrupted;
    }

    protected void onProgress(int progress) {
    }

    protected void onSuccess() {
    }

    /**
     * Runs for messages 4 and 7 unless a subclass overrides it.
     */
    protected void onFailure() {
        if (baseListener != null) {
            baseListener.onFailure(9000L, "请求失败");
        }
    }

    protected void onCancel() {
    }

    /**
     * Runs for message 6; subclasses cast the result to their own result type.
     */
    protected void dispatchResult(BaseResult baseResult) {
    }

    public static class BaseHandler extends Handler {
        private final BaseHelper helper;

        public BaseHandler(Context context, BaseHelper helper) {
            // Using the main looper makes every hook and listener callback run on the main thread,
            // whichever thread posted the message.
            super(context.getMainLooper());
            this.helper = helper;
        }

        @Override
        public void handleMessage(Message msg) {
            // Busy from the start message until a final message (3 to 7) arrives.
            helper.busy = msg.what == 1 || msg.what == 2;
            // Message 2 must carry an Integer and message 6 a BaseResult in obj, because the casts
            // below assume these types.
            switch (msg.what) {
                case 1:
                    if (helper.baseListener != null) {
                        helper.baseListener.onStart();
                    }
                    break;
                case 2:
                    helper.onProgress((Integer) msg.obj);
                    break;
                case 3:
                    helper.onSuccess();
                    break;
                case 4:
                case 7:
                    helper.onFailure();
                    break;
                case 5:
                    helper.onCancel();
                    break;
                case 6:
                    helper.dispatchResult((BaseResult) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
}
