/*
 * Filters rapid taps on a single listener instance. onClick is final, so subclasses put their code
 * in onNonDoubleClick, which runs only when at least 500 ms of elapsedRealtime have passed since
 * the last accepted click.
 */
package com.galravo.base.business.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击的点击监听器：同一个实例在 MIN_CLICK_DELAY_TIME 内只响应第一次点击
 */
public abstract class OnNonDoubleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_DELAY_TIME = 500;

    // Starts one interval back, so the first click always passes.
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Rejected clicks do not move lastClickTime: clicks at 1000, 1300 and 1500 ms pass at 1000
        // and 1500. elapsedRealtime is not changed by wall-clock adjustments.
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onNonDoubleClick(v);
        }
    }

    public abstract void onNonDoubleClick(View v);
}
