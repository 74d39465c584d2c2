/*
 * Lists orders waiting to be recorded, always querying with the WAIT2RECORD status. The detail
 * button opens the order's detail screen. The record button first writes the order to a file
 * through AiOrderFileManager, then opens the recording preparation screen. A long press asks for
 * confirmation, deletes the order through OrderDeleteHelper, then reloads page 1. Both the title's
 * back action and system back open MainActivity and close this list.
 */
package com.galravo.app.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.galravo.app.adapter.AiOrderListWait2RecordAdapter;
import com.galravo.app.adapter.BaseAiOrderListAdapter;
import com.galravo.asr.R;
import com.galravo.base.business.listener.OnNonDoubleClickListener;
import com.galravo.base.constant.OrderStatus;
import com.galravo.base.util.StToastUtil;
import com.galravo.sdk.business.helper.OrderDeleteHelper;
import com.galravo.sdk.business.listener.IOrderDeleteListener;
import com.galravo.sdk.util.AiOrderFileManager;

public class AiOrderListWait2RecordActivity extends AiOrderListActivity {

	private final BaseAiOrderListAdapter.ItemOperationListener mItemOperationListener = new BaseAiOrderListAdapter.ItemOperationListener() {

		@Override
		public void onDetailButtonClick(int position) {
			long orderRecordId = orders.get(position).getOrderRecordId();
			AiOrderWait2RecordDetailActivity.startActivity(AiOrderListWait2RecordActivity.this, orderRecordId);
		}

		@Override
		public void onLongClick(int position) {
			// The order is taken when the row is pressed, so a refresh while the dialog is open
			// does not change which order confirm deletes.
			long orderRecordId = orders.get(position).getOrderRecordId();
			// Cancel has no listener, so it only closes the dialog; confirm deletes the order read
			// when the row was pressed.
			showTwoChoiceDialog(getString(R.string.tip), "确定要删除该双录任务吗？", getString(R.string.cancel), getString(R.string.confirm),
					null, new OnNonDoubleClickListener() {
						@Override
						public void onNonDoubleClick(View v) {
							deleteOrder(orderRecordId);
						}
					});
		}

		@Override
		public void onRecordButtonClick(int position) {
			long orderRecordId = orders.get(position).getOrderRecordId();
			// The order is written before the preparation screen starts, so that screen can read
			// it from the file.
			AiOrderFileManager.getInstance().write2AiOrderTxtFile(username, String.valueOf(orderRecordId), orders.get(position));
			AiOrderPrepareRecordActivity.startActivity(AiOrderListWait2RecordActivity.this, orderRecordId);
		}
	};

	/**
	 * Deletes one order on the server; on success it reloads page 1, on failure it shows the
	 * message, and on login timeout it shows the login dialog.
	 */
	private void deleteOrder(long orderRecordId) {
		OrderDeleteHelper.config(this)
				.addListener(new IOrderDeleteListener() {
					@Override
					public void onStart() {
						// The loading dialog uses the tip string as its text.
						showLoadingDialog(getString(R.string.tip));
					}

					@Override
					public void onFailure(long code, String message) {
						closeLoadingDialog();
						StToastUtil.showShort(AiOrderListWait2RecordActivity.this, message);
					}

					@Override
					public void onSuccess() {
						closeLoadingDialog();
						// The status argument is replaced by the override anyway. The null search
						// is stored, so later pages also pass null. The search box is not cleared,
						// and the reload is dropped if another request is running.
						queryOrderList(OrderStatus.WAIT2RECORD, 1, null);
					    StToastUtil.showShort(AiOrderListWait2RecordActivity.this, "订单删除成功");
					}

					@Override
					public void onLoginTimeout() {
						closeLoadingDialog();
						showLoginTimeoutDialog();
					}
				}).deleteOrder(orderRecordId);
	}

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, AiOrderListWait2RecordActivity.class);
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Override
	protected void queryOrderList(OrderStatus orderStatus, int page, String searchContent) {
		super.queryOrderList(OrderStatus.WAIT2RECORD, page, searchContent);
	}

	@Override
	protected void initView() {
		super.initView();

		adapter = new AiOrderListWait2RecordAdapter(this, orders);
		adapter.setItemOperationListener(mItemOperationListener);
		recyclerView.setAdapter(adapter);
	}

	@Override
	protected void initTitleViews() {
		super.initTitleViews();

		// The title's left button reuses onBackPressed, so both back paths lead to the main
		// screen.
		setLeftClickListener(new OnNonDoubleClickListener() {
			@Override
			public void onNonDoubleClick(View v) {
				onBackPressed();
			}
		});
		setTitleText("待录制列表");
		// 隐藏右上角图标
		hideRightImage();
	}

	@Override
	public void onBackPressed() {
		// Back always opens MainActivity and then finishes this list, rather than returning to
		// whatever screen started it.
		MainActivity.startActivity(this);
		finish();
	}

}
