/*
 * Covers the screens that follow a recording: the finish screen that checks the video, the
 * wait-to-upload list that uploads to OSS and then submits, and playback. Each test logs in and
 * lays a recording on storage with record, which also registers the file with Robolectric's
 * MediaPlayer. Where a video view appears, the test calls surfaces so that playback can start.
 * Time moves only by idling the main looper (play), while uploads run on their own threads and are
 * awaited by polling the batch dialog's text and the latest toast. Both class shadows apply to
 * every test here.
 */
package com.galravo.app.activity;

import static com.galravo.app.AppRun.dialog;
import static com.galravo.app.AppRun.next;
import static com.galravo.app.AppRun.screenText;
import static com.galravo.app.AppRun.tap;
import static com.galravo.app.AppRun.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galravo.app.AppRun;
import com.galravo.bainian.R;
import com.galravo.base.constant.BigPhase;
import com.galravo.base.constant.Order;
import com.galravo.base.constant.Video;
import com.galravo.base.util.StSharedPreferenceUtil;
import com.galravo.sdk.business.aliyun.OssVideoStatusManager;
import com.galravo.sdk.util.AiOrderFileManager;
import com.galravo.stubs.ReplacementServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 17 to 19: the finish screen, the wait-to-upload list with its OSS upload and submit, and playback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FinishUploadPlaybackTest.DeviceVideoView.class, FinishUploadPlaybackTest.DeviceInetAddressUtils.class})
public class FinishUploadPlaybackTest {

    /** VideoView runs its own code on Robolectric's MediaPlayer, as on a device (ShadowVideoView would skip it). */
    @Implements(VideoView.class)
    public static class DeviceVideoView extends ShadowSurfaceView {
    }

    /** Only a numeric address is one, as on a device (Robolectric's resolves host names, so OSS took its CNAME host for an IP). */
    @Implements(className = "libcore.net.InetAddressUtils", isInAndroidSdk = false)
    public static class DeviceInetAddressUtils {
        @Implementation
        protected static InetAddress parseNumericAddressNoThrow(String address) throws UnknownHostException {
            return address.matches("[\\d.]+|.*:.*") ? InetAddress.getByName(address) : null;
        }
    }

    // Recordings are filed under this account, which is also the one each test logs in as.
    private static final String USER = "agent01";
    // Replaced in the failed-submit test to drop the session; the @After stops whichever server is
    // current.
    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Lays a finished recording as the recording screens leave it: the order file written when
     * recording starts, video.mp4, a snapshot in picture/ and json.txt written at the end. The
     * device's media info for the file is what Robolectric's MediaPlayer needs to play it.
     */
    private static Video record(long id, String customer, int videoKb, int seconds) throws Exception {
        // The order number is the record id as text, so record 1001 files under "1001", the same
        // key the upload preferences are read with.
        AiOrderFileManager files = AiOrderFileManager.getInstance();
        String orderNo = String.valueOf(id);
        files.write2AiOrderTxtFile(USER, orderNo, new Order().setOrderRecordId(id).setCustomerName(customer)
                .setProductName("福瑞年年分红型终身寿险").setOrderId("TB" + id).setOrderNoType(2).setCreateTime("2024-05-06 09:30:00"));
        // The current time serves as both the video index and the begin time, tying the mp4, the
        // snapshot and json.txt to one recording.
        long videoIndex = System.currentTimeMillis();
        File mp4 = files.addFileInAiVideoDir(USER, orderNo, videoIndex, AiOrderFileManager.FILE_VIDEO);
        // The size is in KiB: 300 gives 307,200 bytes, and 40 * 1024 gives 41,943,040. Seeding
        // Random with the id makes the content repeatable.
        byte[] bytes = new byte[videoKb * 1024];
        new Random(id).nextBytes(bytes);
        Files.write(mp4.toPath(), bytes);
        try (FileOutputStream out = new FileOutputStream(files.addPicFileInAiPicDir(USER, orderNo, videoIndex, "face_1.jpg"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        List<BigPhase> phases = new ArrayList<>();
        String[] names = {"身份确认", "产品说明", "客户确认"};
        for (int i = 0; i < names.length; i++) {
            // Phases start at even thirds of the duration in integer arithmetic, with the multiply
            // done first. A 90 s recording gives 0, 30 and 60 s; a 60 s recording gives 0, 20 and
            // 40 s.
            phases.add(new BigPhase().setBigPhaseName(names[i]).setBigPhaseNum(i + 1).setBigPhaseBeginTime(seconds * i / 3)
                    .setLittlePhaseList(new ArrayList<>()));
        }
        Video video = new Video().setBigPhaseList(phases).setDoubleFaceDetectionList(new ArrayList<>()).setOrderRecordId(id)
                .setVideoDuration(seconds).setVideoBeginTime(videoIndex).setVideoCompleted(true).setVideoIndex(videoIndex)
                .setRciId(0).setRemoteVideo(false).setFirstRecord(true);
        files.write2AiVideoTxtFile(USER, orderNo, videoIndex, video);
        // Registered for this exact path, with the duration in milliseconds and a preparation
        // delay of zero.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp4.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        return video;
    }

    /** The device creates the surface of each video view on screen; VideoView's own callback was registered first. */
    private static void surfaces(View view) {
        if (view instanceof VideoView) {
            // Robolectric keeps the callbacks on a fake holder and never creates the surface
            // itself, so it is created here.
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
            List<SurfaceHolder.Callback> callbacks = new ArrayList<>(holder.getCallbacks());
            // Sorting on a boolean puts false first, so callbacks whose class belongs to VideoView
            // run before any other callback.
            callbacks.sort(Comparator.comparing(c -> !c.getClass().getName().startsWith("android.widget.VideoView")));
            callbacks.forEach(c -> c.surfaceCreated(holder));
        } else if (view instanceof ViewGroup) {
            // Recurses through every child, so video views nested at any depth are reached.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void play(Duration time) {
        // Idling the main looper for a span runs every message due within it, and this is what
        // advances playback and the finish screen's timers.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Home, then the wait-to-upload list with the recording's row checked. */
    private AiOrderListWait2UploadActivity openList(MainActivity main, String customer) {
        tap(main, R.id.cl_wait2Upload);
        AiOrderListWait2UploadActivity list = next(AiOrderListWait2UploadActivity.class);
        // The row is found by its customer label. findViewById then returns the first checkbox in
        // the list, which is the row for this recording when it is the only one.
        AppRun.tapText(list, "客户姓名：" + customer);
        list.findViewById(R.id.cb_select).performClick();
        return list;
    }

    private static String batch() {
        // Returns empty text when no dialog is showing, so the callers' contains checks read as
        // false instead of throwing.
        return dialog() == null ? "" : screenText(dialog().getWindow().getDecorView());
    }

    private static void tapInBatch(int id) {
        // Works like tapIn, but on whichever dialog is showing; idling for zero time runs only the
        // messages already due.
        AppRun.pause();
        dialog().findViewById(id).performClick();
        play(Duration.ZERO);
    }

    private static StSharedPreferenceUtil prefs() {
        return StSharedPreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void finishChecksTheVideoThenOffersPlaybackAndTheUploadList() throws Exception {
        MainActivity main = AppRun.login(USER, "Abc12345", "示例保险代理北京分公司");
        Video video = record(1001, "张伟", 300, 60);
        AiOrderFinishActivity.startActivity(main, video); // as the recording screen does at its end
        AiOrderFinishActivity finish = next(AiOrderFinishActivity.class);
        // The checking dialog is already showing when the finish screen opens, before any surface
        // exists.
        assertTrue(batch().contains("视频校验中"));
        surfaces(finish.getWindow().getDecorView());
        play(Duration.ofSeconds(6)); // the last 5 s are played
        assertEquals("视频保存成功", ShadowToast.getTextOfLatestToast());
        assertNull(dialog());
        // Pressing back must not close the finish screen.
        finish.onBackPressed();
        assertFalse(finish.isFinishing());

        tap(finish, R.id.btn_playback);
        next(VideoPlayerActivity.class);
        tap(finish, R.id.btn_enterWait2UploadList);
        next(AiOrderListWait2UploadActivity.class);
        // Only entering the upload list closes the finish screen; opening playback leaves it open.
        assertTrue(finish.isFinishing());
    }

    @Test
    public void uploadSubmitsTheRecordingAndTheOrderWaitsForAudit() throws Exception {
        MainActivity main = AppRun.login(USER, "Abc12345", "示例保险代理北京分公司");
        record(1001, "张伟", 2048, 60);
        AiOrderListWait2UploadActivity list = openList(main, "张伟");
        // openList's click checked the row, so this second click leaves nothing selected, which
        // makes the upload show its empty-selection toast.
        list.findViewById(R.id.cb_select).performClick(); // unchecked again: nothing to upload
        tap(list, R.id.btn_upload);
        assertEquals("请选择要上传的订单", ShadowToast.getTextOfLatestToast());
        list.findViewById(R.id.cb_select).performClick();
        tap(list, R.id.btn_upload);
        List<String> seen = new ArrayList<>();
        // ArrayList.add always returns true, so each poll only records the current dialog text,
        // and the wait ends on the toast alone.
        waitUntil("upload and submit", () -> seen.add(batch()) && "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // 2048 KiB is 2 MiB, so at some point the batch dialog must show 2M beside the customer.
        assertTrue(seen.stream().anyMatch(s -> s.contains("张伟") && s.contains("2M")));
        assertNull(dialog());
        // After the submit, the order is gone from local storage and the OSS key saved under its
        // number is empty.
        assertTrue(AiOrderFileManager.getInstance().queryAiOrderList(USER).isEmpty());
        assertEquals("", prefs().getString("1001", ""));

        list.finish();
        // Resuming Home by hand is what makes it reload its counts once the list is closed.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main); // back on Home
        waitUntil("counts", () -> "2".equals(((TextView) main.findViewById(R.id.tv_wait2AuditListCount)).getText().toString()));
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_wait2RecordListCount)).getText().toString());
        assertEquals("0", ((TextView) main.findViewById(R.id.tv_wait2UploadListCount)).getText().toString());
    }

    @Test
    public void playbackSeeksToEachBigPhase() throws Exception {
        MainActivity main = AppRun.login(USER, "Abc12345", "示例保险代理北京分公司");
        record(1002, "李娜", 100, 90);
        tap(main, R.id.cl_wait2Upload);
        AiOrderListWait2UploadActivity list = next(AiOrderListWait2UploadActivity.class);
        AppRun.tapText(list, "回放");
        VideoPlayerActivity player = next(VideoPlayerActivity.class);
        surfaces(player.getWindow().getDecorView());
        play(Duration.ofSeconds(2));
        VideoView view = player.findViewById(R.id.videoView);
        assertTrue(view.isPlaying());
        assertTrue(screenText(player.getWindow().getDecorView()).contains("视频回放\n身份确认\n产品说明\n客户确认"));
        AppRun.tapText(player, "客户确认");
        // The third phase starts at 90 * 2 / 3 = 60 s, so the seek must land within 100 ms of
        // 60000 ms.
        assertEquals(60000, view.getCurrentPosition(), 100);
        AppRun.tapText(player, "身份确认");
        assertEquals(0, view.getCurrentPosition(), 100);
    }

    @Test
    public void anUnplayableRecordingIsReportedWithPlaybackOffered() throws Exception {
        MainActivity main = AppRun.login(USER, "Abc12345", "示例保险代理北京分公司");
        Video video = record(1001, "张伟", 100, 60);
        File mp4 = AiOrderFileManager.getInstance().queryAiVideo(USER, "1001", video.getVideoIndex());
        // Opening this path now throws, so every attempt to play the recording fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(mp4.getAbsolutePath()), new IOException("broken"));
        AiOrderFinishActivity.startActivity(main, video);
        AiOrderFinishActivity finish = next(AiOrderFinishActivity.class);
        surfaces(finish.getWindow().getDecorView());
        play(Duration.ofSeconds(6)); // five retries a second apart
        assertTrue(batch().contains("视频保存失败"));
        tapInBatch(R.id.btn_dialogConfirm);
        next(VideoPlayerActivity.class);
    }

    @Test
    public void aCancelledUploadResumesInTheNextBatch() throws Exception {
        MainActivity main = AppRun.login(USER, "Abc12345", "示例保险代理北京分公司");
        // At 40 MiB the upload lasts long enough for a cancel to land before it ends. The bytes
        // are read now so they can be compared with the object stored in OSS.
        Video video = record(1001, "张伟", 40 * 1024, 60);
        byte[] bytes = Files.readAllBytes(AiOrderFileManager.getInstance().queryAiVideo(USER, "1001", video.getVideoIndex()).toPath());
        AiOrderListWait2UploadActivity list = openList(main, "张伟");
        // the upload's threads wait at their progress log until the cancel is in, so it lands mid-upload
        CountDownLatch reported = new CountDownLatch(1);
        CountDownLatch cancelled = new CountDownLatch(1);
        // Robolectric prints log lines to ShadowLog.stream. This stream discards everything, but
        // it holds any thread that logs upload progress until the cancel is in.
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                if (line.contains("上传进度")) {
                    // Wakes the test thread, which is waiting for some progress to be reported.
                    reported.countDown();
                    try {
                        cancelled.await();
                    } catch (InterruptedException e) {
                        // An interrupt on an upload thread is turned into an AssertionError,
                        // because println cannot throw a checked exception.
                        throw new AssertionError(e);
                    }
                }
            }
        };
        try {
            tap(list, R.id.btn_upload);
            waitUntil("some progress", () -> reported.getCount() == 0);
            tapInBatch(R.id.iv_cancel);
        } finally {
            // Released in finally so that held threads go on even when a step fails. Resetting the
            // stream to null stops later log lines from being held.
            cancelled.countDown();
            ShadowLog.stream = null;
        }
        // The progress saved under "1001_progress" may be written after the cancel toast, so the
        // test waits for it.
        waitUntil("the progress kept", () -> prefs().getInt("1001_progress", 0) > 0);
        assertEquals("已取消上传", ShadowToast.getTextOfLatestToast());
        assertNull(dialog());
        // The OSS object key saved under the order number; it is used at the end to fetch the
        // uploaded object.
        String key = prefs().getString("1001", "");
        // Exactly one resume record is left in oss_record for the half-done upload.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "oss_record").list().length);
        assertEquals(1, AiOrderFileManager.getInstance().queryAiOrderList(USER).size());

        tap(list, R.id.btn_upload); // the row is still checked
        List<Integer> shown = new ArrayList<>();
        waitUntil("upload and submit", () -> {
            Matcher m = Pattern.compile("(\\d+)%").matcher(batch());
            // Only the first percentage in each dialog text is recorded.
            if (m.find()) shown.add(Integer.parseInt(m.group(1)));
            return "上传成功".equals(ShadowToast.getTextOfLatestToast());
        });
        // The resumed upload must first show more than zero and never drop below that first value,
        // which shows it continued rather than restarted. The list of percentages is the failure
        // message.
        assertTrue(shown.toString(), shown.get(0) > 0 && shown.stream().allMatch(p -> p >= shown.get(0)));
        // Reads the object under the saved key back from the replacement OSS and compares it byte
        // for byte with the recorded file.
        try (InputStream in = new URL("http://oss.service.example/" + key).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void aKeyTheServerNoLongerGrantsIsDroppedForTheNextBatch() throws Exception {
        MainActivity main = AppRun.login(USER, "Abc12345", "示例保险代理北京分公司");
        record(1001, "张伟", 512, 60);
        // An OSS path the current server never granted is stored for the order before the upload
        // starts.
        OssVideoStatusManager.config(main).setOrderOssPath("1001", "video/20240101/earlier.mp4"); // begun elsewhere
        AiOrderListWait2UploadActivity list = openList(main, "张伟");
        tap(list, R.id.btn_upload);
        waitUntil("access denied", () -> batch().contains("继续上传"));
        // The refused key has been removed, so the next batch asks the server for a new one.
        assertEquals("", prefs().getString("1001", ""));
        tapInBatch(R.id.iv_cancel);
        tap(list, R.id.btn_upload);
        waitUntil("upload and submit", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFailedSubmitIsKeptForARetryWhichAfterTheSessionEndsLeadsToLogin() throws Exception {
        MainActivity main = AppRun.login(USER, "Abc12345", "示例保险代理北京分公司");
        record(1003, "王强", 512, 60); // the server already has this order waiting for audit
        AiOrderListWait2UploadActivity list = openList(main, "王强");
        tap(list, R.id.btn_upload);
        waitUntil("submit failure", () -> batch().contains("继续上传"));
        assertTrue(prefs().getBoolean("1003_status", false)); // the video stays in OSS
        assertEquals(1, AiOrderFileManager.getInstance().queryAiOrderList(USER).size());
        server.stop();
        server = AppRun.startServer(); // it knows no session (nor the key) now
        tapInBatch(R.id.tv_continue); // only the submit is tried again
        // The new server has no session, so the retried submit is answered with the login-timeout
        // dialog, whose confirm leads to LoginActivity.
        waitUntil("login timeout", () -> batch().contains("登录超时,请重新登录"));
        tapInBatch(R.id.btn_dialogConfirm);
        next(LoginActivity.class);
    }
}
