package com.galravo.sdk.business.helper;

import android.content.Context;

import com.galravo.base.util.StThreadPoolUtil;
import com.galravo.sdk.business.impl.ServiceImpl;

/**
 * 退出登录: the request is sent and its answer is not reported.
 */
public final class LogoutHelper extends BaseHelper {

    private LogoutHelper(Context cxt) {
        super(cxt);
    }

    public static LogoutHelper config(Context cxt) {
        return new LogoutHelper(cxt);
    }

    /**
     * No start message and no busy check, so calls can overlap and no callback ever fires.
     */
    public void logout() {
        StThreadPoolUtil.getInstance().execute(() -> new ServiceImpl(context).logout());
    }
}
