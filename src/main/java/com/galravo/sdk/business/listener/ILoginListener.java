package com.galravo.sdk.business.listener;

import com.galravo.base.business.listener.IStBaseListener;

/**
 * 登录
 */
public interface ILoginListener extends IStBaseListener {
    /**
     * 成功
     *
     * @param role  角色
     * @param name  名字
     * @param token 登录token
     */
    void onSuccess(int role, String name, String token);
}
