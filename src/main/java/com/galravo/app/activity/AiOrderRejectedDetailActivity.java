/*
 * Shows why an order record was rejected and lets the user record it again. onCreate reads the
 * order id and starts the detail query. On success, the listener fills in the audit advice, the
 * rejection reasons and the list of phases to add, and enables the record button. On failure, it
 * disables the button and offers going back or retrying. The record button opens the
 * prepare-record screen for the same id.
 */
package com.galravo.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.galravo.bainian.R;
import com.galravo.base.business.listener.OnNonDoubleClickListener;
import com.galravo.sdk.business.entity.RejectedReason;
import com.galravo.sdk.business.helper.AiOrderRejectedDetailQueryHelper;
import com.galravo.sdk.business.listener.IAiOrderRejectedDetailQueryListener;

import java.util.List;

public class AiOrderRejectedDetailActivity extends BaseActivity {
    /**
     * -1 when the starting intent carried no id.
     */
    private long orderRecordId;
    private ConstraintLayout clAddedRecord;
    private TextView tvRejectedReasonContent;
    private TextView tvAuditAdviceContent;
    private TextView tvAddedRecordTitle;
    private TextView tvAddedRecordContent;
    private Button btnRecord;

    public static void startActivity(Context context, long orderRecordId) {
        Intent starter = new Intent(context, AiOrderRejectedDetailActivity.class);
        starter.putExtra("orderRecordId", orderRecordId);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void initTitleViews() {
        super.initTitleViews();
        showBackIcon();
        setLeftClickListener(null);
        setTitleText("驳回详情");
        hideRightImage();
    }

    @Override
    protected void initView() {
        btnRecord.setOnClickListener(mOnNonDoubleClickListener);
    }

    /**
     * Calls initTitleViews itself instead of super.bindViews, so the title setup happens while
     * views are bound.
     */
    @Override
    protected void bindViews() {
        initTitleViews();
        clAddedRecord = findViewById(R.id.cl_addedRecord);
        tvRejectedReasonContent = findViewById(R.id.tv_rejectedReasonContent);
        tvAuditAdviceContent = findViewById(R.id.tv_auditAdviceContent);
        tvAddedRecordTitle = findViewById(R.id.tv_addedRecordTitle);
        tvAddedRecordContent = findViewById(R.id.tv_addedRecordContent);
        btnRecord = findViewById(R.id.btn_record);
    }

    private final View.OnClickListener mOnNonDoubleClickListener = new OnNonDoubleClickListener() {
        @Override
        public void onNonDoubleClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_record) {
                // Passes the same order id on to the prepare-record screen.
                AiOrderPrepareRecordActivity.startActivity(AiOrderRejectedDetailActivity.this, orderRecordId);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The -1 default is passed to the query as it is.
        orderRecordId = getIntent().getLongExtra("orderRecordId", -1);
        queryAiOrderRejectedDetail();
    }

    private void queryAiOrderRejectedDetail() {
        AiOrderRejectedDetailQueryHelper.config(this)//
                .addListener(new IAiOrderRejectedDetailQueryListener() {
                    @Override
                    public void onLoginTimeout() {
                        closeLoadingDialog();
                        showLoginTimeoutDialog();
                    }

                    @Override
                    public void onStart() {
                        showLoadingDialog(getString(com.galravo.asr.R.string.msg_loading));
                    }

                    @Override
                    public void onSuccess(int type, List<RejectedReason> rejectedReasonList) {
                        closeLoadingDialog();
                        btnRecord.setEnabled(true);
                        // getColor returns ARGB; for an opaque color the hex string has 8 digits
                        // and substring(2) drops the alpha pair. For example, 0xFFE53935 gives
                        // "ffe53935", then "e53935", then "\"#e53935\"".
                        String colorStr = "\"#" + Integer.toHexString(ContextCompat.getColor(AiOrderRejectedDetailActivity.this, R.color.color0)).substring(2) + "\"";
                        // Builds a font tag that draws an asterisk in that color; Html.fromHtml
                        // turns it into a styled prefix for each line.
                        String symbol = String.format("<font color=%s>*</font>", colorStr);
                        tvAuditAdviceContent.setText("");
                        tvAuditAdviceContent.append(Html.fromHtml(symbol));
                        //type=2 为整段重录，其他为分段补录
                        tvAuditAdviceContent.append(type == 2 ? "视频整段重录" : "视频分段补录");
                        // For type 2 the whole added-record block is hidden, and its title and
                        // content are hidden as well.
                        clAddedRecord.setVisibility(type == 2 ? View.GONE : View.VISIBLE);
                        tvAddedRecordTitle.setVisibility(type == 2 ? View.GONE : View.VISIBLE);
                        tvAddedRecordContent.setVisibility(type == 2 ? View.GONE : View.VISIBLE);


                        btnRecord.setText(type == 2 ? "重  录" : "补  录");

                        tvRejectedReasonContent.setText("");
                        tvAddedRecordContent.setText("");
                        // Each reason adds one line to each view. For example, phase "A" with
                        // reason "blurred" adds "*A" to the added list and "*A: blurred" to the
                        // reasons, each ending with a newline.
                        for (int i = 0; i < rejectedReasonList.size(); i++) {
                            tvAddedRecordContent.append(Html.fromHtml(symbol));
                            tvAddedRecordContent.append(rejectedReasonList.get(i).getBigPhaseName());
                            tvAddedRecordContent.append("\n");
                            tvRejectedReasonContent.append(Html.fromHtml(symbol));
                            tvRejectedReasonContent.append(rejectedReasonList.get(i).getBigPhaseName());
                            tvRejectedReasonContent.append(": ");
                            tvRejectedReasonContent.append(rejectedReasonList.get(i).getReason());
                            tvRejectedReasonContent.append("\n");
                        }
                    }

                    @Override
                    public void onFailure(long errorCode, String errorMsg) {
                        closeLoadingDialog();
                        btnRecord.setEnabled(false);
                        showTwoChoiceDialog(getString(com.galravo.asr.R.string.tip),
                                errorMsg,
                                getString(com.galravo.asr.R.string.backToPrePage),
                                getString(com.galravo.asr.R.string.retryAgain),
                                new OnNonDoubleClickListener() {
                                    @Override
                                    public void onNonDoubleClick(View v) {
                                        finish();

                                    }
                                },
                                new OnNonDoubleClickListener() {
                                    @Override
                                    public void onNonDoubleClick(View v) {
                                        queryAiOrderRejectedDetail();
                                    }
                                });
                    }
                })//
                .queryAiOrderRejectedDetail(orderRecordId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ai_order_rejected_detail;
    }
}
