/*
 * Serializable holder for three company strings: agent company code, agent company name and manage
 * company code. Each setter returns the same instance, so one can be filled in a chain such as new
 * CompanyInfo().setAgentComCode(a).setAgentComName(b). Fields that are never set stay null.
 */
package com.galravo.sdk.business.entity;

import java.io.Serializable;

public class CompanyInfo implements Serializable {
    private String agentComCode;
    private String agentComName;
    private String manageComCode;

    public String getAgentComCode() {
        return agentComCode;
    }

    public String getAgentComName() {
        return agentComName;
    }

    public String getManageComCode() {
        return manageComCode;
    }

    public CompanyInfo setAgentComCode(String agentComCode) {
        this.agentComCode = agentComCode;
        return this;
    }

    public CompanyInfo setAgentComName(String agentComName) {
        this.agentComName = agentComName;
        return this;
    }

    public CompanyInfo setManageComCode(String manageComCode) {
        this.manageComCode = manageComCode;
        return this;
    }
}
