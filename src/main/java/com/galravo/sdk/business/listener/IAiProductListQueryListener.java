package com.galravo.sdk.business.listener;

import com.galravo.base.business.listener.IStBaseListener;

import java.util.List;

/**
 * 产品列表 查询 回调
 */
public interface IAiProductListQueryListener extends IStBaseListener {

    /**
     * 请求 成功
     *
     * @param products 产品列表
     */
    void onSuccess(int productNum, List<String> products);

    /**
     * 登录 过期
     */
    void onLoginTimeout();
}
