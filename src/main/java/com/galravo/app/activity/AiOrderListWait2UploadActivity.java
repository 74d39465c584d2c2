/*
 * Lists the finished recordings stored on the device for the current user and uploads the checked
 * ones as one batch. queryOrderList reads orders from AiOrderFileManager instead of paging a
 * server, filters them by customer name and hands them to addOrders as one page. The upload button
 * takes the adapter's selected orders and starts AiOrderVideoFileListUploadHelper. Its listener
 * drives the batch dialog, removes each finished order from both the selection and the list, and
 * closes the dialog and reloads once the selection is empty. A row's playback button opens
 * VideoPlayerActivity on the order's latest video.
 */
package com.galravo.app.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;

import com.galravo.app.adapter.AiOrderListWait2UploadAdapter;
import com.galravo.app.adapter.BaseAiOrderListAdapter;
import com.galravo.bainian.R;
import com.galravo.base.business.listener.OnNonDoubleClickListener;
import com.galravo.base.constant.Order;
import com.galravo.base.constant.OrderStatus;
import com.galravo.base.util.StToastUtil;
import com.galravo.sdk.business.entity.UploadInfo;
import com.galravo.sdk.business.helper.AiOrderVideoFileListUploadHelper;
import com.galravo.sdk.business.listener.IAiOrderVideoFileListUploadListener;
import com.galravo.sdk.util.AiOrderFileManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Finished recordings kept on this device. They are read from local files, not from the server,
 * and the checked ones are uploaded in one batch.
 */
public class AiOrderListWait2UploadActivity extends AiOrderListActivity {

	private Button btnUpload;
	/**
	 * A new helper is made on each upload tap. It is assigned before uploadVideos runs, because
	 * the dialog's cancel and retry callbacks read this field to reach the running helper.
	 */
	private AiOrderVideoFileListUploadHelper mUploadHelper;

	private final BaseAiOrderListAdapter.ItemOperationListener mItemOperationListener = new BaseAiOrderListAdapter.ItemOperationListener() {

		@Override
		public void onPlaybackButtonClick(int position) {
			// The adapter has already checked position against orders before calling. The latest
			// video's index chooses which local recording file plays.
			Order order = orders.get(position);
			VideoPlayerActivity.startActivity(AiOrderListWait2UploadActivity.this, order.getOrderRecordId(), order.getLatestVideo().getVideoIndex());
		}
	};

	private final IAiOrderVideoFileListUploadListener mUploadListener = new IAiOrderVideoFileListUploadListener() {
		@Override
		public void onStart(SparseArray<UploadInfo> uploadInfoArray) {
			// The dialog's cancel button asks the helper to stop the batch. Its per-item retry
			// callback re-submits just that one UploadInfo.
			showBatchUploadDialog(uploadInfoArray, new OnNonDoubleClickListener() {
				@Override
				public void onNonDoubleClick(View v) {
					mUploadHelper.cancelUpload();
				}
			}, uploadInfo -> mUploadHelper.reUpload(uploadInfo));
		}

		@Override
		public void onUploadInfoUpdate(SparseArray<UploadInfo> uploadInfoArray) {
			updateBatchUploadDialog(uploadInfoArray);
		}

		@Override
		public void onUploadCompletion(Order order) {
			// The order leaves the selection first, so the emptiness check below sees it gone.
			// indexOf relies on Order equality, and -1 means the order is no longer listed, so no
			// row is removed.
			adapter.removeSelectedOrder(order);
			int position = orders.indexOf(order);
			if (position != -1) {
				adapter.remove(position);
			}
			// Every checked order has been submitted, so the batch is over.
			if (adapter.getSelectedOrderList().isEmpty()) {
				dismissBatchUploadDialog();
				StToastUtil.showShort(AiOrderListWait2UploadActivity.this, "上传成功");
				// refreshList reloads the list through queryOrderList, which re-reads the local
				// files.
				refreshList();
			}
		}

		@Override
		public void onFailure(long code, String errorMsg) {
			// A failure closes the dialog for the whole batch. Orders not yet completed stay in
			// the selection, so the next upload tap sends them again.
			dismissBatchUploadDialog();
			StToastUtil.showShort(AiOrderListWait2UploadActivity.this, errorMsg);
		}

		@Override
		public void onCancelSuccess() {
			dismissBatchUploadDialog();
			StToastUtil.showShort(AiOrderListWait2UploadActivity.this, "已取消上传");
		}

		@Override
		public void onLoginTimeout() {
			dismissBatchUploadDialog();
			showLoginTimeoutDialog();
		}
	};

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, AiOrderListWait2UploadActivity.class);
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	private void uploadSelectedOrders() {
		// The adapter hands back its own selection list, which onUploadCompletion shrinks while
		// the batch runs.
		List<Order> selectedOrderList = adapter.getSelectedOrderList();
		if (selectedOrderList.isEmpty()) {
			StToastUtil.showShort(this, "请选择要上传的订单");
			return;
		}
		mUploadHelper = AiOrderVideoFileListUploadHelper.config(this).addListener(mUploadListener);
		mUploadHelper.uploadVideos(selectedOrderList);
	}

	/**
	 * Lists the local recordings in one page. A search keeps the orders whose customer name
	 * contains the text.
	 */
	@Override
	protected void queryOrderList(OrderStatus orderStatus, int page, String searchContent) {
		List<Order> localOrders = new ArrayList<>();
		// Every local order of the user is read on each call, and page is not used. A null or
		// empty search keeps all of them. Example: the search "Li" keeps "Li Hua" but skips any
		// order whose customer name is null.
		for (Order order : AiOrderFileManager.getInstance().queryAiOrderList(username)) {
			if (TextUtils.isEmpty(searchContent) || (order.getCustomerName() != null && order.getCustomerName().contains(searchContent))) {
				localOrders.add(order);
			}
		}
		// Loading runs synchronously, so the pull-to-refresh spinner is stopped here. addOrders
		// then gets page 1 and the list size as the total count.
		swipeRefreshLayout.setRefreshing(false);
		addOrders(1, localOrders, localOrders.size());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_ai_order_list_wait2upload;
	}

	@Override
	protected void initView() {
		super.initView();

		// The adapter shares the activity's orders list, so the positions its rows report index
		// orders directly.
		adapter = new AiOrderListWait2UploadAdapter(this, orders);
		adapter.setItemOperationListener(mItemOperationListener);
		recyclerView.setAdapter(adapter);
		btnUpload.setOnClickListener(new OnNonDoubleClickListener() {
			@Override
			public void onNonDoubleClick(View v) {
				uploadSelectedOrders();
			}
		});
	}

	@Override
	protected void bindViews() {
		super.bindViews();
		btnUpload = findViewById(R.id.btn_upload);
	}

	@Override
	protected void initTitleViews() {
		super.initTitleViews();

		setLeftClickListener(null);
		setTitleText("待上传列表");
		// 隐藏右上角图标
		hideRightImage();
	}
}
