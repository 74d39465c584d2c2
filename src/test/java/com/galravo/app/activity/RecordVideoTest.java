/*
 * Drives the camera-recording flow of a paper order under Robolectric, from login through the
 * wait-to-record list and the prepare screen to the finish screen. setUp registers an
 * accelerometer, a camera, a camcorder profile, short media and a last-known fix, while two
 * shadows stand in for what cannot run on the JVM: Geocoding returns the shared address list and
 * Snapshots turns CameraView captures into gray frames and an empty video. Because the classifier
 * model cannot load, classify pushes results straight into the activity's classifier listener, and
 * nextStep taps through the phases while noting the timer. The tests then read back the saved
 * video record and check each phase's begin and end times, who passed it, its result code and the
 * two-face log.
 */
package com.galravo.app.activity;

import static com.galravo.app.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.*;
import android.hardware.*;
import android.location.*;
import android.os.*;
import android.view.*;
import android.widget.TextView;

import com.galravo.app.tensorflow.*;
import com.galravo.bainian.R;
import com.galravo.base.constant.*;
import com.galravo.base.database.StAiResourceFileManager;
import com.galravo.base.util.*;
import com.galravo.sdk.util.AiOrderFileManager;
import com.galravo.stubs.ReplacementServer;
import com.otaliastudios.cameraview.*;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.situdata.asr.AsrHelper;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.function.Consumer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 14 and 15: preparing and recording a paper order on camera, from the wait-to-record list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RecordVideoTest.Geocoding.class, RecordVideoTest.Snapshots.class}, instrumentedPackages = "com.otaliastudios.cameraview")
public class RecordVideoTest {
    // The address the geocoder shadow returns by default; the prepare and record screens must show
    // it.
    private static final String ADDRESS = "北京市朝阳区建国路88号";
    // The text the screens are expected to show when the geocoder returns no address.
    private static final String NO_ADDRESS = "未获取到地理位置信息";
    // tilt sends events for this same instance, which setUp adds to the sensor manager, so
    // listeners registered for the accelerometer receive them.
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // Static, so it is reset here, or a count from an earlier test would satisfy the frame
        // wait.
        Snapshots.frames = 0;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo()); // facing back
        // A profile for camera 0 at quality 0, so a profile lookup for them finds one.
        ShadowCamcorderProfile.addProfile(0, 0, ShadowCamcorderProfile.createProfile(0, 0, 2, 2, 1677721, 30, 1280, 720, 3, 96000, 44100, 1));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0)); // every clip: 0.3 s
        // A fix with no coordinates set; the geocoder shadow ignores the coordinates anyway.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("gps", new Location("gps"));
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, ADDRESS);
        // Reset each test because the last test replaces it with an empty list.
        Geocoding.addresses = Collections.singletonList(address);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void recordsAPaperOrderFromTheWaitToRecordList() throws IOException {
        AiOrderRecordVideoActivity record = openRecordScreen(ADDRESS);
        // Tapping the slow speech-rate choice on the prepare screen arrives here as -200.
        assertEquals(-200, record.getIntent().getIntExtra("rate", 0));
        tilt(0, 9.8f); // portrait
        tap(record, R.id.tv_record);
        // Recording is refused while held upright, with a toast; the reset keeps that toast from
        // satisfying later toast checks.
        assertEquals("请保持屏幕水平方向来录制视频", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        startRecording(record);
        assertEquals(ADDRESS, text(record, R.id.tv_watermark_address));
        assertTrue(text(record, R.id.tv_watermark_name).startsWith("王磊  "));

        // Collects the timer value of every tap, each followed by a space, to compare with the
        // saved phase ends.
        String taps = nextStep(record); // COMMON
        // TFLite can't load here: each frame's classification ends in onError and the next is taken
        waitUntil("frames classified", () -> Snapshots.frames >= 2 && (boolean) ReflectionHelpers.getField(record, "classifyCompleted"));
        waitUntil("the ID card front", () -> record.btnNextStep.isShown());
        for (int i = 0; i < 3; i++) {
            // Seconds 9, 10 and 11 with two faces, one face, two faces: three passes in a row, and
            // the two-face log becomes 0-1, 10-0, 11-1.
            classify(record, record.stepIndex, 9 + i, ClassifierCode.ID_CARD_FRONT, i != 1, new ClassifierBox(0.2f, 0.125f, 0.1f, 0.075f));
        }
        toastShownAndGone(record, "识别通过");
        taps += nextStep(record); // ID card back
        taps += nextStep(record); // licence
        // The face pair runs after the licence tap and needs the saved ID photo and a frame.
        toastShownAndGone(record, "识别通过"); // face pair: the saved ID photo and the last frame, through the server
        waitUntil("the STATE phase to end by itself", () -> record.currentLittlePhase.getLittlePhaseType() == 3);
        taps += nextStep(record); // FILE_SHOW
        waitUntil("the answer hint", () -> record.findViewById(R.id.tv_askLittlePhaseHint).isShown());
        assertEquals("如您同意请大声回复“是”，不同意请回复“否”", text(record, R.id.tv_askLittlePhaseHint));
        // Speech recognition must be listening while the ASK phase waits for an answer.
        assertTrue(((AsrHelper) ReflectionHelpers.getField(record, "mAsrHelper")).isAsring());
        taps += nextStep(record); // ASK
        taps += nextStep(record); // READ
        taps += nextStep(record); // SIGN
        assertEquals("结束录制", text(record, R.id.tv_record));
        tap(record, R.id.tv_record);
        AiOrderFinishActivity finish = next(AiOrderFinishActivity.class);
        assertEquals(1001, ((Video) finish.getIntent().getSerializableExtra("video")).getOrderRecordId());

        Video video = Video.json2Video(StFileUtil.getInstance().getJsonStringFromFile(
                AiOrderFileManager.getInstance().queryAiVideoTxtFile("agent01", "1001", record.videoIndex)));
        // The two-face log: its first entry is at second 0, and later entries only where the value
        // changed.
        assertEquals(Arrays.asList("0-1", "10-0", "11-1"), video.getDoubleFaceDetectionList());
        assertTrue(video.isVideoCompleted() && video.isFirstRecord());
        String ends = "", byButton = "", codes = "";
        int time = 0, n = 0;
        for (BigPhase big : video.getBigPhaseList()) {
            List<LittlePhase> littles = big.getLittlePhaseList();
            assertEquals(littles.get(0).getLittlePhaseBeginTime(), big.getBigPhaseBeginTime());
            assertEquals(littles.get(littles.size() - 1).getLittlePhaseEndTime(), big.getBigPhaseEndTime());
            // n counts little phases across all big phases: 0 COMMON, 1 ID front, 2 ID back, 3
            // licence, 4 face pair, 5 STATE, 6 FILE_SHOW, 7 ASK, 8 READ, 9 SIGN.
            for (LittlePhase little : littles) { // in the script's order, each beginning where the last ended
                assertEquals(time, little.getLittlePhaseBeginTime());
                time = little.getLittlePhaseEndTime();
                // Only indexes 0, 2, 3, 6, 7, 8 and 9 ended by a tap, so only their ends are
                // compared with the tap seconds.
                ends += Arrays.asList(0, 2, 3, 6, 7, 8, 9).contains(n++) ? time + " " : "";
                byButton += little.getPassedByMachine();
                codes += little.getLittlePhaseResultCode();
            }
        }
        assertEquals(taps, ends); // the tapped phases ended at the taps
        assertEquals("0011001100", byButton); // ID back, licence, file show, ask by the button
        assertEquals("0100100000", codes); // ID front and face pair passed by machine
        // The file's duration must cover the end of the last phase.
        assertTrue(video.getVideoDuration() >= time);
        // The crop taken from a 1000x800 frame for the first front-side result.
        assertEquals("150x90", photoSize(record, "idCardFrontPhoto0.jpg"));
    }

    /** 3 passes in a row (a rejection clears the streak, a late result counts for nothing); the two-face log; the crop at the edge. */
    @Test
    public void cardRecognitionNeedsThreePassesInARow() throws IOException {
        AiOrderRecordVideoActivity record = openRecordScreen(ADDRESS);
        startRecording(record);
        nextStep(record);
        waitUntil("the ID card front", () -> record.btnNextStep.isShown());
        int step = record.stepIndex;
        ClassifierBox edge = new ClassifierBox(0.9f, 0.9f, 0.1f, 0.1f);
        ShadowToast.reset();
        ClassifierCode front = ClassifierCode.ID_CARD_FRONT;
        // The first result opens the log at second 0, whatever its second.
        classify(record, step, 4, front, true, edge); // pass 1; the log starts at 0
        classify(record, step, 4, front, false, edge); // pass 2; a change: logged
        // A rejection clears the pass streak, and no entry is added because the two-face value is
        // unchanged.
        classify(record, step, 4, ClassifierCode.NONE, true, null); // rejected; the last entry's second
        classify(record, step, 5, front, false, edge); // pass 1; same value
        classify(record, step, 6, front, false, edge); // pass 2
        // A result for the previous step is still logged at its second, but does not count toward
        // the streak.
        classify(record, step - 1, 7, front, true, edge); // the last step's: logged only
        // Five results without three passes in a row: no toast, and the step has not moved.
        assertNull(ShadowToast.getLatestToast());
        assertEquals(step, record.stepIndex);
        // With 5 and 6 this is the third pass in a row, so the step advances.
        classify(record, step, 8, front, true, edge); // pass 3
        toastShownAndGone(record, "识别通过");
        assertEquals(step + 1, record.stepIndex);
        // Entries at 4 and 7 are value changes; the pass at 8 keeps the same value and adds
        // nothing.
        assertEquals(Arrays.asList("0-1", "4-0", "7-1"), ReflectionHelpers.getField(record, "doubleFaceDetectionList"));
        // The edge box reaches the frame's border, so its crop is cut at the frame's edge.
        assertEquals("125x100", photoSize(record, "idCardFrontPhoto0.jpg"));
    }

    /** No address: the code's own text; resources kept while both md5s match; a corrupt zip: retry; no frames: the face pair fails; back asks after 5 s. */
    @Test
    public void resourcesNoAddressAndLeaving() throws Exception {
        Geocoding.addresses = Collections.emptyList();
        AiOrderRecordVideoActivity record = openRecordScreen(NO_ADDRESS);
        File model = StAiResourceFileManager.getInstance().queryModelFileInFileDir();
        File asr = StAiResourceFileManager.getInstance().queryAsrFileInFileDir();
        String asrMd5 = StMd5Util.getFileMd5(asr);
        // The stored md5 of the speech file matches the file on disk after the first download.
        assertEquals(StSharedPreferenceUtil.getInstance(record).getString("asrFileMd5", ""), asrMd5);

        // One appended byte changes only the speech file's md5; the model's timestamp is set as a
        // marker that reveals whether it is rewritten.
        Files.write(asr.toPath(), new byte[]{1}, StandardOpenOption.APPEND);
        assertTrue(model.setLastModified(1000000L));
        retryAfterCorruptZip(record);
        // The speech file's original md5 is back and the model's marker is gone, so a mismatch in
        // one file refetches both.
        assertEquals(asrMd5, StMd5Util.getFileMd5(asr)); // one changed: both fetched again
        assertNotEquals(1000000L, model.lastModified());

        assertTrue(model.setLastModified(1000000L) && asr.setLastModified(1000000L));
        retryAfterCorruptZip(record);
        // Both timestamps keep the marker, so with both md5s matching neither file was written.
        assertEquals(Arrays.asList(1000000L, 1000000L), Arrays.asList(model.lastModified(), asr.lastModified())); // both match: kept

        startRecording(record);
        assertEquals(NO_ADDRESS, text(record, R.id.tv_watermark_address));
        // Four taps without any classification reach the face pair.
        for (int i = 0; i < 4; i++) {
            nextStep(record);
        }
        // no frame was classified, so no ID photo and no face: the face pair fails and the step stays open
        waitUntil("the face pair's failure", () -> record.currentLittlePhase.getLittlePhaseResultCode() == 3);
        assertEquals("人脸识别不通过\n请核实客户身份", text(record, R.id.tv_classifyHintAndResult));
        tap(record, com.galravo.asr.R.id.iv_title_left);
        assertTrue(screenText(dialog().getWindow().getDecorView()).contains("您确定要终止视频录制吗？"));
        // Confirming the dialog's right button ends the recording and closes the screen.
        dialog().findViewById(com.galravo.asr.R.id.btn_dialogRight).performClick();
        assertTrue(record.isFinishing());
    }

    /** A download that left a broken zip, as the download listener hands it on. */
    private static void retryAfterCorruptZip(AiOrderRecordVideoActivity record) throws Exception {
        // The zip path the download would write to, filled with bytes that are not a zip.
        File zip = StAiResourceFileManager.getInstance().addResourceZipFileInFileDir();
        Files.write(zip.toPath(), "not a zip".getBytes("UTF-8"));
        // Hiding the record button first makes the final wait prove a fresh load after the retry,
        // not the earlier state.
        record.findViewById(R.id.tv_record).setVisibility(View.GONE);
        // Called directly with the path, as the download listener would call it.
        record.unZipResourceFile(zip.getAbsolutePath());
        waitUntil("the retry", () -> dialog() != null && screenText(dialog().getWindow().getDecorView()).contains("文件解压缩失败"));
        // The dialog's right button starts the retry, which downloads the resources again.
        dialog().findViewById(com.galravo.asr.R.id.btn_dialogRight).performClick();
        waitUntil("the record button again", () -> record.findViewById(R.id.tv_record).isShown());
    }

    private AiOrderRecordVideoActivity openRecordScreen(String address) {
        MainActivity main = login("agent01", "Abc12345", "示例保险代理北京分公司");
        tap(main, R.id.cl_wait2Record);
        AiOrderListWait2RecordActivity list = next(AiOrderListWait2RecordActivity.class);
        // Both orders and their rows must be present; the row index below assumes row i shows
        // order i.
        waitUntil("张伟's order", () -> list.orders.size() > 1 && list.recyclerView.getChildCount() > 1);
        pause();
        // Picks whichever of the first two orders belongs to the wanted customer.
        int row = "张伟".equals(list.orders.get(0).getCustomerName()) ? 0 : 1;
        list.recyclerView.getChildAt(row).findViewById(R.id.btn_record).performClick();
        AiOrderPrepareRecordActivity prepare = next(AiOrderPrepareRecordActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(prepare).getLastRequestedPermission();
        // Permissions are granted before the callback, so checks inside it see them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        prepare.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // Waits for the start button and for the expected address, which together mean location
        // and order files are ready.
        waitUntil("the address and the order's files", () -> prepare.findViewById(R.id.btn_startRecord).isEnabled()
                && address.equals(text(prepare, R.id.tv_address)));
        tap(prepare, R.id.rb_ttsRateSlow);
        tap(prepare, R.id.btn_startRecord);
        AiOrderRecordVideoActivity record = next(AiOrderRecordVideoActivity.class);
        waitUntil("the record button", () -> record.findViewById(R.id.tv_record).isShown());
        return record;
    }

    /** Landscape, the record button, the intro sound and the 3 s countdown. */
    private void startRecording(AiOrderRecordVideoActivity record) {
        tilt(9.8f, 0);
        tap(record, R.id.tv_record);
        waitUntil("the countdown", () -> record.findViewById(R.id.tv_countdown).isShown());
        // The timer appears only when the countdown ends and recording starts.
        waitUntil("the countdown's end", () -> record.findViewById(R.id.tv_timer).isShown());
    }

    /** Taps 下一步 once it shows; returns the recording second of the tap. */
    private static String nextStep(AiOrderRecordVideoActivity record) {
        waitUntil("下一步", () -> record.btnNextStep.isShown() && record.btnNextStep.isEnabled());
        tap(record, R.id.btn_nextStep);
        // Drops the colon from the mm:ss timer, so 00:07 becomes "7 ".
        return Integer.parseInt(text(record, R.id.tv_timer).replace(":", "")) + " ";
    }

    /** What the classifier would report (its native runtime can't load here). */
    private static void classify(AiOrderRecordVideoActivity record, int step, int second, ClassifierCode code, boolean twoFaces, ClassifierBox box) {
        // The activity's classifier helper and its listener are private, so both are reached by
        // reflection.
        IClassifierListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(record, "mClassifierHelper"), "mClassifierListener");
        // Each result carries a new gray 1000x800 frame from the Snapshots shadow.
        listener.onResult(new ClassifierResult(step, second, Snapshots.frame(), code.getValue(), twoFaces, box));
    }

    /** The system shows a toast's view in a window and takes it away when its time is up. */
    private static void toastShownAndGone(AiOrderRecordVideoActivity record, String text) {
        waitUntil("toast " + text, () -> ShadowToast.getLatestToast() != null);
        TextView view = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals(text, view.getText().toString());
        // Showing the view in a window and then removing it gives the view the attach and detach a
        // real toast's view would get.
        record.getWindowManager().addView(view, new WindowManager.LayoutParams());
        pause();
        record.getWindowManager().removeView(view);
        // Runs any main-looper work posted on removal before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowToast.reset();
    }

    /** The accelerometer with the device held upright (0, 9.8) or on its side (9.8, 0). */
    private void tilt(float x, float y) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{x, y, 0}).setTimestamp(System.nanoTime()).build());
        pause();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String photoSize(AiOrderRecordVideoActivity record, String name) throws IOException {
        // Resolves the picture's path for the order and video; its bytes are decoded to read the
        // stored size.
        File jpeg = AiOrderFileManager.getInstance().addPicFileInAiPicDir("agent01", "1001", record.videoIndex, name);
        Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(Files.readAllBytes(jpeg.toPath())));
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    /** The platform's geocoder service (Robolectric's knows no address). */
    @Implements(Geocoder.class)
    public static class Geocoding {
        static List<Address> addresses;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    /** CameraView's snapshots come from its GL preview, which gets no surface here: a gray frame per picture; a video taken until stopped. */
    @Implements(CameraView.class)
    public static class Snapshots extends ShadowViewGroup {
        static int frames;
        @RealObject
        private CameraView cameraView;
        private boolean taking;

        static Bitmap frame() {
            Bitmap frame = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GRAY);
            return frame;
        }

        @Implementation
        protected void takePictureSnapshot() {
            // PictureResult is built from its Stub by reflection; the stub holds a JPEG of the
            // gray frame at quality 80.
            PictureResult.Stub stub = ReflectionHelpers.callConstructor(PictureResult.Stub.class);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            frame().compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
            stub.data = jpeg.toByteArray();
            stub.format = PictureFormat.JPEG;
            frames++;
            PictureResult picture = ReflectionHelpers.callConstructor(PictureResult.class, ReflectionHelpers.ClassParameter.from(PictureResult.Stub.class, stub));
            toListeners(listener -> listener.onPictureTaken(picture));
        }

        @Implementation
        protected void takeVideoSnapshot(File file) {
            taking = true;
        }

        @Implementation
        protected boolean isTakingVideo() {
            return taking;
        }

        @Implementation
        protected void stopVideo() {
            // Only a running video reports onVideoTaken, with no result object, and only once per
            // start.
            if (taking) {
                taking = false;
                toListeners(listener -> listener.onVideoTaken(null));
            }
        }

        /**
         * Posts to the main looper, so listeners run later on the main thread rather than inside
         * the camera call; the live listener list is iterated when the post runs.
         */
        private void toListeners(Consumer<CameraListener> event) {
            List<CameraListener> listeners = ReflectionHelpers.getField(cameraView, "mListeners");
            new Handler(Looper.getMainLooper()).post(() -> listeners.forEach(event));
        }
    }
}
