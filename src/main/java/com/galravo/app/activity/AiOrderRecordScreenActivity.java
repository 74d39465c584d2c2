/*
 * Records the screen while the user goes through the recording phases, and can show a PDF for the
 * current phase over the camera preview. startRecordingPhase asks for screen-capture permission.
 * When the result comes back granted, it is stored and a bound ScreenRecordService is started with
 * a new MP4 path and a fixed 1280x720 size; saveRecordingState unbinds it. While the PDF is shown,
 * the camera preview shrinks and can be moved by tapping. The first scroll of page one takes a
 * single screenshot through the service binder. In the passed mode, the close button appears only
 * after the reader is scrolled to the bottom and a 5-second timer has ended. Any pause outside the
 * permission request stops recording and finishes the activity.
 */
package com.galravo.app.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.galravo.app.service.ScreenRecordService;
import com.galravo.bainian.R;
import com.galravo.base.business.helper.StTimerHelper;
import com.galravo.base.business.listener.IStTimerListener;
import com.galravo.base.business.listener.OnNonDoubleClickListener;
import com.galravo.base.log.CLog;
import com.galravo.base.util.StScreenUtil;
import com.galravo.base.util.StToastUtil;
import com.galravo.sdk.util.AiOrderFileManager;

import java.io.File;

public class AiOrderRecordScreenActivity extends BaseAiOrderRecordActivity {
    /**
     * Width and height sent to the service as the recording size, with the device dpi from
     * StScreenUtil.
     */
    private static final int SCREEN_VIDEO_WIDTH = 1280;
    private static final int SCREEN_VIDEO_HEIGHT = 720;
    /**
     * Matched in onActivityResult to recognise the screen-capture permission result.
     */
    private static final int REQUEST_CODE_RECORD = 1;
    private ImageView ivShowPdfFile;
    private ConstraintLayout clPdfReader;
    private ConstraintLayout clViewGroup;
    private PDFView pdfReader;
    private File pdfFile;
    private ImageView ivClosePdfViewPager;
    //是否已滚动至底部
    private boolean isScrollToBottom = false;
    //5S超时
    private boolean is5sTimeout = false;
    /**
     * Zero-length array used only as the monitor for saveScreenShotPhoto, so the check of the
     * phase's image list and the adding of the new name run as one step.
     */
    private final byte[] lock = new byte[0];
    //service相关
    private MyServiceConnection myServiceConnection;
    /**
     * Set by MyServiceConnection when the bind completes and cleared on disconnect; while it is
     * null, screenShot does nothing.
     */
    private ScreenRecordService.IService mIService;
    /**
     * Holds what bindService returned; stopRecordScreen unbinds only when this is true and then
     * clears it, so repeated stops unbind once.
     */
    private boolean mIsServiceBinded;
    /**
     * Permission result code and data from the screen-capture request, forwarded to the service as
     * the "code" and "data" extras.
     */
    private int resultCode;
    private Intent data;
    //是否正在录屏
    private boolean isVideoRecording;
    //是否PDF正在显示
    private boolean isPdfShowing;
    //5s延时定时器
    private StTimerHelper mDelayTimerHelper;
    // 是否正在申请录屏权限
    private boolean isAskingScreenRecordPermission;

    /**
     * Puts the order id, TTS rate, first-record flag and address into extras;
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
     */
    public static void startActivity(Context context, long orderRecordId, int ttsRate, boolean isFirstRecord, String address) {
        Intent starter = new Intent(context, AiOrderRecordScreenActivity.class);
        starter.putExtra("orderRecordId", orderRecordId);
        starter.putExtra("rate", ttsRate);
        starter.putExtra("isFirstRecord", isFirstRecord);
        starter.putExtra("address", address);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        ivShowPdfFile = findViewById(R.id.iv_showPdfFile);
        clPdfReader = findViewById(R.id.cl_pdfReader);
        pdfReader = findViewById(R.id.pdfReader);
        ivClosePdfViewPager = findViewById(R.id.iv_closePdfViewPager);
        clViewGroup = findViewById(R.id.cl_view_group);
    }

    @Override
    protected void initView() {
        super.initView();
        ivShowPdfFile.setOnClickListener(mOnNonDoubleClickListener);
        ivClosePdfViewPager.setOnClickListener(mOnNonDoubleClickListener);

        // The preview listener consumes every touch and acts only on ACTION_UP.
        cameraView.setOnTouchListener((v, event) -> onCameraViewTouch(v, event));
    }

    /**
     * A finger lift moves the small preview between top and bottom only while the PDF is shown;
     * returning true consumes all touch events either way.
     */
    private boolean onCameraViewTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && isPdfShowing) {
            changeSmallScreenPosition(false);
        }
        return true;
    }

    /**
     * An offset of exactly 1 is taken as reaching the bottom; the flag stays set until
     * setFileShowPassed(true) clears it.
     */
    private void onPdfPageScrolled(int page, float positionOffset) {
        CLog.e("page = " + page + ",positionOffset = " + positionOffset);
        if (positionOffset == 1 && !isScrollToBottom) {
            isScrollToBottom = true;
        }
        // The same check runs in the timer's onCompletion, so the close button appears when the
        // later of the two conditions is met.
        if (is5sTimeout && isScrollToBottom) {
            ivClosePdfViewPager.setVisibility(View.VISIBLE);
        }

        //第一页开始滚动时截屏
        if (page == 0 && positionOffset > 0) {
            saveScreenShotPhoto();
        }
    }

    /**
     * The close button is shown so the user can still leave the reader when the PDF cannot load.
     */
    private void onPdfLoadError(Throwable t) {
        ivClosePdfViewPager.setVisibility(View.VISIBLE);
        StToastUtil.showShort(this, "pdf文件加载出错了");
        CLog.e("pdf文件加载出错了");
    }

    /**
     * The show button opens the reader in non-passed mode, where the close button is visible at
     * once; the close button hides the reader through resetRecognitionState.
     */
    private final View.OnClickListener mOnNonDoubleClickListener = new OnNonDoubleClickListener() {
        @Override
        public void onNonDoubleClick(View v) {
            int id = v.getId();
            //ivShowPdfFile 识别文件引导和展示
            if (id == R.id.iv_showPdfFile) {
                setFileShowPassed(false);
            } else if (id == R.id.iv_closePdfViewPager) {
                resetRecognitionState();
            }
        }
    };

    /**
     * The guide button is shown only when fileList holds a file whose name equals the phase's PDF
     * file name.
     */
    @Override
    protected void onFileShowExisting() {
        //显示识别文件的引导按钮
        if (hasFileNamed(currentLittlePhase.getPdfFileName())) {
            ivShowPdfFile.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With passed true, the flags and any running timer are reset before a fresh timer starts, so
     * the close button stays hidden until both conditions hold again. With passed false, the close
     * button is shown at once and no timer starts.
     */
    @Override
    protected void setFileShowPassed(boolean passed) {
        if (passed) {
            isScrollToBottom = false;
            is5sTimeout = false;
            stop5sDelayTimer();
        }
        // The search stops at the first file whose name equals the phase's PDF name.
        for (File file : fileList) {
            if (file.getName().equals(currentLittlePhase.getPdfFileName())) {
                pdfFile = file;
                break;
            }
        }
        // The reader is not shown when pdfFile has never been set.
        if (pdfFile != null) {
            ivClosePdfViewPager.setVisibility(passed ? View.GONE : View.VISIBLE);
            if (passed) {
                start5sDelayTimer();
            }
            showPdfReader();
        }
    }

    /**
     * Lists the PDF files of this order, keyed by username and the order id as a string; it runs
     * from onCreate after super.onCreate.
     */
    private void initPdfFileList() {
        fileList = AiOrderFileManager.getInstance().queryFileListInPdfOrderDir(username, String.valueOf(orderRecordId));
    }

    /**
     * Recording does not start here; it starts in onActivityResult once the user grants capture.
     */
    @Override
    protected void startRecordingPhase() {
        askScreenRecordPermission();
    }

    @Override
    protected void saveRecordingState() {
        stopRecordScreen();
    }

    /**
     * The flag is set so that onPause, which runs while the system dialog covers this screen, does
     * not stop recording or finish the activity.
     */
    private void askScreenRecordPermission() {
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), REQUEST_CODE_RECORD);
        isAskingScreenRecordPermission = true;
    }

    /**
     * A new timestamp videoIndex names the video's folder and is reused for screenshot files. If
     * the file cannot be created, the retry dialog asks for permission again rather than retrying
     * the file alone.
     */
    private void startRecordScreen() {
        videoIndex = System.currentTimeMillis();
        final File recordFile = AiOrderFileManager.getInstance().addFileInAiVideoDir(username, String.valueOf(orderRecordId),
                videoIndex, "video.mp4");

        if (recordFile == null) {
            showRetryDialog("录屏相关文件创建失败", new OnNonDoubleClickListener() {
                @Override
                public void onNonDoubleClick(View v) {
                    askScreenRecordPermission();
                }
            });

            return;
        }

        final String screenVideoPath = recordFile.getAbsolutePath();
        // data stays null until a granted result arrives, so without it the service is not started
        // and the user is offered a retry.
        if (data != null) {
            Intent intent = new Intent(this, ScreenRecordService.class);
            intent.putExtra("code", resultCode);
            intent.putExtra("data", data);
            intent.putExtra("screenVideoPath", screenVideoPath);
            intent.putExtra("screenVideoWidth", SCREEN_VIDEO_WIDTH);
            intent.putExtra("screenVideoHeight", SCREEN_VIDEO_HEIGHT);
            intent.putExtra("screenVideoDpi", StScreenUtil.getScreenDpi(this));
            intent.putExtra("isRemoteOrder", false);

            // BIND_AUTO_CREATE creates the service on bind. The state after it marks recording as
            // started even before onServiceConnected has delivered the binder.
            myServiceConnection = new MyServiceConnection();
            mIsServiceBinded = bindService(intent, myServiceConnection, BIND_AUTO_CREATE);
            fileNameCache.reset();
            startRecordTimer();
            finishCurrentStep(stepIndex);
            isVideoRecording = true;
            videoBeginTime = System.currentTimeMillis();
        } else {
            showRetryDialog("录屏启动失败,请重试", new OnNonDoubleClickListener() {
                @Override
                public void onNonDoubleClick(View v) {
                    askScreenRecordPermission();
                }
            });
        }
    }

    /**
     * Only the bind is released here; isVideoRecording is cleared even when nothing was bound.
     */
    private void stopRecordScreen() {
        if (mIsServiceBinded) {
            unbindService(myServiceConnection);
            mIsServiceBinded = false;
        }
        isVideoRecording = false;
    }

    /**
     * 截屏
     */
    private void screenShot(String snapShotFilePath) {
        if (mIService != null) {
            mIService.screenShot(snapShotFilePath);
        }
    }

    @Override
    protected void clearRecognitionView() {
        ivShowPdfFile.setVisibility(View.GONE);
    }

    /**
     * Runs only when the phase's image list has no "fileShowScreenShotPhoto" entry. The name is
     * taken from fileNameCache for the current step, and the file goes under the same videoIndex
     * as the video. The capture, the passed mark and the recorded name happen only when the file
     * was created.
     */
    protected void saveScreenShotPhoto() {
        synchronized (lock) {
            //防重复
            if (!currentLittlePhase.getLittlePhaseImageNameArray().contains("fileShowScreenShotPhoto")) {
                String imgName = fileNameCache.putFileShowScreenShotPhotoNameInList(stepIndex);
                final File snapShotFile = AiOrderFileManager.getInstance().addPicFileInAiPicDir(username, String.valueOf(orderRecordId),
                        videoIndex, imgName);
                String snapShotFilePath = snapShotFile != null ? snapShotFile.getAbsolutePath() : null;
                if (snapShotFile != null) {
                    screenShot(snapShotFilePath);
                    setAiOrFaceDistinguishPassed();
                    currentLittlePhase.addLittlePhaseImageNameToArray(imgName);
                }
            }
        }
    }

    /**
     * A denial shows a toast and asks again, so the request repeats until granted;
     * isAskingScreenRecordPermission stays true in the meantime.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_RECORD) {
            if (resultCode == Activity.RESULT_OK) {
                isAskingScreenRecordPermission = false;
                // The field is assigned from the parameter of the same name; without `this.` the
                // stored code would not change.
                this.resultCode = resultCode;
                this.data = data;
                startRecordScreen();
            } else {
                StToastUtil.showShort(this, "录屏权限未打开");
                askScreenRecordPermission();
            }
        }
    }

    /**
     * The main group is made INVISIBLE rather than GONE, so its space in the layout is kept. The
     * preview is shrunk and pinned to the bottom before the PDF loads. Pages fit the view width,
     * and double tap is disabled.
     */
    private void showPdfReader() {
        isPdfShowing = true;
        clPdfReader.setVisibility(View.VISIBLE);
        clViewGroup.setVisibility(View.INVISIBLE);
        setCameraViewFullSize(false);
        changeSmallScreenPosition(true);
        pdfReader
                .fromFile(pdfFile)
                .enableDoubletap(false)
                .onPageChange(((page, pageCount) -> CLog.e("page = " + page + ",pageCount = " + pageCount)))
                .onPageScroll((page, positionOffset) -> onPdfPageScrolled(page, positionOffset))
                .onDraw((canvas, pageWidth, pageHeight, displayedPage) -> {

                })
                .onLoad(nbPages -> {

                })
                .onDrawAll((canvas, pageWidth, pageHeight, displayedPage) -> {

                })
                .onError(t -> onPdfLoadError(t))
                .pageFitPolicy(FitPolicy.WIDTH)
                .load();
    }

    /**
     * pinToBottom=true pins the preview to the bottom. Otherwise the preview toggles between the
     * top-pinned and bottom-pinned states. Any other constraint state is left unchanged.
     */
    private void changeSmallScreenPosition(boolean pinToBottom) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) cameraView.getLayoutParams();
        if (pinToBottom) {
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
        } else {
            // For example, a bottom-pinned preview (bottom PARENT_ID, top UNSET) becomes
            // top-pinned (top PARENT_ID, bottom UNSET) after one tap, and returns after the next.
            if (layoutParams.bottomToBottom == ConstraintLayout.LayoutParams.PARENT_ID && layoutParams.topToTop == ConstraintLayout.LayoutParams.UNSET) {
                layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            } else if (layoutParams.topToTop == ConstraintLayout.LayoutParams.PARENT_ID && layoutParams.bottomToBottom == ConstraintLayout.LayoutParams.UNSET) {
                layoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
                layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            }
        }
        // The changed params are set back on the view so that it lays out again.
        cameraView.setLayoutParams(layoutParams);
    }

    /**
     * The preview returns to full size with watermarks, but its top or bottom pinning is left as
     * it was.
     */
    private void hidePdfReader() {
        isPdfShowing = false;
        clPdfReader.setVisibility(View.GONE);
        setCameraViewFullSize(true);
        clViewGroup.setVisibility(View.VISIBLE);
    }

    @Override
    protected void resetRecognitionState() {
        hidePdfReader();
    }

    @Override
    protected boolean isRecording() {
        return isVideoRecording;
    }

    @Override
    protected void releaseResources() {
        if (!isFinishing()) {
            audioPlayer.stop();
            closeLoadingDialog();
            AiOrderFinishActivity.startActivity(this, video);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPdfFileList();
    }

    /**
     * Leaving the screen for anything other than the permission dialog ends the session: recording
     * stops, audio pauses and the activity closes.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!isAskingScreenRecordPermission) {
            stopRecordScreen();
            audioPlayer.pause();
            finish();
        }
    }

    /**
     * Starts a timer with a maximum of 5, the 5-second wait from the field comment; on completion
     * it sets the timeout flag and shows the close button if the bottom was already reached.
     */
    private void start5sDelayTimer() {
        mDelayTimerHelper = StTimerHelper.config(this)//
                .setMaxTime(5)//
                .addListener(new IStTimerListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onCompletion() {
                        is5sTimeout = true;
                        if (is5sTimeout && isScrollToBottom) {
                            ivClosePdfViewPager.setVisibility(View.VISIBLE);
                        }
                    }
                });
        mDelayTimerHelper.start();
    }

    /**
     * Cancels the timer and drops its reference, so a later call does nothing.
     */
    private void stop5sDelayTimer() {
        if (mDelayTimerHelper != null) {
            mDelayTimerHelper.cancel();
            mDelayTimerHelper = null;
        }
    }

    /**
     * fullSize=true restores full size with the watermarks. Otherwise the preview is one third of the
     * screen height at 16:9, for example 1920 high gives 640x1137.
     */
    private void setCameraViewFullSize(boolean fullSize) {
        ViewGroup.LayoutParams layoutParams = cameraView.getLayoutParams();
        int height = StScreenUtil.getScreenHeight(this) / 3;
        int width = height * 16 / 9;
        layoutParams.width = fullSize ? ViewGroup.LayoutParams.MATCH_PARENT : width;
        layoutParams.height = fullSize ? ViewGroup.LayoutParams.MATCH_PARENT : height;
        cameraView.setLayoutParams(layoutParams);

        ivWatermark.setVisibility(fullSize ? View.VISIBLE : View.GONE);
        tvWatermarkName.setVisibility(fullSize ? View.VISIBLE : View.GONE);
        tvWatermarkAddress.setVisibility(fullSize? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ai_order_record_screen;
    }

    /**
     * The cast in onServiceConnected only works if the service returns its IService binder from
     * within the same process.
     */
    public class MyServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mIService = (ScreenRecordService.IService) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mIService = null;
        }
    }
}
