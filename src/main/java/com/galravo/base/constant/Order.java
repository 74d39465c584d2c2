/*
 * Models one order as flat fields with chained setters, several int codes read through boolean
 * predicates, and a list of Video entries. json2Order and order2Json convert between the model and
 * a JSON string using the public key constants, which other code can also use; both print and
 * swallow JSONException and return null. The video list takes part in neither conversion and is
 * filled only through setVideoList, while getLatestVideo picks the entry with the highest index.
 */
package com.galravo.base.constant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Order implements Serializable {
    /**
     * Several keys differ from the field they fill: positioning feeds openAddressWatermark,
     * avallSignPlace feeds signPlace, applicantRemoteFlag feeds isApplicantRemoteSupported and
     * samePerson feeds isSamePerson.
     */
    public static final String CUSTOMER_NAME_STR = "customerName";
    public static final String PRODUCT_NAME_STR = "productName";
    public static final String CREATE_TIME_STR = "createTime";
    public static final String ORDER_ID_STR = "orderId";
    public static final String ORDER_RECORD_ID_STR = "orderRecordId";
    public static final String ORDER_NO_TYPE_STR = "orderNoType";
    public static final String SUPPORT_REMOTE_STR = "supportRemote";
    public static final String ORG_HESITATE_STATUS_STR = "orgHesitateStatus";
    public static final String SIGN_WAY_STR = "signWay";
    public static final String SIGN_PLACE_STR = "avallSignPlace";
    public static final String ORDER_TYPE_STR = "orderType";
    public static final String SAME_PERSON_STR = "samePerson";
    public static final String BUSINESS_TYPE_STR = "businessType";
    public static final String SELF_NO_STR = "selfNo";
    public static final String POSITIONING_STR = "positioning";
    public static final String AREA_STR = "area";
    public static final String RANGE_STR = "range";
    // 保单分享字段
    public static final String SHARE_FLAG_STR = "shareFlag";
    /**
     * order2Json writes this key but json2Order never reads it, so a round trip through both
     * leaves versionCode null.
     */
    public static final String VERSION_CODE = "versionCode";
    public static final String APPLICANT_REMOTE_STR = "applicantRemoteFlag";
    // 多标的
    public static final String MANY_INSURES_STR = "manyInsuresFlag";
    // 系统类型
    public static final String SYSTEM_TYPE_STR = "systemType";
    public static final String POLICY_NUM_STR = "policyNo";

    private String customerName;
    private String productName;
    private String createTime;
    private String orderId;
    /**
     * Parsed with optLong, so an order without orderRecordId holds 0.
     */
    private long orderRecordId;
    private int orderNoType;
    private boolean supportRemote;
    private int orgHesitateStatus;
    private int signWay;
    private String signPlace;
    private int orderType;
    /**
     * Holds the raw int code from JSON; isSamePerson() treats only 1 as true.
     */
    private int isSamePerson;
    private int businessType;
    private String selfNo;
    private int openAddressWatermark;
    private int area;
    private String range;
    private String shareFlag;
    private String versionCode;
    /**
     * Starts as an empty list, so getVideoList returns null only after setVideoList is given null.
     */
    private List<Video> videoList = new ArrayList<>();
    private int isApplicantRemoteSupported;
    private int manyInsuresFlag;
    private int systemType;
    private String policyNo;

    /**
     * Every key uses an opt getter except samePerson, read with getInt, so a missing or
     * non-numeric samePerson makes the whole parse return null. Missing values default to 0 or
     * empty strings, with two chosen defaults: supportRemote false and orgHesitateStatus 1, so an
     * order without that key reports isOrgHesitateOpen true.
     */
    public static Order json2Order(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return new Order()
                    .setCustomerName(jsonObject.optString(CUSTOMER_NAME_STR))
                    .setProductName(jsonObject.optString(PRODUCT_NAME_STR))
                    .setOrderId(jsonObject.optString(ORDER_ID_STR))
                    .setCreateTime(jsonObject.optString(CREATE_TIME_STR))
                    .setOrderRecordId(jsonObject.optLong(ORDER_RECORD_ID_STR))
                    .setOrderNoType(jsonObject.optInt(ORDER_NO_TYPE_STR))
                    .setSupportRemote(jsonObject.optBoolean(SUPPORT_REMOTE_STR, false))
                    .setOrgHesitateStatus(jsonObject.optInt(ORG_HESITATE_STATUS_STR, 1))
                    .setSignWay(jsonObject.optInt(SIGN_WAY_STR))
                    .setSignPlace(jsonObject.optString(SIGN_PLACE_STR))
                    .setOrderType(jsonObject.optInt(ORDER_TYPE_STR))
                    .setSamePerson(jsonObject.getInt(SAME_PERSON_STR))
                    .setBusinessType(jsonObject.optInt(BUSINESS_TYPE_STR))
                    .setSelfNo(jsonObject.optString(SELF_NO_STR))
                    .setOpenAddressWatermark(jsonObject.optInt(POSITIONING_STR))
                    .setRange(jsonObject.optString(RANGE_STR))
                    .setArea(jsonObject.optInt(AREA_STR))
                    .setShareFlag(jsonObject.optString(SHARE_FLAG_STR))
                    .setApplicantRemoteSupported(jsonObject.optInt(APPLICANT_REMOTE_STR))
                    .setManyInsuresFlag(jsonObject.optInt(MANY_INSURES_STR))
                    .setSystemType(jsonObject.optInt(SYSTEM_TYPE_STR))
                    .setPolicyNo(jsonObject.optString(POLICY_NUM_STR));
        } catch (JSONException e) {
            // Reached when the text is not a JSON object or samePerson is missing or not numeric;
            // the caller then receives null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * samePerson is rebuilt from isSamePerson(), so any stored code other than 1, such as 2, is
     * written as 0. Null string fields are left out because JSONObject.put with null removes the
     * key, and videoList is not written.
     */
    public static String order2Json(Order order) {
        try {
            return new JSONObject()
                    .put(CUSTOMER_NAME_STR, order.getCustomerName())
                    .put(PRODUCT_NAME_STR, order.getProductName())
                    .put(ORDER_ID_STR, order.getOrderId())
                    .put(CREATE_TIME_STR, order.getCreateTime())
                    .put(ORDER_RECORD_ID_STR, order.getOrderRecordId())
                    .put(ORDER_NO_TYPE_STR, order.getOrderNoType())
                    .put(SUPPORT_REMOTE_STR, order.isSupportRemote())
                    .put(ORG_HESITATE_STATUS_STR, order.getOrgHesitateStatus())
                    .put(SIGN_WAY_STR, order.getSignWay())
                    .put(SIGN_PLACE_STR, order.getSignPlace())
                    .put(ORDER_TYPE_STR, order.getOrderType())
                    .put(SAME_PERSON_STR, order.isSamePerson() ? 1 : 0)
                    .put(BUSINESS_TYPE_STR, order.getBusinessType())
                    .put(SELF_NO_STR, order.getSelfNo())
                    .put(POSITIONING_STR, order.getOpenAddressWatermark())
                    .put(RANGE_STR, order.getRange())
                    .put(AREA_STR, order.getArea())
                    .put(SHARE_FLAG_STR, order.getShareFlag())
                    .put(VERSION_CODE, order.getVersionCode())
                    .put(APPLICANT_REMOTE_STR, order.getApplicantRemoteSupported())
                    .put(MANY_INSURES_STR, order.getManyInsuresFlag())
                    .put(SYSTEM_TYPE_STR, order.getSystemType())
                    .put(POLICY_NUM_STR, order.getPolicyNo())
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * These predicates compare raw codes from JSON: orderNoType 2, orgHesitateStatus 1, signWay 3,
     * orderType 3, isSamePerson 1 and businessType 1 give true, and any other value, including 0
     * for a missing key, gives false.
     */
    public boolean isPaperOrder() {
        return orderNoType == 2;
    }

    public boolean isSupportRemote() {
        return supportRemote;
    }

    public int getOpenAddressWatermark() {
        return openAddressWatermark;
    }

    public boolean isOrgHesitateOpen() {
        return 1 == orgHesitateStatus;
    }

    public boolean isRemoteOrder() {
        return signWay == 3;
    }

    public boolean isOrderOfBaoQuan() {
        return orderType == 3;
    }

    public boolean isSamePerson() {
        return isSamePerson == 1;
    }

    public boolean isEApp() {
        return businessType == 1;
    }

    /**
     * Unlike the other predicates this one is negative: only area 2 gives false, so a missing
     * area, parsed as 0, gives true.
     */
    public boolean isCheckAddress() {
        return area != 2;
    }

    public Order setOpenAddressWatermark(int openAddressWatermark) {
        this.openAddressWatermark = openAddressWatermark;
        return this;
    }

    public Order setOrderType(int orderType) {
        this.orderType = orderType;
        return this;
    }

    public int getOrderType() {
        return orderType;
    }

    public Order setSamePerson(int samePerson) {
        isSamePerson = samePerson;
        return this;
    }

    public int getBusinessType() {
        return businessType;
    }

    public Order setBusinessType(int businessType) {
        this.businessType = businessType;
        return this;
    }

    public String getRange() {
        return range;
    }

    public Order setRange(String range) {
        this.range = range;
        return this;
    }

    public Order setArea(int area) {
        this.area = area;
        return this;
    }

    public int getArea() {
        return area;
    }

    public Order setSelfNo(String selfNo) {
        this.selfNo = selfNo;
        return this;
    }

    public String getSelfNo() {
        return selfNo;
    }

    public Order setSignWay(int signWay) {
        this.signWay = signWay;
        return this;
    }

    public int getSignWay() {
        return signWay;
    }

    public Order setSignPlace(String signPlace) {
        this.signPlace = signPlace;
        return this;
    }

    public String getSignPlace() {
        return signPlace;
    }

    public Order setOrgHesitateStatus(int orgHesitateStatus) {
        this.orgHesitateStatus = orgHesitateStatus;
        return this;
    }

    public int getOrgHesitateStatus() {
        return orgHesitateStatus;
    }

    public Order setOrderNoType(int orderNoType) {
        this.orderNoType = orderNoType;
        return this;
    }

    public int getOrderNoType() {
        return orderNoType;
    }

    public Order setSupportRemote(boolean supportRemote) {
        this.supportRemote = supportRemote;
        return this;
    }

    public Order setCreateTime(String createTime) {
        this.createTime = createTime;
        return this;
    }

    public String getCreateTime() {
        return createTime;
    }

    public Order setCustomerName(String customerName) {
        this.customerName = customerName;
        return this;
    }

    public String getCustomerName() {
        return customerName;
    }

    public Order setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public String getProductName() {
        return productName;
    }

    public Order setOrderRecordId(long orderRecordId) {
        this.orderRecordId = orderRecordId;
        return this;
    }

    public long getOrderRecordId() {
        return orderRecordId;
    }

    public Order setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public String getOrderId() {
        return orderId;
    }

    public Order setShareFlag(String shareFlag) {
        this.shareFlag = shareFlag;
        return this;
    }

    public String getShareFlag() {
        return shareFlag;
    }

    /**
     * Returns the raw code from applicantRemoteFlag; no predicate in this class interprets it.
     */
    public int getApplicantRemoteSupported() {
        return isApplicantRemoteSupported;
    }

    public Order setApplicantRemoteSupported(int applicantRemoteSupported) {
        isApplicantRemoteSupported = applicantRemoteSupported;
        return this;
    }

    public int getManyInsuresFlag() {
        return manyInsuresFlag;
    }

    public Order setManyInsuresFlag(int manyInsuresFlag) {
        this.manyInsuresFlag = manyInsuresFlag;
        return this;
    }

    public int getSystemType() {
        return systemType;
    }

    public Order setSystemType(int systemType) {
        this.systemType = systemType;
        return this;
    }

    public String getPolicyNo() {
        return policyNo;
    }

    public Order setPolicyNo(String policyNo) {
        this.policyNo = policyNo;
        return this;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public Order setVersionCode(String versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    /**
     * Stores the given reference as is, so getLatestVideo later sorts the caller's own list.
     */
    public Order setVideoList(List<Video> videoList) {
        this.videoList = videoList;
        return this;
    }

    public List<Video> getVideoList() {
        return videoList;
    }

    /**
     * Sorts the order's own list in place and returns its first entry, so later getVideoList calls
     * see the new order. Example: indices 3, 7, 5 become 7, 5, 3 and the index-7 video is
     * returned; an empty list throws IndexOutOfBoundsException.
     */
    public Video getLatestVideo() {
        List<Video> videoList = getVideoList();
        // Subtracting o1's index from o2's gives descending order; the difference is cast to int
        // because Comparator must return an int.
        Collections.sort(videoList, (o1, o2) -> (int) (o2.getVideoIndex() - o1.getVideoIndex()));
        return videoList.get(0);
    }
}
