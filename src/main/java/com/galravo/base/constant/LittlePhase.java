/*
 * Holds the data of one step in a multi-step flow and turns it into an org.json object and back.
 * The data covers timings, result, title and speech text, signature and identity settings kept as
 * remote and offline pairs, attached image names and a remote file description.
 * childPhase2JsonObject reads values through the getters and writes them under the private key
 * constants. json2ChildPhase parses text and pushes the values back through setters that return
 * this, so the rebuild is one chain. Image names gather in one comma-joined buffer that
 * addLittlePhaseImageNameToArray appends to and resetLittlePhaseImageNameArray empties, while the
 * merged position and fileShow flag are reached only through their own accessors and are not
 * carried in the JSON.
 */
package com.galravo.base.constant;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, so all instance fields, including merged and fileShow that the JSON methods leave
 * out, belong to its Java serialized form; the static key strings do not.
 */
public class LittlePhase implements Serializable {
    /**
     * 1 分段信息-开始时间
     */
    private static final String LITTLE_PHASE_BEGIN_TIME_STR = "littlePhaseBeginTime";
    /**
     * 2 分段信息-结束时间
     */
    private static final String LITTLE_PHASE_END_TIME_STR = "littlePhaseEndTime";
    /**
     * 3 分段信息-结果代码
     */
    private static final String LITTLE_PHASE_RESULT_CODE_STR = "littlePhaseResultCode";
    /**
     * 4 分段信息-结果信息
     */
    private static final String LITTLE_PHASE_RESULT_MSG_STR = "littlePhaseResultMsg";
    /**
     * 5 分段信息-编号
     */
    private static final String LITTLE_PHASE_NUM_STR = "littlePhaseNum";
    /**
     * 6 分段信息-类型
     */
    private static final String LITTLE_PHASE_TYPE_STR = "littlePhaseType";
    /**
     * 7 分断信息-文件类型
     */
    private static final String LITTLE_PHASE_FILE_TYPE_STR = "littlePhaseFileType";
    /**
     * 8 分段信息-证件类型
     */
    private static final String LITTLE_PHASE_ID_CARD_TYPE_STR = "littlePhaseIdCardType";
    /**
     * 9 是否开启身份证OCR识别功能：（0-关闭 1-开启）
     */
    private static final String LITTLE_PHASE_ID_CARD_OCR_SWITCH_STR = "littlePhaseIdCardOcrSwitch";
    /**
     * 10 分段信息-标题
     */
    private static final String LITTLE_PHASE_TITLE_STR = "littlePhaseTitle";
    /**
     * 11 分段信息-TTS
     */
    private static final String LITTLE_PHASE_TTS_CONTENT_STR = "littlePhaseTtsContent";
    /**
     * 12 分段信息-osbp-id
     */
    private static final String OSBP_ID_STR = "osbpId";
    /**
     * 13 分段信息-OSLP-ID
     */
    private static final String OSLP_ID_STR = "oslpId";
    /**
     * 14 分段信息-MP3 音效名称
     */
    private static final String LITTLE_PHASE_MP3_NAME_STR = "littlePhaseMp3Name";
    /**
     * 15 分段信息-图片名称
     */
    private static final String LITTLE_PHASE_IMAGE_NAME_ARRAY_STR = "littlePhaseImageNameArray";
    /**
     * 16 分段信息-回答
     */
    private static final String LITTLE_PHASE_ANSWER_STR = "littlePhaseAnswer";
    /**
     * 17 分段信息-TTS结束时间
     */
    private static final String LITTLE_PHASE_TTS_END_TIME_STR = "littlePhaseTtsEndTime";
    /**
     * 18 分段信息-图片保存时间
     */
    private static final String LITTLE_PHASE_PHOTO_SAVE_TIME_STR = "littlePhasePhotoSaveTime";
    /**
     * 19 分段信息-TTS终止时间
     */
    private static final String LITTLE_PHASE_TTS_FINISH_TIME_STR = "littlePhaseTTsFinishTime";
    /**
     * 20 机器审批通过
     */
    private static final String PASSED_BY_MACHINE_STR = "passedByMachine";
    /**
     * 21 PDF文件名
     */
    private static final String PDF_FILE_NAME_STR = "pdfFileName";
    /**
     * 22 远程-在线签名类型（边写边签，手势签名等）
     */
    private static final String REMOTE_SIGNATURE_TYPE_STR = "remoteSignatureType";
    /**
     * 23 离线-在线签名类型（边写边签，手势签名等）
     */
    private static final String OFFLINE_SIGNATURE_TYPE_STR = "offlineSignatureType";
    /**
     * 24 远程-在线签名叮嘱
     */
    private static final String REMOTE_SIGNATURE_PROMPT_STR = "remoteSignaturePrompt";
    /**
     * 25 离线-在线签名叮嘱
     */
    private static final String OFFLINE_SIGNATURE_PROMPT_STR = "offlineSignaturePrompt";
    /**
     * 26 远程-在线签名风险提示
     */
    private static final String REMOTE_SIGNATURE_RISK_PROMPT_STR = "remoteSignatureRiskPrompt";
    /**
     * 27 离线-在线签名风险提示
     */
    private static final String OFFLINE_SIGNATURE_RISK_PROMPT_STR = "offlineSignatureRiskPrompt";
    /**
     * 28 远程-签名对象（投保人，被保人，受益人）
     */
    private static final String REMOTE_SIGNATURE_OBJECT_STR = "remoteSignatureObject";
    /**
     * 29 离线-签名对象（投保人，被保人，受益人）
     */
    private static final String OFFLINE_SIGNATURE_OBJECT_STR = "offlineSignatureObject";
    /**
     * 30 远程-人脸客户姓名
     */
    private static final String REMOTE_NAME_STR = "remoteName";
    /**
     * 31 离线-人脸客户姓名
     */
    private static final String OFFLINE_NAME_STR = "offlineName";
    /**
     * 32 远程-人脸客户姓名对应的身份证号码
     */
    private static final String REMOTE_ID_NUM_STR = "remoteIdNum";
    /**
     * 33 离线-人脸客户姓名对应的身份证号码
     */
    private static final String OFFLINE_ID_NUM_STR = "offlineIdNum";
    /**
     * 34 远程-证件类型
     */
    private static final String REMOTE_ID_TYPE_STR = "remoteIdType";
    /**
     * 35 离线-证件类型
     */
    private static final String OFFLINE_ID_TYPE_STR = "offlineIdType";
    /**
     * 36 远程-核验方式 （0-只匹配人证一致性 1- 匹配人证一致性+二要素）
     */
    private static final String REMOTE_VERIFICATION_METHOD_STR = "remoteVerificationMethod";
    /**
     * 37 离线-核验方式 （0-只匹配人证一致性 1- 匹配人证一致性+二要素）
     */
    private static final String OFFLINE_VERIFICATION_METHOD_STR = "offlineVerificationMethod";
    /**
     * 38 远程-签名方式 0-不采集签名 1—手写签字 2—手势签名 3—在线签名(边写边签) 4—电子签名
     */
    private static final String REMOTE_SIGNATURE_METHOD_STR = "remoteSignatureMethod";
    /**
     * 39 离线-签名方式 0-不采集签名 1—手写签字 2—手势签名 3—在线签名(边写边签) 4—电子签名
     */
    private static final String OFFLINE_SIGNATURE_METHOD_STR = "offlineSignatureMethod";
    /**
     * 40 远程文件信息
     */
    private static final String LITTLE_PHASE_FILE_INFO_STR = "littlePhaseFileInfo";
    /**
     * 41 远程文件信息-URL
     */
    private static final String LITTLE_PHASE_FILE_INFO_URL_STR = "url";
    /**
     * 42 远程文件信息-total
     */
    private static final String LITTLE_PHASE_FILE_INFO_TOTAL_STR = "total";
    /**
     * 43 远程文件信息-title
     */
    private static final String LITTLE_PHASE_FILE_INFO_TITLE_STR = "title";
    /**
     * 远程文件信息-resolution
     */
    private static final String LITTLE_PHASE_FILE_INFO_RESOLUTION_STR = "resolution";
    /**
     * 44 user_role
     */
    private static final String LITTLE_PHASE_USER_ROLE_STR = "userRole";
    /**
     * 45 name
     */
    private static final String LITTLE_PHASE_NAME_STR = "name";
    /**
     * 46 idCard
     */
    private static final String LITTLE_PHASE_ID_CARD_STR = "idCard";
    /**
     * 47 idCardType
     */
    private static final String LITTLE_PHASE_ID_TYPE_STR = "idCardType";
    /**
     * 48 ipno
     */
    private static final String LITTLE_PHASE_IP_NO_STR = "ipno";


    /**
     * Returns the buffer as text: "" when no name has been added, or names joined by commas such
     * as "a.jpg,b.jpg". childPhase2JsonObject stores exactly this string, not a JSON array, and
     * json2ChildPhase feeds it back in one piece.
     */
    public String getLittlePhaseImageNameArray() {
        return littlePhaseImageNameArray.toString();
    }

    /**
     * Result codes for littlePhaseResultCode. That field is an int with no initializer, so a new
     * phase, or one parsed from JSON without the key (optInt gives 0), reads as UNDO until a
     * result is set.
     */
    public static final int LITTLE_PHASE_RESULT_CODE_UNDO = 0;
    public static final int LITTLE_PHASE_RESULT_CODE_POSITIVE = 1;
    public static final int LITTLE_PHASE_RESULT_CODE_NEGATIVE = 2;
    public static final int LITTLE_PHASE_RESULT_CODE_UNKNOWN = 3;

    /**
     * Step kinds numbered from 1. littlePhaseType is a plain int, so it is compared with
     * getValue(); a type of 0, which is the default and what json2ChildPhase yields for a missing
     * key, matches none of these.
     */
    public enum PHASE_TYPE {
        ASK(1),             //问询
        STATE(2),           //陈述
        FILE_SHOW(3),       //文件告知
        CARD_SHOW(4),       //出示证件
        COMMON(5),          //普通通用
        RECOGNIZE(6),       //识别
        READ(7),            //朗读
        SIGN(8);            //签名

        /**
         * Fixed per constant and independent of ordinal(), so reordering the constants does not
         * change it; ASK has ordinal 0 but value 1.
         */
        private final int value;

        PHASE_TYPE(int value) {
            this.value = value;
        }

        /**
         * Nothing in this class turns an int back into a PHASE_TYPE; finding the constant for a
         * stored type means scanning values() for a matching getValue().
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * Document sides numbered 1 to 4, kept apart from ordinal() the same way as PHASE_TYPE:
     * ID_CARD_FRONT has ordinal 0 but value 1, so a stored 0 matches no side.
     */
    public enum ID_TYPE {
        ID_CARD_FRONT(1),   //身份证正面
        ID_CARD_BACK(2),    //身份证背面
        LICENSE_FRONT(3),   //驾驶证正面
        LICENSE_BACK(4);    //驾驶证背面

        private final int value;

        ID_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


    /**
     * 分段信息-步骤-开始时间
     */
    private int littlePhaseBeginTime;
    /**
     * 分段信息-步骤-结束时间
     */
    private int littlePhaseEndTime;
    /**
     * 分段信息-步骤-结果代码
     */
    private int littlePhaseResultCode;
    /**
     * 分段信息-步骤-结果信息
     */
    private String littlePhaseResultMsg;
    /**
     * 分段信息-步骤-编号
     */
    private int littlePhaseNum;
    /**
     * 分段信息-步骤-类型
     */
    private int littlePhaseType;
    /**
     * 分断信息-步骤-文件类型
     */
    private int littlePhaseFileType;
    /**
     * 分段信息-步骤-证件类型
     */
    private int littlePhaseIdCardType;
    /**
     * 是否开启身份证OCR识别功能：（0-关闭 1-开启）
     */
    private int littlePhaseIdCardOcrSwitch;
    /**
     * 分段信息-步骤-标题
     */
    private String littlePhaseTitle;
    /**
     * 分段信息-步骤-TTS
     */
    private String littlePhaseTtsContent;
    /**
     * 分段信息-步骤-osbp-id
     */
    private String osbpId;
    /**
     * 分段信息-步骤-OSLP-ID
     */
    private String oslpId;
    /**
     * 分段信息-步骤-MP3 音效名称
     */
    private String littlePhaseMp3Name;
    /**
     * 分段信息-步骤-图片路径数组
     */
    private StringBuffer littlePhaseImageNameArray = new StringBuffer();
    /**
     * 分段信息-步骤-回答【1|2】
     */
    private String littlePhaseAnswer;
    /**
     * 分段信息-步骤-TTS结束时间
     */
    private int littlePhaseTtsEndTime;
    /**
     * 分段信息-步骤-保存照片时间
     */
    private int littlePhasePhotoSaveTime;
    /**
     * 分段信息-步骤-TTS终止时间
     */
    private int littlePhaseTTsFinishTime;
    /**
     * 绕过机器审批：1-YES 0 NO
     */
    private int passedByMachine = 0;
    /**
     * PDF文件名
     */
    private String pdfFileName;
    /**
     * 远程-在线签名类型（边写边签，手势签名等）1-边写边签 2-手势签名 3-电子签名 0或其他-不采集签名
     */
    private int remoteSignatureType;
    /**
     * 离线-在线签名类型（边写边签，手势签名等）1-边写边签 2-手势签名 3-电子签名 0或其他-不采集签名
     */
    private int offlineSignatureType;
    /**
     * 远程-在线签名叮嘱
     */
    private String remoteSignaturePrompt;
    /**
     * 离线-在线签名叮嘱
     */
    private String offlineSignaturePrompt;
    /**
     * 远程-在线签名风险提示
     */
    private String remoteSignatureRiskPrompt;
    /**
     * 离线-在线签名风险提示
     */
    private String offlineSignatureRiskPrompt;
    /**
     * 远程-签名对象（投保人，被保人，受益人）1-投保人 2-被保人 3-受益人  0或不传值不采集签名
     */
    private int remoteSignatureObject;
    /**
     * 离线-签名对象（投保人，被保人，受益人）1-投保人 2-被保人 3-受益人  0或不传值不采集签名
     */
    private int offlineSignatureObject;
    /**
     * 远程-人脸客户姓名
     */
    private String remoteName;
    /**
     * 离线-人脸客户姓名
     */
    private String offlineName;
    /**
     * 远程-人脸客户姓名对应的身份证号码
     */
    private String remoteIdNum;
    /**
     * 离线-人脸客户姓名对应的身份证号码
     */
    private String offlineIdNum;
    /**
     * 远程-证件类型
     */
    private String remoteIdType;
    /**
     * 离线-证件类型
     */
    private String offlineIdType;
    /**
     * 远程-核验方式 （0-只匹配人证一致性 1- 匹配人证一致性+二要素）
     */
    private int remoteVerificationMethod;
    /**
     * 离线-核验方式 （0-只匹配人证一致性 1- 匹配人证一致性+二要素）
     */
    private int offlineVerificationMethod;
    /**
     * 远程-签名方式 0-不采集签名 1—手写签字 2—手势签名 3—在线签名(边写边签) 4—电子签名
     */
    private int remoteSignatureMethod;
    /**
     * 离线-签名方式 0-不采集签名 1—手写签字 2—手势签名 3—在线签名(边写边签) 4—电子签名
     */
    private int offlineSignatureMethod;
    /**
     * 远程文件信息
     */
    private RemoteFileInfo remoteFileInfo;
    /**
     * 父类文件显示
     */
    private int fileShow;
    /**
     * 用户类型 0-代理人，1-核保人
     */
    private int userRole;
    /**
     * 姓名
     */
    private String name;
    /**
     * 身份证号
     */
    private String idCard;
    /**
     * 证件类型 1 身份证，2 护照
     */
    private int idCardType;
    /**
     * sessionID
     */
    private String ipNo;
    /**
     * 合并业务分段位置：0-未合并 1-首段 2-中间段 3-末段
     */
    private int merged = 0;

    /**
     * LittlePhase 转 json
     *
     * @param littlePhase 分段信息
     * @return json
     */
    public static JSONObject childPhase2JsonObject(LittlePhase littlePhase) {
        // Stays null if building fails, so callers get null rather than a partly filled object.
        // littlePhase must not be null: the first getter call would throw NullPointerException,
        // which the catch below does not handle.
        JSONObject jsonObject = null;
        try {
            // put returns the same JSONObject, so one chained expression fills it. Android's
            // org.json removes a key when put gets a null value, so null strings such as an unset
            // title, and a null remoteFileInfo through the ternary at the end, leave their keys
            // out instead of writing JSON null. The id type getters substitute "1" for empty
            // values, so remoteIdType and offlineIdType are always present. The nested
            // littlePhaseFileInfo object uses the short keys url, total, title and resolution,
            // with total taken from getTotalPages().
            jsonObject = new JSONObject()
                    .put(LITTLE_PHASE_BEGIN_TIME_STR, littlePhase.getLittlePhaseBeginTime())
                    .put(LITTLE_PHASE_END_TIME_STR, littlePhase.getLittlePhaseEndTime())
                    .put(LITTLE_PHASE_RESULT_CODE_STR, littlePhase.getLittlePhaseResultCode())
                    .put(LITTLE_PHASE_RESULT_MSG_STR, littlePhase.getLittlePhaseResultMsg())
                    .put(LITTLE_PHASE_NUM_STR, littlePhase.getLittlePhaseNum())
                    .put(LITTLE_PHASE_TYPE_STR, littlePhase.getLittlePhaseType())
                    .put(LITTLE_PHASE_FILE_TYPE_STR, littlePhase.getLittlePhaseFileType())
                    .put(LITTLE_PHASE_ID_CARD_TYPE_STR, littlePhase.getLittlePhaseIdCardType())
                    .put(LITTLE_PHASE_ID_CARD_OCR_SWITCH_STR, littlePhase.getLittlePhaseIdCardOcrSwitch())
                    .put(LITTLE_PHASE_TITLE_STR, littlePhase.getLittlePhaseTitle())
                    .put(LITTLE_PHASE_TTS_CONTENT_STR, littlePhase.getLittlePhaseTtsContent())
                    .put(OSBP_ID_STR, littlePhase.getOsbpId())
                    .put(OSLP_ID_STR, littlePhase.getOslpId())
                    .put(LITTLE_PHASE_MP3_NAME_STR, littlePhase.getLittlePhaseMp3Name())
                    .put(LITTLE_PHASE_IMAGE_NAME_ARRAY_STR, littlePhase.getLittlePhaseImageNameArray())
                    .put(LITTLE_PHASE_ANSWER_STR, littlePhase.getLittlePhaseAnswer())
                    .put(LITTLE_PHASE_TTS_END_TIME_STR, littlePhase.getLittlePhaseTtsEndTime())
                    .put(LITTLE_PHASE_PHOTO_SAVE_TIME_STR, littlePhase.getLittlePhasePhotoSaveTime())
                    .put(LITTLE_PHASE_TTS_FINISH_TIME_STR, littlePhase.getLittlePhaseTTsFinishTime())
                    .put(PASSED_BY_MACHINE_STR, littlePhase.getPassedByMachine())
                    .put(PDF_FILE_NAME_STR, littlePhase.getPdfFileName())
                    .put(REMOTE_SIGNATURE_METHOD_STR, littlePhase.getRemoteSignatureMethod())
                    .put(OFFLINE_SIGNATURE_METHOD_STR, littlePhase.getOfflineSignatureMethod())
                    .put(REMOTE_SIGNATURE_TYPE_STR, littlePhase.getRemoteSignatureType())
                    .put(OFFLINE_SIGNATURE_TYPE_STR, littlePhase.getOfflineSignatureType())
                    .put(REMOTE_SIGNATURE_PROMPT_STR, littlePhase.getRemoteSignaturePrompt())
                    .put(OFFLINE_SIGNATURE_PROMPT_STR, littlePhase.getOfflineSignaturePrompt())
                    .put(REMOTE_SIGNATURE_RISK_PROMPT_STR, littlePhase.getRemoteSignatureRiskPrompt())
                    .put(OFFLINE_SIGNATURE_RISK_PROMPT_STR, littlePhase.getOfflineSignatureRiskPrompt())
                    .put(REMOTE_SIGNATURE_OBJECT_STR, littlePhase.getRemoteSignatureObject())
                    .put(OFFLINE_SIGNATURE_OBJECT_STR, littlePhase.getOfflineSignatureObject())
                    .put(REMOTE_NAME_STR, littlePhase.getRemoteName())
                    .put(OFFLINE_NAME_STR, littlePhase.getOfflineName())
                    .put(REMOTE_ID_NUM_STR, littlePhase.getRemoteIdNum())
                    .put(OFFLINE_ID_NUM_STR, littlePhase.getOfflineIdNum())
                    .put(REMOTE_ID_TYPE_STR, littlePhase.getRemoteIdType())
                    .put(OFFLINE_ID_TYPE_STR, littlePhase.getOfflineIdType())
                    .put(REMOTE_VERIFICATION_METHOD_STR, littlePhase.getRemoteVerificationMethod())
                    .put(OFFLINE_VERIFICATION_METHOD_STR, littlePhase.getOfflineVerificationMethod())
                    .put(LITTLE_PHASE_NAME_STR, littlePhase.getName())
                    .put(LITTLE_PHASE_ID_CARD_STR, littlePhase.getIdCard())
                    .put(LITTLE_PHASE_ID_TYPE_STR, littlePhase.getIdCardType())
                    .put(LITTLE_PHASE_USER_ROLE_STR, littlePhase.getUserRole())
                    .put(LITTLE_PHASE_IP_NO_STR, littlePhase.getIpNo())
                    .put(LITTLE_PHASE_FILE_INFO_STR, littlePhase.getRemoteFileInfo() == null ? null : new JSONObject()
                            .put(LITTLE_PHASE_FILE_INFO_URL_STR, littlePhase.getRemoteFileInfo().getUrl())
                            .put(LITTLE_PHASE_FILE_INFO_TOTAL_STR, littlePhase.getRemoteFileInfo().getTotalPages())
                            .put(LITTLE_PHASE_FILE_INFO_TITLE_STR, littlePhase.getRemoteFileInfo().getTitle())
                            .put(LITTLE_PHASE_FILE_INFO_RESOLUTION_STR, littlePhase.getRemoteFileInfo().getResolution()))
            ;
        } catch (JSONException e) {
            // The exception is printed and swallowed, so this method never passes a JSONException
            // to its caller; the null result is the only sign of failure.
            e.printStackTrace();
        }
        // Either the fully built object or null.
        return jsonObject;
    }

    /**
     * json 转 LittlePhase
     *
     * @param jsonChildPhase 分段信息json
     * @return 分段信息
     */
    public static LittlePhase json2ChildPhase(String jsonChildPhase) throws JSONException {
        // Unlike childPhase2JsonObject, parse errors are not caught here: malformed text throws
        // JSONException out of this method.
        JSONObject jsonObject = new JSONObject(jsonChildPhase);
        // optJSONObject gives null when the key is missing or holds something other than an
        // object, which becomes a null remoteFileInfo; that matches the absent key
        // childPhase2JsonObject writes for a null one.
        JSONObject remoteFileInfoJSONObject = jsonObject.optJSONObject(LITTLE_PHASE_FILE_INFO_STR);

        // Builds a fresh phase in one chain, which works because every setter called here returns
        // this. Missing keys fall back to optInt's 0 and optString's "", so a string that was null
        // when written, and therefore left out, comes back as "": a null littlePhaseResultMsg
        // reads back as "". The image-name string goes through addLittlePhaseImageNameToArray on
        // an empty buffer, so it is stored whole, commas included: "a.jpg,b.jpg" becomes the
        // buffer text unchanged.
        return new LittlePhase()
                .setLittlePhaseBeginTime(jsonObject.optInt(LITTLE_PHASE_BEGIN_TIME_STR))
                .setLittlePhaseEndTime(jsonObject.optInt(LITTLE_PHASE_END_TIME_STR))
                .setLittlePhaseResultCode(jsonObject.optInt(LITTLE_PHASE_RESULT_CODE_STR))
                .setLittlePhaseResultMsg(jsonObject.optString(LITTLE_PHASE_RESULT_MSG_STR))
                .setLittlePhaseNum(jsonObject.optInt(LITTLE_PHASE_NUM_STR))
                .setLittlePhaseType(jsonObject.optInt(LITTLE_PHASE_TYPE_STR))
                .setLittlePhaseFileType(jsonObject.optInt(LITTLE_PHASE_FILE_TYPE_STR))
                .setLittlePhaseIdCardType(jsonObject.optInt(LITTLE_PHASE_ID_CARD_TYPE_STR))
                .setLittlePhaseIdCardOcrSwitch(jsonObject.optInt(LITTLE_PHASE_ID_CARD_OCR_SWITCH_STR))
                .setLittlePhaseTitle(jsonObject.optString(LITTLE_PHASE_TITLE_STR))
                .setLittlePhaseTtsContent(jsonObject.optString(LITTLE_PHASE_TTS_CONTENT_STR))
                .setOsbpId(jsonObject.optString(OSBP_ID_STR))
                .setOslpId(jsonObject.optString(OSLP_ID_STR))
                .setLittlePhaseMp3Name(jsonObject.optString(LITTLE_PHASE_MP3_NAME_STR))
                .addLittlePhaseImageNameToArray(jsonObject.optString(LITTLE_PHASE_IMAGE_NAME_ARRAY_STR))
                .setLittlePhaseAnswer(jsonObject.optString(LITTLE_PHASE_ANSWER_STR))
                .setLittlePhaseTTsFinishTime(jsonObject.optInt(LITTLE_PHASE_TTS_FINISH_TIME_STR))
                .setPassedByMachine(jsonObject.optInt(PASSED_BY_MACHINE_STR))
                .setPdfFileName(jsonObject.optString(PDF_FILE_NAME_STR))
                .setRemoteSignatureMethod(jsonObject.optInt(REMOTE_SIGNATURE_METHOD_STR))
                .setOfflineSignatureMethod(jsonObject.optInt(OFFLINE_SIGNATURE_METHOD_STR))
                .setRemoteSignatureType(jsonObject.optInt(REMOTE_SIGNATURE_TYPE_STR))
                .setOfflineSignatureType(jsonObject.optInt(OFFLINE_SIGNATURE_TYPE_STR))
                .setRemoteSignaturePrompt(jsonObject.optString(REMOTE_SIGNATURE_PROMPT_STR))
                .setOfflineSignaturePrompt(jsonObject.optString(OFFLINE_SIGNATURE_PROMPT_STR))
                .setRemoteSignatureRiskPrompt(jsonObject.optString(REMOTE_SIGNATURE_RISK_PROMPT_STR))
                .setOfflineSignatureRiskPrompt(jsonObject.optString(OFFLINE_SIGNATURE_RISK_PROMPT_STR))
                .setRemoteSignatureObject(jsonObject.optInt(REMOTE_SIGNATURE_OBJECT_STR))
                .setOfflineSignatureObject(jsonObject.optInt(OFFLINE_SIGNATURE_OBJECT_STR))
                .setRemoteName(jsonObject.optString(REMOTE_NAME_STR))
                .setOfflineName(jsonObject.optString(OFFLINE_NAME_STR))
                .setRemoteIdNum(jsonObject.optString(REMOTE_ID_NUM_STR))
                .setOfflineIdNum(jsonObject.optString(OFFLINE_ID_NUM_STR))
                .setRemoteIdType(jsonObject.optString(REMOTE_ID_TYPE_STR))
                .setOfflineIdType(jsonObject.optString(OFFLINE_ID_TYPE_STR))
                .setRemoteVerificationMethod(jsonObject.optInt(REMOTE_VERIFICATION_METHOD_STR))
                .setOfflineVerificationMethod(jsonObject.optInt(OFFLINE_VERIFICATION_METHOD_STR))
                .setRemoteFileInfo(remoteFileInfoJSONObject == null ? null
                        : new RemoteFileInfo().setTitle(remoteFileInfoJSONObject.optString(LITTLE_PHASE_FILE_INFO_TITLE_STR))
                        .setUrl(remoteFileInfoJSONObject.optString(LITTLE_PHASE_FILE_INFO_URL_STR))
                        .setTotalPages(remoteFileInfoJSONObject.optInt(LITTLE_PHASE_FILE_INFO_TOTAL_STR)))
                .setUserRole(jsonObject.optInt(LITTLE_PHASE_USER_ROLE_STR))
                .setName(jsonObject.optString(LITTLE_PHASE_NAME_STR))
                .setIdCard(jsonObject.optString(LITTLE_PHASE_ID_CARD_STR))
                .setIdCardType(jsonObject.optInt(LITTLE_PHASE_ID_TYPE_STR))
                .setIpNo(jsonObject.optString(LITTLE_PHASE_IP_NO_STR))
                ;
    }

    /**
     * 添加图片名称
     */
    public LittlePhase addLittlePhaseImageNameToArray(String imageName) {
        // TextUtils.isEmpty is true for both null and "", so such input adds neither a name nor a
        // stray comma and the buffer stays as it was.
        if (TextUtils.isEmpty(imageName)) return this; //防止空数据
        // With an empty buffer the name goes in bare, so the text never starts with a comma, and
        // there is nothing yet to check for duplicates.
        if (littlePhaseImageNameArray.length() == 0) {
            littlePhaseImageNameArray.append(imageName);
        } else {
            // The duplicate check compares whole entries, so adding the exact same name twice is
            // skipped.
            if (!Arrays.asList(littlePhaseImageNameArray.toString().split(",")).contains(imageName)) {
                // Putting the separator first keeps the form "a,b,c". Example: with buffer "a,b",
                // adding "b" finds it in the split list and does nothing, while adding "c" gives
                // "a,b,c".
                littlePhaseImageNameArray.append(",").append(imageName);
            }
        }
        // Returns this on every path, including the skipped ones, so calls can be chained as
        // json2ChildPhase does.
        return this;
    }

    /**
     * Raw value; isFileShow() is the boolean view that treats only 1 as shown.
     */
    public int getFileShow() {
        return fileShow;
    }

    public String getIdCard() {
        return idCard;
    }

    public int getIdCardType() {
        return idCardType;
    }

    /**
     * Written under the key "ipno" and read back with optString, so a null value returns from a
     * JSON round trip as "".
     */
    public String getIpNo() {
        return ipNo;
    }

    public String getLittlePhaseAnswer() {
        return littlePhaseAnswer;
    }

    /**
     * Read back with optInt, so a phase parsed without "littlePhaseBeginTime" starts at 0.
     */
    public int getLittlePhaseBeginTime() {
        return littlePhaseBeginTime;
    }

    public int getLittlePhaseEndTime() {
        return littlePhaseEndTime;
    }

    public int getLittlePhaseFileType() {
        return littlePhaseFileType;
    }

    public int getLittlePhaseIdCardOcrSwitch() {
        return littlePhaseIdCardOcrSwitch;
    }

    public int getLittlePhaseIdCardType() {
        return littlePhaseIdCardType;
    }

    public String getLittlePhaseMp3Name() {
        return littlePhaseMp3Name;
    }

    public int getLittlePhaseNum() {
        return littlePhaseNum;
    }

    public int getLittlePhasePhotoSaveTime() {
        return littlePhasePhotoSaveTime;
    }

    /**
     * Compare with the LITTLE_PHASE_RESULT_CODE_* constants; the setter does not restrict the
     * value to 0 to 3.
     */
    public int getLittlePhaseResultCode() {
        return littlePhaseResultCode;
    }

    public String getLittlePhaseResultMsg() {
        return littlePhaseResultMsg;
    }

    public int getLittlePhaseTTsFinishTime() {
        return littlePhaseTTsFinishTime;
    }

    public int getLittlePhaseTtsEndTime() {
        return littlePhaseTtsEndTime;
    }

    /**
     * Compare with PHASE_TYPE.getValue(), not with ordinal().
     */
    public int getLittlePhaseType() {
        return littlePhaseType;
    }

    public String getLittlePhaseTitle() {
        return littlePhaseTitle;
    }

    public String getLittlePhaseTtsContent() {
        return littlePhaseTtsContent;
    }

    public String getName() {
        return name;
    }

    public String getOfflineIdNum() {
        return offlineIdNum;
    }

    /**
     * Never returns null or "": an unset or empty offline id type reads as "1". Because
     * childPhase2JsonObject calls this getter, the JSON carries "1" too, so a phase with no type
     * comes back from json2ChildPhase with the field itself set to "1" rather than empty.
     */
    public String getOfflineIdType() {
        return TextUtils.isEmpty(offlineIdType) ? "1" : offlineIdType;
    }

    public String getOfflineName() {
        return offlineName;
    }

    public int getOfflineSignatureMethod() {
        return offlineSignatureMethod;
    }

    public int getOfflineSignatureObject() {
        return offlineSignatureObject;
    }

    public String getOfflineSignaturePrompt() {
        return offlineSignaturePrompt;
    }

    public String getOfflineSignatureRiskPrompt() {
        return offlineSignatureRiskPrompt;
    }

    public int getOfflineSignatureType() {
        return offlineSignatureType;
    }

    public int getOfflineVerificationMethod() {
        return offlineVerificationMethod;
    }

    public String getOslpId() {
        return oslpId;
    }

    public String getOsbpId() {
        return osbpId;
    }

    public String getPdfFileName() {
        return pdfFileName;
    }

    /**
     * May be null; childPhase2JsonObject checks for that before reading its parts, and other
     * callers have to do the same.
     */
    public RemoteFileInfo getRemoteFileInfo() {
        return remoteFileInfo;
    }

    public String getRemoteIdNum() {
        return remoteIdNum;
    }

    /**
     * Same fallback as getOfflineIdType: null or "" reads as "1", and that "1" is what gets
     * serialized.
     */
    public String getRemoteIdType() {
        return TextUtils.isEmpty(remoteIdType) ? "1" : remoteIdType;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public int getRemoteSignatureMethod() {
        return remoteSignatureMethod;
    }

    public int getRemoteSignatureObject() {
        return remoteSignatureObject;
    }

    public String getRemoteSignaturePrompt() {
        return remoteSignaturePrompt;
    }

    public String getRemoteSignatureRiskPrompt() {
        return remoteSignatureRiskPrompt;
    }

    public int getRemoteSignatureType() {
        return remoteSignatureType;
    }

    public int getRemoteVerificationMethod() {
        return remoteVerificationMethod;
    }

    public int getUserRole() {
        return userRole;
    }

    /**
     * True only when fileShow is exactly 1; 0, 2 or a negative value all give false.
     */
    public boolean isFileShow() {
        return (fileShow == 1);
    }

    /**
     * The four merged checks test the exact values 0 to 3. merged starts at 0, so a new phase
     * reports isNonMergedPhase(); a value outside 0 to 3, such as 4, makes all four return false.
     */
    public boolean isFirstMergedPhase() {
        return (merged == 1);
    }

    public boolean isLastMergedPhase() {
        return (merged == 3);
    }

    public boolean isMiddleMergedPhase() {
        return (merged == 2);
    }

    public boolean isNonMergedPhase() {
        return (merged == 0);
    }

    /**
     * 1 means yes and 0, the default, means no. It is written to JSON as a number, not a boolean.
     */
    public int getPassedByMachine() {
        // Parsing JSON without the passedByMachine key also gives 0 through optInt, matching the
        // field's initial value.
        return passedByMachine;
    }

    /**
     * 重置该段的图片名列表
     */
    public void resetLittlePhaseImageNameArray() {
        // Swaps in a new empty buffer, so the next addLittlePhaseImageNameToArray takes the
        // empty-buffer branch and its name gets no leading comma.
        littlePhaseImageNameArray = new StringBuffer();
    }

    /**
     * Only 1 makes isFileShow() true; any other value reads as not shown. This flag is not written
     * to or read from JSON.
     */
    public LittlePhase setFileShow(int fileShow) {
        this.fileShow = fileShow;
        return this;
    }

    public LittlePhase setIdCard(String idCard) {
        this.idCard = idCard;
        return this;
    }

    /**
     * Stored under the key "idCardType", which is a different key from "littlePhaseIdCardType"
     * used for littlePhaseIdCardType; the two ints are set and serialized independently.
     */
    public LittlePhase setIdCardType(int idCardType) {
        this.idCardType = idCardType;
        return this;
    }

    public LittlePhase setIpNo(String ipNo) {
        this.ipNo = ipNo;
        return this;
    }

    public LittlePhase setLittlePhaseAnswer(String littlePhaseAnswer) {
        this.littlePhaseAnswer = littlePhaseAnswer;
        return this;
    }

    public LittlePhase setLittlePhaseBeginTime(int littlePhaseBeginTime) {
        this.littlePhaseBeginTime = littlePhaseBeginTime;
        return this;
    }

    public LittlePhase setLittlePhaseEndTime(int littlePhaseEndTime) {
        this.littlePhaseEndTime = littlePhaseEndTime;
        return this;
    }

    public LittlePhase setLittlePhaseFileType(int littlePhaseFileType) {
        this.littlePhaseFileType = littlePhaseFileType;
        return this;
    }

    public LittlePhase setLittlePhaseIdCardOcrSwitch(int littlePhaseIdCardOcrSwitch) {
        this.littlePhaseIdCardOcrSwitch = littlePhaseIdCardOcrSwitch;
        return this;
    }

    public LittlePhase setLittlePhaseIdCardType(int littlePhaseIdCardType) {
        this.littlePhaseIdCardType = littlePhaseIdCardType;
        return this;
    }

    public LittlePhase setLittlePhaseMp3Name(String littlePhaseMp3Name) {
        this.littlePhaseMp3Name = littlePhaseMp3Name;
        return this;
    }

    public LittlePhase setLittlePhaseNum(int littlePhaseNum) {
        this.littlePhaseNum = littlePhaseNum;
        return this;
    }

    public LittlePhase setLittlePhasePhotoSaveTime(int littlePhasePhotoSaveTime) {
        this.littlePhasePhotoSaveTime = littlePhasePhotoSaveTime;
        return this;
    }

    /**
     * Stored unchecked; the constants cover 0 to 3, and any other int goes into the JSON as it is.
     */
    public LittlePhase setLittlePhaseResultCode(int littlePhaseResultCode) {
        this.littlePhaseResultCode = littlePhaseResultCode;
        return this;
    }

    public LittlePhase setLittlePhaseResultMsg(String littlePhaseResultMsg) {
        this.littlePhaseResultMsg = littlePhaseResultMsg;
        return this;
    }

    public LittlePhase setLittlePhaseTTsFinishTime(int littlePhaseTTsFinishTime) {
        this.littlePhaseTTsFinishTime = littlePhaseTTsFinishTime;
        return this;
    }

    public LittlePhase setLittlePhaseTitle(String littlePhaseTitle) {
        this.littlePhaseTitle = littlePhaseTitle;
        return this;
    }

    public LittlePhase setLittlePhaseTtsContent(String littlePhaseTtsContent) {
        this.littlePhaseTtsContent = littlePhaseTtsContent;
        return this;
    }

    public LittlePhase setLittlePhaseTtsEndTime(int littlePhaseTtsEndTime) {
        this.littlePhaseTtsEndTime = littlePhaseTtsEndTime;
        return this;
    }

    public LittlePhase setLittlePhaseType(int littlePhaseType) {
        this.littlePhaseType = littlePhaseType;
        return this;
    }

    /**
     * Returns void, unlike the other setters, so it cannot sit in a setter chain. Any int is kept;
     * only 0 to 3 match one of the merged-phase checks.
     */
    public void setMerged(int merged) {
        this.merged = merged;
    }

    public LittlePhase setName(String name) {
        this.name = name;
        return this;
    }

    public LittlePhase setOfflineIdNum(String offlineIdNum) {
        this.offlineIdNum = offlineIdNum;
        return this;
    }

    /**
     * Stored as given, even null or ""; getOfflineIdType() then reports "1", so the raw empty
     * value cannot be read back through the getter.
     */
    public LittlePhase setOfflineIdType(String offlineIdType) {
        this.offlineIdType = offlineIdType;
        return this;
    }

    public LittlePhase setOfflineName(String offlineName) {
        this.offlineName = offlineName;
        return this;
    }

    public LittlePhase setOfflineSignatureMethod(int offlineSignatureMethod) {
        this.offlineSignatureMethod = offlineSignatureMethod;
        return this;
    }

    public LittlePhase setOfflineSignatureObject(int offlineSignatureObject) {
        this.offlineSignatureObject = offlineSignatureObject;
        return this;
    }

    public LittlePhase setOfflineSignaturePrompt(String offlineSignaturePrompt) {
        this.offlineSignaturePrompt = offlineSignaturePrompt;
        return this;
    }

    public LittlePhase setOfflineSignatureRiskPrompt(String offlineSignatureRiskPrompt) {
        this.offlineSignatureRiskPrompt = offlineSignatureRiskPrompt;
        return this;
    }

    public LittlePhase setOfflineSignatureType(int offlineSignatureType) {
        this.offlineSignatureType = offlineSignatureType;
        return this;
    }

    public LittlePhase setOfflineVerificationMethod(int offlineVerificationMethod) {
        this.offlineVerificationMethod = offlineVerificationMethod;
        return this;
    }

    public LittlePhase setOsbpId(String osbpId) {
        this.osbpId = osbpId;
        return this;
    }

    public LittlePhase setOslpId(String oslpId) {
        this.oslpId = oslpId;
        return this;
    }

    /**
     * json2ChildPhase passes optInt's 0 here when the key is missing.
     */
    public LittlePhase setPassedByMachine(int passedByMachine) {
        this.passedByMachine = passedByMachine;
        return this;
    }

    public LittlePhase setPdfFileName(String pdfFileName) {
        this.pdfFileName = pdfFileName;
        return this;
    }

    /**
     * null is accepted; childPhase2JsonObject then leaves littlePhaseFileInfo out of the JSON.
     */
    public LittlePhase setRemoteFileInfo(RemoteFileInfo remoteFileInfo) {
        this.remoteFileInfo = remoteFileInfo;
        return this;
    }

    public LittlePhase setRemoteIdNum(String remoteIdNum) {
        this.remoteIdNum = remoteIdNum;
        return this;
    }

    /**
     * As with the offline setter, null or "" stored here is read back as "1" by getRemoteIdType().
     */
    public LittlePhase setRemoteIdType(String remoteIdType) {
        this.remoteIdType = remoteIdType;
        return this;
    }

    public LittlePhase setRemoteName(String remoteName) {
        this.remoteName = remoteName;
        return this;
    }

    /**
     * Method and type are separate fields with their own number tables; setting one leaves the
     * other unchanged, and both are written to JSON under their own keys.
     */
    public LittlePhase setRemoteSignatureMethod(int remoteSignatureMethod) {
        this.remoteSignatureMethod = remoteSignatureMethod;
        return this;
    }

    public LittlePhase setRemoteSignatureObject(int remoteSignatureObject) {
        this.remoteSignatureObject = remoteSignatureObject;
        return this;
    }

    public LittlePhase setRemoteSignaturePrompt(String remoteSignaturePrompt) {
        this.remoteSignaturePrompt = remoteSignaturePrompt;
        return this;
    }

    public LittlePhase setRemoteSignatureRiskPrompt(String remoteSignatureRiskPrompt) {
        this.remoteSignatureRiskPrompt = remoteSignatureRiskPrompt;
        return this;
    }

    public LittlePhase setRemoteSignatureType(int remoteSignatureType) {
        this.remoteSignatureType = remoteSignatureType;
        return this;
    }

    public LittlePhase setRemoteVerificationMethod(int remoteVerificationMethod) {
        this.remoteVerificationMethod = remoteVerificationMethod;
        return this;
    }

    /**
     * json2ChildPhase sets this from the "userRole" key, giving 0 when it is missing, the same as
     * a new phase.
     */
    public LittlePhase setUserRole(int userRole) {
        this.userRole = userRole;
        return this;
    }
}
