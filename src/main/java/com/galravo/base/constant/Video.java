/*
 * Holds the state of one recording and converts it to and from a JSON string. video2Json writes
 * every field under the key constants below, and json2Video reads them back, so the two methods
 * must keep the same key names for stored strings to load. Lists are stored and returned by
 * reference, so deleteFirstBigPhase and callers that change a list from a getter change the Video
 * itself. Nested phases go through BigPhase.json2Phase and BigPhase.phase2JsonObject.
 */
package com.galravo.base.constant;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Video implements Serializable {
    /**
     * JSON key names shared by json2Video and video2Json; renaming one makes previously written
     * strings load with default values, or fail for the phase list.
     */
    private static final String BIG_PHASE_LIST_STR = "bigPhaseList";
    private static final String DOUBLE_FACE_DETECTION_LIST_STR = "twoPersonDetectList";
    private static final String NEED_TTS_STR = "needTts";
    private static final String ORDER_RECORD_ID_STR = "orderRecordId";
    private static final String VIDEO_BEGIN_TIME_STR = "recordBeginTime";
    private static final String VIDEO_DURATION_STR = "recordingTime";
    private static final String REMOTE_VIDEO_STR = "remoteVideo";
    private static final String INSURE_SELF_STR = "insureSelf";
    private static final String VIDEO_INDEX_STR = "videoIndex";
    private static final String VIDEO_COMPLETED_STR = "videoCompleted";
    private static final String RCI_ID_STR = "rciId";
    private static final String A_START_TIME_STR = "aStartTime";
    private static final String B_START_TIME_STR = "bStartTime";
    private static final String IS_FIRST_RECORD = "isFirstRecord";
    private static final String IS_REJECTED_2_RERECORD = "isRejected2ReRecord";
    private static final String A_ADDRESS = "aAddress";

    /**
     * Both lists start empty so deleteFirstBigPhase and video2Json work on a fresh instance.
     */
    private List<BigPhase> bigPhaseList = new ArrayList<>();
    private List<String> doubleFaceDetectionList = new ArrayList<>();
    private int needTts;
    private long orderRecordId;
    private long videoBeginTime;// 开始录制时间
    private long videoDuration;
    private boolean remoteVideo;
    private int insureSelf;// 是否购买自己
    /**
     * A new instance starts at 0, but json2Video gives -1 when the key is missing.
     */
    private long videoIndex;// 当前视频索引
    private boolean videoCompleted;// 视频是否完整
    private int rciId;
    private int aStartTime;
    private int bStartTime;
    /**
     * New instances start as a first recording, while json2Video reads a missing key as false.
     */
    private boolean isFirstRecord = true;
    private boolean isRejected2ReRecord = false;
    private String aAddress;

    /**
     * Removes from the live list returned by the getter, so the passed Video is changed in place;
     * an empty list is left unchanged.
     */
    public static void deleteFirstBigPhase(Video video) {
        List<BigPhase> bigPhaseList = video.getBigPhaseList();
        if (bigPhaseList.isEmpty()) return;
        bigPhaseList.remove(0);
    }

    /**
     * 视频JSON字符串转视频
     *
     * @param json 视频JSON字符串
     * @return 视频
     */
    public static Video json2Video(String json) {
        // Both null and "" return null without parsing.
        if (TextUtils.isEmpty(json)) return null;

        try {
            JSONObject jsonObject = new JSONObject(json);

            // 解析大阶段列表
            JSONArray bigPhaseArray = jsonObject.getJSONArray(BIG_PHASE_LIST_STR);
            List<BigPhase> bigPhaseList = new ArrayList<>();
            for (int i = 0; i < bigPhaseArray.length(); i++) {
                // Each element is passed as its text form; an object element written by video2Json
                // becomes its JSON string here.
                bigPhaseList.add(BigPhase.json2Phase(bigPhaseArray.optString(i)));
            }


            // 解析是否是双人脸检测列表
            List<String> doubleFaceDetectionList = new ArrayList<>();
            // optString turns the stored array into its text, which is then reparsed. A missing
            // or null key gives an empty list, never null.
            if (!jsonObject.isNull(DOUBLE_FACE_DETECTION_LIST_STR) && !TextUtils.isEmpty(jsonObject.optString(DOUBLE_FACE_DETECTION_LIST_STR))) {
                JSONArray doubleFaceDetectionArray = new JSONArray(jsonObject.optString(DOUBLE_FACE_DETECTION_LIST_STR));
                for (int i = 0; i < doubleFaceDetectionArray.length(); i++) {
                    doubleFaceDetectionList.add(doubleFaceDetectionArray.optString(i));
                }
            }

            // 构造视频
            return new Video().setDoubleFaceDetectionList(doubleFaceDetectionList)
                    .setNeedTts(jsonObject.optInt(NEED_TTS_STR))
                    .setOrderRecordId(jsonObject.optLong(ORDER_RECORD_ID_STR))
                    .setVideoBeginTime(TextUtils.isEmpty(jsonObject.optString(VIDEO_BEGIN_TIME_STR)) ? 0 : Long.parseLong(jsonObject.optString(VIDEO_BEGIN_TIME_STR)))
                    .setVideoDuration(jsonObject.optLong(VIDEO_DURATION_STR))
                    .setBigPhaseList(bigPhaseList)
                    .setInsureSelf(jsonObject.optInt(INSURE_SELF_STR))
                    .setRemoteVideo(jsonObject.optBoolean(REMOTE_VIDEO_STR, false))
                    .setVideoIndex(jsonObject.optLong(VIDEO_INDEX_STR, -1))
                    .setVideoCompleted(jsonObject.optBoolean(VIDEO_COMPLETED_STR, false))
                    .setRciId(jsonObject.optInt(RCI_ID_STR))
                    .setaStartTime(jsonObject.optInt(A_START_TIME_STR))
                    .setbStartTime(jsonObject.optInt(B_START_TIME_STR))
                    .setFirstRecord(jsonObject.optBoolean(IS_FIRST_RECORD))
                    .setRejected2ReRecord(jsonObject.optBoolean(IS_REJECTED_2_RERECORD))
                    .setaAddress(jsonObject.optString(A_ADDRESS));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 视频转JSON串
     *
     * @param video 视频
     * @return 视频JSON字符串
     */
    public static String video2Json(Video video) {
        // A null video, or a list set to null, throws NullPointerException here. Only
        // JSONException is caught.
        try {
            // 拼接是否是双人脸检测列表为JSON字符串
            List<String> doubleFaceDetectionList = video.getDoubleFaceDetectionList();
            // Copied element by element into a fresh array so the output holds a plain JSON array
            // of strings.
            JSONArray doubleFaceDetectionArray = new JSONArray();
            for (int i = 0; i < doubleFaceDetectionList.size(); i++) {
                doubleFaceDetectionArray.put(doubleFaceDetectionList.get(i));
            }

            // 拼接大阶段列表为JSON字符串
            List<BigPhase> bigPhaseList = video.getBigPhaseList();
            JSONArray bigPhases = new JSONArray();
            for (int i = 0; i < bigPhaseList.size(); i++) {
                // Phases are put as JSON objects, which json2Video later reads back through their
                // string form.
                bigPhases.put(BigPhase.phase2JsonObject(bigPhaseList.get(i)));
            }

            // 拼接视频字符串
            return new JSONObject().put(ORDER_RECORD_ID_STR, video.getOrderRecordId())
                    .put(NEED_TTS_STR, video.getNeedTts())
                    .put(VIDEO_BEGIN_TIME_STR, video.getVideoBeginTime())
                    .put(VIDEO_DURATION_STR, video.getVideoDuration())
                    .put(BIG_PHASE_LIST_STR, bigPhases)
                    .put(DOUBLE_FACE_DETECTION_LIST_STR, doubleFaceDetectionArray)
                    .put(INSURE_SELF_STR, video.getInsureSelf())
                    .put(VIDEO_INDEX_STR, video.getVideoIndex())
                    .put(VIDEO_COMPLETED_STR, video.isVideoCompleted())
                    .put(REMOTE_VIDEO_STR, video.isRemoteVideo())
                    .put(RCI_ID_STR, video.getRciId())
                    .put(A_START_TIME_STR, video.getaStartTime())
                    .put(B_START_TIME_STR, video.getbStartTime())
                    .put(IS_FIRST_RECORD, video.isFirstRecord())
                    .put(IS_REJECTED_2_RERECORD, video.isRejected2ReRecord())
                    .put(A_ADDRESS, video.getaAddress()).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<BigPhase> getBigPhaseList() {
        return bigPhaseList;
    }

    public List<String> getDoubleFaceDetectionList() {
        return doubleFaceDetectionList;
    }

    public int getInsureSelf() {
        return insureSelf;
    }

    public int getNeedTts() {
        return needTts;
    }

    public long getOrderRecordId() {
        return orderRecordId;
    }

    public int getRciId() {
        return rciId;
    }

    public long getVideoBeginTime() {
        return videoBeginTime;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public long getVideoIndex() {
        return videoIndex;
    }

    /**
     * True only when insureSelf is exactly 1; 0, 2 or any other value gives false.
     */
    public boolean isBuyingForSelf() {
        return insureSelf == 1;
    }

    public boolean isFirstRecord() {
        return isFirstRecord;
    }

    public boolean isRejected2ReRecord() {
        return isRejected2ReRecord;
    }

    public boolean isRemoteVideo() {
        return remoteVideo;
    }

    /**
     * True only when needTts is exactly 1.
     */
    public boolean isTtsOpened() {
        return needTts == 1;
    }

    public boolean isVideoCompleted() {
        return videoCompleted;
    }

    /**
     * Keeps the given list itself, not a copy; passing null makes video2Json and
     * deleteFirstBigPhase throw NullPointerException.
     */
    public Video setBigPhaseList(List<BigPhase> bigPhaseList) {
        this.bigPhaseList = bigPhaseList;
        return this;
    }

    public Video setDoubleFaceDetectionList(List<String> doubleFaceDetectionList) {
        this.doubleFaceDetectionList = doubleFaceDetectionList;
        return this;
    }

    public Video setFirstRecord(boolean firstRecord) {
        isFirstRecord = firstRecord;
        return this;
    }

    public Video setInsureSelf(int insureSelf) {
        this.insureSelf = insureSelf;
        return this;
    }

    public Video setNeedTts(int needTts) {
        this.needTts = needTts;
        return this;
    }

    public Video setOrderRecordId(long orderRecordId) {
        this.orderRecordId = orderRecordId;
        return this;
    }

    public Video setRciId(int rciId) {
        this.rciId = rciId;
        return this;
    }

    public Video setRejected2ReRecord(boolean rejected2ReRecord) {
        isRejected2ReRecord = rejected2ReRecord;
        return this;
    }

    public Video setRemoteVideo(boolean remoteVideo) {
        this.remoteVideo = remoteVideo;
        return this;
    }

    public Video setVideoBeginTime(long videoBeginTime) {
        this.videoBeginTime = videoBeginTime;
        return this;
    }

    public Video setVideoCompleted(boolean videoCompleted) {
        this.videoCompleted = videoCompleted;
        return this;
    }

    public Video setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
        return this;
    }

    public Video setVideoIndex(long videoIndex) {
        this.videoIndex = videoIndex;
        return this;
    }

    public int getaStartTime() {
        return aStartTime;
    }

    public Video setaStartTime(int aStartTime) {
        this.aStartTime = aStartTime;
        return this;
    }

    public int getbStartTime() {
        return bStartTime;
    }

    public Video setbStartTime(int bStartTime) {
        this.bStartTime = bStartTime;
        return this;
    }

    public String getaAddress() {
        return aAddress;
    }

    public Video setaAddress(String aAddress) {
        this.aAddress = aAddress;
        return this;
    }
}
