/*
 * Turns scanned QR code text into an order. The screen asks the server for the order info behind
 * the code, renders it, and adds an editable recording-place field. On confirm it merges the
 * entered place into the order JSON and submits it. If the server reports that the order already
 * exists, the user either overwrites it or cancels it through a second request. After a successful
 * create, the user can go back to the wait-to-record list or save the order locally and start
 * preparing a recording.
 */
package com.galravo.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galravo.asr.R;
import com.galravo.base.business.listener.OnNonDoubleClickListener;
import com.galravo.base.constant.Order;
import com.galravo.base.util.StToastUtil;
import com.galravo.sdk.business.helper.AiOrderCoverOrCancelCreateHelper;
import com.galravo.sdk.business.helper.AiOrderCreateHelper;
import com.galravo.sdk.business.helper.QrCodeOrderInfoQueryHelper;
import com.galravo.sdk.business.listener.IAiOrderCoverOrCancelCreateListener;
import com.galravo.sdk.business.listener.IAiOrderCreateListener;
import com.galravo.sdk.business.listener.IQrCodeOrderInfoQueryListener;
import com.galravo.sdk.util.AiOrderFileManager;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeAiOrderCreateDetailActivity extends BaseAiOrderDetailActivity {

    private EditText etAddress;
    /**
     * Raw order JSON from the QR query, set only in that query's onSuccess and used as the base of
     * the create request.
     */
    private String orderInfo;

    @Override
    protected void initTitleViews() {
        super.initTitleViews();
        setTitleText("填写双录相关信息");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
    }

    private void initData() {
        // The QR text arrives as the qrCodeInfo extra set by startActivity below. The address
        // field is added before the query starts, so it exists even when the query fails.
        String qrCodeInfo = getIntent().getStringExtra("qrCodeInfo");
        addTitleItem("补充信息");
        etAddress = addContentItem("双录地点", "", true);

        queryQrCodeOrderInfo(qrCodeInfo);
    }

    private void queryQrCodeOrderInfo(String qrCodeInfo) {
        QrCodeOrderInfoQueryHelper.config(this).addListener(new IQrCodeOrderInfoQueryListener() {
            @Override
            public void onStart() {
                showLoadingDialog(getString(R.string.msg_loading));
            }

            @Override
            public void onSuccess(String orderInfo) {
                closeLoadingDialog();

                addObjectSections(orderInfo);
                // Stored only on success, so after a failure or a login timeout, confirm still
                // returns early.
                QrCodeAiOrderCreateDetailActivity.this.orderInfo = orderInfo;
            }

            @Override
            public void onFailure(long errorCode, String msg) {
                closeLoadingDialog();
                StToastUtil.showShort(QrCodeAiOrderCreateDetailActivity.this, msg);
            }

            @Override
            public void onLoginTimeout() {
                closeLoadingDialog();
                showLoginTimeoutDialog();
            }
        }).queryQrCodeOrderInfo(qrCodeInfo);
    }

    @Override
    protected void onConfirmClick() {
        // The input is trimmed, so a place made only of spaces counts as empty.
        String address = etAddress.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            StToastUtil.showShort(this, "双录地点未填写");
            return;
        }
        // 订单信息未查询到时不创建
        if (orderInfo == null) {
            return;
        }

        try {
            // Adds the place under a nested object, so {"a":1} gains "补充信息":{"双录地点":"Room 3"}, and
            // an existing key of that name is replaced. If orderInfo is not a JSON object, the
            // exception is only printed and nothing is submitted.
            JSONObject jsonObject = new JSONObject(orderInfo);
            jsonObject.put("补充信息", new JSONObject().put("双录地点", address));

            createAiOrder(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void createAiOrder(String orderInfo) {
        AiOrderCreateHelper.config(this).addListener(new IAiOrderCreateListener() {
            @Override
            public void onStart() {
                showLoadingDialog(getString(R.string.msg_loading));
            }

            @Override
            public void onSuccess(boolean isExist, Order order) {
                closeLoadingDialog();
                // isExist true means the task already exists; the user chooses to overwrite it or
                // cancel.
                if (isExist) {
                    // The first listener belongs to the cancel button and sends mode 2; the second
                    // belongs to confirm and sends mode 1, matching the modes documented on
                    // coverOrCancelCreateAiOrder.
                    showTwoChoiceDialog(getString(R.string.tip), "任务已存在,继续创建任务会覆盖当前信息,您确定要覆盖吗?",
                            getString(R.string.cancel), getString(R.string.confirm), new OnNonDoubleClickListener() {
                                @Override
                                public void onNonDoubleClick(View view) {
                                    coverOrCancelCreateAiOrder(order, 2);
                                }
                            }, new OnNonDoubleClickListener() {
                                @Override
                                public void onNonDoubleClick(View view) {
                                    coverOrCancelCreateAiOrder(order, 1);
                                }
                            });

                } else {
                    showCreateSuccessDialog(order);
                }
            }

            @Override
            public void onFailure(long errorCode, String msg) {
                closeLoadingDialog();
                StToastUtil.showShort(QrCodeAiOrderCreateDetailActivity.this, msg);
            }

            @Override
            public void onLoginTimeout() {
                closeLoadingDialog();
                showLoginTimeoutDialog();
            }
        }).createAiOrder(orderInfo);
    }

    private void showCreateSuccessDialog(Order order) {
        // The first button returns to the wait-to-record list. The second writes the order to a
        // local text file keyed by username and record id before opening the recording preparation
        // screen. Both finish this screen.
        showTwoChoiceDialog("创建成功", "是否立即开始录制？", "返回列表", "确定", new OnNonDoubleClickListener() {
            @Override
            public void onNonDoubleClick(View view) {
                AiOrderListWait2RecordActivity.startActivity(QrCodeAiOrderCreateDetailActivity.this);
                finish();
            }
        }, new OnNonDoubleClickListener() {
            @Override
            public void onNonDoubleClick(View view) {
                AiOrderFileManager.getInstance().write2AiOrderTxtFile(username, String.valueOf(order.getOrderRecordId()), order);
                AiOrderPrepareRecordActivity.startActivity(QrCodeAiOrderCreateDetailActivity.this, order.getOrderRecordId());
                finish();
            }
        });
    }

    /**
     * 覆盖或取消
     *
     * @param order 订单
     * @param mode  1==覆盖,2==取消
     */
    private void coverOrCancelCreateAiOrder(Order order, int mode) {
        // On success, mode 1 leads on to the same success dialog as a fresh create; any other mode
        // only shows a cancelled toast.
        AiOrderCoverOrCancelCreateHelper.config(this).addListener(new IAiOrderCoverOrCancelCreateListener() {
            @Override
            public void onStart() {
                showLoadingDialog(getString(R.string.msg_loading));
            }

            @Override
            public void onSuccess() {
                closeLoadingDialog();

                if (mode == 1) {
                    showCreateSuccessDialog(order);
                } else {
                    StToastUtil.showShort(QrCodeAiOrderCreateDetailActivity.this, "已取消成功");
                }
            }

            @Override
            public void onFailure(long errorCode, String msg) {
                closeLoadingDialog();
                StToastUtil.showShort(QrCodeAiOrderCreateDetailActivity.this, msg);
            }

            @Override
            public void onLoginTimeout() {
                closeLoadingDialog();
                showLoginTimeoutDialog();
            }
        }).coverOrCancelCreateAiOrder(order.getOrderRecordId(), mode);
    }

    public static void startActivity(Context context, String qrCodeInfo) {
        // FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context.
        context.startActivity(new Intent(context, QrCodeAiOrderCreateDetailActivity.class)
                .putExtra("qrCodeInfo", qrCodeInfo).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
