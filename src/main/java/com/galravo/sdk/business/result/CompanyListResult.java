/*
 * Turns a response with inherited code 0 into a list of CompanyInfo, one entry per element of the
 * result array; any other code leaves the list empty.
 */
package com.galravo.sdk.business.result;

import com.galravo.sdk.business.entity.CompanyInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 查询 用户机构列表 结果
 */
public class CompanyListResult extends BaseResult {

    private List<CompanyInfo> companyInfoList = new ArrayList<>();

    @Override
    protected void parseResult() throws JSONException {
        if (code == 0) {
            // Here result is an array itself, not an object as in the other results, so it is read
            // directly with getJSONArray.
            JSONArray companyArray = json.getJSONArray("result");
            for (int i = 0; i < companyArray.length(); i++) {
                // Each element supplies manageComCode, agentComName and agentComCode through
                // chained setters. A missing key throws JSONException and ends the loop, with the
                // entries added so far kept.
                companyInfoList.add(new CompanyInfo().setManageComCode(companyArray.getJSONObject(i).getString
                        ("manageComCode"))
                                                     .setAgentComName(companyArray.getJSONObject(i).getString
                                                             ("agentComName"))
                                                     .setAgentComCode(companyArray.getJSONObject(i).getString
                                                             ("agentComCode")));
            }
        }
    }

    public List<CompanyInfo> getCompanyInfoList() {
        return companyInfoList;
    }
}
