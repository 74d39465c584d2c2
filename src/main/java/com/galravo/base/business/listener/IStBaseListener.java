package com.galravo.base.business.listener;

/**
 * 基础回调
 */
public interface IStBaseListener {
    /**
     * 开始
     */
    void onStart();

    /**
     * 失败
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    void onFailure(long code, String msg);
}
