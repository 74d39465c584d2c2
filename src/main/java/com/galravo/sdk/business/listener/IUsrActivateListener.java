package com.galravo.sdk.business.listener;

import com.galravo.base.business.listener.IStBaseListener;

/**
 * 用户账号激活 回调
 */
public interface IUsrActivateListener extends IStBaseListener {

    /**
     * 请求 成功
     */
    void onSuccess();
}
