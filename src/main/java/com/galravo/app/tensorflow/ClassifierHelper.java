package com.galravo.app.tensorflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import com.galravo.base.database.StAiResourceFileManager;
import com.galravo.base.log.CLog;

import org.tensorflow.lite.Interpreter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Classifies camera snapshots with the TensorFlow Lite model from the resource zip. The model is
 * loaded, run and closed on one worker thread; the listener is called on the main thread.
 * <p>
 * Model layout read here (nothing else fixes it):
 * input 0: float32 [1, height, width, 3], RGB scaled to 0..1, size taken from the tensor;
 * output 0: float32 [1, 7], one score per ClassifierCode, at index ClassifierCode.getValue();
 * output 1: float32 [1, 1], the score that two faces are in the frame;
 * output 2: float32 [1, 4], the card's box as leftX, leftY, width, height fractions.
 * A code counts when the active types allow it and its score is at least 0.5; the best such code
 * wins, else the result is NONE.
 */
public class ClassifierHelper {
    private static final float THRESHOLD = 0.5f;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Handler workHandler;
    private Interpreter interpreter;
    private IClassifierListener mClassifierListener;
    /**
     * Volatile because it is set on the caller's thread and read when a snapshot is queued.
     */
    private volatile ClassifierType[] classifierTypes = new ClassifierType[0];

    public ClassifierHelper(Context context) {
        // One worker thread per helper; close() ends it, and work posted after that never runs.
        HandlerThread workThread = new HandlerThread("classifier");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    /**
     * If the model cannot be loaded (no file, or no native runtime) every classifyBitmap ends in
     * onError, and the recording goes on without recognition.
     */
    public void open() {
        workHandler.post(() -> {
            try {
                interpreter = new Interpreter(StAiResourceFileManager.getInstance().queryModelFileInFileDir());
            } catch (Throwable e) {
                CLog.e("分类模型加载失败: " + e);
            }
        });
    }

    public void close() {
        workHandler.post(() -> {
            if (interpreter != null) {
                interpreter.close();
                interpreter = null;
            }
            workHandler.getLooper().quit();
        });
    }

    public void setClassifierListener(IClassifierListener classifierListener) {
        mClassifierListener = classifierListener;
    }

    /**
     * No types means nothing is looked for.
     */
    public void setClassifierType(ClassifierType... types) {
        classifierTypes = types;
    }

    public ClassifierType[] getClassifierType() {
        return classifierTypes;
    }

    public void classifyBitmap(int uniqueIdentifier, Bitmap bitmap, int startTimeSec) {
        // Types are taken at call time, so a later setClassifierType does not affect snapshots
        // already queued.
        ClassifierType[] types = classifierTypes;
        workHandler.post(() -> {
            // Timing starts when the worker picks the job up, so time spent waiting in the queue
            // is not counted.
            long begin = SystemClock.elapsedRealtime();
            ClassifierResult result = null;
            // With no model loaded, or when classification throws, the result is null and the
            // listener gets onError.
            if (interpreter != null) {
                try {
                    result = classify(uniqueIdentifier, bitmap, startTimeSec, types);
                } catch (Exception e) {
                    CLog.e("分类失败: " + e);
                }
            }
            long timeCost = SystemClock.elapsedRealtime() - begin;
            ClassifierResult classifierResult = result;
            mainHandler.post(() -> {
                // Checked at delivery time on the main thread; a listener cleared in the meantime
                // gets nothing.
                if (mClassifierListener == null) {
                    return;
                }
                if (classifierResult == null) {
                    mClassifierListener.onError();
                } else {
                    mClassifierListener.onRecognizeTimeCost(timeCost);
                    mClassifierListener.onResult(classifierResult);
                }
            });
        });
    }

    private ClassifierResult classify(int uniqueIdentifier, Bitmap bitmap, int startTimeSec, ClassifierType[] types) {
        int[] shape = interpreter.getInputTensor(0).shape();
        // Shape is [1, height, width, 3], so the height comes before the width.
        int height = shape[1];
        int width = shape[2];
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] pixels = new int[width * height];
        scaledBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        float[][][][] input = new float[1][height][width][3];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = pixels[y * width + x];
                // ARGB pixel, alpha dropped: 0xFF8040C0 gives red 0x80 = 128, stored as 128 / 255
                // ≈ 0.502.
                input[0][y][x][0] = ((pixel >> 16) & 0xFF) / 255f;
                input[0][y][x][1] = ((pixel >> 8) & 0xFF) / 255f;
                input[0][y][x][2] = (pixel & 0xFF) / 255f;
            }
        }
        // One slot per code except NONE: 8 codes give 7 scores.
        float[][] scores = new float[1][ClassifierCode.values().length - 1];
        float[][] doubleFaceScore = new float[1][1];
        float[][] box = new float[1][4];
        Map<Integer, Object> outputs = new HashMap<>();
        outputs.put(0, scores);
        outputs.put(1, doubleFaceScore);
        outputs.put(2, box);
        interpreter.runForMultipleInputsOutputs(new Object[]{input}, outputs);

        ClassifierCode code = ClassifierCode.NONE;
        for (ClassifierCode candidate : ClassifierCode.values()) {
            if (candidate == ClassifierCode.NONE || !isAllowed(types, candidate)) {
                continue;
            }
            float score = scores[0][candidate.getValue()];
            // Strictly greater, so on a tie the code earlier in enum order wins.
            if (score >= THRESHOLD && (code == ClassifierCode.NONE || score > scores[0][code.getValue()])) {
                code = candidate;
            }
        }
        // Reported only when double face detection is active, whatever the score.
        boolean doubleFaceInScreen = Arrays.asList(types).contains(ClassifierType.DOUBLE_FACE_DETECTION) && doubleFaceScore[0][0] >= THRESHOLD;
        ClassifierBox classifierBox = null;
        // The box output is kept only for card codes; for anything else it is null.
        if (code == ClassifierCode.ID_CARD_FRONT || code == ClassifierCode.ID_CARD_BACK || code == ClassifierCode.LICENSE_FRONT || code == ClassifierCode.LICENSE_BACK) {
            classifierBox = new ClassifierBox(box[0][0], box[0][1], box[0][2], box[0][3]);
        }
        // Carries the original snapshot, not the scaled copy.
        return new ClassifierResult(uniqueIdentifier, startTimeSec, bitmap, code.getValue(), doubleFaceInScreen, classifierBox);
    }

    /**
     * DOUBLE_FACE_DETECTION allows the gestures; every other type allows the code of the same name.
     */
    private static boolean isAllowed(ClassifierType[] types, ClassifierCode code) {
        // An empty type array allows nothing, so the result is always NONE.
        for (ClassifierType type : types) {
            if (type == ClassifierType.DOUBLE_FACE_DETECTION) {
                if (code == ClassifierCode.GESTURE_UP || code == ClassifierCode.GESTURE_DOWN) {
                    return true;
                }
            } else if (type.name().equals(code.name())) {
                return true;
            }
        }
        return false;
    }
}
