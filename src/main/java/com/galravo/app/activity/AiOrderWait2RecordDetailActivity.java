/*
 * Shows the details of an order that is waiting to be recorded. onCreate reads the order id from
 * the intent and queries the details, and a successful result's content string goes to the base
 * class's addArraySections. A failure only shows a toast. The base confirm button is hidden and
 * its click does nothing.
 */
package com.galravo.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galravo.asr.R;
import com.galravo.base.util.StToastUtil;
import com.galravo.sdk.business.helper.AiOrderWait2RecordDetailQueryHelper;
import com.galravo.sdk.business.listener.IAiOrderWait2RecordDetailQueryListener;

public class AiOrderWait2RecordDetailActivity extends BaseAiOrderDetailActivity {
    /**
     * -1 when the starting intent had no id, and that value is still sent to the query.
     */
    private long orderRecordId;


    public static void startActivity(Context context, long orderRecordId) {
        Intent starter = new Intent(context, AiOrderWait2RecordDetailActivity.class);
        starter.putExtra("orderRecordId", orderRecordId);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void initTitleViews() {
        super.initTitleViews();
        setTitleText("保单详情");
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // The confirm button is hidden right after the base class binds it.
        confirmButton.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        queryAiOrderWait2RecordDetail();
    }

    private void initData() {
        orderRecordId = getIntent().getLongExtra("orderRecordId", -1);
    }

    private void queryAiOrderWait2RecordDetail() {
        AiOrderWait2RecordDetailQueryHelper.config(this)//
                .addListener(new IAiOrderWait2RecordDetailQueryListener() {
                    @Override
                    public void onLoginTimeout() {
                        closeLoadingDialog();
                        showLoginTimeoutDialog();
                    }

                    @Override
                    public void onStart() {
                        showLoadingDialog(getString(R.string.msg_loading));
                    }

                    @Override
                    public void onSuccess(String content) {
                        closeLoadingDialog();
                        addArraySections(content);
                    }

                    @Override
                    public void onFailure(long errorCode, String errorMsg) {
                        closeLoadingDialog();
                        StToastUtil.showShort(AiOrderWait2RecordDetailActivity.this, errorMsg);
                    }
                })//
                .queryAiOrderWait2RecordDetail(orderRecordId);
    }

    /**
     * Left empty because the confirm button is hidden in bindViews.
     */
    @Override
    protected void onConfirmClick() {

    }
}
