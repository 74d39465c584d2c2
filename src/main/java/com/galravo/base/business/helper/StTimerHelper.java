/*
 * Counts elapsed seconds upward on the main looper until maxTime. start resets curTime, marks the
 * timer running, calls onStart and schedules tick; each tick adds one and either reports the new
 * count or, on reaching maxTime, clears running and calls onCompletion without rescheduling.
 * cancel removes the pending tick and clears running.
 */
package com.galravo.base.business.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galravo.base.business.listener.IStTimerListener;

/**
 * 计时器（正计时）：开始后每秒在主线程回调一次已计时的秒数，到达最大时长时回调 onCompletion
 */
public class StTimerHelper {
    private static final long INTERVAL = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private int maxTime;
    private int curTime;
    private boolean running;
    private IStTimerListener mListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            curTime++;
            // For example, with maxTime 3, ticks report 1 and 2 and the third calls onCompletion,
            // so maxTime itself is never passed to onProgress; with 0 or less, the first tick
            // completes after one second.
            if (curTime >= maxTime) {
                running = false;
                if (mListener != null) {
                    mListener.onCompletion();
                }
            } else {
                if (mListener != null) {
                    mListener.onProgress(curTime);
                }
                handler.postDelayed(this, INTERVAL);
            }
        }
    };

    private StTimerHelper(Context context) {
        this.context = context;
    }

    public static StTimerHelper config(Context context) {
        return new StTimerHelper(context);
    }

    /**
     * @param maxTime 最大时长，单位秒
     */
    public StTimerHelper setMaxTime(int maxTime) {
        this.maxTime = maxTime;
        return this;
    }

    public StTimerHelper addListener(IStTimerListener listener) {
        this.mListener = listener;
        return this;
    }

    public void start() {
        // Drops any pending tick, so restarting mid-run does not start a second chain.
        handler.removeCallbacks(tick);
        curTime = 0;
        running = true;
        if (mListener != null) {
            mListener.onStart();
        }
        handler.postDelayed(tick, INTERVAL);
    }

    /**
     * 停止计时，不回调 onCompletion
     */
    public void cancel() {
        handler.removeCallbacks(tick);
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
