package com.galravo.sdk.business.entity;

import java.io.Serializable;

/**
 * 驳回原因: the big phase and why it was rejected; setters return this so calls can be chained.
 */
public class RejectedReason implements Serializable {
    private String bigPhaseName;
    private String reason;

    public String getBigPhaseName() {
        return bigPhaseName;
    }

    public String getReason() {
        return reason;
    }

    public RejectedReason setBigPhaseName(String bigPhaseName) {
        this.bigPhaseName = bigPhaseName;
        return this;
    }

    public RejectedReason setReason(String reason) {
        this.reason = reason;
        return this;
    }
}
