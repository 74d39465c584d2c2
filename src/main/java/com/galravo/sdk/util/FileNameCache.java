/*
 * Hands out numbered image file names per photo category during one recording and lets the most
 * recent one be withdrawn. In each category the list size is the next number, so names go
 * prefix0.jpg, prefix1.jpg and so on, and removing the last entry lets the next put reuse its
 * number. Screenshot names are instead keyed by the caller's index in a map, so the same index
 * always gets back the same name. reset clears every category so that numbering restarts for the
 * next recording.
 */
package com.galravo.sdk.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一次录制过程中的图片名称缓存
 */
public class FileNameCache {
    /**
     * Every generated name is built as prefix plus the current count plus ".jpg".
     */
    private static final String SUFFIX = ".jpg";
    public static final String COMMON_PHOTO_PREFIX = "commonPhoto";
    private static final String ID_CARD_FRONT_PHOTO_NAME_PREFIX = "idCardFrontPhoto";
    private static final String ID_CARD_BACK_PHOTO_NAME_PREFIX = "idCardBackPhoto";
    private static final String AGENT_LICENSE_PHOTO_FRONT_PREFIX = "agentLicensePhotoFrontPhoto";
    private static final String AGENT_LICENSE_PHOTO_BACK_PREFIX = "agentLicensePhotoBackPhoto";
    private static final String FACE_PHOTO_PREFIX = "facePhoto";
    public static final String FILE_SHOW_SCREENSHOT_PREFIX = "fileShowScreenShotPhoto";

    private List<String> commonPhotoNameList = new ArrayList<>();
    private List<String> idCardFrontPhotoNameList = new ArrayList<>();
    private List<String> idCardBackPhotoNameList = new ArrayList<>();
    private List<String> agentLicenseFrontPhotoNameList = new ArrayList<>();
    private List<String> agentLicenseBackPhotoNameList = new ArrayList<>();
    private List<String> facePhotoNameList = new ArrayList<>();
    //键：序号 值：截图名字
    private Map<Integer, String> fileShowScreenShotPhotoNameMap = new HashMap<>();

    /**
     * 获取下标为index的idCardFrontPhoto图片名称
     */
    public String getIdCardFrontPhotoNameInList(int index) {
        // An index at or beyond the list size gives null, and a negative index throws
        // IndexOutOfBoundsException from List.get.
        return index < idCardFrontPhotoNameList.size() ? idCardFrontPhotoNameList.get(index) : null;
    }

    /**
     * 添加agentLicenseBackPhoto图片名称到list中
     */
    public String putAgentLicenseBackPhotoNameInList() {
        // With two names already listed, this produces "agentLicensePhotoBackPhoto2.jpg" and then
        // stores it, making the count three.
        String photoName = AGENT_LICENSE_PHOTO_BACK_PREFIX + agentLicenseBackPhotoNameList.size() + SUFFIX;
        agentLicenseBackPhotoNameList.add(photoName);
        return photoName;
    }

    /**
     * 添加agentLicenseFrontPhoto图片名称到list中
     */
    public String putAgentLicenseFrontPhotoNameInList() {
        String photoName = AGENT_LICENSE_PHOTO_FRONT_PREFIX + agentLicenseFrontPhotoNameList.size() + SUFFIX;
        agentLicenseFrontPhotoNameList.add(photoName);
        return photoName;
    }

    /**
     * 添加commonPhoto图片名称到list中
     */
    public String putCommonPhotoNameInList() {
        String photoName = COMMON_PHOTO_PREFIX + commonPhotoNameList.size() + SUFFIX;
        commonPhotoNameList.add(photoName);
        return photoName;
    }

    /**
     * 添加facePhoto图片名称到list中
     */
    public String putFacePhotoNameInList() {
        String photoName = FACE_PHOTO_PREFIX + facePhotoNameList.size() + SUFFIX;
        facePhotoNameList.add(photoName);
        return photoName;
    }

    /**
     * 获取或添加文档预览截图名称到map中
     */
    public String putFileShowScreenShotPhotoNameInList(int fileShowIndex) {
        // A repeated index returns the stored name and adds nothing, so the numbering only grows
        // for new indexes.
        if (fileShowScreenShotPhotoNameMap.containsKey(fileShowIndex)) {
            return fileShowScreenShotPhotoNameMap.get(fileShowIndex);
        }
        String photoName = FILE_SHOW_SCREENSHOT_PREFIX + fileShowScreenShotPhotoNameMap.size() + SUFFIX;
        fileShowScreenShotPhotoNameMap.put(fileShowIndex, photoName);
        return photoName;
    }

    /**
     * 添加idCardBackPhoto图片名称到list中
     */
    public String putIdCardBackPhotoNameInList() {
        String photoName = ID_CARD_BACK_PHOTO_NAME_PREFIX + idCardBackPhotoNameList.size() + SUFFIX;
        idCardBackPhotoNameList.add(photoName);
        return photoName;
    }

    /**
     * 添加idCardFrontPhoto图片名称到list中
     */
    public String putIdCardFrontPhotoNameInList() {
        String photoName = ID_CARD_FRONT_PHOTO_NAME_PREFIX + idCardFrontPhotoNameList.size() + SUFFIX;
        idCardFrontPhotoNameList.add(photoName);
        return photoName;
    }

    /**
     * 移除最后一个agentLicenseBackPhoto图片名称
     */
    public void removeAgentLicenseBackPhotoNameFromList() {
        // Only the last name is removed, so after puts 0 and 1 and one removal, the next put
        // issues number 1 again.
        if (!agentLicenseBackPhotoNameList.isEmpty()) {
            agentLicenseBackPhotoNameList.remove(agentLicenseBackPhotoNameList.size() - 1);
        }
    }

    /**
     * 移除最后一个agentLicenseFrontPhoto图片名称
     */
    public void removeAgentLicenseFrontPhotoNameFromList() {
        if (!agentLicenseFrontPhotoNameList.isEmpty()) {
            agentLicenseFrontPhotoNameList.remove(agentLicenseFrontPhotoNameList.size() - 1);
        }
    }

    /**
     * 移除最后一个commonPhoto图片名称
     */
    public void removeCommonPhotoNameFromList() {
        if (!commonPhotoNameList.isEmpty()) {
            commonPhotoNameList.remove(commonPhotoNameList.size() - 1);
        }
    }

    /**
     * 移除最后一个facePhoto图片名称
     */
    public void removeFacePhotoNameFromList() {
        if (!facePhotoNameList.isEmpty()) {
            facePhotoNameList.remove(facePhotoNameList.size() - 1);
        }
    }

    public void removeFileShowScreenShotPhotoNameFromList() {
    }

    /**
     * 移除最后一个idCardBackPhoto图片名称
     */
    public void removeIdCardBackPhotoNameFromList() {
        if (!idCardBackPhotoNameList.isEmpty()) {
            idCardBackPhotoNameList.remove(idCardBackPhotoNameList.size() - 1);
        }
    }

    /**
     * 移除最后一个idCardFrontPhoto图片名称
     */
    public void removeIdCardFrontPhotoNameFromList() {
        if (!idCardFrontPhotoNameList.isEmpty()) {
            idCardFrontPhotoNameList.remove(idCardFrontPhotoNameList.size() - 1);
        }
    }

    /**
     * Every list and the map are cleared, so each category's numbering starts again at 0.
     */
    public void reset() {
        commonPhotoNameList.clear();
        idCardFrontPhotoNameList.clear();
        idCardBackPhotoNameList.clear();
        agentLicenseFrontPhotoNameList.clear();
        agentLicenseBackPhotoNameList.clear();
        facePhotoNameList.clear();
        fileShowScreenShotPhotoNameMap.clear();
    }

}
