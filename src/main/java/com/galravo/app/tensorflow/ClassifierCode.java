package com.galravo.app.tensorflow;

/**
 * What the classifier saw in a snapshot. The value is also the index of the code's score in the
 * model's score output; NONE means no code the active types allow scored high enough.
 */
public enum ClassifierCode {
    /**
     * Values 0..6 must stay contiguous and in enum order, because the score array has
     * values().length - 1 slots.
     */
    GESTURE_UP(0),      //手势向上
    GESTURE_DOWN(1),    //手势向下
    ID_CARD_FRONT(2),   //身份证正面
    ID_CARD_BACK(3),    //身份证背面
    LICENSE_FRONT(4),   //驾驶证正面
    LICENSE_BACK(5),    //驾驶证背面
    FILE_SHOW(6),       //文件
    /**
     * Must stay last with -1, as it has no score slot.
     */
    NONE(-1);           //未识别

    private final int value;

    ClassifierCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
