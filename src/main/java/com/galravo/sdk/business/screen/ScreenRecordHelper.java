/*
 * Records the screen to a file through a MediaEncoderEngine and reports start, success and failure
 * to one listener via a Handler. Callers set it up with config, setVideoParams and addListener,
 * then call setMediaProjection, which builds the engine from the stored parameters, and only then
 * startRecord and stopRecord. Encoder callbacks update the shared isRecording flag and post
 * messages 1, 2 or 3, which the handler maps to start, success and failure.
 */
package com.galravo.sdk.business.screen;

import android.content.Context;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Message;

import com.galravo.sdk.business.listener.IRemoteScreenRecordListener;
import com.galravo.sdk.business.screen.codec.AudioEncoder;
import com.galravo.sdk.business.screen.codec.MediaEncoderEngine;
import com.galravo.sdk.business.screen.codec.VideoEncoder;

import java.io.File;
import java.lang.ref.WeakReference;

public class ScreenRecordHelper {

    private MediaProjection mediaProjection;
    private IRemoteScreenRecordListener mRemoteScreenRecordListener;
    private RecordScreenHandler recordScreenHandler;

    /**
     * Changed only by the engine callbacks, true in onEncoderStart and false in onEncoderEnd;
     * volatile so other threads reading it see those writes.
     */
    private volatile boolean isRecording = false;

    private String mVideoPath;
    private int mWidth;
    private int mHeight;
    private int mDpi;
    private boolean recordAudio;

    private MediaEncoderEngine mediaEncoderEngine;

    private ScreenRecordHelper(Context context) {
        recordScreenHandler = new RecordScreenHandler(context, this);
    }

    public static ScreenRecordHelper config(Context context) {
        return new ScreenRecordHelper(context);
    }

    /**
     * Uses the parameters held at call time, so setVideoParams has to run before
     * setMediaProjection; each call replaces the previous engine.
     */
    private void initMediaEncoderEngine() {

        VideoEncoder videoEncoder = new VideoEncoder("videoEncoder");
        videoEncoder.setVideoParams(mWidth, mHeight, mDpi);
        videoEncoder.setMediaProjection(mediaProjection);

        // With recordAudio false, null is passed, so the engine gets no audio encoder.
        AudioEncoder audioEncoder = recordAudio ? new AudioEncoder("audioEncoder") : null;

        mediaEncoderEngine = new MediaEncoderEngine(mVideoPath, videoEncoder, audioEncoder, new MediaEncoderEngine.IEncoderListener() {
            @Override
            public void onEncoderStart() {
                isRecording = true;
                recordScreenHandler.sendEmptyMessage(1);
            }

            @Override
            public void onEncoderEnd(int code, String msg) {
                isRecording = false;
                // Code 0 reports success with a File for mVideoPath; any other code reports
                // failure.
                if (code == 0) {
                    recordScreenHandler.sendEmptyMessage(2);
                } else {
                    recordScreenHandler.sendEmptyMessage(3);
                }
            }
        });
    }

    private void recordFail() {
        if (mRemoteScreenRecordListener != null) {
            mRemoteScreenRecordListener.onRecordScreenFail();
        }
    }

    private void recordStart() {
        if (mRemoteScreenRecordListener != null) {
            mRemoteScreenRecordListener.onRecordScreenStart();
        }
    }

    private void recordSuccess() {
        if (mRemoteScreenRecordListener != null) {
            mRemoteScreenRecordListener.onRecordScreenSuccess(new File(mVideoPath));
        }
    }

    public ScreenRecordHelper addListener(IRemoteScreenRecordListener listener) {
        this.mRemoteScreenRecordListener = listener;
        return this;
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * Needs the engine built by setMediaProjection; before that, mediaEncoderEngine is null.
     */
    public void screenShot(String filePath) {
        mediaEncoderEngine.screenShot(filePath);
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;

        initMediaEncoderEngine();
    }

    public ScreenRecordHelper setVideoParams(String videoPath, int width, int height, int dpi, boolean recordAudio) {
        this.mVideoPath = videoPath;
        this.mWidth = width;
        this.mHeight = height;
        this.mDpi = dpi;
        this.recordAudio = recordAudio;

        return this;
    }

    public void startRecord() {
        // Without a projection, or while a recording is running, only a failure message is posted.
        // isRecording turns true later in onEncoderStart, so two quick calls can both reach start.
        if (this.mediaProjection == null || isRecording) {
            recordScreenHandler.sendEmptyMessage(3);
            return;
        }

        mediaEncoderEngine.start();
    }

    public void stopRecord() {
        // Failure is reported when not recording, but stop is still forwarded to the engine
        // afterward, once setMediaProjection has made one.
        if (!isRecording) {
            recordScreenHandler.sendEmptyMessage(3);
        }

        if (mediaEncoderEngine != null) {
            mediaEncoderEngine.stop();
        }
    }


    /**
     * Runs handleMessage on the Looper of the thread that called config. It holds the Context
     * weakly and drops every message once that Context is gone; the helper reference is strong.
     */
    protected static class RecordScreenHandler extends Handler {
        private WeakReference<Context> reference;
        private ScreenRecordHelper mScreenRecordHelper;

        RecordScreenHandler(Context context, ScreenRecordHelper helper) {
            this.reference = new WeakReference<>(context);
            this.mScreenRecordHelper = helper;
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = reference.get();
            if (context == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    mScreenRecordHelper.recordStart();
                    break;
                case 2:
                    mScreenRecordHelper.recordSuccess();
                    break;
                case 3:
                    mScreenRecordHelper.recordFail();
                    break;
                default:
                    break;
            }
        }
    }

}
