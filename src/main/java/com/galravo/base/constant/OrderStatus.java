package com.galravo.base.constant;

/**
 * 订单状态，getValue() 即列表查询的 listType
 */
public enum OrderStatus {
    /**
     * The numbers are sent as listType, so changing one changes the query; reordering the
     * constants does not.
     */
    DEFAULT(0),         //全部
    WAIT2RECORD(1),     //待录制
    WAIT2AUDIT(2),      //待审核
    REJECTED(3),        //已驳回
    COMPLETED(4),       //已完成
    WAIT2UPLOAD(5);     //待上传

    private final int value;

    OrderStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
