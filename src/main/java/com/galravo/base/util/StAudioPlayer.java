package com.galravo.base.util;

import android.content.Context;
import android.media.MediaPlayer;

import androidx.annotation.RawRes;

import com.galravo.base.log.CLog;

import java.io.IOException;

/**
 * 音频播放器：同一时间只播放一段音频，播放完成后在主线程回调 onCompletion。
 * 新的播放或 stop 会释放上一个播放器，其未发生的完成回调不再执行。
 */
public class StAudioPlayer {

    private MediaPlayer mediaPlayer;

    /**
     * 播放 raw 资源
     */
    public void play(Context context, @RawRes int resId, Runnable onCompletion) {
        stop();
        mediaPlayer = MediaPlayer.create(context, resId);
        if (mediaPlayer == null) {
            CLog.e("StAudioPlayer: cannot play raw resource " + resId);
            return;
        }
        startPlaying(onCompletion);
    }

    /**
     * 播放文件
     */
    public void play(String filePath, Runnable onCompletion) {
        stop();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
        } catch (IOException | RuntimeException e) {
            CLog.e("StAudioPlayer: cannot play " + filePath + ": " + e);
            stop();
            return;
        }
        startPlaying(onCompletion);
    }

    private void startPlaying(Runnable onCompletion) {
        MediaPlayer player = mediaPlayer;
        player.setOnCompletionListener(mp -> {
            // Only the player still current may report; a stopped or replaced one stays silent.
            if (player == mediaPlayer) {
                stop();
                if (onCompletion != null) {
                    onCompletion.run();
                }
            }
        });
        player.start();
    }

    /**
     * 暂停播放
     */
    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * 停止播放并释放播放器，可在任何时候调用
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
