/*
 * Counts down whole seconds on the main looper. start resets remainTime from maxTime and reports
 * it at once; after that, tick subtracts one each second, reports every remaining value above zero
 * and calls onCompletion at zero without posting itself again. cancel removes the pending tick,
 * and the setters return this so calls can be chained.
 */
package com.galravo.base.business.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galravo.base.business.listener.IStCountdownListener;

/**
 * 倒计时：开始时及之后每秒在主线程回调剩余秒数，剩余 0 秒时回调 onCompletion
 */
public class StCountdownHelper {
    private static final long INTERVAL = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private int maxTime;
    private long remainTime;
    private IStCountdownListener mListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // For example, with maxTime 3, start reports 3, the first two ticks report 2 and 1,
            // and the third calls onCompletion; with 0 or less, start reports that value and the
            // first tick completes.
            remainTime--;
            if (remainTime <= 0) {
                if (mListener != null) {
                    mListener.onCompletion();
                }
            } else {
                if (mListener != null) {
                    mListener.onProgress(remainTime);
                }
                handler.postDelayed(this, INTERVAL);
            }
        }
    };

    private StCountdownHelper(Context context) {
        this.context = context;
    }

    public static StCountdownHelper config(Context context) {
        return new StCountdownHelper(context);
    }

    /**
     * @param maxTime 倒计时时长，单位秒
     */
    public StCountdownHelper setMaxTime(int maxTime) {
        this.maxTime = maxTime;
        return this;
    }

    public StCountdownHelper addListener(IStCountdownListener listener) {
        this.mListener = listener;
        return this;
    }

    /**
     * 开始倒计时：先回调 onStart，再立即回调一次完整的剩余秒数（如 3），此后每秒减一
     */
    public void start() {
        // Drops any pending tick, so restarting mid-count does not run two chains at once.
        handler.removeCallbacks(tick);
        remainTime = maxTime;
        if (mListener != null) {
            mListener.onStart();
            mListener.onProgress(remainTime);
        }
        handler.postDelayed(tick, INTERVAL);
    }

    /**
     * 停止倒计时，不回调 onCompletion
     */
    public void cancel() {
        handler.removeCallbacks(tick);
    }
}
