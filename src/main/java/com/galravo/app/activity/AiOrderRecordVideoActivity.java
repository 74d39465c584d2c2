/*
 * Camera-video version of the record screen: each recording phase starts the camera view's
 * snapshot recording into a new MP4 and saveRecordingState stops it. The file-recognition hooks do
 * nothing. Recording state is read from the camera view, and any pause pauses audio and closes the
 * activity.
 */
package com.galravo.app.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.galravo.bainian.R;
import com.galravo.base.business.listener.OnNonDoubleClickListener;
import com.galravo.sdk.util.AiOrderFileManager;

import java.io.File;

public class AiOrderRecordVideoActivity extends BaseAiOrderRecordActivity {

    public static void startActivity(Context context, long orderRecordId, int ttsRate, boolean isFirstRecord, String address) {
        Intent starter = new Intent(context, AiOrderRecordVideoActivity.class);
        starter.putExtra("orderRecordId", orderRecordId);
        starter.putExtra("rate", ttsRate);
        starter.putExtra("isFirstRecord", isFirstRecord);
        starter.putExtra("address", address);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void releaseResources() {
        //nothing
    }

    @Override
    protected void startRecordingPhase() {
        // The check against the camera's own state stops a second recording from starting while
        // one is running.
        if (!isRecording()) {
            // The timestamp becomes the video's folder index; if the file cannot be created, the
            // retry dialog calls this method again with a new timestamp.
            videoIndex = System.currentTimeMillis();
            File recordFile = AiOrderFileManager.getInstance().addFileInAiVideoDir(username, String.valueOf(orderRecordId),
                    videoIndex, "video.mp4");

            if (recordFile == null) {
                showRetryDialog("视频文件创建失败", new OnNonDoubleClickListener() {
                    @Override
                    public void onNonDoubleClick(View v) {
                        startRecordingPhase();
                    }
                });
            } else {
                // Once recording has started, file names are reset, the timer starts, the start
                // time is noted and the current step is marked finished.
                cameraViewManager.startRecordingSnapShot(recordFile);
                fileNameCache.reset();
                startRecordTimer();
                videoBeginTime = System.currentTimeMillis();
                finishCurrentStep(stepIndex);
            }
        }
    }

    @Override
    protected void saveRecordingState() {
        cameraViewManager.stopRecording();
    }

    /**
     * Every pause, including a brief one, pauses audio and finishes the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        audioPlayer.pause();
        finish();
    }

    @Override
    protected void onFileShowExisting() {
        //录像模式无识别文件引导
    }

    @Override
    protected void setFileShowPassed(boolean passed) {
        //录像模式无识别文件引导
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ai_order_record_video;
    }

    @Override
    protected void clearRecognitionView() {
        //录像模式无识别文件界面
    }

    @Override
    protected void resetRecognitionState() {
        //录像模式无识别文件
    }

    @Override
    protected boolean isRecording() {
        return cameraView.isTakingVideo();
    }

}
