/*
 * Home screen that shows free storage, recordable minutes and five order-count tiles, and routes
 * taps to the order lists, the paper-order and QR-scan flows, and logout. bindViews looks up every
 * view, initView attaches one shared non-double-click listener and pull-to-refresh, and onCreate
 * fills in the storage readout and asks for storage permissions. Order counts are fetched on every
 * onResume and on pull-to-refresh, and the volatile inProgress flag makes a new query return early
 * while one is running. Back is intercepted for a press-twice-to-exit pattern that logs out and
 * ends the process.
 */
package com.galravo.app.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galravo.app.qrcode.QrCodeScanActivity;
import com.galravo.bainian.R;
import com.galravo.base.activity.StBaseActivity;
import com.galravo.base.business.listener.OnNonDoubleClickListener;
import com.galravo.base.statistics.StStatisticsHelper;
import com.galravo.base.util.StDeviceInfoUtil;
import com.galravo.base.util.StSharedPreferenceUtil;
import com.galravo.base.util.StToastUtil;
import com.galravo.sdk.business.constant.Constant;
import com.galravo.sdk.business.helper.AiOrderListCountQueryHelper;
import com.galravo.sdk.business.helper.LogoutHelper;
import com.galravo.sdk.business.listener.IAiOrderListCountQueryListener;

import java.text.DecimalFormat;

public class MainActivity extends BaseActivity {

    private ProgressBar progressBar;
    private TextView tvAvailableStorage, tvAvailableTime;
    private ConstraintLayout clWait2Record, clWait2Upload, clWait2Audit, clRejected, clCompleted;
    private TextView tvWait2RecordListCount, tvWait2UploadListCount, tvWait2AuditListCount, tvRejectedListCount, tvCompletedListCount;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Created once in onCreate and reused, so quitToast can tell from this same toast's view
     * whether it is still on screen.
     */
    private Toast mToast;
    /**
     * Set when a count query starts and cleared in its onSuccess, onFailure and onLoginTimeout
     * callbacks; while it is true, queryOrderListCount returns without querying.
     */
    private volatile boolean inProgress;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        // Every clickable view shares mOnNonDoubleClickListener, which dispatches on the view id.
        clWait2Record.setOnClickListener(mOnNonDoubleClickListener);
        clWait2Upload.setOnClickListener(mOnNonDoubleClickListener);
        clWait2Audit.setOnClickListener(mOnNonDoubleClickListener);
        clRejected.setOnClickListener(mOnNonDoubleClickListener);
        clCompleted.setOnClickListener(mOnNonDoubleClickListener);
        findViewById(R.id.tv_paperOrder).setOnClickListener(mOnNonDoubleClickListener);
        findViewById(R.id.tv_qrCodeOrder).setOnClickListener(mOnNonDoubleClickListener);

        // Pull-to-refresh re-reads storage as well as the counts, whereas onResume only re-queries
        // the counts.
        mSwipeRefreshLayout.setOnRefreshListener(this::refreshData);
    }

    @Override
    protected void initTitleViews() {
        super.initTitleViews();
        // The left title icon is a logout icon; its click reaches the iv_title_left case of the
        // shared listener, which asks for confirmation before logging out.
        setBackIcon(R.drawable.ic_logout);
        setTitleText("首  页");
        hideRightImage();
        setLeftClickListener(mOnNonDoubleClickListener);
    }

    @Override
    protected void bindViews() {
        initTitleViews();

        progressBar = findViewById(R.id.progress_bar);
        tvAvailableStorage = findViewById(R.id.tv_availableStorage);
        tvAvailableTime = findViewById(R.id.tv_availableTime);
        clWait2Record = findViewById(R.id.cl_wait2Record);
        clWait2Upload = findViewById(R.id.cl_wait2Upload);
        clWait2Audit = findViewById(R.id.cl_wait2Audit);
        clRejected = findViewById(R.id.cl_rejected);
        clCompleted = findViewById(R.id.cl_completed);
        tvWait2RecordListCount = findViewById(R.id.tv_wait2RecordListCount);
        tvWait2UploadListCount = findViewById(R.id.tv_wait2UploadListCount);
        tvWait2AuditListCount = findViewById(R.id.tv_wait2AuditListCount);
        tvRejectedListCount = findViewById(R.id.tv_rejectedListCount);
        tvCompletedListCount = findViewById(R.id.tv_completedListCount);

        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.color0);
        // The spinner is not scaled and comes to rest 150 px from the top.
        mSwipeRefreshLayout.setProgressViewEndTarget(false, 150);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the storage readout is filled here; the counts are left to onResume, which runs
        // after onCreate.
        initViewInfo();

        checkEffectivePermission();

        mToast = Toast.makeText(getApplicationContext(), "再按一次退出...", Toast.LENGTH_SHORT);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on first display and each time the screen returns to the foreground, so the counts
        // are re-fetched every time.
        queryOrderListCount();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; quitToast decides between
        // showing the hint and exiting.
        quitToast();
    }

    private void refreshData() {
        refreshRomAvailableSize();
        queryOrderListCount();
    }

    private void checkEffectivePermission() {
        // Requests both external storage permissions; granting needs no action here, while denial
        // shows a toast asking the user to enable file storage and closes the screen.
        checkAndRequestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new StBaseActivity.IPermissionRequestListener() {
                    @Override
                    public void onPermissionsGranted() {
                    }

                    @Override
                    public void onPermissionsDenied(String[] deniedPermissions) {
                        StToastUtil.showShort(MainActivity.this, "请前往打开文件存储权限");
                        finish();
                    }
                });
    }

    private void initViewInfo() {
        refreshRomAvailableSize();
    }

    private void logout() {
        // Shared by the logout dialog and the double-back exit; it reports the logout to
        // statistics before calling LogoutHelper.
        StStatisticsHelper.logout();
        LogoutHelper.config(this).logout();
    }

    private void queryOrderListCount() {
        // A pull-to-refresh during a running query returns here, and the pending query's callback
        // still stops the swipe spinner.
        if (inProgress) {
            return;
        }
        inProgress = true;

        // Each outcome callback closes the loading dialog, stops the pull-to-refresh spinner and
        // clears inProgress, so a failed or timed-out query does not block later ones.
        AiOrderListCountQueryHelper.config(MainActivity.this).addListener(new IAiOrderListCountQueryListener() {
            @Override
            public void onStart() {
                showLoadingDialog(getString(com.galravo.asr.R.string.msg_loading));
            }

            @Override
            public void onSuccess(int wait2RecordCount, int wait2UploadCount, int wait2AuditCount, int rejectedCount,
                                  int completedCount) {
                closeLoadingDialog();
                mSwipeRefreshLayout.setRefreshing(false);

                tvWait2RecordListCount.setText(String.valueOf(wait2RecordCount));
                tvWait2AuditListCount.setText(String.valueOf(wait2AuditCount));
                tvRejectedListCount.setText(String.valueOf(rejectedCount));
                tvCompletedListCount.setText(String.valueOf(completedCount));
                tvWait2UploadListCount.setText(String.valueOf(wait2UploadCount));

                inProgress = false;
            }

            @Override
            public void onFailure(long errorCode, String msg) {
                closeLoadingDialog();
                mSwipeRefreshLayout.setRefreshing(false);

                StToastUtil.showShort(MainActivity.this, msg);

                inProgress = false;
            }

            @Override
            public void onLoginTimeout() {
                closeLoadingDialog();
                mSwipeRefreshLayout.setRefreshing(false);

                showLoginTimeoutDialog();

                inProgress = false;
            }
        }).queryAiOrderListCount();
    }

    private void quitToast() {
        // The toast's view has a parent only while it is being shown. The first back press shows
        // the hint, and a second press while it is still visible logs out and ends the process
        // with System.exit.
        if (mToast.getView().getParent() == null) {
            mToast.show();
        } else {
            logout();
            System.exit(0);
        }
    }

    private void refreshRomAvailableSize() {
        // Sizes are treated as megabytes. Above 1000 they are shown in GB with up to two decimals,
        // so 2500 becomes 2.5GB; 1000 or less is shown as is, for example 800MB.
        long romAvailableSize = StDeviceInfoUtil.getRomAvailableSize();
        long romTotalSize = StDeviceInfoUtil.getRomTotalSize();

        if (romAvailableSize > 1000) {
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            tvAvailableStorage.setText("剩余空间" + decimalFormat.format(romAvailableSize / 1000.00f) + "GB");
        } else {
            tvAvailableStorage.setText("剩余空间" + romAvailableSize + "MB");
        }

        // Recordable minutes are the free size divided by 8 with integer division; for example,
        // 2500 gives 312.
        tvAvailableTime.setText("可录制" + (romAvailableSize / 8) + "分钟");
        // Progress is the free share of the total as a whole percentage. Multiplying by 100 before
        // dividing keeps integer precision; for example, 2500 of 10000 gives 25.
        progressBar.setProgress((int) (romAvailableSize * 100L / romTotalSize));
    }

    /**
     * Built as a field initializer, so it already exists when initView and initTitleViews register
     * it.
     */
    private final OnNonDoubleClickListener mOnNonDoubleClickListener = new OnNonDoubleClickListener() {
        @Override
        public void onNonDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.cl_wait2Record:
                    AiOrderListWait2RecordActivity.startActivity(MainActivity.this);
                    break;
                case R.id.cl_wait2Upload:
                    AiOrderListWait2UploadActivity.startActivity(MainActivity.this);
                    break;
                case R.id.cl_wait2Audit:
                    AiOrderListWait2AuditActivity.startActivity(MainActivity.this);
                    break;
                case R.id.cl_rejected:
                    AiOrderListRejectedActivity.startActivity(MainActivity.this);
                    break;
                case R.id.cl_completed:
                    AiOrderListCompletedActivity.startActivity(MainActivity.this);
                    break;
                case R.id.tv_paperOrder:
                    AiProductListActivity.startActivity(MainActivity.this);
                    break;
                case R.id.tv_qrCodeOrder:
                    startActivity(new Intent(MainActivity.this, QrCodeScanActivity.class));
                    break;
                case com.galravo.asr.R.id.iv_title_left:
                    // Passes no listener for the cancel choice. Confirming logs out, blanks the
                    // value stored under SP_KEY_SALE_MAN_NAME, opens the login screen and finishes
                    // this one.
                    showTwoChoiceDialog(getString(com.galravo.asr.R.string.tip), "是否确认退出" + getString(R.string.app_name), getString(com.galravo.asr.R.string.cancel),
                            getString(com.galravo.asr.R.string.confirm), null, new OnNonDoubleClickListener() {
                                @Override
                                public void onNonDoubleClick(View v) {
                                    logout();
                                    StSharedPreferenceUtil.getInstance(MainActivity.this).setString(Constant.SP_KEY_SALE_MAN_NAME, "");
                                    LoginActivity.startActivity(MainActivity.this);
                                    finish();
                                }
                            });
                    break;
            }
        }
    };

    public static void startActivity(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context.
        context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
