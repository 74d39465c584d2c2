package com.galravo.app.activity;

import android.content.Context;
import android.content.Intent;

import com.galravo.app.adapter.AiOrderListWait2AuditAdapter;
import com.galravo.base.constant.OrderStatus;

/**
 * Lists orders waiting for review, always querying with the WAIT2AUDIT status. The adapter gets no
 * item operation listener, so rows offer no actions from this screen.
 */
public class AiOrderListWait2AuditActivity extends AiOrderListActivity {

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, AiOrderListWait2AuditActivity.class);
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Override
	protected void queryOrderList(OrderStatus orderStatus, int page, String searchContent) {
		super.queryOrderList(OrderStatus.WAIT2AUDIT, page, searchContent);
	}

	@Override
	protected void initView() {
		super.initView();

		// The adapter wraps the inherited orders list and is set after the base initView.
		adapter = new AiOrderListWait2AuditAdapter(this, orders);
		adapter.setItemOperationListener(null);
		recyclerView.setAdapter(adapter);
	}

	@Override
	protected void initTitleViews() {
		super.initTitleViews();

		setLeftClickListener(null);
		setTitleText("待审核列表");
		// 隐藏右上角图标
		hideRightImage();
	}
}
