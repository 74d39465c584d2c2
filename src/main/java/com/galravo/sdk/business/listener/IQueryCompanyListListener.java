package com.galravo.sdk.business.listener;

import com.galravo.base.business.listener.IStBaseListener;
import com.galravo.sdk.business.entity.CompanyInfo;

import java.util.List;

/**
 * 查询用户机构列表 结果回调监听
 */
public interface IQueryCompanyListListener extends IStBaseListener {

    /**
     * 查询 机构列表成功
     *
     * @param companyInfoList 机构信息
     */
    void onSuccess(List<CompanyInfo> companyInfoList);

    /**
     * 登录 过期
     */
    void onLoginTimeout();
}
