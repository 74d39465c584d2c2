/*
 * Shows a paged, searchable list of orders and serves as the base for the status-specific list
 * screens. Every load goes through getListData into queryOrderList, which drops a call while
 * another request is running. On success, addOrders replaces the list for page 1 and appends for
 * later pages, and the page number is then recorded. Resuming the screen and pulling to refresh
 * both reload page 1 with no search text. The search icon loads page 1 with the entered text, and
 * scrolling to the last item loads the next page with the same text until the server total is
 * reached. Subclasses create the adapter over the shared orders list and fix the status by
 * overriding queryOrderList.
 */
package com.galravo.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galravo.app.adapter.BaseAiOrderListAdapter;
import com.galravo.bainian.R;
import com.galravo.base.business.listener.OnNonDoubleClickListener;
import com.galravo.base.constant.Order;
import com.galravo.base.constant.OrderStatus;
import com.galravo.base.util.StToastUtil;
import com.galravo.sdk.business.helper.AiOrderListQueryHelper;
import com.galravo.sdk.business.listener.IAiOrderListQueryListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AiOrderListActivity extends BaseActivity {

	/**
	 * Created by each subclass in its initView after the base initView; the scroll listener and
	 * addOrders both read it.
	 */
	protected BaseAiOrderListAdapter adapter;
	/**
	 * This one list instance is handed to the subclass adapters; it is cleared and filled in place
	 * and never reassigned.
	 */
	protected List<Order> orders = new ArrayList<>();
	protected SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Guards against overlapping requests. It is cleared when a request ends: on success, on
	 * failure and on login timeout.
	 */
	protected volatile boolean loading;
	protected RecyclerView recyclerView;
	private EditText etName;
	private ImageView ivSearch;
	private InputMethodManager imm;
	/**
	 * The total last reported by the server; it starts at 0, so before any result arrives
	 * orders.size() >= totalCount holds and no next page is requested.
	 */
	private int totalCount;
	/**
	 * Advanced only on a successful load, so a failed next-page request asks for the same page
	 * again on the next scroll to the end.
	 */
	private int mCurPage = 1;/* 当前分页 */
	/**
	 * Replaced by every query, so next pages keep the filter of the last load; a refresh stores ""
	 * and later pages are then unfiltered.
	 */
	private String searchContent;

	private final View.OnClickListener mOnNonDoubleClickListener = new OnNonDoubleClickListener() {
		@Override
		public void onNonDoubleClick(View v) {
			int id = v.getId();

			if (id == R.id.iv_search) {
				searchAfterVerifyInput();
			}
		}
	};

	private void searchAfterVerifyInput() {
		// The text is not trimmed, so a value of only spaces passes the emptiness check and is
		// sent as the search.
		searchContent = etName.getText().toString();
		if (TextUtils.isEmpty(searchContent)) {
			StToastUtil.showShort(AiOrderListActivity.this, "输入内容不能为空");
		} else {
			// 搜索
			searchList(searchContent);
		}
	}

	private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
		private int lastVisibleItem;

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			// Once every order the server counts has been loaded, scrolling no longer requests
			// pages.
			if (orders.size() >= totalCount) return;
			// 滚动到底部，加载下一页
			if ((lastVisibleItem + 1) == adapter.getItemCount()) {
				// Reached when the last visible position plus one equals the adapter's item count,
				// e.g. position 19 with 20 items; the footer is set to LOADING even if
				// queryOrderList then drops the call because a request is running.
				adapter.changeLoadMoreStatus(BaseAiOrderListAdapter.LOADING);
				loadNextPage();
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
			// The cast relies on the LinearLayoutManager set in initView; the value is stored for
			// the next scroll-state change.
			lastVisibleItem = layoutManager.findLastVisibleItemPosition();
		}
	};

	private void loadNextPage() {
		// The next page reuses the stored search text, e.g. after page 2 of a search this asks for
		// page 3 of that same search.
		getListData(mCurPage + 1, searchContent);
	}

	protected void hideKeyboard() {
		imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hiding the keyboard on pause keeps it from staying open over the next screen.
		hideKeyboard();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume reloads page 1 without a filter, dropping any search and pages loaded
		// before the user left.
		refreshList();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_ai_order_list;
	}

	@Override
	protected void initView() {
		swipeRefreshLayout.setOnRefreshListener(this::refreshList);
		recyclerView.addOnScrollListener(mOnScrollListener);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		// 搜索
		ivSearch.setOnClickListener(mOnNonDoubleClickListener);
	}

	@Override
	protected void initTitleViews() {
		super.initTitleViews();
		showBackIcon();
	}

	@Override
	protected void bindViews() {
		initTitleViews();

		swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
		etName = findViewById(R.id.et_name);
		ivSearch = findViewById(R.id.iv_search);
		recyclerView = findViewById(R.id.recyclerView);
		swipeRefreshLayout.setColorSchemeResources(R.color.color0);
		// The refresh indicator is not scaled and stops 150 pixels from the top.
		swipeRefreshLayout.setProgressViewEndTarget(false, 150);
	}

	protected void refreshList() {
		getListData(1, "");
		etName.setText("");
	}

	protected void addOrders(int page, Collection<Order> data, int totalCount) {
		hideKeyboard();
		// Page 1 replaces everything, and the adapter's selection is cleared too, since selected
		// rows may no longer be present.
		if (page == 1) {
			adapter.clearSelectedOrder();
			orders.clear();
		}

		orders.addAll(data);

		this.totalCount = totalCount;

		// Example: totalCount 25 with 20 loaded shows the load-more status (NORMAL); 25 loaded
		// shows the no-more status (DONE).
		if (orders.size() >= totalCount) {
			adapter.changeLoadMoreStatus(BaseAiOrderListAdapter.DONE);
		} else {
			adapter.changeLoadMoreStatus(BaseAiOrderListAdapter.NORMAL);
		}
	}

	protected void queryOrderList(OrderStatus orderStatus, int page, String searchContent) {
		// A call made during a request is dropped rather than queued, so a refresh or search
		// started then is lost.
		if (loading) return;

		loading = true;
		this.searchContent = searchContent;

		AiOrderListQueryHelper
				.config(this)
				.addListener(new IAiOrderListQueryListener() {
					@Override
					public void onStart() {
						// The loading dialog is skipped when the pull-to-refresh spinner is
						// already showing, so two indicators never appear together.
						if (!swipeRefreshLayout.isRefreshing()) {
							showLoadingDialog(getString(com.galravo.asr.R.string.msg_loading));
						}
					}

					@Override
					public void onSuccess(int totalCount, List<Order> data) {
						closeLoadingDialog();
						swipeRefreshLayout.setRefreshing(false);
						addOrders(page, data, totalCount);

						loading = false;
						// mCurPage is set after addOrders has merged the page; the failure and
						// timeout paths leave it unchanged.
						mCurPage = page;
					}

					@Override
					public void onLoginTimeout() {
						closeLoadingDialog();
						swipeRefreshLayout.setRefreshing(false);
						showLoginTimeoutDialog();

						loading = false;
					}

					@Override
					public void onFailure(long code, String message) {
						closeLoadingDialog();
						swipeRefreshLayout.setRefreshing(false);
						StToastUtil.showShort(AiOrderListActivity.this, message);

						loading = false;
					}
				})
				.queryAiOrderList(orderStatus.getValue(), page, searchContent);
	}

	public void getListData(int pageNum, String searchContent) {
		// DEFAULT is only the base status; each subclass's queryOrderList override replaces it.
		queryOrderList(OrderStatus.DEFAULT, pageNum, searchContent);
	}

	public void searchList(String searchContent) {
		getListData(1, searchContent);
	}
}
