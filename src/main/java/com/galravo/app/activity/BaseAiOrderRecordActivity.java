/*
 * Runs a guided, step-by-step video recording for one order record. On create it checks the cached
 * model and speech files against stored MD5 digests, downloading and unzipping a resource zip when
 * they don't match. It then loads speech recognition (ASR), opens the image classifier and fetches
 * the order's script; when text-to-speech is on, it also downloads and unzips the per-phase MP3
 * prompts. After a landscape-only start and a 3 s countdown, timer ticks take camera snapshots for
 * classification, and classifier, ASR and face-pair callbacks decide when each little phase
 * passes. Progress lives in curBigPhaseStep/curLittlePhaseStep plus a stepIndex counter, and async
 * callbacks compare a captured stepIndex with the current one so results from an earlier phase are
 * dropped.
 */
package com.galravo.app.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;
import com.situdata.asr.AsrHelper;
import com.situdata.asr.Constants;
import com.situdata.asr.IAsrListener;
import com.situdata.asr.IAsrLoadListener;
import com.situdata.asr.IAsrResultListener;
import com.galravo.app.tensorflow.ClassifierBox;
import com.galravo.app.tensorflow.ClassifierCode;
import com.galravo.app.tensorflow.ClassifierHelper;
import com.galravo.app.tensorflow.ClassifierResult;
import com.galravo.app.tensorflow.ClassifierType;
import com.galravo.app.tensorflow.IClassifierListener;
import com.galravo.bainian.R;
import com.galravo.base.business.helper.StCountdownHelper;
import com.galravo.base.business.helper.StTimerHelper;
import com.galravo.base.business.listener.IStCountdownListener;
import com.galravo.base.business.listener.IStTimerListener;
import com.galravo.base.business.listener.OnNonDoubleClickListener;
import com.galravo.base.constant.BigPhase;
import com.galravo.base.constant.DoubleFaceDetectionResult;
import com.galravo.base.constant.LittlePhase;
import com.galravo.base.constant.Video;
import com.galravo.base.database.StAiResourceFileManager;
import com.galravo.base.log.CLog;
import com.galravo.base.util.StAudioPlayer;
import com.galravo.base.util.StDeviceInfoUtil;
import com.galravo.base.util.StFileUtil;
import com.galravo.base.util.StMd5Util;
import com.galravo.base.util.StSharedPreferenceUtil;
import com.galravo.base.util.StToastUtil;
import com.galravo.common.util.StCameraViewManager;
import com.galravo.sdk.business.constant.Constant;
import com.galravo.sdk.business.helper.AiOrderRecordDetailQueryHelper;
import com.galravo.sdk.business.helper.EnvironmentHelper;
import com.galravo.sdk.business.helper.FacePairHelper;
import com.galravo.sdk.business.helper.ResourceZipFileDownloadHelper;
import com.galravo.sdk.business.helper.TextToSpeechHelper;
import com.galravo.sdk.business.helper.UnZippingFileHelper;
import com.galravo.sdk.business.listener.IAiOrderRecordDetailQueryListener;
import com.galravo.sdk.business.listener.IFacePairListener;
import com.galravo.sdk.business.listener.IResourceZipFileDownloadListener;
import com.galravo.sdk.business.listener.ITextToSpeechListener;
import com.galravo.sdk.business.listener.IUnZippingFileListener;
import com.galravo.sdk.util.AiOrderFileManager;
import com.galravo.sdk.util.FileNameCache;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses supply the recording hooks: starting recording after the countdown, reporting whether
 * recording is running, saving state, clearing recognition views and releasing resources.
 * startRecordTimer is protected and never called in this class, so the snapshot loop and
 * curVideoRecordingTime only advance after something outside this class starts it.
 */
public abstract class BaseAiOrderRecordActivity extends BaseActivity {
    /**
     * Sentinel for "not started" in the two phase indices and in facePairIndex.
     * preCalculateNextPhaseStep treats -1 in either phase index as a request to begin at big phase
     * 0, little phase 0.
     */
    private static final int DEFAULT_PHASE_STEP = -1;
    /**
     * Recording cap in seconds, passed to the timer. updateDuration shows 3600 as "60:00", and
     * when the timer completes, recording is stopped as if the user had tapped stop.
     */
    private static final int MAX_RECORD_TIME = 3600;
    private ImageView ivTitleLeft;
    private TextView tvTimeCost;
    private TextView tvTimer;
    private TextView tvDoubleFaceDetectionResult;
    protected CameraView cameraView;
    private TextView tvRecord;
    private TextView tvWarnInfo;
    private TextView tvCountdown;
    /**
     * Manual fallback that finishes the current step. It is disabled while a success toast is
     * showing, so the step can't be finished twice.
     */
    Button btnNextStep;
    /**
     * Shows the recognize-phase hint, or a failure message after a negative ASR answer or a failed
     * face pair.
     */
    TextView tvClassifyHintAndResult;
    private TextView tvAskLittlePhaseTitle;
    private ScrollView svAskLittlePhaseTtsContent;
    private TextView tvAskLittlePhaseTtsContent;
    private TextView tvAskLittlePhaseHint;
    private TextView tvStateLittlePhaseTitle;
    private ScrollView svStateLittlePhaseTtsContent;
    private TextView tvStateLittlePhaseTtsContent;
    private Group clFileShowLittlePhaseGroup;
    private TextView tvFileShowLittlePhaseTtsContent;
    private TextView tvFileShowRecognitionBox;
    private ConstraintLayout clAskLittlePhase;
    private ConstraintLayout clStateLittlePhase;
    private ConstraintLayout clFileShowLittlePhase;
    private ConstraintLayout clCardShowLittlePhase;
    private ConstraintLayout clCommonLittlePhase;
    private TextView tvCardShowLittlePhaseTtsContent;
    private TextView tvCardShowRecognitionBox;
    private TextView tvCommonLittlePhaseTtsContent;
    private ImageView ivTtsSwitch;
    /**
     * The order script from the detail query; null until that query succeeds. Its big-phase list
     * drives all step navigation, and at stop it is filled in and written out as the video record.
     */
    protected Video video;
    /**
     * Plays the pre-record cue and the phase MP3 chains; finishCurrentStep, recordCompletion and
     * onStop stop it.
     */
    protected final StAudioPlayer audioPlayer = new StAudioPlayer();
    /**
     * The little phase being recorded. Most step methods dereference it without a null check, so
     * they are only valid after jumpToNextStep has set it.
     */
    protected LittlePhase currentLittlePhase;
    private BigPhase curBigPhase;
    /**
     * Created in initClassifier once ASR has loaded, so it is null before that point.
     */
    private ClassifierHelper mClassifierHelper;
    private StTimerHelper mTimerHelper;
    /**
     * One slot shared by the 3 s, 5 s and 1 s face-pair countdowns. Each start assigns a new
     * helper here, and stopCountdown cancels whichever one is currently held.
     */
    private StCountdownHelper mCountdownHelper;
    protected final StCameraViewManager cameraViewManager = new StCameraViewManager();
    /**
     * Part of every saved picture path and of the written video record; it is not assigned in this
     * class.
     */
    protected long videoIndex;
    protected long videoBeginTime;
    /**
     * Keeps at most one classification in flight. A snapshot is classified only while this is
     * true; it turns false when a bitmap is handed off and true again on each result path, except
     * the gesture-up and three-pass paths, which wait for their success toast to disappear.
     */
    private boolean classifyCompleted = true;
    /**
     * Indices into video's big-phase list and that big phase's little-phase list; together with
     * stepIndex they are advanced only by preCalculateNextPhaseStep.
     */
    private int curBigPhaseStep = DEFAULT_PHASE_STEP;
    private int curLittlePhaseStep = DEFAULT_PHASE_STEP;
    protected long orderRecordId;
    /**
     * Sequence number of the current step. It is reset to 0 when recording is started and when all
     * phases complete, and incremented by finishCurrentStep. Snapshots, ASR and face pair capture
     * it so finishCurrentStep and the callbacks can reject stale results.
     */
    protected int stepIndex = 0;
    /**
     * Seconds recorded so far, written by the timer; used for the begin, end, TTS and photo
     * timestamps of each phase.
     */
    private int curVideoRecordingTime;
    protected FileNameCache fileNameCache = new FileNameCache();
    /**
     * Index of the cached ID-card front photo name used by the next face pair; prepareFacePair
     * pre-increments it and rolls it back when no photo file exists for it.
     */
    private int facePairIndex = DEFAULT_PHASE_STEP;
    /**
     * Set by setAiOrFaceDistinguishPassed on an automatic pass, then consumed and cleared by
     * saveAiOrFaceDistinguishPassStatus when the step is left.
     */
    private boolean isAiOrFaceDistinguishPassed = false;
    private AsrHelper mAsrHelper;
    /**
     * Speech rate from the "rate" extra (-1 when absent), passed straight to the text-to-speech
     * request.
     */
    private int ttsSpeed;
    protected boolean isFirstRecord;
    /**
     * Files that hasFileNamed searches by exact name; this class only reads the list.
     */
    protected List<File> fileList = new ArrayList<>();
    /**
     * Whether the script text panel is shown; it persists across phases, so hiding it in one phase
     * keeps it hidden in the next one that uses the switch.
     */
    private boolean isTtsContentShow = true;
    /**
     * Monitor for finishCurrentStep, so checking stepIndex, saving the step and advancing it
     * happen as one unit.
     */
    private byte[] lock = new byte[0];
    /**
     * Last classified frame whose identifier matched stepIndex; it is the source for saved card,
     * file and face photos.
     */
    private Bitmap mBitmap;
    protected ImageView ivWatermark;
    protected TextView tvWatermarkName;
    protected TextView tvWatermarkAddress;
    protected String address;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate. orderRecordId falls back to -1, and isFirstRecord
        // falls back to true.
        orderRecordId = getIntent().getLongExtra("orderRecordId", -1);
        ttsSpeed = getIntent().getIntExtra("rate", -1);
        isFirstRecord = getIntent().getBooleanExtra("isFirstRecord", true);
        address = getIntent().getStringExtra("address");
        // Window feature and fullscreen flags are applied before super.onCreate, because
        // requestWindowFeature has to precede setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Uses view fields, so it relies on super.onCreate having already bound them through
        // bindViews.
        reset2PrepareState();
        // The download chain is asynchronous, so the camera listener is installed right away,
        // while resources are still being prepared.
        downloadResourceZipFile();
        initCameraViewManager();
    }

    /**
     * Reuses the extracted model and ASR files only when both exist and each one's MD5 equals the
     * digest saved after the last successful unzip. Any mismatch discards the whole resource
     * directory and fetches the zip again, which then flows through unZipResourceFile into
     * initAsrService.
     */
    private void downloadResourceZipFile() {
        File modelFile = StAiResourceFileManager.getInstance().queryModelFileInFileDir();
        File asrFile = StAiResourceFileManager.getInstance().queryAsrFileInFileDir();
        String aiFileMd5 = StSharedPreferenceUtil.getInstance(this).getString("aiFileMd5", "");
        String asrFileMd5 = StSharedPreferenceUtil.getInstance(this).getString("asrFileMd5", "");
        if (modelFile != null && modelFile.exists() && TextUtils.equals(aiFileMd5, StMd5Util.getFileMd5(modelFile)) && asrFile != null && asrFile.exists() && TextUtils.equals(asrFileMd5, StMd5Util.getFileMd5(asrFile))) {
            initAsrService();
        } else {
            // Wiping the directory first means a new extraction can't mix with leftover files from
            // an older package.
            StAiResourceFileManager.getInstance().deleteResourceDir();
            File resourceFile = StAiResourceFileManager.getInstance().addResourceZipFileInFileDir();
            if (resourceFile != null) {
                // Success hands the zip path to unZipResourceFile, and unzipping in turn leads to
                // initAsrService.
                ResourceZipFileDownloadHelper.config(this).addListener(new IResourceZipFileDownloadListener() {
                    @Override
                    public void onSuccess() {
                        unZipResourceFile(resourceFile.getAbsolutePath());
                    }

                    @Override
                    public void onStart() {
                        showUploadOrDownloadDialog("资源包下载中...");
                    }

                    @Override
                    public void onProgress(int progress) {
                        updateUploadOrDownloadDialog(progress);
                    }

                    @Override
                    public void onFailure(long errorCode, String msg) {
                        closeUploadOrDownloadDialog();
                        // Retrying re-runs the full digest check instead of only the download, so
                        // a partly written zip is not reused.
                        showRetryDialog(msg, new OnNonDoubleClickListener() {
                            @Override
                            public void onNonDoubleClick(View v) {
                                downloadResourceZipFile();
                            }
                        });
                    }
                }).downloadResourceZipFile(resourceFile.getAbsolutePath());
            } else {
                // No zip file could be created, so nothing is downloaded; retry runs the whole
                // check again.
                showRetryDialog("资源包文件创建失败", new OnNonDoubleClickListener() {
                    @Override
                    public void onNonDoubleClick(View v) {
                        downloadResourceZipFile();
                    }
                });
            }
        }
    }

    /**
     * Loads the ASR model from the extracted file. On success it leaves the progress dialog open
     * at 100 for the next stage, creates the classifier and requests the order script. On failure
     * only this load is retried, because the files were already verified.
     */
    final void initAsrService() {
        mAsrHelper = AsrHelper.config(BaseAiOrderRecordActivity.this, StAiResourceFileManager.getInstance().queryAsrFileInFileDir()).addAsrLoadListener(new IAsrLoadListener() {
            @Override
            public void isAsrLoadStart() {
                showUploadOrDownloadDialog("语音模型加载中...");
            }

            @Override
            public void asrLoadingProgress(int percentage) {
                updateUploadOrDownloadDialog(percentage);
            }

            @Override
            public void isAsrLoadSuccess() {
                updateUploadOrDownloadDialog(100);
                // video is still null here, so the classifier's initial type setup takes the
                // no-argument branch of initClassifierType.
                initClassifier();
                queryAiOrderRecordDetail();
            }

            @Override
            public void isAsrLoadFailed() {
                closeUploadOrDownloadDialog();
                showRetryDialog("语音模型加载失败，请重试", new OnNonDoubleClickListener() {
                    @Override
                    public void onNonDoubleClick(View v) {
                        initAsrService();
                    }
                });
            }
        });
    }

    /**
     * startTime is taken once per attempt and passed both to the detail query and, through
     * downloadMp3Zip, to the text-to-speech request; a retry calls this method again and takes a
     * fresh time.
     */
    private void queryAiOrderRecordDetail() {
        long startTime = System.currentTimeMillis();
        AiOrderRecordDetailQueryHelper.config(this).addListener(new IAiOrderRecordDetailQueryListener() {
            @Override
            public void onStart() {
                showUploadOrDownloadDialog("话术准备中...");
            }

            @Override
            public void onSuccess(Video video) {
                updateUploadOrDownloadDialog(100);
                BaseAiOrderRecordActivity.this.video = video;
                // With TTS on, the prompt MP3s must be downloaded and unzipped before recording
                // can be offered; otherwise the record button is shown at once.
                if (video.isTtsOpened()) {
                    downloadMp3Zip(startTime);
                } else {
                    closeUploadOrDownloadDialog();
                    prepareCompletedBeforeRecord();
                }
            }

            @Override
            public void onFailure(long errorCode, String msg) {
                closeUploadOrDownloadDialog();
                showRetryDialog(msg, new OnNonDoubleClickListener() {
                    @Override
                    public void onNonDoubleClick(View v) {
                        queryAiOrderRecordDetail();
                    }
                });
            }

            @Override
            public void onLoginTimeout() {
                closeUploadOrDownloadDialog();
                // Login timeout shows its own dialog and offers no retry of the query.
                showLoginTimeoutDialog();
            }
        }).queryAiOrderRecordDetail(orderRecordId, startTime);
    }

    /**
     * Extracts the resource zip into the zip's own parent directory, where the model and ASR file
     * lookups run. A cancel only closes the dialog, while a failure restarts from
     * downloadResourceZipFile.
     */
    final void unZipResourceFile(String zipFilePath) {
        File file = new File(zipFilePath);
        String unZipFilePath = file.getParentFile().getAbsolutePath();
        UnZippingFileHelper.config(BaseAiOrderRecordActivity.this).addListener(new IUnZippingFileListener() {

            @Override
            public void onStart() {
                showUploadOrDownloadDialog("资源包解压中...");
            }

            @Override
            public void onProgress(int progress) {
                updateUploadOrDownloadDialog(progress);
            }

            @Override
            public void onCancel() {
                closeUploadOrDownloadDialog();
            }

            @Override
            public void onSuccess() {
                // remember the checksums so the resources are not downloaded again next time
                SharedPreferences sharedPreferences = StSharedPreferenceUtil.getInstance(BaseAiOrderRecordActivity.this);
                // The digests come from the extracted model and ASR files, not from the zip,
                // because the next downloadResourceZipFile compares against those files.
                sharedPreferences.edit().putString("aiFileMd5", StMd5Util.getFileMd5(StAiResourceFileManager.getInstance().queryModelFileInFileDir())).apply();
                sharedPreferences.edit().putString("asrFileMd5", StMd5Util.getFileMd5(StAiResourceFileManager.getInstance().queryAsrFileInFileDir())).apply();
                initAsrService();
            }

            @Override
            public void onFailure(long errorCode, String msg) {
                closeUploadOrDownloadDialog();
                showRetryDialog(msg, new OnNonDoubleClickListener() {
                    @Override
                    public void onNonDoubleClick(View v) {
                        downloadResourceZipFile();
                    }
                });
            }
        }).unZipFile(zipFilePath, unZipFilePath);
    }

    /**
     * Called when the 3 s pre-record countdown completes, after the timer label and watermark
     * overlays are made visible.
     */
    protected abstract void startRecordingPhase();

    /**
     * Puts the camera in video mode. The finished video triggers recordCompletion, orientation
     * reports are stored for the landscape check, and picture snapshots feed the classifier.
     */
    private void initCameraViewManager() {
        cameraViewManager.initVideoMode(cameraView, new CameraListener() {

            @Override
            public void onVideoTaken(@NonNull VideoResult result) {
                recordCompletion();
            }

            @Override
            public void onOrientationChanged(int orientation) {
                super.onOrientationChanged(orientation);
                cameraViewManager.setCameraOrientation(orientation);
            }

            @Override
            public void onPictureTaken(@NonNull PictureResult result) {
                // Snapshots that arrive while a classification is still in flight are dropped.
                if (classifyCompleted) {
                    // Bitmap decoding is asynchronous; classifyCompleted is only cleared once the
                    // decoded bitmap arrives.
                    result.toBitmap(bitmap -> classifyCapturedBitmap(bitmap));
                }
            }

            private void classifyCapturedBitmap(Bitmap bitmap) {
                if (bitmap != null) {
                    // stepIndex travels with the bitmap and comes back as the result's unique
                    // identifier, which parseClassifierResult compares with the current stepIndex.
                    classifyCompleted = false;
                    mClassifierHelper.classifyBitmap(stepIndex, bitmap, curVideoRecordingTime);
                }
            }
        });
    }

    @Override
    protected void bindViews() {
        ivTitleLeft = findViewById(com.galravo.asr.R.id.iv_title_left);
        tvTimeCost = findViewById(R.id.tv_timeCost);
        tvTimer = findViewById(R.id.tv_timer);
        tvDoubleFaceDetectionResult = findViewById(R.id.tv_doubleFaceDetectionResult);
        cameraView = findViewById(R.id.cameraView);
        tvRecord = findViewById(R.id.tv_record);
        clAskLittlePhase = findViewById(R.id.cl_askLittlePhase);
        tvAskLittlePhaseTitle = findViewById(R.id.tv_askLittlePhaseTitle);
        svAskLittlePhaseTtsContent = findViewById(R.id.sv_askLittlePhaseTtsContent);
        tvAskLittlePhaseTtsContent = findViewById(R.id.tv_askLittlePhaseTtsContent);
        tvAskLittlePhaseHint = findViewById(R.id.tv_askLittlePhaseHint);
        clStateLittlePhase = findViewById(R.id.cl_stateLittlePhase);
        tvStateLittlePhaseTitle = findViewById(R.id.tv_stateLittlePhaseTitle);
        svStateLittlePhaseTtsContent = findViewById(R.id.sv_stateLittlePhaseTtsContent);
        tvStateLittlePhaseTtsContent = findViewById(R.id.tv_stateLittlePhaseTtsContent);
        clFileShowLittlePhase = findViewById(R.id.cl_fileShowLittlePhase);
        clFileShowLittlePhaseGroup = findViewById(R.id.cl_fileShowLittlePhaseGroup);
        tvFileShowLittlePhaseTtsContent = findViewById(R.id.tv_fileShowLittlePhaseTtsContent);
        tvFileShowRecognitionBox = findViewById(R.id.tv_fileShowRecognitionBox);
        clCardShowLittlePhase = findViewById(R.id.cl_cardShowLittlePhase);
        tvCardShowLittlePhaseTtsContent = findViewById(R.id.tv_cardShowLittlePhaseTtsContent);
        tvCardShowRecognitionBox = findViewById(R.id.tv_cardShowRecognitionBox);
        clCommonLittlePhase = findViewById(R.id.cl_commonLittlePhase);
        tvCommonLittlePhaseTtsContent = findViewById(R.id.tv_commonLittlePhaseTtsContent);
        tvWarnInfo = findViewById(R.id.tv_warnInfo);
        tvCountdown = findViewById(R.id.tv_countdown);
        btnNextStep = findViewById(R.id.btn_nextStep);
        tvClassifyHintAndResult = findViewById(R.id.tv_classifyHintAndResult);
        ivTtsSwitch = findViewById(R.id.iv_tts_switch);
        ivWatermark = findViewById(R.id.iv_watermark);
        tvWatermarkName = findViewById(R.id.tv_watermark_name);
        tvWatermarkAddress = findViewById(R.id.tv_watermark_address);
    }

    @Override
    protected void initView() {
        // All three views share one listener that dispatches by view id.
        ivTitleLeft.setOnClickListener(mOnNonDoubleClickListener);
        btnNextStep.setOnClickListener(mOnNonDoubleClickListener);
        tvRecord.setOnClickListener(mOnNonDoubleClickListener);
    }

    private final View.OnClickListener mOnNonDoubleClickListener = new OnNonDoubleClickListener() {

        @Override
        public void onNonDoubleClick(View v) {
            switch (v.getId()) {
                case com.galravo.asr.R.id.iv_title_left:
                    // Exiting asks for confirmation only while recording and after at least 5 s;
                    // for example, at 3 s recorded the activity just finishes.
                    if (isRecording() && curVideoRecordingTime >= 5) {
                        showDialogWhenGestureDownOrExit();
                    } else {
                        finish();
                    }
                    break;
                case R.id.btn_nextStep:
                    // Uses the current stepIndex, so a button press always matches the identifier
                    // check in finishCurrentStep.
                    finishCurrentStep(stepIndex);
                    break;
                case R.id.tv_record:
                    // The same button starts or stops recording, depending on what isRecording
                    // reports.
                    if (isRecording()) {
                        readyToStopRecordVideo();
                    } else {
                        readyToRecordVideo();
                    }
                    break;
                default:
                    break;
            }
        }

        private void readyToRecordVideo() {
            // Recording can start only when the last reported orientation is 90 or 270, that is,
            // landscape.
            if (cameraViewManager.getCameraOrientation() == 270 || cameraViewManager.getCameraOrientation() == 90) {
                tvRecord.setVisibility(View.GONE);
                // Reset to 0 so the first finishCurrentStep(0) only advances to phase (0,0) and
                // saves nothing for a phase that doesn't exist yet.
                stepIndex = 0;
                playNativeSoundBeforeRecording();
            } else {
                StToastUtil.showShort(BaseAiOrderRecordActivity.this, "请保持屏幕水平方向来录制视频");
            }
        }

        private void playNativeSoundBeforeRecording() {
            // The start sequence is: cue sound, then on completion the warning is hidden, then the
            // 3 s countdown runs, then startRecordingPhase.
            audioPlayer.play(BaseAiOrderRecordActivity.this, R.raw.speech, () -> hideWarnAndStart3sCountdown());
        }

        private void hideWarnAndStart3sCountdown() {
            tvWarnInfo.setVisibility(View.GONE);
            start3sCountdown();
        }
    };

    protected abstract boolean isRecording();

    /**
     * Applies the current show/hide state to the given panel and rebinds the switch to toggle that
     * panel. Each phase that uses it replaces the previous click target, while the flag itself
     * carries over.
     */
    private void showOrHideTtsContent(ConstraintLayout clContent) {
        clContent.setVisibility(isTtsContentShow ? View.VISIBLE : View.GONE);
        ivTtsSwitch.setImageResource(isTtsContentShow ? R.drawable.ic_tts_text_hide : R.drawable.ic_tts_text_show);
        ivTtsSwitch.setVisibility(View.VISIBLE);
        ivTtsSwitch.setOnClickListener(new OnNonDoubleClickListener() {

            @Override
            public void onNonDoubleClick(View v) {
                clContent.setVisibility(isTtsContentShow ? View.GONE : View.VISIBLE);
                ivTtsSwitch.setImageResource(isTtsContentShow ? R.drawable.ic_tts_text_show : R.drawable.ic_tts_text_hide);
                isTtsContentShow = !isTtsContentShow;
            }
        });
    }

    /**
     * Moves the indices to the next little phase, rolling over into the next big phase after the
     * last one. Example with little-phase counts [2,1]: (-1,-1)→(0,0)→(0,1)→(1,0)→(2,0). At (2,0)
     * curBigPhaseStep equals the list size, and finishCurrentStep then ends the sequence instead
     * of indexing past it.
     */
    private void preCalculateNextPhaseStep() {
        if (curBigPhaseStep != DEFAULT_PHASE_STEP && curLittlePhaseStep != DEFAULT_PHASE_STEP) {
            List<LittlePhase> littlePhaseList = video.getBigPhaseList().get(curBigPhaseStep).getLittlePhaseList();
            if (curLittlePhaseStep == littlePhaseList.size() - 1) {
                curBigPhaseStep++;
                curLittlePhaseStep = 0;
            } else {
                curLittlePhaseStep++;
            }
        } else {
            curBigPhaseStep = 0;
            curLittlePhaseStep = 0;
        }
    }

    /**
     * Records the last phase's pass status, then sets stepIndex to 0 so results captured for later
     * steps no longer match. It returns the classifier to its default types and turns the record
     * button into the stop control, so the next tap ends recording.
     */
    private void allBigPhaseCompleted() {
        saveAiOrFaceDistinguishPassStatus();
        stepIndex = 0;
        initClassifierType();
        clearRecognitionView();
        resetRecognitionState();
        tvWarnInfo.setVisibility(View.VISIBLE);
        tvWarnInfo.setText("此单录音录像已完成，\n感谢您投保我司保险产品");
        tvRecord.setVisibility(View.VISIBLE);
        tvRecord.setText("结束录制");
        tvRecord.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getDrawable(R.drawable.ic_record_video_stop), null, null);
        btnNextStep.setVisibility(View.GONE);
        ivTtsSwitch.setVisibility(View.GONE);
        hideAllLittlePhaseView();
    }

    private void hideAllLittlePhaseView() {
        clAskLittlePhase.setVisibility(View.GONE);
        clStateLittlePhase.setVisibility(View.GONE);
        clFileShowLittlePhase.setVisibility(View.GONE);
        clCardShowLittlePhase.setVisibility(View.GONE);
        clCommonLittlePhase.setVisibility(View.GONE);
        tvClassifyHintAndResult.setVisibility(View.GONE);
    }

    /**
     * For CARD_SHOW, ASK, RECOGNIZE and FILE_SHOW phases it stores passedByMachine 0 when an
     * automatic pass was recorded and 1 otherwise, for example when the step was ended with the
     * next button. It must run before currentLittlePhase is replaced, which is why jumpToNextStep
     * calls it first. The flag is cleared for every phase type.
     */
    private void saveAiOrFaceDistinguishPassStatus() {
        if (currentLittlePhase == null) {
            return;
        }
        if (LittlePhase.PHASE_TYPE.CARD_SHOW.getValue() == currentLittlePhase.getLittlePhaseType() || LittlePhase.PHASE_TYPE.ASK.getValue() == currentLittlePhase.getLittlePhaseType() || LittlePhase.PHASE_TYPE.RECOGNIZE.getValue() == currentLittlePhase.getLittlePhaseType() || LittlePhase.PHASE_TYPE.FILE_SHOW.getValue() == currentLittlePhase.getLittlePhaseType()) {
            currentLittlePhase.setPassedByMachine(isAiOrFaceDistinguishPassed ? 0 : 1);
        }
        CLog.e("状态 - saveAiOrFaceDistinguishPassStatus" + (isAiOrFaceDistinguishPassed ? "自动通过" : "强制通过"));
        isAiOrFaceDistinguishPassed = false;
    }

    /**
     * Only the four machine-checkable phase types set the flag; for other types a pass leaves it
     * unchanged.
     */
    protected void setAiOrFaceDistinguishPassed() {
        if (currentLittlePhase == null) {
            return;
        }
        if (LittlePhase.PHASE_TYPE.FILE_SHOW.getValue() == currentLittlePhase.getLittlePhaseType() || LittlePhase.PHASE_TYPE.CARD_SHOW.getValue() == currentLittlePhase.getLittlePhaseType() || LittlePhase.PHASE_TYPE.ASK.getValue() == currentLittlePhase.getLittlePhaseType() || LittlePhase.PHASE_TYPE.RECOGNIZE.getValue() == currentLittlePhase.getLittlePhaseType()) {
            isAiOrFaceDistinguishPassed = true;
            CLog.e("状态 - setAiOrFaceDistinguishPassed - 自动通过");
        }
    }

    protected abstract void onFileShowExisting();

    protected abstract void clearRecognitionView();

    protected abstract void resetRecognitionState();

    /**
     * When a step ends, stores the latest matched frame as the phase photo if none has been saved
     * yet. FILE_SHOW checks for its screenshot name, while CARD_SHOW checks that the image-name
     * list is empty, with the file name chosen by the card type.
     */
    private void saveBitmapOfCurrentStep() {
        if (LittlePhase.PHASE_TYPE.FILE_SHOW.getValue() == currentLittlePhase.getLittlePhaseType() && mBitmap != null) {
            if (!currentLittlePhase.getLittlePhaseImageNameArray().contains("fileShowScreenShotPhoto")) {
                String fileNameInList = fileNameCache.putFileShowScreenShotPhotoNameInList(stepIndex);
                saveBitmapToVideoDir(mBitmap, fileNameInList);
                currentLittlePhase.addLittlePhaseImageNameToArray(fileNameInList);
            }
        } else if (LittlePhase.PHASE_TYPE.CARD_SHOW.getValue() == currentLittlePhase.getLittlePhaseType() && mBitmap != null) {
            if (LittlePhase.ID_TYPE.ID_CARD_FRONT.getValue() == currentLittlePhase.getLittlePhaseIdCardType()) {
                if (TextUtils.isEmpty(currentLittlePhase.getLittlePhaseImageNameArray())) {
                    String fileNameInList = fileNameCache.putIdCardFrontPhotoNameInList();
                    saveBitmapToVideoDir(mBitmap, fileNameInList);
                    currentLittlePhase.addLittlePhaseImageNameToArray(fileNameInList);
                }
            } else if (LittlePhase.ID_TYPE.ID_CARD_BACK.getValue() == currentLittlePhase.getLittlePhaseIdCardType()) {
                if (TextUtils.isEmpty(currentLittlePhase.getLittlePhaseImageNameArray())) {
                    String fileNameInList = fileNameCache.putIdCardBackPhotoNameInList();
                    saveBitmapToVideoDir(mBitmap, fileNameInList);
                    currentLittlePhase.addLittlePhaseImageNameToArray(fileNameInList);
                }
            } else if (LittlePhase.ID_TYPE.LICENSE_FRONT.getValue() == currentLittlePhase.getLittlePhaseIdCardType()) {
                if (TextUtils.isEmpty(currentLittlePhase.getLittlePhaseImageNameArray())) {
                    String fileNameInList = fileNameCache.putAgentLicenseFrontPhotoNameInList();
                    saveBitmapToVideoDir(mBitmap, fileNameInList);
                    currentLittlePhase.addLittlePhaseImageNameToArray(fileNameInList);
                }
            } else if (LittlePhase.ID_TYPE.LICENSE_BACK.getValue() == currentLittlePhase.getLittlePhaseIdCardType()) {
                if (TextUtils.isEmpty(currentLittlePhase.getLittlePhaseImageNameArray())) {
                    String fileNameInList = fileNameCache.putAgentLicenseBackPhotoNameInList();
                    saveBitmapToVideoDir(mBitmap, fileNameInList);
                    currentLittlePhase.addLittlePhaseImageNameToArray(fileNameInList);
                }
            }
        }
    }

    /**
     * The final little phase of a big phase also closes that big phase at the same recorded
     * second.
     */
    private void saveEndTimeOfCurrentStep() {
        List<LittlePhase> littlePhaseList = curBigPhase.getLittlePhaseList();
        currentLittlePhase.setLittlePhaseEndTime(curVideoRecordingTime);
        if (curLittlePhaseStep == littlePhaseList.size() - 1) {
            curBigPhase.setBigPhaseEndTime(curVideoRecordingTime);
        }
    }

    /**
     * Identity cards use a landscape box, 276:166 ratio with an 80 dp bottom margin. The box is
     * reset to red so a new card starts unconfirmed.
     */
    private void turnCardShowRecognitionBoxToHorizontal() {
        ConstraintLayout.LayoutParams clParams = (ConstraintLayout.LayoutParams) tvCardShowRecognitionBox.getLayoutParams();
        clParams.bottomMargin = StDeviceInfoUtil.dip2px(this, 80);
        clParams.dimensionRatio = "276:166";
        tvCardShowRecognitionBox.setLayoutParams(clParams);
        tvCardShowRecognitionBox.setBackgroundResource(R.drawable.bg_ai_record_recognition_box_red);
    }

    /**
     * Licences use a portrait box, 182:217 ratio with a 19 dp bottom margin, also reset to red.
     */
    private void turnCardShowRecognitionBoxToVertical() {
        ConstraintLayout.LayoutParams clParams = (ConstraintLayout.LayoutParams) tvCardShowRecognitionBox.getLayoutParams();
        clParams.bottomMargin = StDeviceInfoUtil.dip2px(this, 19);
        clParams.dimensionRatio = "182:217";
        tvCardShowRecognitionBox.setLayoutParams(clParams);
        tvCardShowRecognitionBox.setBackgroundResource(R.drawable.bg_ai_record_recognition_box_red);
    }

    /**
     * Opens the classifier and routes its results to parseClassifierResult. An error only frees
     * the in-flight gate so the next snapshot can be tried.
     */
    private void initClassifier() {
        mClassifierHelper = new ClassifierHelper(this);
        mClassifierHelper.open();
        initClassifierType();
        mClassifierHelper.setClassifierListener(new IClassifierListener() {

            @Override
            public void onResult(ClassifierResult classifierResult) {
                parseClassifierResult(classifierResult);
            }

            @Override
            public void onError() {
                classifyCompleted = true;
            }

            @Override
            public void onRecognizeTimeCost(long recognizeTimeCost) {
                // Per-frame recognition time is displayed only when the environment is not the
                // online one.
                if (!EnvironmentHelper.isOnline()) {
                    tvTimeCost.setText(recognizeTimeCost + "ms");
                }
            }
        });
    }

    /**
     * When the order is not bought for oneself, double-face detection stays on between phases.
     * Otherwise the type is set with no arguments, and the timer only snapshots while the helper
     * reports at least one type.
     */
    private void initClassifierType() {
        if (video != null && !video.isBuyingForSelf()) {
            mClassifierHelper.setClassifierType(ClassifierType.DOUBLE_FACE_DETECTION);
        } else {
            mClassifierHelper.setClassifierType();
        }
    }


    /**
     * Every result updates the on-screen face indicator and the face-presence log, whatever step
     * it belongs to. Only results whose identifier equals stepIndex act on the phase. Each branch
     * either reopens the gate or leaves it closed until a success toast disappears.
     */
    private void parseClassifierResult(ClassifierResult classifierResult) {
        tvDoubleFaceDetectionResult.setText(classifierResult.isDoubleFaceInScreen() ? "同框中" : "未同框");
        tvDoubleFaceDetectionResult.setTextColor(getResources().getColor(classifierResult.isDoubleFaceInScreen() ? R.color.color12 : R.color.color10));
        tvDoubleFaceDetectionResult.setCompoundDrawablesWithIntrinsicBounds(classifierResult.isDoubleFaceInScreen() ? R.drawable.ic_faces_status_green : R.drawable.ic_faces_status_red, 0, 0, 0);
        saveDoubleFaceDetectionResult(classifierResult.getStartTime(), classifierResult.isDoubleFaceInScreen());
        if (stepIndex == classifierResult.getUniqueIdentifier()) {
            mBitmap = classifierResult.getBitmap();
            // The gesture-up pass waits for the toast to leave the window before finishing the
            // step; until then the gate stays closed, so no new frames are classified.
            if (ClassifierCode.GESTURE_UP.getValue() == classifierResult.getResultCode()) {
                btnNextStep.setEnabled(false);
                showClassifySuccessToast("手势通过", new View.OnAttachStateChangeListener() {

                    @Override
                    public void onViewAttachedToWindow(View v) {
                        CLog.e("手势识别成功 toast出现");
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        CLog.e("手势识别成功 toast消失");
                        classifyCompleted = true;
                        finishCurrentStep(classifierResult.getUniqueIdentifier());
                    }
                });
            } else if (ClassifierCode.GESTURE_DOWN.getValue() == classifierResult.getResultCode()) {
                // Gesture down reopens the gate and asks whether to abandon the recording.
                classifyCompleted = true;
                showDialogWhenGestureDownOrExit();
            } else if (ClassifierCode.ID_CARD_FRONT.getValue() == classifierResult.getResultCode()) {
                // A front-ID result counts only if the current phase expects a front ID card;
                // otherwise it is ignored.
                if (LittlePhase.ID_TYPE.ID_CARD_FRONT.getValue() == currentLittlePhase.getLittlePhaseIdCardType()) {
                    cardShowRecognitionBoxWhenPassed();
                    ClassifierBox classifierBox = classifierResult.getClassifierBox();
                    if (classifierBox != null) {
                        // The frame is cropped around the detected box, and the full frame is
                        // saved instead when there is no box or the crop returns null.
                        Bitmap croppedBitmap = getCroppedBitmap(mBitmap, classifierBox);
                        if (croppedBitmap != null) {
                            // Only the first accepted frame is saved; saveBitmapToVideoDir records
                            // its name, so later passes see a non-empty list and skip saving.
                            if (TextUtils.isEmpty(currentLittlePhase.getLittlePhaseImageNameArray())) {
                                String fileNameInList = fileNameCache.putIdCardFrontPhotoNameInList();
                                saveBitmapToVideoDir(croppedBitmap, fileNameInList);
                            }
                        } else {
                            if (TextUtils.isEmpty(currentLittlePhase.getLittlePhaseImageNameArray())) {
                                String fileNameInList = fileNameCache.putIdCardFrontPhotoNameInList();
                                saveBitmapToVideoDir(mBitmap, fileNameInList);
                            }
                        }
                    } else {
                        if (TextUtils.isEmpty(currentLittlePhase.getLittlePhaseImageNameArray())) {
                            String fileNameInList = fileNameCache.putIdCardFrontPhotoNameInList();
                            saveBitmapToVideoDir(mBitmap, fileNameInList);
                        }
                    }
                    // Each accepted frame adds one pass toward the three needed in
                    // dealWith3SecondEvent.
                    dealWith3SecondEvent(classifierResult.getUniqueIdentifier(), true);
                } else {
                    classifyCompleted = true;
                }
            } else if (ClassifierCode.ID_CARD_BACK.getValue() == classifierResult.getResultCode()) {
                if (stepIndex == classifierResult.getUniqueIdentifier()) {
                    if (TextUtils.isEmpty(currentLittlePhase.getLittlePhaseImageNameArray())) {
                        String fileNameInList = fileNameCache.putIdCardBackPhotoNameInList();
                        saveBitmapToVideoDir(mBitmap, fileNameInList);
                    }
                    cardShowRecognitionBoxWhenPassed();
                    dealWith3SecondEvent(classifierResult.getUniqueIdentifier(), true);
                } else {
                    classifyCompleted = true;
                }
            } else if (ClassifierCode.LICENSE_FRONT.getValue() == classifierResult.getResultCode()) {
                if (stepIndex == classifierResult.getUniqueIdentifier()) {
                    if (TextUtils.isEmpty(currentLittlePhase.getLittlePhaseImageNameArray())) {
                        String fileNameInList = fileNameCache.putAgentLicenseFrontPhotoNameInList();
                        saveBitmapToVideoDir(mBitmap, fileNameInList);
                    }
                    cardShowRecognitionBoxWhenPassed();
                    dealWith3SecondEvent(classifierResult.getUniqueIdentifier(), true);
                } else {
                    classifyCompleted = true;
                }
            } else if (ClassifierCode.LICENSE_BACK.getValue() == classifierResult.getResultCode()) {
                if (stepIndex == classifierResult.getUniqueIdentifier()) {
                    if (TextUtils.isEmpty(currentLittlePhase.getLittlePhaseImageNameArray())) {
                        String fileNameInList = fileNameCache.putAgentLicenseBackPhotoNameInList();
                        saveBitmapToVideoDir(mBitmap, fileNameInList);
                    }
                    cardShowRecognitionBoxWhenPassed();
                    dealWith3SecondEvent(classifierResult.getUniqueIdentifier(), true);
                } else {
                    classifyCompleted = true;
                }
            } else if (ClassifierCode.FILE_SHOW.getValue() == classifierResult.getResultCode()) {
                if (stepIndex == classifierResult.getUniqueIdentifier()) {
                    // Skips saving when a file-show screenshot name is already recorded for this
                    // phase.
                    if (!currentLittlePhase.getLittlePhaseImageNameArray().contains("fileShowScreenShotPhoto")) {
                        String fileNameInList = fileNameCache.putFileShowScreenShotPhotoNameInList(stepIndex);
                        saveBitmapToVideoDir(mBitmap, fileNameInList);
                    }
                    fileShowRecognitionBoxWhenPassed();
                    dealWith3SecondEvent(classifierResult.getUniqueIdentifier(), true);
                } else {
                    classifyCompleted = true;
                }
            } else {
                if (LittlePhase.PHASE_TYPE.FILE_SHOW.getValue() == currentLittlePhase.getLittlePhaseType()) {
                    fileShowRecognitionBoxWhenRejected();
                    dealWith3SecondEvent(classifierResult.getUniqueIdentifier(), false);
                } else if (LittlePhase.PHASE_TYPE.CARD_SHOW.getValue() == currentLittlePhase.getLittlePhaseType()) {
                    cardShowRecognitionBoxWhenRejected();
                    dealWith3SecondEvent(classifierResult.getUniqueIdentifier(), false);
                } else {
                    classifyCompleted = true;
                }
            }
        } else {
            classifyCompleted = true;
            CLog.e("已进入下个环节，不处理上个环节的结果");
        }
    }

    /**
     * Logs face presence as "time-result" transitions. The first entry is always "0-result". After
     * that a new entry is appended only when both the time and the result differ from the last
     * entry. Example: after "0-E" (E being the exist value), a non-exist result at 12 s appends
     * "12-N", and a later exist result at 20 s appends "20-E".
     */
    private void saveDoubleFaceDetectionResult(int startTime, boolean isDoubleFaceInScreen) {
        int result = isDoubleFaceInScreen ? DoubleFaceDetectionResult.RESULT_EXIST.getValue() : DoubleFaceDetectionResult.RESULT_NON_EXIST.getValue();
        if (!doubleFaceDetectionList.isEmpty()) {
            String lastEntry = doubleFaceDetectionList.get(doubleFaceDetectionList.size() - 1);
            if (TextUtils.equals(lastEntry.split("-")[0], String.valueOf(startTime)) || TextUtils.equals(lastEntry.split("-")[1], String.valueOf(result))) {
                return;
            } else {
                doubleFaceDetectionList.add(startTime + "-" + result);
            }
        } else {
            doubleFaceDetectionList.add("0-" + result);
        }
    }

    /**
     * Face-presence transitions written into the video record when recording stops.
     */
    private final List<String> doubleFaceDetectionList = new ArrayList<>();
    /**
     * Consecutive accepted frames needed before a card or file step passes.
     */
    private int needSuccessCount = 3;
    /**
     * Holds only true values; its size is the current streak, and any rejection clears it.
     */
    private List<Boolean> recognitionResultList = new ArrayList<>();

    /**
     * Passes a card or file step after needSuccessCount consecutive accepted frames. Example:
     * pass, pass, reject clears the list; three passes show the toast and clear the list at once,
     * while the gate stays closed until the toast goes away. The stepIndex parameter shadows the
     * field and reaches finishCurrentStep, which drops it if the step has already moved on.
     */
    private void dealWith3SecondEvent(final int stepIndex, final boolean isSuccessful) {
        if (!isSuccessful) {
            recognitionResultList.clear();
            classifyCompleted = true;
        } else {
            recognitionResultList.add(true);
            if (needSuccessCount == recognitionResultList.size()) {
                btnNextStep.setEnabled(false);
                showClassifySuccessToast("识别通过", new View.OnAttachStateChangeListener() {

                    @Override
                    public void onViewAttachedToWindow(View v) {
                        CLog.e("证件识别成功 toast出现");
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        classifyCompleted = true;
                        CLog.e("证件识别成功 toast消失");
                        currentLittlePhase.setLittlePhaseResultCode(LittlePhase.LITTLE_PHASE_RESULT_CODE_POSITIVE);
                        initClassifierType();
                        setAiOrFaceDistinguishPassed();
                        finishCurrentStep(stepIndex);
                    }
                });
                recognitionResultList.clear();
            } else {
                classifyCompleted = true;
            }
        }
    }

    /**
     * Box values are fractions of the bitmap size; the crop adds a quarter of the box on each side
     * and is clamped to the bitmap. Example: 1000x800 bitmap with box 0.2, 0.25, 0.4, 0.25 gives
     * 200,200,400,200 px; the crop starts at (100,150), size 600x300, which fits within the
     * bitmap.
     */
    private Bitmap getCroppedBitmap(Bitmap bitmap, ClassifierBox classifierBox) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int leftXPixels = (int) (classifierBox.getLeftX() * bitmapWidth);
        int leftYPixels = (int) (classifierBox.getLeftY() * bitmapHeight);
        int rectWidthPixels = (int) (classifierBox.getWidth() * bitmapWidth);
        int rectHeightPixels = (int) (classifierBox.getHeight() * bitmapHeight);
        int croppedBitmapX = leftXPixels - rectWidthPixels / 4;
        int croppedBitmapY = leftYPixels - rectHeightPixels / 4;
        croppedBitmapX = croppedBitmapX < 0 ? 0 : croppedBitmapX;
        croppedBitmapY = croppedBitmapY < 0 ? 0 : croppedBitmapY;
        int croppedBitmapWidth = rectWidthPixels + (rectWidthPixels * 2 / 4);
        int croppedBitmapHeight = rectHeightPixels + (rectHeightPixels * 2 / 4);
        if (croppedBitmapX + croppedBitmapWidth > bitmapWidth) {
            croppedBitmapWidth = bitmapWidth - croppedBitmapX;
        }
        if (croppedBitmapY + croppedBitmapHeight > bitmapHeight) {
            croppedBitmapHeight = bitmapHeight - croppedBitmapY;
        }
        return Bitmap.createBitmap(bitmap, croppedBitmapX, croppedBitmapY, croppedBitmapWidth, croppedBitmapHeight);
    }

    private void cardShowRecognitionBoxWhenRejected() {
        tvCardShowRecognitionBox.setBackgroundResource(R.drawable.bg_ai_record_recognition_box_red);
    }


    private void cardShowRecognitionBoxWhenPassed() {
        tvCardShowRecognitionBox.setBackgroundResource(R.drawable.bg_ai_record_recognition_box_green);
    }

    /**
     * Shows a centred custom toast, and hooks the listener onto its text view so that callers
     * continue when the toast leaves the window. Called off the main thread it does nothing, so
     * the listener never runs.
     */
    final void showClassifySuccessToast(CharSequence text, View.OnAttachStateChangeListener listener) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            @SuppressLint("ShowToast") View view = getLayoutInflater().inflate(R.layout.toast_classifier_success, null);
            TextView tvContent = (TextView) view;
            if (tvContent != null) {
                Toast toast = new Toast(this);
                toast.setView(view);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                tvContent.setText(text);
                tvContent.addOnAttachStateChangeListener(listener);
                toast.show();
            } else {
                StToastUtil.showShort(this, text);
            }
        }
    }

    /**
     * Ends the step whose identifier matches stepIndex and starts the next one; any other
     * identifier is ignored. Identifier 0 marks the start before any phase, so nothing is saved
     * for it. Countdown, ASR and audio are stopped before the indices move. The next phase's views
     * are set up outside the lock.
     */
    protected void finishCurrentStep(int uniqueIdentifier) {
        synchronized (lock) {
            if (uniqueIdentifier != stepIndex) {
                CLog.e("上一步的结果返回，判定为无效");
                return;
            }
            if (uniqueIdentifier != 0) {
                saveBitmapOfCurrentStep();
                saveEndTimeOfCurrentStep();
            }
            stopCountdown();
            stopAsrService();
            audioPlayer.stop();
            preCalculateNextPhaseStep();
            stepIndex++;
            if (curBigPhaseStep == video.getBigPhaseList().size()) {

                allBigPhaseCompleted();
                return;
            }
        }
        jumpToNextStep();
    }

    /**
     * The old phase's pass status is saved before currentLittlePhase is replaced. The classifier
     * is reset to its default types before dispatch sets the phase-specific ones, and the begin
     * time is stamped last.
     */
    private void jumpToNextStep() {
        saveAiOrFaceDistinguishPassStatus();
        curBigPhase = video.getBigPhaseList().get(curBigPhaseStep);
        currentLittlePhase = curBigPhase.getLittlePhaseList().get(curLittlePhaseStep);
        currentLittlePhase.setLittlePhaseResultCode(LittlePhase.LITTLE_PHASE_RESULT_CODE_UNDO);
        initClassifierType();
        recognitionResultList.clear();
        hideAllLittlePhaseView();
        btnNextStep.setVisibility(View.GONE);
        clearRecognitionView();
        resetRecognitionState();
        dispatchLittlePhaseEvent();
        saveBeginTimeOfCurrentStep();
    }

    /**
     * Without TTS there is nothing to wait for, so the TTS finish time equals the phase begin
     * time.
     */
    private void saveBeginTimeOfCurrentStep() {
        if (curLittlePhaseStep == 0) {
            curBigPhase.setBigPhaseBeginTime(curVideoRecordingTime);
        }
        currentLittlePhase.setLittlePhaseBeginTime(curVideoRecordingTime);
        if (!video.isTtsOpened()) {
            currentLittlePhase.setLittlePhaseTTsFinishTime(curVideoRecordingTime);
        }
    }

    /**
     * Unzips the prompt MP3s, and success makes recording available. A retry repeats only the
     * unzip with the same paths.
     */
    final void unZipMp3File(String zipFilePath, String unZipFilePath) {
        UnZippingFileHelper.config(BaseAiOrderRecordActivity.this).addListener(new IUnZippingFileListener() {

            @Override
            public void onStart() {
                showUploadOrDownloadDialog("音频包解压中...");
            }

            @Override
            public void onProgress(int progress) {
                updateUploadOrDownloadDialog(progress);
            }

            @Override
            public void onCancel() {
                closeUploadOrDownloadDialog();
            }

            @Override
            public void onSuccess() {
                closeUploadOrDownloadDialog();
                prepareCompletedBeforeRecord();
            }

            @Override
            public void onFailure(long errorCode, String msg) {
                closeUploadOrDownloadDialog();
                showRetryDialog(msg, new OnNonDoubleClickListener() {
                    @Override
                    public void onNonDoubleClick(View v) {
                        unZipMp3File(zipFilePath, unZipFilePath);
                    }
                });
            }
        }).unZipFile(zipFilePath, unZipFilePath);
    }

    /**
     * Shows the panel for the current phase type. It then either plays the phase's MP3 chain (TTS
     * on) or starts the 5 s countdown; each of these enables the button and the phase's
     * recognition when it ends. The text switch is hidden first and shown again only for ASK,
     * STATE and READ.
     */
    private void dispatchLittlePhaseEvent() {
        ivTtsSwitch.setVisibility(View.GONE);
        if (LittlePhase.PHASE_TYPE.ASK.getValue() == currentLittlePhase.getLittlePhaseType()) {
            showOrHideTtsContent(clAskLittlePhase);
            tvAskLittlePhaseTitle.setText(currentLittlePhase.getLittlePhaseTitle());
            svAskLittlePhaseTtsContent.scrollTo(0, 0);
            tvAskLittlePhaseTtsContent.setText(currentLittlePhase.getLittlePhaseTtsContent());
            tvAskLittlePhaseHint.setVisibility(View.GONE);
            if (video.isTtsOpened()) {
                playNativeSoundInAskLittlePhase(0);
            } else {
                start5sCountdown();
            }
        } else if (LittlePhase.PHASE_TYPE.STATE.getValue() == currentLittlePhase.getLittlePhaseType()) {
            showOrHideTtsContent(clStateLittlePhase);
            tvStateLittlePhaseTitle.setText(currentLittlePhase.getLittlePhaseTitle());
            svStateLittlePhaseTtsContent.scrollTo(0, 0);
            tvStateLittlePhaseTtsContent.setText(currentLittlePhase.getLittlePhaseTtsContent());
            if (video.isTtsOpened()) {
                playNativeSoundInStateLittlePhase(0);
            } else {
                start5sCountdown();
            }
        } else if (LittlePhase.PHASE_TYPE.FILE_SHOW.getValue() == currentLittlePhase.getLittlePhaseType()) {
            clFileShowLittlePhase.setVisibility(View.VISIBLE);
            tvFileShowLittlePhaseTtsContent.setText(currentLittlePhase.getLittlePhaseTtsContent());
            fileShowRecognitionBoxWhenRejected();
            // When the file is already in fileList, the step is marked shown through the subclass
            // hooks and the recognition group is hidden. Otherwise the recognition views are reset
            // for live detection.
            if (hasFileNamed(currentLittlePhase.getPdfFileName())) {
                setFileShowPassed(true);
                onFileShowExisting();
                clFileShowLittlePhaseGroup.setVisibility(View.GONE);
            } else {
                clearRecognitionView();
                resetRecognitionState();
                clFileShowLittlePhaseGroup.setVisibility(View.VISIBLE);
            }
            if (video.isTtsOpened()) {
                playNativeSoundInFileShowLittlePhase(0);
            } else {
                openFileRecognize();
                start5sCountdown();
            }
        } else if (LittlePhase.PHASE_TYPE.CARD_SHOW.getValue() == currentLittlePhase.getLittlePhaseType()) {
            clCardShowLittlePhase.setVisibility(View.VISIBLE);
            tvCardShowLittlePhaseTtsContent.setText(currentLittlePhase.getLittlePhaseTtsContent());
            cardShowRecognitionBoxWhenRejected();
            tvCardShowRecognitionBox.setVisibility(View.VISIBLE);
            // Both ID-card sides use the landscape box and both licence sides the portrait box;
            // each pairs face detection with its own card type.
            if (LittlePhase.ID_TYPE.ID_CARD_FRONT.getValue() == currentLittlePhase.getLittlePhaseIdCardType()) {
                turnCardShowRecognitionBoxToHorizontal();
                if (video.isTtsOpened()) {
                    playNativeSoundInCardShowLittlePhase(0, ClassifierType.ID_CARD_FRONT);
                } else {
                    mClassifierHelper.setClassifierType(ClassifierType.DOUBLE_FACE_DETECTION, ClassifierType.ID_CARD_FRONT);
                    start5sCountdown();
                }
            } else if (LittlePhase.ID_TYPE.ID_CARD_BACK.getValue() == currentLittlePhase.getLittlePhaseIdCardType()) {
                turnCardShowRecognitionBoxToHorizontal();
                if (video.isTtsOpened()) {
                    playNativeSoundInCardShowLittlePhase(0, ClassifierType.ID_CARD_BACK);
                } else {
                    mClassifierHelper.setClassifierType(ClassifierType.DOUBLE_FACE_DETECTION, ClassifierType.ID_CARD_BACK);
                    start5sCountdown();
                }
            } else if (LittlePhase.ID_TYPE.LICENSE_FRONT.getValue() == currentLittlePhase.getLittlePhaseIdCardType()) {
                turnCardShowRecognitionBoxToVertical();
                if (video.isTtsOpened()) {
                    playNativeSoundInCardShowLittlePhase(0, ClassifierType.LICENSE_FRONT);
                } else {
                    mClassifierHelper.setClassifierType(ClassifierType.DOUBLE_FACE_DETECTION, ClassifierType.LICENSE_FRONT);
                    start5sCountdown();
                }
            } else if (LittlePhase.ID_TYPE.LICENSE_BACK.getValue() == currentLittlePhase.getLittlePhaseIdCardType()) {
                turnCardShowRecognitionBoxToVertical();
                if (video.isTtsOpened()) {
                    playNativeSoundInCardShowLittlePhase(0, ClassifierType.LICENSE_BACK);
                } else {
                    mClassifierHelper.setClassifierType(ClassifierType.DOUBLE_FACE_DETECTION, ClassifierType.LICENSE_BACK);
                    start5sCountdown();
                }
            }
        } else if (LittlePhase.PHASE_TYPE.COMMON.getValue() == currentLittlePhase.getLittlePhaseType()) {
            clCommonLittlePhase.setVisibility(View.VISIBLE);
            tvCommonLittlePhaseTtsContent.setText(currentLittlePhase.getLittlePhaseTtsContent());
            if (video.isTtsOpened()) {
                playNativeSoundInCommonLittlePhase(0);
            } else {
                start5sCountdown();
            }
        } else if (LittlePhase.PHASE_TYPE.RECOGNIZE.getValue() == currentLittlePhase.getLittlePhaseType()) {
            // A recognize phase ends in a face pair against a cached ID-card front photo, either
            // after its MP3 chain or right away alongside the countdown.
            tvClassifyHintAndResult.setText(currentLittlePhase.getLittlePhaseTtsContent());
            tvClassifyHintAndResult.setVisibility(View.VISIBLE);
            tvClassifyHintAndResult.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getDrawable(R.drawable.ic_ai_record_face_pair), null, null);
            if (video.isTtsOpened()) {
                playNativeSoundInFacePairLittlePhase(stepIndex, 0);
            } else {
                prepareFacePair(stepIndex);
                start5sCountdown();
            }
        } else if (LittlePhase.PHASE_TYPE.READ.getValue() == currentLittlePhase.getLittlePhaseType()) {
            // READ reuses the state panel and runs the 5 s countdown whether or not TTS is on, so
            // no MP3 is played for it.
            showOrHideTtsContent(clStateLittlePhase);
            tvStateLittlePhaseTitle.setText(currentLittlePhase.getLittlePhaseTitle());
            svStateLittlePhaseTtsContent.scrollTo(0, 0);
            tvStateLittlePhaseTtsContent.setText(currentLittlePhase.getLittlePhaseTtsContent());
            if (video.isTtsOpened()) {
                start5sCountdown();
            } else {
                start5sCountdown();
            }
        } else if (LittlePhase.PHASE_TYPE.SIGN.getValue() == currentLittlePhase.getLittlePhaseType()) {
            // SIGN reuses the common panel and its MP3 chain.
            clCommonLittlePhase.setVisibility(View.VISIBLE);
            tvCommonLittlePhaseTtsContent.setText(currentLittlePhase.getLittlePhaseTtsContent());
            if (video.isTtsOpened()) {
                playNativeSoundInCommonLittlePhase(0);
            } else {
                start5sCountdown();
            }
        }
    }

    /**
     * File detection is added only when the phase's file is not already in fileList; otherwise
     * only double-face detection runs.
     */
    private void openFileRecognize() {
        if (hasFileNamed(currentLittlePhase.getPdfFileName())) {
            mClassifierHelper.setClassifierType(ClassifierType.DOUBLE_FACE_DETECTION);
        } else {
            mClassifierHelper.setClassifierType(ClassifierType.DOUBLE_FACE_DETECTION, ClassifierType.FILE_SHOW);
        }
    }

    private void fileShowRecognitionBoxWhenRejected() {
        tvFileShowRecognitionBox.setBackgroundResource(R.drawable.bg_ai_record_recognition_box_red);
    }

    protected abstract void setFileShowPassed(boolean flag);

    /**
     * Plays the prompts <mp3Name>_0, _1, and so on in turn, each completion starting the next,
     * until one is missing or empty. Example: with p_0 and p_1 present, both play, and p_2's
     * absence opens the answer stage. The answer string must contain "/" so that answer[1] exists;
     * the first part is the agreeing reply and the second the refusing one.
     */
    private void playNativeSoundInAskLittlePhase(int uniqueIdentifier) {
        if (video.isTtsOpened()) {
            String littlePhaseMp3Name = currentLittlePhase.getLittlePhaseMp3Name();
            String mp3FileName = littlePhaseMp3Name + "_" + uniqueIdentifier;
            String mp3FilePath = AiOrderFileManager.getInstance().getMp3FilePath(username, String.valueOf(orderRecordId), mp3FileName);
            String littlePhaseAnswer = currentLittlePhase.getLittlePhaseAnswer();
            String[] answer = littlePhaseAnswer.split("/");
            if (mp3FilePath != null && StFileUtil.getInstance().getFileSize(new File(mp3FilePath)) > 0) {
                int nextIdentifier = uniqueIdentifier + 1;
                audioPlayer.play(mp3FilePath, () -> resumeAskSound(nextIdentifier));
            } else {
                tvAskLittlePhaseHint.setVisibility(View.VISIBLE);
                tvAskLittlePhaseHint.setText(Html.fromHtml("如您同意请大声回复<font><big>“" + answer[0] + "”</big></font>，不同意请回复<font><big>“" + answer[1] + "”</big></font>"));
                // ASR gets the stepIndex at this moment, so its callbacks can tell when the step
                // has already moved on.
                startAsrService(stepIndex, answer);
                btnNextStep.setVisibility(View.VISIBLE);
                btnNextStep.setEnabled(true);
                currentLittlePhase.setLittlePhaseTtsEndTime(curVideoRecordingTime);
                mClassifierHelper.setClassifierType(ClassifierType.DOUBLE_FACE_DETECTION);
                currentLittlePhase.setLittlePhaseTTsFinishTime(curVideoRecordingTime);
            }
        }
    }

    private void resumeAskSound(int uniqueIdentifier) {
        playNativeSoundInAskLittlePhase(uniqueIdentifier);
    }

    /**
     * A state phase has nothing to check, so when its prompts run out the step finishes on its own
     * with the button kept hidden.
     */
    private void playNativeSoundInStateLittlePhase(int uniqueIdentifier) {
        if (video.isTtsOpened()) {
            String littlePhaseMp3Name = currentLittlePhase.getLittlePhaseMp3Name();
            String mp3FileName = littlePhaseMp3Name + "_" + uniqueIdentifier;
            String mp3FilePath = AiOrderFileManager.getInstance().getMp3FilePath(username, String.valueOf(orderRecordId), mp3FileName);
            if (mp3FilePath != null && StFileUtil.getInstance().getFileSize(new File(mp3FilePath)) > 0) {
                int nextIdentifier = uniqueIdentifier + 1;
                audioPlayer.play(mp3FilePath, () -> resumeStateSound(nextIdentifier));
            } else {
                initClassifierType();
                btnNextStep.setVisibility(View.GONE);
                btnNextStep.setEnabled(false);
                finishCurrentStep(stepIndex);
            }
        }
    }

    private void resumeStateSound(int uniqueIdentifier) {
        playNativeSoundInStateLittlePhase(uniqueIdentifier);
    }

    /**
     * When the prompts run out, the button is enabled and file detection starts.
     */
    private void playNativeSoundInFileShowLittlePhase(int uniqueIdentifier) {
        if (video.isTtsOpened()) {
            String littlePhaseMp3Name = currentLittlePhase.getLittlePhaseMp3Name();
            String mp3FileName = littlePhaseMp3Name + "_" + uniqueIdentifier;
            String mp3FilePath = AiOrderFileManager.getInstance().getMp3FilePath(username, String.valueOf(orderRecordId), mp3FileName);
            if (mp3FilePath != null && StFileUtil.getInstance().getFileSize(new File(mp3FilePath)) > 0) {
                int nextIdentifier = uniqueIdentifier + 1;
                audioPlayer.play(mp3FilePath, () -> resumeFileShowSound(nextIdentifier));
            } else {
                btnNextStep.setVisibility(View.VISIBLE);
                btnNextStep.setEnabled(true);
                openFileRecognize();
                currentLittlePhase.setLittlePhaseTTsFinishTime(curVideoRecordingTime);
            }
        }
    }

    private void resumeFileShowSound(int uniqueIdentifier) {
        playNativeSoundInFileShowLittlePhase(uniqueIdentifier);
    }

    /**
     * Matches names exactly; an empty list or an empty or null name gives false.
     */
    protected boolean hasFileNamed(String fileName) {
        if (!fileList.isEmpty() && !TextUtils.isEmpty(fileName)) {
            for (File file : fileList) {
                if (file.getName().equals(fileName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The card type is carried through every prompt so that detection for that card starts when
     * the chain ends.
     */
    private void playNativeSoundInCardShowLittlePhase(int uniqueIdentifier, ClassifierType classifierType) {
        if (video.isTtsOpened()) {
            String littlePhaseMp3Name = currentLittlePhase.getLittlePhaseMp3Name();
            String mp3FileName = littlePhaseMp3Name + "_" + uniqueIdentifier;
            String mp3FilePath = AiOrderFileManager.getInstance().getMp3FilePath(username, String.valueOf(orderRecordId), mp3FileName);
            if (mp3FilePath != null && StFileUtil.getInstance().getFileSize(new File(mp3FilePath)) > 0) {
                int nextIdentifier = uniqueIdentifier + 1;
                audioPlayer.play(mp3FilePath, () -> resumeCardShowSound(nextIdentifier, classifierType));
            } else {
                btnNextStep.setVisibility(View.VISIBLE);
                btnNextStep.setEnabled(true);
                mClassifierHelper.setClassifierType(ClassifierType.DOUBLE_FACE_DETECTION, classifierType);
                currentLittlePhase.setLittlePhaseTTsFinishTime(curVideoRecordingTime);
            }
        }
    }

    private void resumeCardShowSound(int uniqueIdentifier, ClassifierType classifierType) {
        playNativeSoundInCardShowLittlePhase(uniqueIdentifier, classifierType);
    }

    /**
     * Common and sign phases end their chain with only double-face detection and the manual
     * button.
     */
    private void playNativeSoundInCommonLittlePhase(int uniqueIdentifier) {
        if (video.isTtsOpened()) {
            String littlePhaseMp3Name = currentLittlePhase.getLittlePhaseMp3Name();
            String mp3FileName = littlePhaseMp3Name + "_" + uniqueIdentifier;
            String mp3FilePath = AiOrderFileManager.getInstance().getMp3FilePath(username, String.valueOf(orderRecordId), mp3FileName);
            if (mp3FilePath != null && StFileUtil.getInstance().getFileSize(new File(mp3FilePath)) > 0) {
                int nextIdentifier = uniqueIdentifier + 1;
                audioPlayer.play(mp3FilePath, () -> resumeCommonSound(nextIdentifier));
            } else {
                btnNextStep.setVisibility(View.VISIBLE);
                btnNextStep.setEnabled(true);
                mClassifierHelper.setClassifierType(ClassifierType.DOUBLE_FACE_DETECTION);
                currentLittlePhase.setLittlePhaseTTsFinishTime(curVideoRecordingTime);
            }
        }
    }

    private void resumeCommonSound(int uniqueIdentifier) {
        playNativeSoundInCommonLittlePhase(uniqueIdentifier);
    }

    /**
     * The stepIndex captured at dispatch is carried through the chain to prepareFacePair.
     */
    private void playNativeSoundInFacePairLittlePhase(int stepIndex, int uniqueIdentifier) {
        if (video.isTtsOpened()) {
            String littlePhaseMp3Name = currentLittlePhase.getLittlePhaseMp3Name();
            String mp3FileName = littlePhaseMp3Name + "_" + uniqueIdentifier;
            String mp3FilePath = AiOrderFileManager.getInstance().getMp3FilePath(username, String.valueOf(orderRecordId), mp3FileName);
            if (mp3FilePath != null && StFileUtil.getInstance().getFileSize(new File(mp3FilePath)) > 0) {
                int nextIdentifier = uniqueIdentifier + 1;
                audioPlayer.play(mp3FilePath, () -> resumeFacePairSound(stepIndex, nextIdentifier));
            } else {
                btnNextStep.setVisibility(View.VISIBLE);
                btnNextStep.setEnabled(true);
                mClassifierHelper.setClassifierType(ClassifierType.DOUBLE_FACE_DETECTION);
                prepareFacePair(stepIndex);
                currentLittlePhase.setLittlePhaseTTsFinishTime(curVideoRecordingTime);
            }
        }
    }

    private void resumeFacePairSound(int stepIndex, int uniqueIdentifier) {
        playNativeSoundInFacePairLittlePhase(stepIndex, uniqueIdentifier);
    }

    /**
     * Picks the next cached ID-card front photo name. When that file is missing, the index is
     * rolled back so the next attempt tries the same slot; for example -1→0 stays 0 when photo 0
     * exists. The button stays disabled during a 1 s countdown, and then the pair starts even if
     * the ID photo path is null.
     */
    private void prepareFacePair(int stepIndex) {
        ++facePairIndex;
        String idCardFrontPhotoNameInList = fileNameCache.getIdCardFrontPhotoNameInList(facePairIndex);
        File idCardFrontPhotoFile = null;
        if (!TextUtils.isEmpty(idCardFrontPhotoNameInList)) {
            idCardFrontPhotoFile = AiOrderFileManager.getInstance().addPicFileInAiPicDir(username, String.valueOf(orderRecordId), videoIndex, idCardFrontPhotoNameInList);
        }
        if (idCardFrontPhotoFile == null || !idCardFrontPhotoFile.exists()) {
            facePairIndex--;
        }
        final String idCardPhotoFilePath = idCardFrontPhotoFile != null ? idCardFrontPhotoFile.getAbsolutePath() : null;
        mCountdownHelper = StCountdownHelper.config(this).setMaxTime(1).addListener(new IStCountdownListener() {

            @Override
            public void onCompletion() {
                btnNextStep.setEnabled(true);
                startFacePair(stepIndex, idCardFrontPhotoNameInList, idCardPhotoFilePath);
            }

            @Override
            public void onProgress(long seconds) {

            }

            @Override
            public void onStart() {
                btnNextStep.setEnabled(false);
                CLog.e("开始人脸识别");
            }
        });
        mCountdownHelper.start();
    }

    /**
     * Stores the latest matched frame as the face photo, records both photo names on the phase,
     * and asks the face-pair service to compare the ID photo with the face photo. All three result
     * callbacks first drop results for a step that has already ended.
     */
    private void startFacePair(final int stepIndex, final String idCardFrontFileName, final String idCardPhotoFilePath) {
        if (stepIndex != this.stepIndex) {
            CLog.e("已进入下个环节，不处理上个环节的结果");
            return;
        }
        String facePhotoFileName = fileNameCache.putFacePhotoNameInList();
        saveBitmapToVideoDir(mBitmap, facePhotoFileName);
        File facePhotoFile = AiOrderFileManager.getInstance().addPicFileInAiPicDir(username, String.valueOf(orderRecordId), videoIndex, facePhotoFileName);
        final String facePhotoFilePath = facePhotoFile != null ? facePhotoFile.getAbsolutePath() : null;
        // addLittlePhaseImageNameToArray returns the phase, which lets the two names be added in
        // one chain.
        currentLittlePhase.addLittlePhaseImageNameToArray(idCardFrontFileName).addLittlePhaseImageNameToArray(facePhotoFileName);
        FacePairHelper.config(this).addListener(new IFacePairListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(boolean isPair, String confidence) {
                if (stepIndex != BaseAiOrderRecordActivity.this.stepIndex) {
                    CLog.e("已进入下个环节，不处理上个环节的结果");
                    return;
                }
                CLog.e("人脸识别相似度" + confidence);
                tvClassifyHintAndResult.setVisibility(View.GONE);
                if (isPair) {
                    btnNextStep.setEnabled(false);
                    showClassifySuccessToast("识别通过", new View.OnAttachStateChangeListener() {

                        @Override
                        public void onViewAttachedToWindow(View v) {
                            CLog.e("人脸识别成功 toast出现");
                        }

                        @Override
                        public void onViewDetachedFromWindow(View v) {
                            CLog.e("人脸识别成功 toast消失");
                            currentLittlePhase.setLittlePhaseResultCode(LittlePhase.LITTLE_PHASE_RESULT_CODE_POSITIVE);
                            setAiOrFaceDistinguishPassed();
                            finishCurrentStep(stepIndex);
                        }
                    });
                } else {
                    // NEGATIVE means no match and UNKNOWN means the request failed. The step stays
                    // open, so it can still be finished with the button.
                    currentLittlePhase.setLittlePhaseResultCode(LittlePhase.LITTLE_PHASE_RESULT_CODE_NEGATIVE);
                    tvClassifyHintAndResult.setVisibility(View.VISIBLE);
                    tvClassifyHintAndResult.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getDrawable(R.drawable.ic_ai_record_classify_failure), null, null);
                    tvClassifyHintAndResult.setText("人脸识别不通过\n请核实客户身份");
                }
            }

            @Override
            public void onFailure(long errorCode, String msg) {
                if (stepIndex != BaseAiOrderRecordActivity.this.stepIndex) {
                    CLog.e("已进入下个环节，不处理上个环节的结果");
                    return;
                }
                CLog.e("人脸识别失败");
                currentLittlePhase.setLittlePhaseResultCode(LittlePhase.LITTLE_PHASE_RESULT_CODE_UNKNOWN);
                tvClassifyHintAndResult.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getDrawable(R.drawable.ic_ai_record_classify_failure), null, null);
                tvClassifyHintAndResult.setText("人脸识别不通过\n请核实客户身份");
            }

            @Override
            public void onLoginTimeout() {
                if (stepIndex != BaseAiOrderRecordActivity.this.stepIndex) {
                    CLog.e("已进入下个环节，不处理上个环节的结果");
                    return;
                }
                // The loading dialog is closed before the login-timeout dialog is shown.
                closeLoadingDialog();
                showLoginTimeoutDialog();
            }
        }).facePair(idCardPhotoFilePath, facePhotoFilePath, orderRecordId);
    }

    private void fileShowRecognitionBoxWhenPassed() {
        tvFileShowRecognitionBox.setBackgroundResource(R.drawable.bg_ai_record_recognition_box_green);
    }

    /**
     * Requests speech for the whole order script into the MP3 zip, then unzips it into the MP3
     * directory. A missing zip or directory, or a failure, offers a retry with the same startTime.
     */
    final void downloadMp3Zip(final long startTime) {
        final File mp3ZipFile = AiOrderFileManager.getInstance().addMp3ZipFile(username, String.valueOf(orderRecordId));
        final File mp3FileDir = AiOrderFileManager.getInstance().addMp3Dir(username, String.valueOf(orderRecordId));
        TextToSpeechHelper.config(this).addListener(new ITextToSpeechListener() {

            @Override
            public void onStart() {
                showUploadOrDownloadDialog("话术下载中...");
            }

            @Override
            public void onProgress(int progress) {
                updateUploadOrDownloadDialog(progress);
            }

            @Override
            public void onSuccess() {
                if (mp3ZipFile != null && mp3FileDir != null) {
                    unZipMp3File(mp3ZipFile.getAbsolutePath(), mp3FileDir.getAbsolutePath());
                } else {
                    closeUploadOrDownloadDialog();
                    showRetryDialog("话术下载失败，请重试", new OnNonDoubleClickListener() {
                        @Override
                        public void onNonDoubleClick(View v) {
                            downloadMp3Zip(startTime);
                        }
                    });
                }
            }

            @Override
            public void onFailure(long errorCode, String msg) {
                closeUploadOrDownloadDialog();
                showRetryDialog(msg, new OnNonDoubleClickListener() {
                    @Override
                    public void onNonDoubleClick(View v) {
                        downloadMp3Zip(startTime);
                    }
                });
            }

            @Override
            public void onLoginTimeout() {
                closeUploadOrDownloadDialog();
                showLoginTimeoutDialog();
            }

        }).textToSpeech(orderRecordId, startTime, ttsSpeed, mp3ZipFile);
    }

    /**
     * Used when TTS is off and always for READ: after 5 s the button is enabled and the phase's
     * detection types are set, mirroring what the end of each MP3 chain does. The start and tick
     * callbacks do nothing.
     */
    private void start5sCountdown() {
        mCountdownHelper = StCountdownHelper.config(this).setMaxTime(5).addListener(new IStCountdownListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(long seconds) {

            }

            @Override
            public void onCompletion() {
                btnNextStep.setVisibility(View.VISIBLE);
                btnNextStep.setEnabled(true);
                if (LittlePhase.PHASE_TYPE.ASK.getValue() == currentLittlePhase.getLittlePhaseType()) {
                    mClassifierHelper.setClassifierType(ClassifierType.DOUBLE_FACE_DETECTION);
                } else if (LittlePhase.PHASE_TYPE.STATE.getValue() == currentLittlePhase.getLittlePhaseType()) {
                    mClassifierHelper.setClassifierType(ClassifierType.DOUBLE_FACE_DETECTION);
                } else if (LittlePhase.PHASE_TYPE.FILE_SHOW.getValue() == currentLittlePhase.getLittlePhaseType()) {
                    openFileRecognize();
                } else if (LittlePhase.PHASE_TYPE.CARD_SHOW.getValue() == currentLittlePhase.getLittlePhaseType()) {
                    if (LittlePhase.ID_TYPE.ID_CARD_FRONT.getValue() == currentLittlePhase.getLittlePhaseIdCardType()) {
                        mClassifierHelper.setClassifierType(ClassifierType.DOUBLE_FACE_DETECTION, ClassifierType.ID_CARD_FRONT);
                    } else if (LittlePhase.ID_TYPE.ID_CARD_BACK.getValue() == currentLittlePhase.getLittlePhaseIdCardType()) {
                        mClassifierHelper.setClassifierType(ClassifierType.DOUBLE_FACE_DETECTION, ClassifierType.ID_CARD_BACK);
                    } else if (LittlePhase.ID_TYPE.LICENSE_FRONT.getValue() == currentLittlePhase.getLittlePhaseIdCardType()) {
                        mClassifierHelper.setClassifierType(ClassifierType.DOUBLE_FACE_DETECTION, ClassifierType.LICENSE_FRONT);
                    } else if (LittlePhase.ID_TYPE.LICENSE_BACK.getValue() == currentLittlePhase.getLittlePhaseIdCardType()) {
                        mClassifierHelper.setClassifierType(ClassifierType.DOUBLE_FACE_DETECTION, ClassifierType.LICENSE_BACK);
                    }
                } else if (LittlePhase.PHASE_TYPE.COMMON.getValue() == currentLittlePhase.getLittlePhaseType()) {
                    mClassifierHelper.setClassifierType(ClassifierType.DOUBLE_FACE_DETECTION);
                } else if (LittlePhase.PHASE_TYPE.RECOGNIZE.getValue() == currentLittlePhase.getLittlePhaseType()) {
                    mClassifierHelper.setClassifierType(ClassifierType.DOUBLE_FACE_DETECTION);
                } else if (LittlePhase.PHASE_TYPE.READ.getValue() == currentLittlePhase.getLittlePhaseType()) {
                    mClassifierHelper.setClassifierType(ClassifierType.DOUBLE_FACE_DETECTION);
                } else if (LittlePhase.PHASE_TYPE.SIGN.getValue() == currentLittlePhase.getLittlePhaseType()) {
                    mClassifierHelper.setClassifierType(ClassifierType.DOUBLE_FACE_DETECTION);
                }
            }
        });
        mCountdownHelper.start();
    }

    /**
     * A file under 10240 bytes counts as not yet saved and is written; a larger one is kept. For
     * example, a freshly created 0-byte file is written, while an existing 50 KB file is skipped.
     * On success the name and photo time are recorded on currentLittlePhase, which must be
     * non-null.
     */
    private void saveBitmapToVideoDir(Bitmap bitmap, String fileName) {
        File file = AiOrderFileManager.getInstance().addPicFileInAiPicDir(username, String.valueOf(orderRecordId), videoIndex, fileName);
        if (file != null) {
            if (StFileUtil.getInstance().getFileSize(file) < 10240) {
                if (StFileUtil.getInstance().saveBitmap2File(bitmap, file.getAbsolutePath())) {
                    currentLittlePhase.addLittlePhaseImageNameToArray(fileName);
                    currentLittlePhase.setLittlePhasePhotoSaveTime(curVideoRecordingTime);
                    CLog.e(fileName + "保存成功");
                } else {
                    CLog.e(fileName + "保存失败");
                }
            } else {
                CLog.e(fileName + "已存在,不重复保存");
            }
        } else {
            CLog.e(fileName + "图片文件创建失败");
        }
    }

    /**
     * The cancel choice has no listener and simply closes the dialog; confirming finishes the
     * activity without saving.
     */
    private void showDialogWhenGestureDownOrExit() {
        showTwoChoiceDialog(getString(com.galravo.asr.R.string.tip), "当前录制还未完成，退出后视频将不会保存，"
                + "您确定要终止视频录制吗？", getString(com.galravo.asr.R.string.cancel), getString(com.galravo.asr.R.string.confirm), null, new OnNonDoubleClickListener() {
            @Override
            public void onNonDoubleClick(View v) {
                finish();
            }
        });
    }

    /**
     * Each callback checks isFinishing so that no views are touched after exit. On completion it
     * reveals the timer, shows the face indicator only for orders not bought for oneself, and
     * stamps the watermark with the salesperson's name, today's date and the address, or a
     * fallback text.
     */
    private void start3sCountdown() {
        mCountdownHelper = StCountdownHelper.config(this).setMaxTime(3).addListener(new IStCountdownListener() {
            @Override
            public void onStart() {
                if (!isFinishing()) {
                    tvCountdown.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProgress(long seconds) {
                if (!isFinishing()) {
                    tvCountdown.setText(String.format(Locale.getDefault(), "%s", seconds));
                }
            }

            @Override
            public void onCompletion() {
                if (!isFinishing()) {
                    tvCountdown.setVisibility(View.GONE);
                    tvTimer.setText("");
                    tvTimer.setVisibility(View.VISIBLE);
                    if (!video.isBuyingForSelf()) {
                        tvDoubleFaceDetectionResult.setVisibility(View.VISIBLE);
                    }
                    ivWatermark.setVisibility(View.VISIBLE);
                    tvWatermarkName.setVisibility(View.VISIBLE);
                    tvWatermarkName.setText(StSharedPreferenceUtil.getInstance(BaseAiOrderRecordActivity.this).getString(Constant.SP_KEY_SALE_MAN_NAME, "") + "  " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                    tvWatermarkAddress.setVisibility(View.VISIBLE);
                    tvWatermarkAddress.setText(TextUtils.isEmpty(address) ? "未获取到地理位置信息" : address);
                    startRecordingPhase();
                }
            }
        });
        mCountdownHelper.start();
    }

    protected abstract void saveRecordingState();

    /**
     * Any running timer is cancelled first, so only one ever ticks. Each tick stores the second
     * count and, while the classifier has types set, takes a camera snapshot; for example, 75
     * shows as "01:15".
     */
    protected void startRecordTimer() {
        stopTimer();
        mTimerHelper = StTimerHelper.config(this).setMaxTime(MAX_RECORD_TIME).addListener(new IStTimerListener() {

            private void updateDuration(int duration) {
                curVideoRecordingTime = duration;
                tvTimer.setText(String.format(Locale.getDefault(), "%02d:%02d", duration / 60, duration % 60));
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int second) {
                updateDuration(second);
                if (mClassifierHelper.getClassifierType() != null && mClassifierHelper.getClassifierType().length > 0) {
                    cameraView.takePictureSnapshot();
                }
            }

            @Override
            public void onCompletion() {
                // The last tick may not land on the cap, so the duration is set to MAX_RECORD_TIME
                // before stopping.
                updateDuration(MAX_RECORD_TIME);
                readyToStopRecordVideo();
            }
        });
        mTimerHelper.start();
    }

    /**
     * The loading dialog stays up until recordCompletion closes it after the video file is
     * produced. While recording, the subclass saves its state and the completed video record is
     * written with duration, begin time, index, face log and first-record flag; then the timer,
     * countdown and subclass resources are stopped.
     */
    private void readyToStopRecordVideo() {
        showLoadingDialog(getString(com.galravo.asr.R.string.msg_loading));
        if (isRecording()) {
            saveRecordingState();
            AiOrderFileManager.getInstance().write2AiVideoTxtFile(username, String.valueOf(orderRecordId), videoIndex,
                    video.setDoubleFaceDetectionList(doubleFaceDetectionList).setOrderRecordId(orderRecordId)
                            .setVideoDuration(curVideoRecordingTime).setVideoBeginTime(videoBeginTime).setVideoCompleted(true)
                            .setVideoIndex(videoIndex).setRciId(0).setRemoteVideo(false)
                            .setFirstRecord(isFirstRecord));
        } else {
            closeLoadingDialog();
        }
        stopTimer();
        stopCountdown();
        releaseResources();
    }

    protected abstract void releaseResources();

    /**
     * Runs when the camera reports the finished video: it opens the finish screen with the
     * filled-in video and closes this one.
     */
    private void recordCompletion() {
        if (!isFinishing()) {
            audioPlayer.stop();
            closeLoadingDialog();
            AiOrderFinishActivity.startActivity(BaseAiOrderRecordActivity.this, video);
            finish();
        }
    }

    /**
     * Final step of the preparation chain: it offers the start button and the warning to keep
     * everyone in frame.
     */
    final void prepareCompletedBeforeRecord() {
        tvRecord.setVisibility(View.VISIBLE);
        tvRecord.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getDrawable(R.drawable.ic_record_video_start), null, null);
        tvWarnInfo.setVisibility(View.VISIBLE);
        tvWarnInfo.setText("请确保销售人员、投保人和被保人同框");
    }

    /**
     * An agreeing answer shows the success toast, then records the code and message and finishes
     * the step; finishCurrentStep drops it if the step has already moved on. A refusing answer
     * records the code and message and keeps the step open for the button. In handleMessage, ALLOW
     * finishes at once without a toast, FORBID marks the phase negative and FORCE_ALLOW marks it
     * unknown.
     */
    private void startAsrService(final int stepIndex, String[] answers) {
        mAsrHelper.addAsrResultListener(new IAsrResultListener() {
            @Override
            public void isAsrPositive(int code, String message) {
                btnNextStep.setEnabled(false);
                showClassifySuccessToast("识别通过", new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        CLog.e("asr检测成功 toast出现");
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        CLog.e("asr检测成功 toast消失");
                        currentLittlePhase.setLittlePhaseResultCode(code);
                        currentLittlePhase.setLittlePhaseResultMsg(message);
                        setAiOrFaceDistinguishPassed();
                        finishCurrentStep(stepIndex);
                    }
                });
            }

            @Override
            public void isAsrNegative(int code, String message) {
                currentLittlePhase.setLittlePhaseResultCode(code);
                currentLittlePhase.setLittlePhaseResultMsg(message);
                tvClassifyHintAndResult.setVisibility(View.VISIBLE);
                tvClassifyHintAndResult.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getDrawable(R.drawable.ic_ai_record_classify_failure), null, null);
                tvClassifyHintAndResult.setText("检测到否定答复\n请销售人员核实");
            }

            @Override
            public void onError() {
            }

            @Override
            public void isOutOfTime() {
            }
        });
        mAsrHelper.startAsrService(answers[0], answers[1], new IAsrListener() {

            @Override
            public void handleMessage(int whatService) {
                if (stepIndex != BaseAiOrderRecordActivity.this.stepIndex) {
                    CLog.e("已进入下个环节，不处理上个环节的结果");
                    return;
                }
                if (Constants.SERVICE_ALLOW == whatService) {
                    setAiOrFaceDistinguishPassed();
                    finishCurrentStep(stepIndex);
                } else if (Constants.SERVICE_FORBID == whatService) {
                    currentLittlePhase.setLittlePhaseResultCode(LittlePhase.LITTLE_PHASE_RESULT_CODE_NEGATIVE);
                } else if (Constants.SERVICE_FORCE_ALLOW == whatService) {
                    currentLittlePhase.setLittlePhaseResultCode(LittlePhase.LITTLE_PHASE_RESULT_CODE_UNKNOWN);
                }
            }
        });
    }

    /**
     * ASR is only started from the TTS prompt chain, so it is stopped only when TTS is on and it
     * is running.
     */
    private void stopAsrService() {
        if (video.isTtsOpened() && mAsrHelper.isAsring()) {
            mAsrHelper.stopAsrService();
        }
    }

    /**
     * Hides every recording-time control and stops audio, so only the preparation dialogs show
     * until the record button is offered.
     */
    private void reset2PrepareState() {
        hideAllLittlePhaseView();
        tvTimer.setVisibility(View.GONE);
        tvRecord.setVisibility(View.GONE);
        btnNextStep.setVisibility(View.GONE);
        tvCountdown.setVisibility(View.GONE);
        audioPlayer.stop();
        tvDoubleFaceDetectionResult.setVisibility(View.GONE);
        tvWarnInfo.setVisibility(View.GONE);
        tvClassifyHintAndResult.setVisibility(View.GONE);
        ivTtsSwitch.setVisibility(View.GONE);
    }

    /**
     * The helper reference is kept after cancelling; a later start replaces it.
     */
    private void stopCountdown() {
        if (mCountdownHelper != null) {
            mCountdownHelper.cancel();
        }
    }

    /**
     * Clearing the reference after cancelling makes the next startRecordTimer create a new timer.
     */
    private void stopTimer() {
        if (mTimerHelper != null && mTimerHelper.isRunning()) {
            mTimerHelper.cancel();
            mTimerHelper = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraViewManager.onResume();
    }

    /**
     * The timer and countdown are cancelled when the screen is left, and onResume doesn't restart
     * them.
     */
    @Override
    protected void onStop() {
        super.onStop();
        audioPlayer.stop();
        cameraViewManager.onPause();
        stopTimer();
        stopCountdown();
    }

    /**
     * The classifier is closed only if ASR loading got far enough to create it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraViewManager.onDestroy();
        stopTimer();
        stopCountdown();
        if (mClassifierHelper != null) {
            mClassifierHelper.close();
        }
    }

    /**
     * Back presses are ignored, so the title back button is the only way out, with its
     * confirmation while recording.
     */
    @Override
    public void onBackPressed() {
    }
}
