/*
 * Holds one phase record with its nested LittlePhase list and converts it to and from org.json
 * with the key constants below. json2Phase parses a JSON string and fills a new instance through
 * the chained setters, handing each list element to LittlePhase.json2ChildPhase. phase2JsonObject
 * walks the same fields back into a JSONObject, handing each element to
 * LittlePhase.childPhase2JsonObject.
 */
package com.galravo.base.constant;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BigPhase implements Serializable {
    /**
     * Both json2Phase and phase2JsonObject use these keys, so changing one changes the format that
     * is read and the one that is written.
     */
    private static final String BIG_PHASE_BEGIN_TIME_STR = "bigPhaseBeginTime";
    private static final String BIG_PHASE_END_TIME_STR = "bigPhaseEndTime";
    private static final String OSBP_ID_STR = "osbpId";
    private static final String BIG_PHASE_NAME_STR = "bigPhaseName";
    private static final String BIG_PHASE_NUM_STR = "bigPhaseNum";
    private static final String LITTLE_PHASE_LIST_STR = "littlePhaseList";

    private int bigPhaseBeginTime;
    private int bigPhaseEndTime;
    private String osbpId;
    private String bigPhaseName;
    private int bigPhaseNum;
    private List<LittlePhase> littlePhaseList;

    /**
     * Throws JSONException for malformed input; missing int keys become 0 and missing strings
     * become empty through the opt getters. Example: an object holding only bigPhaseNum 2 yields
     * times 0, an empty id and name, number 2 and an empty list.
     */
    public static BigPhase json2Phase(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        List<LittlePhase> childPhaseList = new ArrayList<>();
        // The list value is read as a string and parsed again, so both a nested array and a string
        // holding an array are accepted; a missing, null or empty value leaves the list empty
        // rather than null.
        if (!jsonObject.isNull(LITTLE_PHASE_LIST_STR) && !TextUtils.isEmpty(jsonObject.optString(LITTLE_PHASE_LIST_STR))) {
            JSONArray childPhaseArray = new JSONArray(jsonObject.optString(LITTLE_PHASE_LIST_STR));
            for (int i = 0; i < childPhaseArray.length(); i++) {
                childPhaseList.add(LittlePhase.json2ChildPhase(childPhaseArray.optString(i)));
            }
        }
        return new BigPhase()
                .setBigPhaseBeginTime(jsonObject.optInt(BIG_PHASE_BEGIN_TIME_STR))
                .setBigPhaseEndTime(jsonObject.optInt(BIG_PHASE_END_TIME_STR))
                .setOsbpId(jsonObject.optString(OSBP_ID_STR))
                .setBigPhaseName(jsonObject.optString(BIG_PHASE_NAME_STR))
                .setBigPhaseNum(jsonObject.optInt(BIG_PHASE_NUM_STR))
                .setLittlePhaseList(childPhaseList);
    }

    /**
     * Needs a non-null littlePhaseList, which json2Phase always supplies; returns null only when a
     * JSONException is caught. Null string fields are dropped, since JSONObject.put with a null
     * value removes the key.
     */
    public static JSONObject phase2JsonObject(BigPhase bigPhase) {
        try {
            List<LittlePhase> childPhaseList = bigPhase.getLittlePhaseList();
            JSONArray childPhaseArray = new JSONArray();
            for (int i = 0; i < childPhaseList.size(); i++) {
                childPhaseArray.put(LittlePhase.childPhase2JsonObject(childPhaseList.get(i)));
            }
            return new JSONObject()
                    .put(BIG_PHASE_BEGIN_TIME_STR, bigPhase.getBigPhaseBeginTime())
                    .put(BIG_PHASE_END_TIME_STR, bigPhase.getBigPhaseEndTime())
                    .put(OSBP_ID_STR, bigPhase.getOsbpId())
                    .put(BIG_PHASE_NAME_STR, bigPhase.getBigPhaseName())
                    .put(BIG_PHASE_NUM_STR, bigPhase.getBigPhaseNum())
                    .put(LITTLE_PHASE_LIST_STR, childPhaseArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public BigPhase setLittlePhaseList(List<LittlePhase> littlePhaseList) {
        this.littlePhaseList = littlePhaseList;
        return this;
    }

    public BigPhase setOsbpId(String osbpId) {
        this.osbpId = osbpId;
        return this;
    }

    public BigPhase setBigPhaseNum(int bigPhaseNum) {
        this.bigPhaseNum = bigPhaseNum;
        return this;
    }

    public BigPhase setBigPhaseName(String phaseName) {
        this.bigPhaseName = phaseName;
        return this;
    }

    public BigPhase setBigPhaseEndTime(int phaseEndTime) {
        this.bigPhaseEndTime = phaseEndTime;
        return this;
    }

    public BigPhase setBigPhaseBeginTime(int phaseBeginTime) {
        this.bigPhaseBeginTime = phaseBeginTime;
        return this;
    }

    public int getBigPhaseBeginTime() {
        return bigPhaseBeginTime;
    }

    public int getBigPhaseEndTime() {
        return bigPhaseEndTime;
    }

    public String getOsbpId() {
        return osbpId;
    }

    public String getBigPhaseName() {
        return bigPhaseName;
    }

    public int getBigPhaseNum() {
        return bigPhaseNum;
    }

    public List<LittlePhase> getLittlePhaseList() {
        return littlePhaseList;
    }
}
