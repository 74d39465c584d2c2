/*
 * Compares an ID card photo with a face photo for one order record. Both files are read whole and
 * Base64-encoded on a worker thread, sent to the service, and the match flag and confidence come
 * back through the listener on the main thread. A failed read or a failed request both end in
 * message 4, and so in the base onFailure with code 9000. Other codes are mapped to callbacks in
 * dispatchResult.
 */
package com.galravo.sdk.business.helper;

import android.content.Context;
import android.util.Base64;

import com.galravo.base.util.StThreadPoolUtil;
import com.galravo.sdk.business.impl.ServiceImpl;
import com.galravo.sdk.business.listener.IFacePairListener;
import com.galravo.sdk.business.result.BaseResult;
import com.galravo.sdk.business.result.FacePairResult;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 人脸比对: the ID card photo and the face photo are sent as Base64.
 */
public final class FacePairHelper extends BaseHelper {

    /**
     * Null until addListener is called; without it, dispatchResult drops the result.
     */
    private IFacePairListener mFacePairListener;

    private FacePairHelper(Context cxt) {
        super(cxt);
    }

    public static FacePairHelper config(Context cxt) {
        return new FacePairHelper(cxt);
    }

    public FacePairHelper addListener(IFacePairListener listener) {
        super.bindListener(listener);
        this.mFacePairListener = listener;
        return this;
    }

    /**
     * 人脸比对
     *
     * @param idCardPhotoFilePath 证件照片路径
     * @param facePhotoFilePath   人脸照片路径
     * @param orderRecordId       订单编号
     */
    public void facePair(String idCardPhotoFilePath, String facePhotoFilePath, long orderRecordId) {
        // Ignored while an earlier comparison is still busy.
        if (isIdle()) {
            handler.obtainMessage(1).sendToTarget();
            StThreadPoolUtil.getInstance().execute(() -> doFacePair(idCardPhotoFilePath, facePhotoFilePath, orderRecordId));
        }
    }

    /**
     * A missing path or an unreadable photo fails like a failed request (message 4).
     */
    private void doFacePair(String idCardPhotoFilePath, String facePhotoFilePath, long orderRecordId) {
        FacePairResult result = null;
        try {
            // The ID card photo is encoded first, then the face photo, and both finish before the
            // service is called; if either throws, no request is sent.
            result = new ServiceImpl(context).facePair(file2Base64(idCardPhotoFilePath),
                    file2Base64(facePhotoFilePath), orderRecordId);
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
        if (result == null) {
            handler.obtainMessage(4).sendToTarget();
        } else {
            handler.obtainMessage(6, result).sendToTarget();
        }
    }

    /**
     * Reads the whole file into one array, so its size must fit in an int. NO_WRAP keeps the
     * output on one line: for example, 3 bytes become 4 characters with no line break.
     */
    private static String file2Base64(String filePath) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(filePath, "r")) {
            byte[] bytes = new byte[(int) file.length()];
            file.readFully(bytes);
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        }
    }

    @Override
    protected void dispatchResult(BaseResult baseResult) {
        if (mFacePairListener != null) {
            FacePairResult result = (FacePairResult) baseResult;
            // 0 passes the match flag and confidence, 2909 means the login timed out, and any
            // other code is a failure with the server message.
            if (0L == result.getCode()) {
                mFacePairListener.onSuccess(result.isPair(), result.getConfidence());
            } else if (2909L == result.getCode()) {
                mFacePairListener.onLoginTimeout();
            } else {
                mFacePairListener.onFailure(result.getCode(), result.getMsg());
            }
        }
    }
}
