/*
 * Drives the paper and QR code order flows end to end under Robolectric, against a replacement
 * server that is started before each test and stopped after it. Each test logs in through AppRun,
 * taps one of Home's entries, and then follows the activities through AppRun.next and the
 * started-intent queue. It checks screen text, toasts and dialogs along the way. The paper tests
 * share FIELDS and REFUSED, and fill types into the form in that order. The QR tests hand decoded
 * text to the scanner's capture manager by reflection. Dialog buttons are pressed by their label,
 * and the main looper is idled after each press so the next dialog, toast or intent exists before
 * it is asserted.
 */
package com.galravo.app.activity;

import static com.galravo.app.AppRun.screenText;
import static com.galravo.app.AppRun.tap;
import static com.galravo.app.AppRun.tapText;
import static com.galravo.app.AppRun.type;
import static com.galravo.app.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galravo.app.AppRun;
import com.galravo.app.qrcode.QrCodeScanActivity;
import com.galravo.app.qrcode.QrCodeScanCaptureManager;
import com.galravo.bainian.R;
import com.galravo.base.business.token.StTokenManager;
import com.galravo.stubs.ReplacementServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11-13: product list, paper order form and QR code order, from Home's two entries. */
@RunWith(RobolectricTestRunner.class)
public class OrderCreateTest {
    /** The paper form's text fields in the order its checks run, each with the message it is refused with. */
    private static final int[] FIELDS = {R.id.et_address, R.id.et_orderRecordId, R.id.et_baoE, R.id.et_shouQiBaoFeiHeJi,
            R.id.et_zhuXianZongBaoFei, R.id.et_meiQiJiaoFeiJinE, R.id.et_jiaoFeiQiXian, R.id.et_baoXianQiXian,
            R.id.et_touBaoRenXingMing, R.id.et_touBaoRenZhengJianHaoMa, R.id.et_touBaoRenNianLing, R.id.et_touBaoRenXingBie,
            R.id.et_touBaoRenShengRi, R.id.et_touBaoRenZhiYe, R.id.et_touBaoRenDianHua, R.id.et_touBaoRenYouXiaoTongXunDiZhi,
            R.id.et_beiBaoRenXingMing, R.id.et_beiBaoRenZhengJianHaoMa, R.id.et_beiBaoRenNianLing, R.id.et_beiBaoRenXingBie,
            R.id.et_beiBaoRenShengRi, R.id.et_beiBaoRenZhiYe, R.id.et_beiBaoRenDianHua, R.id.et_beiBaoRenYouXiaoTongXunDiZhi};
    /**
     * Parallel to FIELDS index by index: entry i is the label the toast names when FIELDS[i] is
     * blank, and fill also types it with a suffix as that field's non-blank value. A new field
     * must go into both arrays at the same position.
     */
    private static final String[] REFUSED = {"双录地点", "投保书流水号", "保额", "首期保费合计", "主险总保费", "每期缴费金额", "缴费期限",
            "保险期限", "投保人姓名", "投保人证件号码", "投保人年龄", "投保人性别", "投保人生日", "投保人职业", "投保人电话", "投保人有效通讯地址",
            "被保人姓名", "被保人证件号码", "被保人年龄", "被保人性别", "被保人生日", "被保人职业", "被保人电话", "被保人有效通讯地址"};
    /**
     * A well-formed scan payload with a token, a system and an operation;
     * malformedOrUnknownQrCodes shows that the same payload without opt leaves the scanner open.
     */
    private static final String QR = "{\"tokenId\":\"QR-TOKEN-0001\",\"system\":\"bn\",\"opt\":\"add\"}";

    /**
     * A new server is made for each test; stopServer assumes startServer has assigned it.
     */
    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void paperOrderFromTheProductList() {
        MainActivity home = AppRun.login("agent01", "Abc12345", "示例保险代理北京分公司");
        tap(home, R.id.tv_paperOrder);
        AiProductListActivity list = AppRun.next(AiProductListActivity.class);
        // The first page arrives asynchronously, so the test waits for a known product's text
        // before it counts rows.
        waitUntil("all products", () -> shown(list).contains("福瑞年年分红型终身寿险"));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // After the first load the adapter holds 21 items; scrolling toward position 20 makes the
        // list fetch the next page, which raises the count to 22.
        assertEquals(21, rows.getAdapter().getItemCount());
        rows.smoothScrollToPosition(20);
        waitUntil("the second page", () -> rows.getAdapter().getItemCount() == 22);
        // Scrolling to the new last position and pausing lets that row lay out, so the screen text
        // ends with the last product and the end-of-list footer.
        rows.scrollToPosition(21);
        AppRun.pause();
        assertTrue(shown(list).endsWith("老年综合意外保险\n-已经到底了哦\n"));
        // Tapping a category label reloads the list with only that category and moves the
        // selection marker from the all tab to it.
        tapText(list, "万能");
        waitUntil("the 万能 tab", () -> shown(list).contains("其他\n安享一生万能型年金保险\n财富通万能型终身寿险\n智盈万能型两全保险\n-已经到底了哦"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.iv_wanneng).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.iv_all).getVisibility());
        // With an empty input, search is refused by a toast, and the visible list stays as it was.
        tap(list, R.id.tv_search);
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
        type(list, R.id.et_input, "财富");
        tap(list, R.id.tv_search);
        waitUntil("the search result", () -> shown(list).contains("其他\n财富通万能型终身寿险\n-已经到底了哦"));
        // a login timeout leaves the list free to load again
        String token = StTokenManager.getToken();
        // A token the server does not know makes the next load, triggered by the all tab, answer
        // with a login timeout; the real token was saved just above.
        StTokenManager.init(list, "a session the server no longer knows");
        tap(list, R.id.tv_all);
        waitUntil("the timeout dialog", () -> AppRun.dialog() != null && shown(AppRun.dialog()).contains("登录超时,请重新登录"));
        assertFalse(list.loading);
        AppRun.dialog().dismiss();
        // Restoring the saved token lets the product tap below open the form normally.
        StTokenManager.init(list, token);
        tapText(list, "财富通万能型终身寿险");
        PaperAiOrderCreateDetailActivity form = AppRun.next(PaperAiOrderCreateDetailActivity.class);
        assertEquals("财富通万能型终身寿险", ((TextView) form.findViewById(R.id.tv_productName)).getText().toString());
        // Fills every text field, putting the serial in the flow-number field, so only the payment
        // mode is still unset.
        fill(form, FIELDS.length, "TB20250101001");
        // Opens the payment-mode picker and chooses the annual option before submitting.
        tap(form, R.id.tv_jiaoFeiFangShi);
        tap(form, R.id.tv_nianJiao);
        tap(form, R.id.btn_createAiOrder);
        waitUntil("the success dialog", () -> AppRun.dialog() != null && shown(AppRun.dialog()).contains("是否立即开始录制"));
        // Confirming the success dialog starts the recording preparation screen and finishes the
        // form.
        press("确定");
        // nextIntent skips queued intents that name no component, so the intent read here is the
        // activity start.
        Intent prepare = nextIntent();
        assertEquals(AiOrderPrepareRecordActivity.class.getName(), prepare.getComponent().getClassName());
        assertTrue(form.isFinishing());
    }

    @Test
    public void paperFormRefusesEachEmptyFieldInTurn() {
        PaperAiOrderCreateDetailActivity form = paperForm();
        for (int i = 0; i < FIELDS.length; i++) {
            // Every field is refilled on each pass, so exactly FIELDS[i] is blank and the toast
            // must name that field; whitespace-only input counts as unfilled.
            fill(form, FIELDS.length, "TB20250101002");
            type(form, FIELDS[i], "  ");
            tap(form, R.id.btn_createAiOrder);
            assertEquals(REFUSED[i] + "未填写", ShadowToast.getTextOfLatestToast());
        }
        // None of the 24 submissions passed the checks, so no dialog was ever opened.
        assertNull(AppRun.dialog());
    }

    @Test
    public void anExistingOrderIsCoveredOrCancelled() {
        PaperAiOrderCreateDetailActivity form = paperForm();
        // The server already holds an order with this serial, so submitting asks whether to cover
        // the existing task.
        fill(form, FIELDS.length, "TB20240506001");
        tap(form, R.id.btn_createAiOrder);
        waitUntil("the cover question", () -> AppRun.dialog() != null && shown(AppRun.dialog()).contains("任务已存在"));
        // Cancelling toasts a cancellation message and keeps the form open, so the same submission
        // can be retried.
        press("取消");
        waitUntil("the cancel", () -> "已取消成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        tap(form, R.id.btn_createAiOrder);
        waitUntil("the cover question again", () -> AppRun.dialog() != null && shown(AppRun.dialog()).contains("任务已存在"));
        // Confirming covers the existing task; the success dialog's return-to-list button then
        // opens the wait-to-record list.
        press("确定");
        waitUntil("the success dialog", () -> AppRun.dialog() != null && shown(AppRun.dialog()).contains("创建成功"));
        press("返回列表");
        assertEquals(AiOrderListWait2RecordActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void qrCodeOrder() throws Exception {
        QrCodeScanActivity scan = scanner();
        scanned(scan, QR);
        QrCodeAiOrderCreateDetailActivity detail = AppRun.next(QrCodeAiOrderCreateDetailActivity.class);
        // The detail screen fetches the order's sections using the scanned token, so the test
        // waits until a known policy number is rendered.
        waitUntil("the order's sections", () -> shown(detail).contains("投保单号\nP20240601001"));
        // The supplementary recording-place section is on top, ahead of the fetched sections.
        assertTrue(shown(detail).startsWith("填写双录相关信息\n补充信息\n双录地点\n"));
        // The confirm button's id comes from the asr module's resources, not from the app's own.
        tap(detail, com.galravo.asr.R.id.btn_confirm);
        // An empty recording place is refused before any order is created.
        assertEquals("双录地点未填写", ShadowToast.getTextOfLatestToast());
        type(detail, R.id.et_value, "北京市朝阳区建国路88号");
        tap(detail, com.galravo.asr.R.id.btn_confirm);
        waitUntil("the success dialog", () -> AppRun.dialog() != null && shown(AppRun.dialog()).contains("是否立即开始录制"));
        press("确定");
        assertEquals(AiOrderPrepareRecordActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void malformedOrUnknownQrCodes() throws Exception {
        QrCodeScanActivity scan = scanner();
        // Neither a non-JSON text nor a JSON payload without opt finishes the scanner or starts an
        // activity.
        scanned(scan, "https://example.com/not-an-order");
        scanned(scan, "{\"tokenId\":\"QR-TOKEN-0001\",\"system\":\"bn\"}");
        assertFalse(scan.isFinishing());
        assertNull(nextIntent());
        // A payload with an unknown token still opens the detail screen; the server's rejection
        // then arrives as a toast.
        scanned(scan, "{\"tokenId\":\"QR-GONE\",\"system\":\"bn\",\"opt\":\"add\"}");
        QrCodeAiOrderCreateDetailActivity detail = AppRun.next(QrCodeAiOrderCreateDetailActivity.class);
        waitUntil("the server's answer", () -> "二维码已失效".equals(ShadowToast.getTextOfLatestToast()));
        type(detail, R.id.et_value, "北京市朝阳区建国路88号");
        tap(detail, com.galravo.asr.R.id.btn_confirm); // no order to create
        // With no order loaded, confirming neither finishes the screen nor shows the success
        // dialog.
        assertFalse(detail.isFinishing());
        assertNull(AppRun.dialog());
    }

    /**
     * The shared path to a blank paper form: log in, open the product list from Home's paper
     * entry, and tap a product by name.
     */
    private static PaperAiOrderCreateDetailActivity paperForm() {
        MainActivity home = AppRun.login("agent01", "Abc12345", "示例保险代理北京分公司");
        tap(home, R.id.tv_paperOrder);
        AiProductListActivity list = AppRun.next(AiProductListActivity.class);
        tapText(list, "福瑞年年分红型终身寿险");
        return AppRun.next(PaperAiOrderCreateDetailActivity.class);
    }

    /** Home's scan entry; the camera permission is granted as the user taps it. */
    private static QrCodeScanActivity scanner() {
        MainActivity home = AppRun.login("agent01", "Abc12345", "示例保险代理北京分公司");
        tap(home, R.id.tv_qrCodeOrder);
        QrCodeScanActivity scan = AppRun.next(QrCodeScanActivity.class);
        // The scan activity asks for the camera when it starts; the test checks that this was the
        // requested permission before answering it.
        ShadowActivity.PermissionsRequest request = shadowOf(scan).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        // Registers camera 0 with the shadow camera, so opening a camera after the grant finds
        // one.
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Delivers the grant the way the system would, letting the activity go on to set up
        // capture.
        scan.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        return scan;
    }

    /** What zxing does with a decoded code: the capture manager's returnResult with a BarcodeResult. */
    private static void scanned(QrCodeScanActivity scan, String text) throws Exception {
        // capture and returnResult are private, so both are made accessible before use.
        Field field = QrCodeScanActivity.class.getDeclaredField("capture");
        field.setAccessible(true);
        Method returnResult = QrCodeScanCaptureManager.class.getDeclaredMethod("returnResult", BarcodeResult.class);
        returnResult.setAccessible(true);
        // The pause before the call lets pending startup work finish; the pause after lets the
        // scan's outcome, a started activity or nothing, settle before the caller checks it.
        AppRun.pause();
        returnResult.invoke(field.get(scan), new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        AppRun.pause();
    }

    /**
     * Types into the first count fields of FIELDS. Index 1, the flow-number field, gets serial;
     * every other field gets its REFUSED label plus a suffix. For example, fill(form, 24,
     * "TB20250101002") fills the whole form.
     */
    private static void fill(Activity form, int count, String serial) {
        for (int i = 0; i < count; i++) {
            type(form, FIELDS[i], i == 1 ? serial : REFUSED[i] + "值");
        }
    }

    /** Taps the dialog's button with this text. */
    private static void press(String text) {
        // findViewsWithText matches case-insensitively by containment, so the hits are narrowed to
        // views whose text equals the label exactly.
        View root = AppRun.dialog().getWindow().getDecorView();
        java.util.ArrayList<View> hits = new java.util.ArrayList<>();
        root.findViewsWithText(hits, text, View.FIND_VIEWS_WITH_TEXT);
        AppRun.pause();
        hits.removeIf(v -> !text.contentEquals(((TextView) v).getText()));
        // The first exact match is clicked; if there is none, get(0) throws
        // IndexOutOfBoundsException. Idling the main looper afterwards runs the work the click
        // posted.
        hits.get(0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Pops started-activity intents until one names a component, and returns null once the queue
     * is empty.
     */
    private static Intent nextIntent() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /**
     * The whole window's visible text as AppRun.screenText renders it; the assertions compare
     * against its newline-separated form.
     */
    private static String shown(Activity activity) {
        return screenText(activity.getWindow().getDecorView());
    }

    /**
     * The same rendering for a dialog's window.
     */
    private static String shown(android.app.Dialog dialog) {
        return screenText(dialog.getWindow().getDecorView());
    }
}

