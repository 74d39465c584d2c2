/*
 * Maps the two detection outcomes to the int codes 0 and 1, read through getValue.
 */
package com.galravo.base.constant;

/**
 * 双人同框检测结果
 */
public enum DoubleFaceDetectionResult {
    RESULT_NON_EXIST(0),    //未同框
    RESULT_EXIST(1);        //同框

    private final int value;

    DoubleFaceDetectionResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
