package com.galravo.app.tensorflow;

import android.graphics.Bitmap;

/**
 * Result of one classifyBitmap call. The identifier, start time and bitmap are the ones passed in;
 * the box is null unless the code is a card.
 */
public class ClassifierResult {
    /**
     * All fields are final and set only here, so a result never changes after it is handed to the
     * listener.
     */
    private final int uniqueIdentifier;
    private final int startTime;
    /**
     * Holds the caller's Bitmap itself, so recycling it elsewhere also affects this result.
     */
    private final Bitmap bitmap;
    private final int resultCode;
    private final boolean doubleFaceInScreen;
    private final ClassifierBox classifierBox;

    public ClassifierResult(int uniqueIdentifier, int startTime, Bitmap bitmap, int resultCode, boolean doubleFaceInScreen, ClassifierBox classifierBox) {
        this.uniqueIdentifier = uniqueIdentifier;
        this.startTime = startTime;
        this.bitmap = bitmap;
        this.resultCode = resultCode;
        this.doubleFaceInScreen = doubleFaceInScreen;
        this.classifierBox = classifierBox;
    }

    public int getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    /**
     * Seconds into the recording when the snapshot was taken.
     */
    public int getStartTime() {
        return startTime;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Compared with ClassifierCode.getValue().
     */
    public int getResultCode() {
        return resultCode;
    }

    public boolean isDoubleFaceInScreen() {
        return doubleFaceInScreen;
    }

    /**
     * May return null, so check it before reading box values.
     */
    public ClassifierBox getClassifierBox() {
        return classifierBox;
    }
}
