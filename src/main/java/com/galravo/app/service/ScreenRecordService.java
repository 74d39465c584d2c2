/*
 * Runs screen recording in a bound service. onBind does all the setup: it posts a foreground
 * notification, turns the code and data extras into a MediaProjection, and reads the output path,
 * video size and density. It then picks one of two recorder helpers by the isRemoteOrder extra and
 * starts recording. The returned binder lets a client take screenshots through startScreenShot,
 * which only uses the non-remote helper, and onDestroy stops the active helper. The success
 * callbacks overwrite screenVideoPath with the finished file's absolute path.
 */
package com.galravo.app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.galravo.bainian.R;
import com.galravo.sdk.business.listener.IRemoteScreenRecordListener;
import com.galravo.sdk.business.screen.ScreenRecordHelper;

import java.io.File;

public class ScreenRecordService extends Service {
    private MediaProjection mediaProjection;
    private ScreenRecordHelper remoteScreenRecordHelper;
    private ScreenRecordHelper screenRecordHelper;
    private String screenVideoPath;
    private int screenVideoWidth;
    private int screenVideoHeight;
    private int screenVideoDpi;
    /**
     * Set once in onBind; the start, stop and helper-creation paths all branch on it.
     */
    private boolean isRemoteOrder;

    public ScreenRecordService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    private void createNotificationChannel() {
        Notification.Builder builder = new Notification.Builder(this.getApplicationContext()); //获取一个Notification构造器
        builder.setContentIntent(null) // 设置PendingIntent
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher)) // 设置下拉列表中的图标(大图标)
                .setSmallIcon(R.drawable.ic_launcher) // 设置状态栏内的小图标
                .setContentText("正在录屏...") // 设置上下文内容
                .setWhen(System.currentTimeMillis()); // 设置该通知发生的时间

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //Android O 渠道机制
            builder.setChannelId("notification_id");
        }

        Notification notification;
        // The channel id matches the one set on the builder above; creating an existing channel
        // again leaves its settings in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //Android O 渠道机制
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("notification_id", "notification_name", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }

        notification = builder.build(); // 获取构建好的Notification
        // Plain assignment replaces any flags that build set, leaving FLAG_AUTO_CANCEL alone.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The fixed id 110 means repeated calls update one notification instead of adding another.
        startForeground(110, notification);
    }

    /**
     * 获取一个用来截屏的MediaProjectionManager
     */
    private MediaProjectionManager getMediaProjectionManager() {
        return (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    private void initRecordScreenHelperAndStartRecord() {
        if (isRemoteOrder) {
            // Both branches attach the same listener; only the field that holds the helper
            // differs, and that field decides the last flag passed to setVideoParams and whether
            // screenshots work.
            remoteScreenRecordHelper = ScreenRecordHelper.config(getApplicationContext()).addListener(new IRemoteScreenRecordListener() {
                @Override
                public void onRecordScreenStart() {
                }

                @Override
                public void onRecordScreenSuccess(File file) {
                    // Runs when recording finishes, replacing the requested path with the file's
                    // absolute path.
                    screenVideoPath = file.getAbsolutePath();
                }

                @Override
                public void onRecordScreenFail() {
                }
            });
        } else {
            screenRecordHelper = ScreenRecordHelper.config(getApplicationContext()).addListener(new IRemoteScreenRecordListener() {
                @Override
                public void onRecordScreenStart() {
                }

                @Override
                public void onRecordScreenSuccess(File file) {
                    screenVideoPath = file.getAbsolutePath();
                }

                @Override
                public void onRecordScreenFail() {
                }
            });
        }
        startRecordScreen();
    }

    /**
     * 开始录屏
     */
    private void startRecordScreen() {
        if (isRemoteOrder) {
            // The remote helper gets false as the last video parameter and the local one gets
            // true; otherwise the two branches are identical.
            remoteScreenRecordHelper.setVideoParams(screenVideoPath, screenVideoWidth, screenVideoHeight, screenVideoDpi, false);
            remoteScreenRecordHelper.setMediaProjection(mediaProjection);
            remoteScreenRecordHelper.startRecord();
        } else {
            screenRecordHelper.setVideoParams(screenVideoPath, screenVideoWidth, screenVideoHeight, screenVideoDpi,true);
            screenRecordHelper.setMediaProjection(mediaProjection);
            screenRecordHelper.startRecord();
        }
    }

    /**
     * 停止录屏
     */
    private void stopRecordScreen() {
        if (isRemoteOrder) {
            // The null and isRecording checks make this a no-op when onBind never ran or recording
            // has already stopped.
            if (remoteScreenRecordHelper != null && remoteScreenRecordHelper.isRecording()) {
                remoteScreenRecordHelper.stopRecord();
            }
        } else {
            if (screenRecordHelper != null && screenRecordHelper.isRecording()) {
                screenRecordHelper.stopRecord();
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // startForeground runs before getMediaProjection, since recent Android releases refuse a
        // projection unless a foreground service is running.
        createNotificationChannel();
        int resultCode = intent.getIntExtra("code", -1);
        Intent data = intent.getParcelableExtra("data");
        MediaProjectionManager mediaProjectionManager = getMediaProjectionManager();
        mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
        screenVideoPath = intent.getStringExtra("screenVideoPath");
        // Missing width, height or density extras default to 0, and a missing path leaves
        // screenVideoPath null.
        screenVideoWidth = intent.getIntExtra("screenVideoWidth", 0);
        screenVideoHeight = intent.getIntExtra("screenVideoHeight", 0);
        screenVideoDpi = intent.getIntExtra("screenVideoDpi", 0);
        isRemoteOrder = intent.getBooleanExtra("isRemoteOrder", false);
        // The system normally calls onBind once per distinct intent and caches the binder, so
        // later binds with the same intent do not restart recording.
        initRecordScreenHelperAndStartRecord();
        return new MyBinder();
    }

    /**
     * An inner class, so each call reaches this service instance's startScreenShot.
     */
    public class MyBinder extends Binder implements IService {
        @Override
        public void screenShot(String filePath) {
            startScreenShot(filePath);
        }
    }

    /**
     * 录屏过程中截屏
     */
    public void startScreenShot(String filePath) {
        // Only the non-remote helper is checked, so the call does nothing for remote orders or
        // before recording has started.
        if (screenRecordHelper != null && screenRecordHelper.isRecording()) {
            screenRecordHelper.screenShot(filePath);
        }
    }

    public interface IService {
        void screenShot(String filePath);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRecordScreen();
    }
}
