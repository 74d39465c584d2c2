/*
 * Drives the screen-recording flow under Robolectric against a replacement server started before
 * each test, with bindService creating real services. A shadowed microphone counts every read and
 * paces reads as 16-bit mono audio at 44.1 kHz, so micIsRead can tell whether anything still pulls
 * audio; each test ends by waiting for those reads to stop. consent builds the projection result
 * the system would hand back, and its proxy records in foregroundAtProjectionStart whether
 * notification 110 was already posted when the projection started. startRecording and
 * consentRequest answer the activity's capture-consent request, optionally refusing once before
 * consenting.
 */
package com.galravo.app.activity;

import static com.galravo.app.AppRun.login;
import static com.galravo.app.AppRun.next;
import static com.galravo.app.AppRun.pause;
import static com.galravo.app.AppRun.screenText;
import static com.galravo.app.AppRun.tap;
import static com.galravo.app.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.galravo.app.AppRun;
import com.galravo.app.service.ScreenRecordService;
import com.galravo.bainian.R;
import com.galravo.base.constant.Video;
import com.galravo.sdk.util.AiOrderFileManager;
import com.galravo.stubs.ReplacementServer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Job 16: recording the screen (AiOrderRecordScreenActivity, ScreenRecordService, the PDF reader). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordScreenTest {
    private ReplacementServer server;
    /**
     * Counts microphone reads from whichever thread makes them; micIsRead compares two samples of
     * it.
     */
    private final AtomicInteger micReads = new AtomicInteger();
    /**
     * Null until some projection's start is called, then whether notification 110 was posted at
     * that moment; volatile so a write from the thread that starts the projection is seen by the
     * test thread polling it.
     */
    private volatile Boolean foregroundAtProjectionStart;

    @Before
    public void setUp() throws Exception {
        // bindService creates and binds the real service, as the system does
        System.setProperty("robolectric.bindRealServices", "true");
        // Every media file reports a 200 ms duration with no preparation delay, so sounds the
        // screens play finish quickly.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // the microphone gives silence at its real pace (16-bit mono, 44.1 kHz)
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                micReads.incrementAndGet();
                // 88200 bytes per second is 44100 samples of 2 bytes; a 4096-byte read parks about
                // 46 ms, and multiplying in long before dividing keeps large sizes from
                // overflowing int.
                LockSupport.parkNanos(sizeInBytes * 1_000_000_000L / 88200);
                // Reports the whole request as read without writing to the buffer.
                return sizeInBytes;
            }
        });
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so the real-service binding does not carry over to later test classes in the
        // same JVM.
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void recordsTheScreenOfAnOrderWithPdfs() {
        tap(login("agent01", "Abc12345", "示例保险代理北京分公司"), R.id.cl_wait2Record);
        tapRecordOf(next(AiOrderListWait2RecordActivity.class), "李娜");
        AiOrderPrepareRecordActivity prepare = next(AiOrderPrepareRecordActivity.class);
        // The request the prepare screen made; its codes and permissions are replayed below.
        ShadowActivity.PermissionsRequest asked = shadowOf(prepare).getLastRequestedPermission();
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Granting in the shadow application comes before the callback, so any permission check
        // made inside the callback already sees the grants.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        prepare.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        // The start button stays disabled until the order's PDFs are ready.
        waitUntil("the order's PDFs", () -> prepare.findViewById(R.id.btn_startRecord).isEnabled());
        tap(prepare, R.id.btn_startRecord);

        AiOrderRecordScreenActivity screen = next(AiOrderRecordScreenActivity.class);
        startRecording(screen, true);
        View close = screen.findViewById(R.id.iv_closePdfViewPager);
        View nextStep = screen.findViewById(R.id.btn_nextStep);
        TextView record = screen.findViewById(R.id.tv_record);
        boolean pdfShown = false;
        // Advances phase by phase until the record button comes back as the end button; && binds
        // tighter than ||, so the next-step button counts only once it is enabled.
        while (!record.isShown()) {
            waitUntil("a step to finish", () -> close.isShown() || nextStep.isShown() && nextStep.isEnabled() || record.isShown());
            if (close.isShown()) {
                // FILE_SHOW opened the reader over the phase views, the camera shrunk to a third of the height;
                // pdfium cannot render on the JVM, so the reader reports its load error and the close button shows
                assertEquals("pdf文件加载出错了", ShadowToast.getTextOfLatestToast());
                assertFalse(screen.findViewById(R.id.cl_view_group).isShown());
                // Integer division: the expected camera height is the display height divided by 3,
                // rounded down.
                assertEquals(screen.getResources().getDisplayMetrics().heightPixels / 3, screen.findViewById(R.id.cameraView).getLayoutParams().height);
                tap(screen, R.id.iv_closePdfViewPager);
                assertTrue(screen.findViewById(R.id.iv_showPdfFile).isShown());
                pdfShown = true;
            } else if (nextStep.isShown()) {
                tap(screen, R.id.btn_nextStep);
            }
        }
        // At least one step opened the reader, so the FILE_SHOW path was covered.
        assertTrue(pdfShown);
        assertEquals("结束录制", record.getText().toString());
        tap(screen, R.id.tv_record);
        next(AiOrderFinishActivity.class);

        // The order id the record screen was started with; -1 if the extra is absent, which would
        // match no stored order.
        String orderId = String.valueOf(screen.getIntent().getLongExtra("orderRecordId", -1));
        // The first video stored for the order; its completion flag and non-empty file show the
        // recording was finished and saved.
        Video video = AiOrderFileManager.getInstance().queryAiOrder("agent01", orderId).getVideoList().get(0);
        assertTrue(video.isVideoCompleted());
        assertTrue(AiOrderFileManager.getInstance().queryAiVideo("agent01", orderId, video.getVideoIndex()).length() > 0);
        // micIsRead is false only when no read happens in a 300 ms window, so this waits for the
        // recorder to let go of the microphone.
        waitUntil("the microphone released", () -> !micIsRead());
    }

    @Test
    public void serviceRecordsInTheForegroundOnlyWithConsentAndStopsWhenUnbound() {
        Context app = RuntimeEnvironment.getApplication();
        File videoFile = new File(app.getCacheDir(), "screen.mp4");
        // The consent result code and token, plus the output path and a 1280x720 size at 320 dpi.
        Intent consented = new Intent(app, ScreenRecordService.class).putExtra("code", Activity.RESULT_OK).putExtra("data", consent())
                .putExtra("screenVideoPath", videoFile.getAbsolutePath()).putExtra("screenVideoWidth", 1280)
                .putExtra("screenVideoHeight", 720).putExtra("screenVideoDpi", 320);
        // bind calls onBind, which is where the recording is expected to begin.
        ServiceController<ScreenRecordService> service = Robolectric.buildService(ScreenRecordService.class, consented).create().bind();
        assertEquals(110, shadowOf(service.get()).getLastForegroundNotificationId());
        // Set by the proxy from this intent's consent, so it refers to this service's projection.
        assertTrue("foreground before the projection starts", foregroundAtProjectionStart);
        // Both the screen file growing and microphone reads are needed before stopping.
        waitUntil("screen and microphone written", () -> videoFile.length() > 0 && micIsRead());
        // Unbinding and destroying must stop the audio capture that began on bind.
        service.unbind().destroy();
        waitUntil("the microphone released", () -> !micIsRead());

        // consent refused: no projection, nothing is recorded and unbinding stops nothing
        File refusedFile = new File(app.getCacheDir(), "refused.mp4");
        // No consent token is attached, only the refused code and a path.
        Intent refused = new Intent(app, ScreenRecordService.class).putExtra("code", Activity.RESULT_CANCELED)
                .putExtra("screenVideoPath", refusedFile.getAbsolutePath());
        service = Robolectric.buildService(ScreenRecordService.class, refused).create().bind();
        pause();
        // Nothing reads the microphone and no file is created when consent is refused.
        assertFalse(micIsRead());
        assertFalse(refusedFile.exists());
        service.unbind().destroy();
    }

    @Test
    public void fileShowOpensOnlyTheNamedDownloadedPdfAndLeavingEndsTheRecording() throws Exception {
        MainActivity main = login("agent01", "Abc12345", "示例保险代理北京分公司");
        // the script's risk-notice.pdf is there but empty (a download cut short); another PDF is complete
        File empty = AiOrderFileManager.getInstance().addFileInPdfOrderDir("agent01", "1001", "risk-notice.pdf");
        Files.copy(Paths.get("stubs/risk-notice.pdf"), new File(empty.getParentFile(), "other.pdf").toPath());
        AiOrderRecordScreenActivity.startActivity(main, 1001, 0, true, "");
        AiOrderRecordScreenActivity screen = next(AiOrderRecordScreenActivity.class);
        startRecording(screen, false);
        View fileShow = screen.findViewById(R.id.cl_fileShowLittlePhase);
        View nextStep = screen.findViewById(R.id.btn_nextStep);
        while (!fileShow.isShown()) {
            waitUntil("a step to finish", () -> fileShow.isShown() || nextStep.isShown() && nextStep.isEnabled());
            if (!fileShow.isShown()) {
                tap(screen, R.id.btn_nextStep);
            }
        }
        // no reader: the camera is asked to find the paper document instead
        assertFalse(screen.findViewById(R.id.cl_pdfReader).isShown());
        assertFalse(screen.findViewById(R.id.iv_showPdfFile).isShown());
        assertTrue(screen.findViewById(R.id.cl_fileShowLittlePhaseGroup).isShown());

        // leaving the screen mid-recording ends the recording and closes the screen
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        assertTrue(screen.isFinishing());
        waitUntil("the microphone released", () -> !micIsRead());
    }

    /**
     * Polls the visible rows because the list fills asynchronously; the one-element array carries
     * the matching row out of the lambda, which may only capture effectively final locals.
     */
    private static void tapRecordOf(Activity list, String customer) {
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        View[] row = new View[1];
        waitUntil(customer + " listed", () -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                // Matches on all text in the row, so any row whose text contains the customer name
                // qualifies and the first one wins.
                if (screenText(rows.getChildAt(i)).contains(customer)) {
                    row[0] = rows.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        pause();
        // Clicks the row's own record button, not the row.
        row[0].findViewById(R.id.btn_record).performClick();
    }

    /** Taps record; after the countdown the capture consent is asked: refused once (a harmless mistake) if told, then given. */
    private void startRecording(Activity screen, boolean refuseFirst) {
        // The record button appears only once the screen has loaded.
        waitUntil("the record button", () -> screen.findViewById(R.id.tv_record).isShown());
        tap(screen, R.id.tv_record);
        if (refuseFirst) {
            shadowOf(screen).receiveResult(consentRequest(screen), Activity.RESULT_CANCELED, null);
            assertEquals("录屏权限未打开", ShadowToast.getTextOfLatestToast());
        }
        // Consent is answered after the optional refusal, so the activity must ask again after a
        // refusal for this wait to succeed.
        shadowOf(screen).receiveResult(consentRequest(screen), Activity.RESULT_OK, consent());
        waitUntil("the projection started", () -> foregroundAtProjectionStart != null);
        assertTrue("foreground before the projection starts", foregroundAtProjectionStart);
    }

    /**
     * Returns the intent the activity actually started, which receiveResult needs to find the
     * request code it was started with.
     */
    private static Intent consentRequest(Activity screen) {
        Intent consent = ((MediaProjectionManager) screen.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        waitUntil("the capture consent", () -> {
            do {
                // Drains started-for-result intents and discards those that differ from a capture
                // intent in action, data, type, class or categories (extras are ignored), until a
                // match or none are left.
                asked[0] = shadowOf(screen).getNextStartedActivityForResult();
            } while (asked[0] != null && !asked[0].intent.filterEquals(consent));
            // Returning false makes waitUntil poll again, picking up an intent started later.
            return asked[0] != null;
        });
        return asked[0].intent;
    }

    /** The system's consent result: a projection token, noting whether the app was in the foreground when it started. */
    private Intent consent() {
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Answers every IMediaProjection call with false, 0 or null by return type; only start is
        // observed.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("start")) {
                        // Notification 110 is the one the service test expects as its foreground
                        // notification, so its presence at start means the service was already in
                        // the foreground.
                        foregroundAtProjectionStart = shadowOf(notifications).getNotification(110) != null;
                    }
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : method.getReturnType() == int.class ? (Object) 0 : null;
                });
        Binder token = new Binder();
        // attachInterface makes queryLocalInterface on the token return the proxy itself, so
        // IMediaProjection.Stub.asInterface hands the app the proxy and no remote call is made.
        token.attachInterface(projection, IMediaProjection.Stub.DESCRIPTOR);
        Bundle extras = new Bundle();
        // The extra under which MediaProjectionManager.getMediaProjection looks for the projection
        // token.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    /**
     * Each call costs 300 ms and returns true when at least one read happened in that window, so
     * waitUntil loops using it poll no faster than that.
     */
    private boolean micIsRead() {
        int before = micReads.get();
        LockSupport.parkNanos(300_000_000L);
        return micReads.get() > before;
    }
}
