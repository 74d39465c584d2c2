package com.galravo.sdk.business.listener;

import com.galravo.base.business.listener.IStBaseListener;

/**
 * 密码找回 回调
 */
public interface IPwdRetrieveListener extends IStBaseListener {

    /**
     * 请求 成功
     */
    void onSuccess();
}
