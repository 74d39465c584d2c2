/*
 * Lists completed orders as read-only rows. Whatever status queryOrderList receives is replaced by
 * COMPLETED, and the adapter gets no item operation listener.
 */
package com.galravo.app.activity;

import android.content.Context;
import android.content.Intent;

import com.galravo.app.adapter.AiOrderListCompletedAdapter;
import com.galravo.base.constant.OrderStatus;

public class AiOrderListCompletedActivity extends AiOrderListActivity {

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, AiOrderListCompletedActivity.class);
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Override
	protected void queryOrderList(OrderStatus orderStatus, int page, String searchContent) {
		super.queryOrderList(OrderStatus.COMPLETED, page, searchContent);
	}

	@Override
	protected void initView() {
		super.initView();

		// The adapter is created after the base initView and wraps the inherited orders list.
		adapter = new AiOrderListCompletedAdapter(this, orders);
		adapter.setItemOperationListener(null);
		recyclerView.setAdapter(adapter);
	}

	@Override
	protected void initTitleViews() {
		super.initTitleViews();

		setLeftClickListener(null);
		setTitleText("已完成列表");
		// 隐藏右上角图标
		hideRightImage();
	}
}
