package com.galravo.app.tensorflow;

/**
 * What the classifier looks for in the current step. DOUBLE_FACE_DETECTION also covers the
 * gestures, the card and file types each cover their own code.
 */
public enum ClassifierType {
    /**
     * Declaration order sets ordinal(), so reordering changes any ordinal stored or compared
     * elsewhere.
     */
    DOUBLE_FACE_DETECTION,  //同框检测
    ID_CARD_FRONT,          //身份证正面
    ID_CARD_BACK,           //身份证背面
    LICENSE_FRONT,          //驾驶证正面
    LICENSE_BACK,           //驾驶证背面
    FILE_SHOW               //文件
}
