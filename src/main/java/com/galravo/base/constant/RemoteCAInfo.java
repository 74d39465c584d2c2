/*
 * Serializable holder for remote signature settings and the signer's name and ID number, filled
 * through setters that return this so calls can be chained.
 */
package com.galravo.base.constant;

import java.io.Serializable;

/**
 * Every field starts as 0 or null, and the getters return those values until the matching setter
 * runs.
 */
public class RemoteCAInfo implements Serializable {

    private int signatureWay;
    private int signatureType;
    private int signatureTarget;
    private String signaturePrompt;
    private String signatureRiskPrompt;
    private String name;
    private String idNum;

    /**
     * Only signatureWay 1 counts; the default 0 of a fresh instance, or any other code, gives
     * false.
     */
    public boolean isCaSignatureWay(){
        return signatureWay == 1;
    }

    public int getSignatureWay() {
        return signatureWay;
    }

    public int getSignatureType() {
        return signatureType;
    }

    public int getSignatureTarget() {
        return signatureTarget;
    }

    public String getSignaturePrompt() {
        return signaturePrompt;
    }

    public String getSignatureRiskPrompt() {
        return signatureRiskPrompt;
    }

    public String getName() {
        return name;
    }

    public String getIdNum() {
        return idNum;
    }

    /**
     * Setters store values without checks and return the same instance, so new
     * RemoteCAInfo().setSignatureWay(1).setName(n) yields isCaSignatureWay true.
     */
    public RemoteCAInfo setSignatureWay(int signatureWay) {
        this.signatureWay = signatureWay;
        return this;
    }

    public RemoteCAInfo setSignatureType(int signatureType) {
        this.signatureType = signatureType;
        return this;
    }

    public RemoteCAInfo setSignatureTarget(int signatureTarget) {
        this.signatureTarget = signatureTarget;
        return this;
    }

    public RemoteCAInfo setSignaturePrompt(String signaturePrompt) {
        this.signaturePrompt = signaturePrompt;
        return this;
    }

    public RemoteCAInfo setSignatureRiskPrompt(String signatureRiskPrompt) {
        this.signatureRiskPrompt = signatureRiskPrompt;
        return this;
    }

    public RemoteCAInfo setName(String name) {
        this.name = name;
        return this;
    }

    public RemoteCAInfo setIdNum(String idNum) {
        this.idNum = idNum;
        return this;
    }
}
