/*
 * Lets a VideoView continue when its media player throws IllegalStateException while reporting
 * that it is prepared. At construction it reads the parent's private surface callback by
 * reflection and swaps in a wrapper. Each time the surface is created, the wrapper forwards the
 * event and then wraps the player's prepared listener so that the exception is caught and logged.
 */
package com.galravo.base.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import com.galravo.base.log.CLog;

import java.lang.reflect.Field;

public class StVideoView extends VideoView {

    public StVideoView(Context context) {
        super(context);
        init();
    }

    public StVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public StVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Reads a field declared on VideoView itself, not on this subclass. It returns null when the
     * field is absent, unreadable or of another type, so callers must check for null.
     */
    private <T> T getPrivateVar(String var, Class<T> type) {
        try {
            Field field = VideoView.class.getDeclaredField(var);
            field.setAccessible(true);
            Object value = field.get(this);
            field.setAccessible(false);
            return type.cast(value);
        } catch (final NoSuchFieldException | IllegalAccessException | ClassCastException exception) {
            return null;
        }
    }

    private void init() {
        // If the callback cannot be read, no wrapping happens and the view behaves as a plain
        // VideoView.
        final SurfaceHolder.Callback callback = this.getPrivateVar("mSHCallback", SurfaceHolder.Callback.class);
        if (callback == null) {
            return;
        }
        final SurfaceHolder.Callback newCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
                callback.surfaceChanged(holder, format, w, h);
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                callback.surfaceCreated(holder);
                // Runs after the original callback, so it picks up whatever player and listener
                // that callback left in place. This repeats on every surface creation.
                StVideoView.this.hookPreparedListener();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                callback.surfaceDestroyed(holder);
            }
        };
        // Replaces the existing callback with the wrapper.
        getHolder().removeCallback(callback);
        // The old callback is removed first so that it does not receive each event twice.
        getHolder().addCallback(newCallback);
    }

    protected void hookPreparedListener() {
        MediaPlayer mediaPlayer = getPrivateVar("mMediaPlayer", MediaPlayer.class);
        final MediaPlayer.OnPreparedListener preparedListener = getPrivateVar("mPreparedListener", MediaPlayer.OnPreparedListener.class);
        // If either field is missing, the player keeps its current prepared listener.
        if (preparedListener != null && mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    try {
                        // A player in an invalid state throws here, before the original listener
                        // runs. An exception from inside that listener is caught the same way, and
                        // in both cases the only result is a logged error.
                        mediaPlayer.getVideoWidth();
                        preparedListener.onPrepared(mediaPlayer);
                    } catch (IllegalStateException e) {
                        CLog.e("由于视频原因，捕获到异常");
                    }
                }
            });
        }
    }
}
