/*
 * Checks whether a local video file actually plays by attaching a hidden 1x1 StVideoView to the
 * Activity's content view, playing at most about its last five seconds muted, and reporting valid
 * or invalid through IStVideoValidityCheckListener. check adds the view and calls loadVideo;
 * preparation triggers a seek, seek completion starts playback, and reaching the end reports
 * valid. Playback errors go through retry, which waits one second on a timer and then reloads. Too
 * many errors, a bad duration or an expired playback timeout report invalid, and the single
 * mTimerHelperOfXs field holds either the retry delay or the playback timeout.
 */
package com.galravo.base.business.helper;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.ViewGroup;

import com.galravo.base.business.listener.IStTimerListener;
import com.galravo.base.business.listener.IStVideoValidityCheckListener;
import com.galravo.base.view.StVideoView;

import java.io.File;

/**
 * 一个校验视频是否正常的辅助类
 *
 */
public class StVideoValidityCheckHelper extends StBaseHelper {
    /**
     * 这个字段用来设置视频最大时长，默认2小时
     */
    private static final long MAX_VIDEO_DURATION = 7200000;
    /**
     * 这个字段用来设置可以播放的上限，默认最长播放5秒钟
     */
    private static final int MAX_PLAY_TIME = 5000;
    /**
     * 这个字段用来设置最大重试次数，默认5次，超过这个次数，会判定播放失败
     */
    private static final int MAX_RETRY_COUNT = 5;
    /**
     * 目标校验视频
     */
    private File videoFile;
    /**
     * 校验监听器
     */
    private IStVideoValidityCheckListener mStVideoValidityCheckListener;
    /**
     * 播放视频的VideoView
     */
    private StVideoView videoView;
    /**
     * 计时器：超时仍未完成播放就判定为失败；重试时也用于延时
     */
    private StTimerHelper mTimerHelperOfXs;
    private long videoDuration;
    /**
     * 当前重试次数，最多重试5次
     */
    private int curRetryCount = 1;

    /**
     * Instances come only from config; the Activity becomes the base helper's context, which
     * addVideoView and removeVideoView use to reach the content view.
     */
    private StVideoValidityCheckHelper(Activity activity) {
        super(activity);
    }

    /**
     * The view is attached only when the context is an Activity; it changes the view hierarchy, so
     * it has to run on the main thread.
     */
    private void addVideoView() {
        // 创建VideoView
        videoView = new StVideoView(context);
        // 给VideoView设置1x1的宽高，让视频播放时看不到
        videoView.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
        // 将视频添加到Activity中
        if (context instanceof Activity) {
            ViewGroup contentView = ((Activity) context).findViewById(android.R.id.content);
            contentView.addView(videoView);
        }
    }

    public static StVideoValidityCheckHelper config(Activity activity) {
        return new StVideoValidityCheckHelper(activity);
    }

    /**
     * Registered as the seek-complete listener in onVideoPrepared, so playback begins only after
     * seekTo has landed near the end of the clip.
     */
    private void startPlayback(MediaPlayer mediaPlayer) {
        // 开始播放
        videoView.start();
    }

    /**
     * Called once from check and again by the retry timer; each call sets the path again and
     * re-registers all three callbacks, so check must already have set videoFile and videoView.
     */
    private void loadVideo() {
        // 赋予视频路径
        videoView.setVideoPath(videoFile.getAbsolutePath());
        // 当预加载完毕，就跳至该视频的指定时间上开始播放，预加载完就能播放，说明视频没有丢失
        videoView.setOnPreparedListener(this::onVideoPrepared);
        // 播放异常回调
        videoView.setOnErrorListener(this::onPlaybackError);
        // 播放完成回调
        videoView.setOnCompletionListener(this::onPlaybackCompleted);
    }

    /**
     * Example: a 12000 ms video seeks to 7000 and plays the last 5000 ms under a timeout of
     * 5000/1000 + 6 = 11; a 3000 ms video seeks to 0 and gets 3000/1000 + 6 = 9 after integer
     * division. A duration above 7200000 ms, or of zero or less, is reported invalid without
     * playing.
     */
    private void onVideoPrepared(MediaPlayer mediaPlayer) {
        // 获取视频长度
        int duration = mediaPlayer.getDuration();
        // 如果视频长度超过了2小时，就判定无效
        if (duration > MAX_VIDEO_DURATION) {
            if (mStVideoValidityCheckListener != null) {
                mStVideoValidityCheckListener.onVideoInvalid();
                // 检测结束，移除VideoView
                removeVideoView();
            }
            return;
        }

        // 如果视频存在长度
        if (duration > 0) {
            // 设置播放时静音
            mediaPlayer.setVolume(0, 0);
            // 当跳转完毕就开始播放视频
            mediaPlayer.setOnSeekCompleteListener(this::startPlayback);
            // 设置一个变量，这个变量是用来记录跳转到指定的时间，初始时默认为0，如果视频长超过5秒钟，那么就会根据实际情况来
            int duration2Seek = 0;
            // 如果视频长度超过5S，则跳转至播放完这个视频会剩下5S左右的时间
            if (duration > MAX_PLAY_TIME) {
                // duration是视频时长，MAX_PLAY_TIME是最长播放时长，视频要跳转到指定的秒数，那么就是要让它剩下指定的秒数
                // 那么就是duration与MAX_PLAY_TIME的差值
                duration2Seek = duration - MAX_PLAY_TIME;
            }
            // 开始加载并跳转到应该的时间
            videoView.seekTo(duration2Seek);
            // 开始计时，超时仍未播放完成则判定无效
            startXsTimer((duration - duration2Seek) / 1000 + 6);
        } else {
            // 视频长度无效，判定失败
            if (mStVideoValidityCheckListener != null) {
                mStVideoValidityCheckListener.onVideoInvalid();
                // 检测结束，移除VideoView
                removeVideoView();
            }
        }
    }

    /**
     * Returning true marks the error as handled, which under MediaPlayer's OnErrorListener
     * contract keeps the completion callback from firing, so a failed play is never reported as
     * valid.
     */
    private boolean onPlaybackError(MediaPlayer mediaPlayer, int what, int extra) {
        // 播放失败，那么就开始重试
        retry();
        return true;
    }

    /**
     * Reaching the end of the played range is the only path that reports the video valid.
     */
    private void onPlaybackCompleted(MediaPlayer mediaPlayer) {
        // 播放完成，回调告诉外面即可
        if (mStVideoValidityCheckListener != null) {
            mStVideoValidityCheckListener.onVideoValid();
            // 检测结束，移除VideoView
            removeVideoView();
        }
    }

    private void releaseVideoView() {
        videoView.stopPlayback();
        videoView.suspend();
    }

    /**
     * Cancels the timer first so a pending timeout or retry cannot fire after the result has been
     * reported.
     */
    private void removeVideoView() {
        stopXsTimer();
        releaseVideoView();
        // 将视频从Activity中移除
        if (context instanceof Activity) {
            ViewGroup contentView = ((Activity) context).findViewById(android.R.id.content);
            contentView.removeView(videoView);
        }
    }

    /**
     * curRetryCount starts at 1 and is checked before it grows: errors one to five raise it to 2
     * through 6 and schedule a reload, and the sixth error finds 6 > 5 and reports invalid, so
     * five reloads follow the first try.
     */
    private void retry() {
        // 超过最大重试次数则判定失败，否则次数+1后重试
        if (curRetryCount > MAX_RETRY_COUNT) {
            if (mStVideoValidityCheckListener != null) {
                mStVideoValidityCheckListener.onVideoInvalid();
                // 检测结束，移除VideoView
                removeVideoView();
            }
        } else {
            curRetryCount++;
            // 开启1S计时器，1S之后重试
            start1sTimer();
        }
    }

    /**
     * Reuses the same timer field as the playback timeout: a running timeout is cancelled first,
     * so stopping the timer during cleanup cancels the one that is running.
     */
    private void start1sTimer() {
        // The field is overwritten next; cancelling first keeps a running playback timeout from
        // losing its only reference and reporting invalid during the reload.
        stopXsTimer();
        // 开启一个1秒的计时器
        mTimerHelperOfXs = StTimerHelper.config(context)
                .setMaxTime(1)
                .addListener(new IStTimerListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onCompletion() {
                        // 1S抵达后，就重新加载视频，如果加载失败，则会一直重试到超过5次为止
                        loadVideo();
                    }
                });
        mTimerHelperOfXs.start();
    }

    /**
     * maxTime is the remaining play length in whole seconds plus a six-second margin, as computed
     * in onVideoPrepared.
     */
    private void startXsTimer(int maxTime) {
        // 开启Xs的计时，如果直到计时完成，依旧没有播放完成，则判定无效
        mTimerHelperOfXs = StTimerHelper.config(context)
                .setMaxTime(maxTime)
                .addListener(new IStTimerListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onCompletion() {
                        // 如果XSTimer计时器计时走完，任务依旧不行，则失败
                        if (mStVideoValidityCheckListener != null) {
                            mStVideoValidityCheckListener.onVideoInvalid();
                            // 检测结束，移除VideoView
                            removeVideoView();
                        }
                    }
                });
        mTimerHelperOfXs.start();
    }

    /**
     * The field is null until a first timer exists, for example when onVideoPrepared rejects the
     * duration on the first try.
     */
    private void stopXsTimer() {
        if (mTimerHelperOfXs != null) {
            mTimerHelperOfXs.cancel();
        }
    }

    public StVideoValidityCheckHelper addListener(IStVideoValidityCheckListener listener) {
        this.mStVideoValidityCheckListener = listener;
        return this;
    }

    /**
     * A null file or one that is not a regular file fails right after onStart without adding a
     * view; otherwise the result arrives later through the player and timer callbacks.
     */
    public void check(File videoFile) {
        // 校验开始
        if (mStVideoValidityCheckListener != null) {
            mStVideoValidityCheckListener.onStart();
        }
        if (videoFile == null || !videoFile.isFile()) {
            // 视频不存在，直接调用失败
            if (mStVideoValidityCheckListener != null) {
                mStVideoValidityCheckListener.onVideoInvalid();
            }
        } else {
            // 添加VideoView
            addVideoView();
            // 获取视频
            this.videoFile = videoFile;
            // 加载视频，加载失败会回调接口
            loadVideo();
        }
    }

    public StVideoValidityCheckHelper setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
        return this;
    }
}
