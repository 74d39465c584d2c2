/*
 * Wraps a set of remote service endpoints behind the IService interface, turning Java arguments
 * into request bodies and server replies into typed result objects. Most methods follow one path:
 * they put the arguments into a JSONObject and post its text, with a version string, through a
 * fresh StHttpUtils built from the stored Context. JsonParser.json2Result then fills an empty
 * result instance, which is cast back to the declared type. Every endpoint URL is baseUrl plus a
 * path, and baseUrl is fixed once, at class load, by getReleaseBaseUrl. An instance keeps only the
 * Context as state; the class-level URLs are shared by all instances. File downloads,
 * text-to-speech and order submission use other StHttpUtils calls but also rely on that Context.
 */
package com.galravo.sdk.business.impl;

import android.content.Context;
import android.text.TextUtils;

import com.galravo.base.business.listener.IStProgressListener;
import com.galravo.base.util.StHttpUtils;
import com.galravo.sdk.business.result.AiOrderCoverOrCancelCreateResult;
import com.galravo.sdk.business.result.AiOrderCreateResult;
import com.galravo.sdk.business.result.AiOrderListCountQueryResult;
import com.galravo.sdk.business.result.AiOrderListQueryResult;
import com.galravo.sdk.business.result.AiOrderRecordDetailQueryResult;
import com.galravo.sdk.business.result.AiOrderRejectedDetailQueryResult;
import com.galravo.sdk.business.result.AiOrderWait2RecordDetailQueryResult;
import com.galravo.sdk.business.result.AiProductListQueryResult;
import com.galravo.sdk.business.result.CompanyListResult;
import com.galravo.sdk.business.result.FacePairResult;
import com.galravo.sdk.business.result.LoginResult;
import com.galravo.sdk.business.result.LogoutResult;
import com.galravo.sdk.business.result.OrderDeleteResult;
import com.galravo.sdk.business.result.OssStsResult;
import com.galravo.sdk.business.result.PdfFileListQueryResult;
import com.galravo.sdk.business.result.PwdRetrieveResult;
import com.galravo.sdk.business.result.QrCodeOrderInfoQueryResult;
import com.galravo.sdk.business.result.SmsVerificationCodeSendResult;
import com.galravo.sdk.business.result.UsrActivateResult;
import com.galravo.sdk.business.result.VersionUpdateResult;
import com.galravo.sdk.business.result.VideoZipFileUploadResult;
import com.galravo.sdk.business.service.IService;
import com.galravo.sdk.util.JsonParser;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service Implementation
 */

public class ServiceImpl implements IService {

    /**
     * Set during class initialisation from getReleaseBaseUrl, which returns URL_ONLINE even though
     * that field is declared further down. This works because a static final String initialised
     * with a literal is a compile-time constant, so its value is already available here. baseUrl
     * itself is not a constant, because it comes from a method call. Every field that concatenates
     * it must therefore be declared after this line, or it would read null during initialisation.
     */
    protected static final String baseUrl = getReleaseBaseUrl();

    /**
     * isOnline compares baseUrl against this value, so making getReleaseBaseUrl return any other
     * string makes isOnline false.
     */
    public static final String URL_ONLINE = "https://video.service.example/app/";
    public static final String URL_STAGING = "https://staging-video.service.example/app/";

    private static final String VERSION_UPDATE = baseUrl + "app/version/update";   //版本升级接口
    private static final String LOGIN = baseUrl + "bn/login";
    private static final String LOGOUT = baseUrl + "logout";
    private static final String SEND_SMS_VERIFICATION_CODE = baseUrl + "send/sms";
    private static final String ACTIVATE_USR = baseUrl + "bn/account/activate";
    private static final String RETRIEVE_PWD = baseUrl + "bn/forget/password";
    private static final String QUERY_AI_PRODUCT_LIST = baseUrl + "product/name/select";
    private static final String QUERY_AI_ORDER_LIST_COUNT = baseUrl + "order/bn/list/count";
    private static final String QUERY_AI_ORDER_LIST = baseUrl + "order/bn/list";
    private static final String QUERY_AI_ORDER_RECORD_DETAIL = baseUrl + "order/phase/content/v3";
    private static final String QUERY_AI_ORDER_WAIT2RECORD_DETAIL = baseUrl + "order/detail";
    private static final String QUERY_AI_ORDER_REJECTED_DETAIL = baseUrl + "quality/audit/rejected/detail";
    private static final String QUERY_OSS_STS = baseUrl + "auth/sts";
    private static final String CREATE_AI_ORDER = baseUrl + "order/add";
    private static final String COVER_OR_CANCEL_CREATE_AI_ORDER = baseUrl + "order/add/confirm";
    private static final String SUBMIT_AI_ORDER = baseUrl + "order/submit";
    private static final String FACE_PAIR = baseUrl + "order/face-pair";
    private static final String TEXT_TO_SPEECH = baseUrl + "order/tts/v3";
    private static final String QUERY_QR_CODE_ORDER_INFO = baseUrl + "order/or/code";
    private static final String QUERY_COMPANY_LIST = baseUrl + "bn/agent/com";

    /**
     * Kept for the life of the instance and handed to a new StHttpUtils on each call. No HTTP
     * helper is cached, so each request starts from a fresh one.
     */
    private final Context mContext;

    public ServiceImpl(Context context) {
        this.mContext = context;
    }

    /**
     * Returns the chosen server root, the same string every endpoint constant was built from.
     */
    public static String getUrl() {
        return baseUrl;
    }

    /**
     * Uses equals, so it compares text rather than identity. With getReleaseBaseUrl returning
     * URL_ONLINE, this is true.
     */
    public static boolean isOnline() {
        return URL_ONLINE.equals(baseUrl);
    }

    /**
     * Sends the five registration fields under their own key names to ACTIVATE_USR with version
     * "v1.0.0". If building the body or the call raises JSONException, the trace is printed and
     * null is returned instead of a result, so callers must check for null.
     */
    @Override
    public UsrActivateResult activateUsr(String username, String phoneNum, String validateCode, String password, String agentComCode) {
        JSONObject paramJsonObj = new JSONObject();
        try {
            paramJsonObj.put("username", username)
                    .put("phoneNum", phoneNum)
                    .put("validateCode", validateCode)
                    .put("password", password)
                    .put("agentComCode", agentComCode);
            // The reply text is parsed into the empty UsrActivateResult. The cast succeeds only if
            // json2Result returns an instance of UsrActivateResult, such as the one passed in.
            String resultJson = new StHttpUtils(mContext).postJsonRequestWithVersion(ACTIVATE_USR, paramJsonObj.toString(), "v1.0.0");
            UsrActivateResult result = new UsrActivateResult();
            return (UsrActivateResult) JsonParser.json2Result(result, resultJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * deviceType is fixed to "ANDROID"; only deviceId comes from the caller. Like the other
     * JSON-building methods, a JSONException yields a printed trace and a null return.
     */
    @Override
    public VersionUpdateResult checkUpdate(String deviceId) {
        JSONObject paramJsonObj = new JSONObject();
        try {
            paramJsonObj.put("deviceType", "ANDROID").put("deviceId", deviceId);
            String resultJson = new StHttpUtils(mContext).postJsonRequestWithVersion(VERSION_UPDATE, paramJsonObj.toString(), "v1.0.0");
            VersionUpdateResult result = new VersionUpdateResult();
            return (VersionUpdateResult) JsonParser.json2Result(result, resultJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Both values are put into the body unchecked, so any long and any int reach the server as
     * given.
     */
    @Override
    public AiOrderCoverOrCancelCreateResult coverOrCancelCreateAiOrder(long orderRecordId, int cover) {

        JSONObject paramJsonObj = new JSONObject();
        try {
            paramJsonObj.put("orderRecordId", orderRecordId);
            paramJsonObj.put("cover", cover);


            String resultJson = new StHttpUtils(mContext).postJsonRequestWithVersion(COVER_OR_CANCEL_CREATE_AI_ORDER, paramJsonObj.toString(), "v1.0.0");
            AiOrderCoverOrCancelCreateResult result = new AiOrderCoverOrCancelCreateResult();
            return (AiOrderCoverOrCancelCreateResult) JsonParser.json2Result(result, resultJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * paramJsonStr is parsed first and then re-serialised. Malformed JSON therefore throws
     * JSONException before any request is made, and the method returns null. Well-formed input is
     * sent in org.json's own serialisation, which may differ in spacing or key order from the
     * string passed in.
     */
    @Override
    public AiOrderCreateResult createAiOrder(String paramJsonStr) {
        try {
            JSONObject paramJson = new JSONObject(paramJsonStr);

            String resultJson = new StHttpUtils(mContext)
                    .postJsonRequestWithVersion(CREATE_AI_ORDER, paramJson.toString(), "v1.0.0");
            AiOrderCreateResult result = new AiOrderCreateResult();
            return (AiOrderCreateResult) JsonParser.json2Result(result, resultJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike most calls, this URL is built inline from baseUrl on each call rather than kept in a
     * constant; the string produced is the same every time.
     */
    @Override
    public OrderDeleteResult deleteOrder(long orderRecordId) {

        JSONObject paramJsonObj = new JSONObject();
        try {
            paramJsonObj.put("orderRecordId", orderRecordId);
            String resultJson = new StHttpUtils(mContext).postJsonRequestWithVersion(baseUrl + "order/delete", paramJsonObj.toString(), "v1.0.0");
            OrderDeleteResult result = new OrderDeleteResult();
            return (OrderDeleteResult) JsonParser.json2Result(result, resultJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Passes toFile, url and listener straight to StHttpUtils.downloadFile and returns its boolean
     * unchanged. No version string or JSON body is involved, and no exception is caught here.
     */
    @Override
    public boolean downloadApkFile(File toFile, String url, IStProgressListener listener) {

        return new StHttpUtils(mContext).downloadFile(toFile, url, listener);
    }

    /**
     * Same body as downloadApkFile; nothing in this class distinguishes the two.
     */
    @Override
    public boolean downloadResourceFile(File toFile, String url, IStProgressListener listener) {
        return new StHttpUtils(mContext).downloadFile(toFile, url, listener);
    }

    /**
     * Both images travel as Base64 strings inside the JSON body, so the request grows with image
     * size. The ID image goes under the key "idCardImageBase64", while the parameter is named
     * idImageBase64.
     */
    @Override
    public FacePairResult facePair(String idImageBase64, String faceImageBase64, long orderRecordId) {
        JSONObject paramJsonObj = new JSONObject();
        try {
            paramJsonObj.put("idCardImageBase64", idImageBase64)
                    .put("faceImageBase64", faceImageBase64)
                    .put("orderRecordId", orderRecordId);

            String resultJson = new StHttpUtils(mContext)
                    .postJsonRequestWithVersion(FACE_PAIR, paramJsonObj.toString(), "v1.0.0");
            FacePairResult result = new FacePairResult();
            return (FacePairResult) JsonParser.json2Result(result, resultJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * deviceNum and agentComCode accompany the credentials; all four go into one JSON body for
     * LOGIN.
     */
    @Override
    public LoginResult login(String username, String password, String deviceNum, String agentComCode) {
        JSONObject paramJsonObj = new JSONObject();
        try {
            paramJsonObj.put("username", username)
                    .put("password", password)
                    .put("deviceNum", deviceNum)
                    .put("agentComCode", agentComCode);
            String resultJson = new StHttpUtils(mContext).postJsonRequestWithVersion(LOGIN, paramJsonObj.toString(), "v1.0.0");
            LoginResult result = new LoginResult();
            return (LoginResult) JsonParser.json2Result(result, resultJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts an empty body, so there is nothing to build and no JSONException path. This method
     * returns whatever json2Result gives rather than a null from a caught exception.
     */
    @Override
    public LogoutResult logout() {
        String resultJson = new StHttpUtils(mContext).postJsonRequestWithVersion(LOGOUT, "", "v1.0.0");
        LogoutResult result = new LogoutResult();
        return (LogoutResult) JsonParser.json2Result(result, resultJson);
    }

    /**
     * A null or empty name is normalised to "". The page size is fixed at 10 under the key
     * "perPage", and orderIds becomes the "wait2UploadOrderList" array.
     */
    @Override
    public AiOrderListQueryResult queryAiOrderList(int listType, int page, String name, long[] orderIds) {
        JSONObject paramJsonObj = new JSONObject();
        JSONArray orderIdsJsonArr = new JSONArray();
        try {
            // A null or empty orderIds leaves the array empty, so the key is still sent, as [].
            // For {5, 9}, the body carries [5,9] in the same order.
            if (orderIds != null && orderIds.length > 0) {
                for (long id : orderIds) {
                    orderIdsJsonArr.put(id);
                }
            }
            paramJsonObj
                    .put("name", TextUtils.isEmpty(name) ? "" : name)
                    .put("page", page)
                    .put("listType", listType)
                    .put("perPage", 10)
                    .put("wait2UploadOrderList", orderIdsJsonArr);

            String resultJson = new StHttpUtils(mContext).postJsonRequestWithVersion(QUERY_AI_ORDER_LIST, paramJsonObj.toString(), "v1.0.0");
            AiOrderListQueryResult result = new AiOrderListQueryResult();
            return (AiOrderListQueryResult) JsonParser.json2Result(result, resultJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the same "wait2UploadOrderList" array as queryAiOrderList, with null or empty input
     * sent as [], but sends no name, page or list type alongside it.
     */
    @Override
    public AiOrderListCountQueryResult queryAiOrderListCount(long[] wait2UploadOrderList) {
        JSONObject paramJsonObj = new JSONObject();
        JSONArray orderIdsJsonArr = new JSONArray();
        try {
            if (wait2UploadOrderList != null && wait2UploadOrderList.length > 0) {
                for (long id : wait2UploadOrderList) {
                    orderIdsJsonArr.put(id);
                }
            }
            paramJsonObj.put("wait2UploadOrderList", orderIdsJsonArr);
            String resultJson = new StHttpUtils(mContext).postJsonRequestWithVersion(QUERY_AI_ORDER_LIST_COUNT, paramJsonObj.toString(), "v1.0.0");
            AiOrderListCountQueryResult result = new AiOrderListCountQueryResult();
            return (AiOrderListCountQueryResult) JsonParser.json2Result(result, resultJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * recordingBeginTime is a long passed through unconverted; no unit is applied or checked here.
     */
    @Override
    public AiOrderRecordDetailQueryResult queryAiOrderRecordDetail(long orderRecordId, long recordingBeginTime) {
        JSONObject paramJsonObj = new JSONObject();
        try {
            paramJsonObj.put("orderRecordId", orderRecordId)
                    .put("recordingBeginTime", recordingBeginTime);

            String resultJson = new StHttpUtils(mContext)
                    .postJsonRequestWithVersion(QUERY_AI_ORDER_RECORD_DETAIL, paramJsonObj.toString(), "v1.0.0");
            AiOrderRecordDetailQueryResult result = new AiOrderRecordDetailQueryResult();
            return (AiOrderRecordDetailQueryResult) JsonParser.json2Result(result, resultJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only the record id is sent. queryAiOrderWait2RecordDetail builds the same one-field body;
     * the two differ only in endpoint and result type.
     */
    @Override
    public AiOrderRejectedDetailQueryResult queryAiOrderRejectedDetail(long orderRecordId) {
        JSONObject paramJsonObj = new JSONObject();
        try {
            paramJsonObj.put("orderRecordId", orderRecordId);

            String resultJson = new StHttpUtils(mContext)
                    .postJsonRequestWithVersion(QUERY_AI_ORDER_REJECTED_DETAIL, paramJsonObj.toString(), "v1.0.0");
            AiOrderRejectedDetailQueryResult result = new AiOrderRejectedDetailQueryResult();
            return (AiOrderRejectedDetailQueryResult) JsonParser.json2Result(result, resultJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public AiOrderWait2RecordDetailQueryResult queryAiOrderWait2RecordDetail(long orderRecordId) {
        JSONObject paramJsonObj = new JSONObject();
        try {
            paramJsonObj.put("orderRecordId", orderRecordId);

            String resultJson = new StHttpUtils(mContext)
                    .postJsonRequestWithVersion(QUERY_AI_ORDER_WAIT2RECORD_DETAIL, paramJsonObj.toString(), "v1.0.0");
            AiOrderWait2RecordDetailQueryResult result = new AiOrderWait2RecordDetailQueryResult();
            return (AiOrderWait2RecordDetailQueryResult) JsonParser.json2Result(result, resultJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The page size here is 20, under the lower-case key "perpage", unlike the 10 under "perPage"
     * in queryAiOrderList. productName is put as given, with no empty-string normalisation.
     */
    @Override
    public AiProductListQueryResult queryAiProductList(int productType, int page, String productName) {
        JSONObject paramJsonObj = new JSONObject();
        try {
            paramJsonObj.put("productType", productType)
                    .put("page", page)
                    .put("productName", productName)
                    .put("perpage", 20);
            String resultJson = new StHttpUtils(mContext).postJsonRequestWithVersion(QUERY_AI_PRODUCT_LIST, paramJsonObj.toString(), "v1.0.0");
            AiProductListQueryResult result = new AiProductListQueryResult();
            return (AiProductListQueryResult) JsonParser.json2Result(result, resultJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Like logout, posts an empty body and has no catch block, so it never returns null through a
     * caught JSONException.
     */
    @Override
    public CompanyListResult queryCompanyList() {
        String resultJson = new StHttpUtils(mContext).postJsonRequestWithVersion(QUERY_COMPANY_LIST, "", "v1.0.0");
        CompanyListResult companyListResult = new CompanyListResult();
        return (CompanyListResult) JsonParser.json2Result(companyListResult, resultJson);
    }

    /**
     * Uses version "v1.1.0" instead of "v1.0.0". videoUrlNums is sent with no range check, so zero
     * or negative counts reach the server unchanged.
     */
    @Override
    public OssStsResult queryOssSts(int videoUrlNums) {
        JSONObject paramJsonObj = new JSONObject();
        try {
            paramJsonObj.put("videoUrlNums", videoUrlNums);

            String resultJson = new StHttpUtils(mContext)
                    .postJsonRequestWithVersion(QUERY_OSS_STS, paramJsonObj.toString(), "v1.1.0");
            OssStsResult result = new OssStsResult();
            return (OssStsResult) JsonParser.json2Result(result, resultJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Another URL built inline from baseUrl on each call.
     */
    @Override
    public PdfFileListQueryResult queryPdfFileList(long orderRecordId) {

        JSONObject paramJsonObj = new JSONObject();
        try {
            paramJsonObj.put("orderRecordId", orderRecordId);
            String resultJson = new StHttpUtils(mContext).postJsonRequestWithVersion(baseUrl + "order/agent/file/list", paramJsonObj.toString(), "v1.0.0");
            PdfFileListQueryResult result = new PdfFileListQueryResult();
            return (PdfFileListQueryResult) JsonParser.json2Result(result, resultJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The caller's string goes out as the body untouched, with no parsing. Unlike createAiOrder,
     * malformed JSON is not rejected here, and there is no JSONException path that returns null.
     */
    @Override
    public QrCodeOrderInfoQueryResult queryQrCodeOrderInfo(String paramJsonStr) {
        String resultJson = new StHttpUtils(mContext).postJsonRequestWithVersion(QUERY_QR_CODE_ORDER_INFO, paramJsonStr, "v1.0.0");
        QrCodeOrderInfoQueryResult result = new QrCodeOrderInfoQueryResult();
        return (QrCodeOrderInfoQueryResult) JsonParser.json2Result(result, resultJson);
    }

    /**
     * Carries the same fields as activateUsr, plus deviceNum.
     */
    @Override
    public PwdRetrieveResult retrievePwd(String username, String phoneNum, String validateCode, String password, String deviceNum, String agentComCode) {
        JSONObject paramJsonObj = new JSONObject();
        try {
            paramJsonObj.put("username", username)
                    .put("phoneNum", phoneNum)
                    .put("validateCode", validateCode)
                    .put("password", password)
                    .put("deviceNum", deviceNum)
                    .put("agentComCode", agentComCode);

            String resultJson = new StHttpUtils(mContext)
                    .postJsonRequestWithVersion(RETRIEVE_PWD, paramJsonObj.toString(), "v1.0.0");
            PwdRetrieveResult result = new PwdRetrieveResult();
            return (PwdRetrieveResult) JsonParser.json2Result(result, resultJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * type is sent as a plain int alongside the phone number; neither value is checked here.
     */
    @Override
    public SmsVerificationCodeSendResult sendSmsVerificationCode(String phoneNum, int type) {
        JSONObject paramJsonObj = new JSONObject();
        try {
            paramJsonObj.put("phoneNum", phoneNum)
                    .put("type", type);

            String resultJson = new StHttpUtils(mContext)
                    .postJsonRequestWithVersion(SEND_SMS_VERIFICATION_CODE, paramJsonObj.toString(), "v1.0.0");
            SmsVerificationCodeSendResult result = new SmsVerificationCodeSendResult();
            return (SmsVerificationCodeSendResult) JsonParser.json2Result(result, resultJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hands a parameter map and a file map to uploadVideoFiles with version "v1.1.0" instead of
     * posting a JSON body. An empty or null videoUrl leaves paramMap null rather than empty, and
     * each null file is simply left out. With all three arguments missing, StHttpUtils receives a
     * null map and an empty file map.
     */
    @Override
    public VideoZipFileUploadResult submitAiOrder(File jsonFile, File imgFile, String videoUrl) {

        Map<String, Object> paramMap = null;
        if (!TextUtils.isEmpty(videoUrl)) {
            // Capacity 1 matches the single entry this map can hold.
            paramMap = new HashMap<>(1);
            paramMap.put("videoUrl", videoUrl);
        }
        Map<String, File> filePathMap = new HashMap<>();
        if (jsonFile != null) {
            filePathMap.put("jsonData", jsonFile);
        }
        if (imgFile != null) {
            filePathMap.put("imageData", imgFile);
        }


        String resultJson = new StHttpUtils(mContext).uploadVideoFiles(SUBMIT_AI_ORDER, paramMap, filePathMap, "v1.1.0");
        VideoZipFileUploadResult result = new VideoZipFileUploadResult();
        return (VideoZipFileUploadResult) JsonParser.json2Result(result, resultJson);

    }

    /**
     * Unlike the other JSON posts, this passes toFile and listener to postJsonRequestAndDownload
     * and returns its boolean. In that call, toFile comes before the version string. A
     * JSONException while building the body returns false rather than null.
     */
    @Override
    public boolean textToSpeechAndDownload(long orderRecordId, long recordingBeginTime, int rate, File toFile, IStProgressListener listener) {
        JSONObject paramJsonObj = new JSONObject();
        try {
            paramJsonObj.put("orderRecordId", orderRecordId)
                    .put("rate", rate)
                    .put("recordingBeginTime", recordingBeginTime);

            return new StHttpUtils(mContext).postJsonRequestAndDownload(TEXT_TO_SPEECH, paramJsonObj.toString(), toFile, "v1.0.0", listener);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The one place that picks the server root. baseUrl, and through it every endpoint constant,
     * takes whatever this returns at class load.
     */
    private static String getReleaseBaseUrl() {
        return URL_ONLINE;
    }
}
