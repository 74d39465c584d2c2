/*
 * Lists rejected orders, always querying with the REJECTED status. A row's detail button writes
 * that order to a file kept by AiOrderFileManager under the user name and record id, then opens
 * the rejected-order detail screen for the same record id.
 */
package com.galravo.app.activity;

import android.content.Context;
import android.content.Intent;

import com.galravo.app.adapter.AiOrderListRejectedAdapter;
import com.galravo.app.adapter.BaseAiOrderListAdapter;
import com.galravo.base.constant.OrderStatus;
import com.galravo.sdk.util.AiOrderFileManager;

public class AiOrderListRejectedActivity extends AiOrderListActivity {

	private final BaseAiOrderListAdapter.ItemOperationListener mItemOperationListener = new BaseAiOrderListAdapter.ItemOperationListener() {

		@Override
		public void onDetailButtonClick(int position) {
			// position indexes the shared orders list, which is read again when the screen is
			// launched.
			long orderRecordId = orders.get(position).getOrderRecordId();
			// The order is written before the detail screen starts, so the file already holds it
			// when that screen opens.
			AiOrderFileManager.getInstance().write2AiOrderTxtFile(username, String.valueOf(orderRecordId), orders.get(position));
			AiOrderRejectedDetailActivity.startActivity(AiOrderListRejectedActivity.this, orders.get(position).getOrderRecordId());
		}
	};

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, AiOrderListRejectedActivity.class);
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Override
	protected void queryOrderList(OrderStatus orderStatus, int page, String searchContent) {
		super.queryOrderList(OrderStatus.REJECTED, page, searchContent);
	}

	@Override
	protected void initView() {
		super.initView();

		adapter = new AiOrderListRejectedAdapter(this, orders);
		adapter.setItemOperationListener(mItemOperationListener);
		recyclerView.setAdapter(adapter);
	}

	@Override
	protected void initTitleViews() {
		super.initTitleViews();

		setLeftClickListener(null);
		setTitleText("已驳回列表");
		// 隐藏右上角图标
		hideRightImage();
	}
}
