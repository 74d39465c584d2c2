/*
 * Exercises Home and the five order lists under Robolectric with native graphics, against a
 * replacement server started for each test. The app is driven through taps, synthetic finger drags
 * and dialog buttons. Text toasts are shadowed so they carry a view. Orders are seeded either as
 * local files through AiOrderFileManager or through the app's own create helper. Results are
 * checked in screen text, adapter contents, started intents, toasts and files on external storage.
 * The logout and back tests confirm the server dropped the session by a count query answering code
 * 2909.
 */
package com.galravo.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.galravo.app.AppRun.dialog;
import static com.galravo.app.AppRun.next;
import static com.galravo.app.AppRun.pause;
import static com.galravo.app.AppRun.screenText;
import static com.galravo.app.AppRun.tap;
import static com.galravo.app.AppRun.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.galravo.app.AppRun;
import com.galravo.bainian.R;
import com.galravo.base.constant.Order;
import com.galravo.base.constant.Video;
import com.galravo.base.util.StSharedPreferenceUtil;
import com.galravo.sdk.business.helper.AiOrderCreateHelper;
import com.galravo.sdk.business.impl.ServiceImpl;
import com.galravo.sdk.business.listener.IAiOrderCreateListener;
import com.galravo.sdk.util.AiOrderFileManager;
import com.galravo.stubs.ReplacementServer;

import java.io.File;
import java.security.Permission;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

/** Home and the order lists (jobs 6 to 10), from the app's start against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = OrderListsTest.TextToast.class)
public class OrderListsTest {
    /**
     * Also the user folder in localOrder's storage path, so login and the local files must use the
     * same name.
     */
    private static final String USER = "agent01";
    /**
     * Reassigned when the failure test restarts the server, so stopServer stops whichever instance
     * is current.
     */
    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
        // the swipe spinner calls back when its animation ends, which only real drawing reports
        ShadowView.setUseRealViewAnimations(true);
        ShadowView.setUseRealDrawTraversals(true);
    }

    @After
    public void stopServer() {
        server.stop();
        // The two flags are global to ShadowView, so they are reset here to keep them from
        // reaching other tests.
        ShadowView.setUseRealViewAnimations(false);
        ShadowView.setUseRealDrawTraversals(false);
    }

    /** A text toast has its view, as on a device for the app's target SDK 29. */
    @Implements(Toast.class)
    public static class TextToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // Builds the toast with the stock shadow, then attaches a TextView holding the text,
            // so getView() returns a view that backTwiceLogsOutAndExits can add to a window.
            Toast toast = ShadowToast.makeText(context, text, duration);
            TextView view = new TextView(context);
            view.setText(text);
            toast.setView(view);
            return toast;
        }
    }

    private static MainActivity login() {
        return AppRun.login(USER, "Abc12345", "示例保险代理北京分公司");
    }

    /**
     * Returns an empty string when no dialog is open, so contains checks fail rather than throw.
     */
    private static String dialogText() {
        return dialog() == null ? "" : screenText(dialog().getWindow().getDecorView());
    }

    private static String text(Activity a) {
        return screenText(a.getWindow().getDecorView());
    }

    private static String label(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started intent and asserts its class; if nothing was started, the null intent
     * throws a NullPointerException.
     */
    private static Intent started(Class<?> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A finger drag over this view, dy pixels (positive: pull down). */
    private static void drag(Activity a, View v, int dy) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        // Starts 10 px inside the top edge for pulls down and 10 px inside the bottom edge for
        // pushes up, so the finger begins inside the view.
        float y = at[1] + (dy > 0 ? 10 : v.getHeight() - 10);
        long t = SystemClock.uptimeMillis();
        View root = a.getWindow().getDecorView();
        // Sends one down, ten moves and one up, 30 ms apart. Each move shifts y by dy/10, and
        // Math.min keeps the up on the last move's point. For dy=400 the finger ends 400 px below
        // its start after 330 ms.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Events go through the decor view, so normal hit-testing decides which view receives
            // them.
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, action, x, y + dy * Math.min(i, 10) / 10f, 0));
        }
        pause();
    }

    private static View row(Activity list, String text) {
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        View[] found = new View[1];
        // Polls the rows currently attached to the RecyclerView; only rows that have been laid out
        // can match, and found[0] holds the one that did.
        waitUntil(text + " in the list", () -> {
            for (int i = 0; i < rv.getChildCount(); i++) {
                if (screenText(found[0] = rv.getChildAt(i)).contains(text)) return true;
            }
            return false;
        });
        return found[0];
    }

    private static void click(View v) {
        // The pause lets pending work settle before the click, and idling afterwards runs whatever
        // the click posted.
        pause();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapDialog(int id) {
        click(dialog().findViewById(id));
    }

    private static File localOrder(long id) {
        // For example, id 1001 maps to galravo/agent01/ai/1001/1001.txt under external storage.
        return new File(Environment.getExternalStorageDirectory(), "galravo/" + USER + "/ai/" + id + "/" + id + ".txt");
    }

    /** Paper orders through the app's own create call. */
    private static void createOrders(Activity a, int n) {
        // Orders are created one at a time. Order i gets serial TB2099000i and customer name 客户
        // followed by i, so n=2 gives TB20990001 and TB20990002. Only onSuccess ends the wait, so
        // a failure or a login timeout lets waitUntil run out.
        for (int i = 1; i <= n; i++) {
            boolean[] done = new boolean[1];
            AiOrderCreateHelper.config(a).addListener(new IAiOrderCreateListener() {
                public void onStart() { }
                public void onSuccess(boolean isExist, Order order) { done[0] = true; }
                public void onLoginTimeout() { }
                public void onFailure(long code, String msg) { }
            }).createAiOrder("{\"投保基本信息\":{\"投保书流水号\":\"TB2099000" + i + "\",\"主险名称\":\"鑫享分红型两全保险\"},"
                    + "\"投保人信息\":{\"投保人姓名\":\"客户" + i + "\"}}");
            waitUntil("order " + i + " created", () -> done[0]);
        }
    }

    @Test
    public void homeShowsStorageAndCountsRefreshesAndOpensTheLists() {
        // finished local recordings: 1001 waits to record (kept, waits for upload), 1006 is completed (dropped)
        for (long id : new long[]{1001, 1006}) {
            // Both ids get an order file and a completed video record.
            AiOrderFileManager.getInstance().write2AiOrderTxtFile(USER, "" + id, new Order().setOrderRecordId(id));
            AiOrderFileManager.getInstance().write2AiVideoTxtFile(USER, "" + id, 1,
                    new Video().setVideoCompleted(true).setDoubleFaceDetectionList(new ArrayList<>()));
        }
        MainActivity main = login();
        // The wait-to-upload count settles at 1, since only the recording that still waits to
        // record is kept.
        waitUntil("counts", () -> "1".equals(label(main, R.id.tv_wait2UploadListCount)));
        // The counts are read in this order: wait to record, wait for audit, rejected, completed.
        assertEquals("1 1 2 1", label(main, R.id.tv_wait2RecordListCount) + " " + label(main, R.id.tv_wait2AuditListCount)
                + " " + label(main, R.id.tv_rejectedListCount) + " " + label(main, R.id.tv_completedListCount));
        assertFalse(localOrder(1006).exists());
        assertTrue(localOrder(1001).exists());
        // The storage readout shows the free space in GB or MB, then the recordable minutes.
        assertTrue(text(main), text(main).matches("(?s).*剩余空间[0-9.]+(GB|MB)\n可录制[0-9]+分钟.*"));

        // The two new orders raise the wait-to-record count from 1 to 3 once a pull-down refresh
        // reloads the counts.
        createOrders(main, 2);
        drag(main, main.findViewById(R.id.swipeRefreshLayout), 400);
        waitUntil("refreshed counts", () -> "3".equals(label(main, R.id.tv_wait2RecordListCount)));

        // tiles and lists are parallel; each tile must start the list activity at the same index.
        int[] tiles = {R.id.cl_wait2Record, R.id.cl_wait2Upload, R.id.cl_wait2Audit, R.id.cl_rejected, R.id.cl_completed};
        Class<?>[] lists = {AiOrderListWait2RecordActivity.class, AiOrderListWait2UploadActivity.class,
                AiOrderListWait2AuditActivity.class, AiOrderListRejectedActivity.class, AiOrderListCompletedActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            tap(main, tiles[i]);
            started(lists[i]);
        }
    }

    @Test
    public void logoutAsksTellsTheServerAndReturnsToLogin() {
        MainActivity main = login();
        tap(main, R.id.iv_title_left);
        assertTrue(dialogText().contains("是否确认退出双录"));
        // The dialog's left button cancels and leaves Home open; the right button confirms the
        // logout.
        tapDialog(R.id.btn_dialogLeft);
        assertFalse(main.isFinishing());
        tap(main, R.id.iv_title_left);
        tapDialog(R.id.btn_dialogRight);
        started(LoginActivity.class);
        assertTrue(main.isFinishing());
        // Uses a default of "x" so the check can tell a cleared empty name from a missing key.
        assertEquals("", StSharedPreferenceUtil.getInstance(main).getString("saleManName", "x"));
        waitUntil("the server dropped the token", () -> new ServiceImpl(main).queryAiOrderListCount(null).getCode() == 2909);
    }

    @Test
    public void backTwiceLogsOutAndExits() {
        MainActivity main = login();
        main.onBackPressed();
        // The first back only shows a toast and keeps Home open.
        assertEquals("再按一次退出...", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // the system puts the toast on screen (Robolectric only records it)
        main.getWindowManager().addView(ShadowToast.getLatestToast().getView(), new WindowManager.LayoutParams());
        SecurityManager before = System.getSecurityManager();
        // Makes System.exit throw instead of ending the test JVM; every other permission check
        // passes, and the previous manager is restored in finally.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) { }
            public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            main.onBackPressed();
            // Reached only if the second back returned without calling exit.
            throw new AssertionError("second back did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        waitUntil("logout sent", () -> new ServiceImpl(main).queryAiOrderListCount(null).getCode() == 2909);
    }

    @Test
    public void wait2RecordListPagesSearchesRefreshesAndDeletes() {
        MainActivity main = login();
        // With nine created orders, the list holds 10 after page 1 and 11 once page 2 has loaded
        // and the end footer shows.
        createOrders(main, 9);
        tap(main, R.id.cl_wait2Record);
        AiOrderListWait2RecordActivity list = next(AiOrderListWait2RecordActivity.class);
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        waitUntil("page 1", () -> list.orders.size() == 10);
        // Each upward drag scrolls toward the end; the loop is capped at 30 drags, so a footer
        // that never appears leads to the size assertion failing.
        for (int i = 0; i < 30 && !text(list).contains("-已经到底了哦"); i++) {
            drag(list, rv, -250);
        }
        assertEquals(11, list.orders.size());
        row(list, "客户姓名：张伟"); // the oldest, from page 2

        // Searching with an empty name field is refused by a toast.
        tap(list, R.id.iv_search);
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
        AppRun.type(list, R.id.et_name, "李娜");
        tap(list, R.id.iv_search);
        waitUntil("search result", () -> list.orders.size() == 1);
        row(list, "订单号：P20240507001");

        // A pull-down refresh clears the search field and reloads page 1.
        drag(list, rv, 400);
        waitUntil("refreshed list", () -> list.orders.size() == 10);
        assertEquals("", label(list, R.id.et_name));

        View first = row(list, "客户姓名：客户");
        String name = ((TextView) first.findViewById(R.id.tv_customerName)).getText().toString();
        // A long click on a row opens the delete confirmation for that row's order.
        assertTrue(first.performLongClick());
        assertTrue(dialogText().contains("确定要删除该双录任务吗？"));
        Dialog confirm = dialog();
        // Runs a search while the dialog is still open, so confirming must delete the row that was
        // pressed, not whatever row now sits first.
        AppRun.type(list, R.id.et_name, "李娜"); // the list changes under the open dialog
        tap(list, R.id.iv_search);
        waitUntil("search result", () -> list.orders.size() == 1);
        click(confirm.findViewById(R.id.btn_dialogRight));
        waitUntil("deleted", () -> "订单删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the delete the list reloads to a full page without the deleted customer, and the
        // searched customer is still in it.
        waitUntil("list without it", () -> !text(list).contains(name + "\n") && list.orders.size() == 10);
        assertTrue(list.orders.stream().anyMatch(o -> "李娜".equals(o.getCustomerName())));
    }

    @Test
    public void wait2RecordDetailShowsTheSectionsAndRecordOpensThePreparation() {
        MainActivity main = login();
        tap(main, R.id.cl_wait2Record);
        AiOrderListWait2RecordActivity list = next(AiOrderListWait2RecordActivity.class);
        click(row(list, "客户姓名：李娜").findViewById(R.id.btn_detail));
        AiOrderWait2RecordDetailActivity detail = next(AiOrderWait2RecordDetailActivity.class);
        waitUntil("sections", () -> text(detail).contains("被保人信息"));
        assertTrue(text(detail), text(detail).matches("(?s)保单详情\n补充信息\n双录地点\n.*\n投保基本信息\n投保单号\nP20240507001\n"
                + ".*投保人信息\n投保人姓名\n李娜\n.*被保人信息\n被保人姓名\n周子轩\n.*"));
        // The recording-place field is shown but disabled on this detail screen.
        assertFalse(detail.findViewById(R.id.et_value).isEnabled());

        // The row's record button starts the preparation screen with the order's record id and
        // writes that order to local storage.
        click(row(list, "客户姓名：李娜").findViewById(R.id.btn_record));
        assertEquals(1002, started(AiOrderPrepareRecordActivity.class).getLongExtra("orderRecordId", 0));
        assertTrue(localOrder(1002).exists());
    }

    @Test
    public void auditAndCompletedListsShowRowsAndRejectedDetailShowsReasonsPerBigPhase() {
        MainActivity main = login();
        tap(main, R.id.cl_wait2Audit);
        // An audit row's text is its customer, product, order number and creation time, one per
        // line.
        Activity audit = next(AiOrderListWait2AuditActivity.class);
        assertEquals("客户姓名：王强\n产品名称：稳盈投资连结保险\n订单号：TB20240503001\n创建时间：2024-05-03 10:00:00\n",
                screenText(row(audit, "王强")));
        tap(main, R.id.cl_completed);
        Activity completed = next(AiOrderListCompletedActivity.class);
        row(completed, "创建时间：2024-04-28 15:00:00");

        tap(main, R.id.cl_rejected);
        AiOrderListRejectedActivity rejected = next(AiOrderListRejectedActivity.class);
        click(row(rejected, "客户姓名：刘芳").findViewById(R.id.btn_detail));
        AiOrderRejectedDetailActivity whole = next(AiOrderRejectedDetailActivity.class);
        // The record button becomes enabled only once the reasons have loaded, so waiting on it
        // waits for the screen's content.
        waitUntil("reasons", () -> whole.findViewById(R.id.btn_record).isEnabled());
        // A whole rejection lists each reason with its phase and advises re-recording the whole
        // video.
        assertEquals("驳回详情\n驳回原因\n*身份确认: 投保人身份证件未完整出示\n*客户确认: 投保人未回答是否了解产品\n\n审核建议\n*视频整段重录\n重  录\n",
                text(whole));
        // Re-recording starts the preparation screen for that order and saves the order locally.
        tap(whole, R.id.btn_record);
        assertEquals(1004, started(AiOrderPrepareRecordActivity.class).getLongExtra("orderRecordId", 0));
        assertTrue(localOrder(1004).exists());

        click(row(rejected, "客户姓名：赵刚").findViewById(R.id.btn_detail));
        AiOrderRejectedDetailActivity partial = next(AiOrderRejectedDetailActivity.class);
        waitUntil("reasons", () -> partial.findViewById(R.id.btn_record).isEnabled());
        // A partial rejection also lists the phases to be re-recorded, and its button reads as a
        // supplementary recording.
        assertEquals("驳回详情\n驳回原因\n*产品说明: 风险提示书未展示完整\n\n审核建议\n*视频分段补录\n补录环节\n*产品说明\n\n补  录\n",
                text(partial));
    }

    @Test
    public void aFailedQueryToastsAndALoginTimeoutOnAListLeadsToLogin() throws Exception {
        MainActivity main = login();
        tap(main, R.id.cl_completed);
        AiOrderListCompletedActivity list = next(AiOrderListCompletedActivity.class);
        row(list, "客户姓名：");
        View rv = list.findViewById(R.id.recyclerView);
        // With the server stopped, a refresh fails with a toast and clears loading.
        server.stop();
        drag(list, rv, 400);
        waitUntil("failure", () -> "请求失败".equals(ShadowToast.getTextOfLatestToast()) && !list.loading);

        server = AppRun.startServer(); // a restarted server knows no token
        drag(list, rv, 400);
        waitUntil("timeout dialog", () -> dialogText().contains("登录超时,请重新登录"));
        assertFalse(list.loading); // the list can load again
        // Confirming the timeout dialog leads back to the login screen.
        tapDialog(R.id.btn_dialogConfirm);
        started(LoginActivity.class);
    }
}
