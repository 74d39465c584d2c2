/*
 * Shows a paged list of AI product names that can be narrowed by five category tabs and a search
 * text, and opens an order-detail screen for the tapped name. Every load goes through
 * requestProductList, which sends the current productType, a page number and the query to
 * AiProductListQueryHelper. On success, updateList replaces or extends productList, which the
 * adapter displays. The scroll listener asks for the next page when the last row is visible and
 * fewer than totalCount items are loaded. The volatile loading flag lets only one query run at a
 * time, and onResume reloads page 1 with an empty query on every return to the screen.
 */
package com.galravo.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galravo.app.adapter.AiProductListAdapter;
import com.galravo.asr.R;
import com.galravo.base.business.listener.OnNonDoubleClickListener;
import com.galravo.base.util.StToastUtil;
import com.galravo.sdk.business.helper.AiProductListQueryHelper;
import com.galravo.sdk.business.listener.IAiProductListQueryListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AiProductListActivity extends BaseActivity {

    private ImageView ivTitleLeft;
    private TextView tvSearch;
    private EditText etInput;
    /**
     * Tab labels; bindViews puts them into textViewList in the order all, fenhong, wanneng,
     * toulian, qita.
     */
    private TextView tvAll,tvFenhong,tvWanneng,tvToulian,tvQita;
    private ImageView ivAll,ivFenhong,ivWanneng,ivToulian,ivQita;
    /**
     * textViewList and imageViewList are parallel lists indexed by productType: index 0 is all, 1
     * fenhong, 2 wanneng, 3 toulian and 4 qita, matching the codes set in the click handler.
     */
    private List<TextView> textViewList=new ArrayList<>();
    private List<ImageView> imageViewList=new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;//刷新控件
    private RecyclerView mRecyclerView;
    private InputMethodManager imm;//键盘操作类
    private int productType=0;//产品类型
    /**
     * Changed only in onSuccess, so after a failed next-page load the next scroll asks for the
     * same page again.
     */
    private int mCurPage = 1;//当前页码
    protected List<String> productList=new ArrayList<>();
    protected AiProductListAdapter adapter;//数据适配器
    /**
     * Taken from the last successful response and compared with productList.size() to decide
     * whether more pages exist.
     */
    private int totalCount;//总记录数
    // 标识是否正在加载数据
    protected volatile boolean loading;
    /**
     * Last query sent; tab switches and next-page loads reuse it so the search text stays applied.
     */
    private String productName;
    /**
     * 获取布局ID
     */
    @Override
    protected int getLayoutId() {
        return com.galravo.bainian.R.layout.activity_ai_product_list;
    }


    /**
     * NEW_TASK lets this be started from a context that is not an activity.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, AiProductListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * One listener serves the back icon, the search button and all five tab labels, told apart by
     * view id.
     */
    private final View.OnClickListener mOnNonDoubleClickListener = new OnNonDoubleClickListener() {

        // Empty input only shows a toast and sends no request; otherwise the search starts again
        // at page 1.
        private void searchAfterVerifyInput() {
            productName=etInput.getText().toString();
            if (TextUtils.isEmpty(productName)) {
                StToastUtil.showShort(AiProductListActivity.this, "输入内容不能为空");
                return;
            }
            searchList(productName);
        }

        @Override
        public void onNonDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.iv_title_left:
                    finish();
                    break;
                case com.galravo.bainian.R.id.tv_search:
                    searchAfterVerifyInput();
                    break;
                // Each tab sets productType to its own index in textViewList, restyles the tabs,
                // then reloads from page 1 with the current productName.
                case com.galravo.bainian.R.id.tv_all:
                    productType=0;//全部
                    setTextViewSelected();
                    requestProductList(1, productName);//请求数据，重置页码
                    break;
                case com.galravo.bainian.R.id.tv_wanneng:
                    productType=2;//万能
                    setTextViewSelected();
                    requestProductList(1, productName);//请求数据，重置页码
                    break;
                case com.galravo.bainian.R.id.tv_toulian:
                    productType=3;//投连
                    setTextViewSelected();
                    requestProductList(1, productName);//请求数据，重置页码
                    break;
                case com.galravo.bainian.R.id.tv_fenhong:
                    productType=1;//分红
                    setTextViewSelected();
                    requestProductList(1, productName);//请求数据，重置页码
                    break;
                case com.galravo.bainian.R.id.tv_qita:
                    productType=4;//其他
                    setTextViewSelected();
                    requestProductList(1, productName);//请求数据，重置页码
                    break;
            }
        }
    };

    /**
     * 根据query查询AI产品列表
     */
    protected void requestProductList(int pageNo, String query) {

        // A call made while a query is running is dropped, not queued; for example, tapping a tab
        // during a next-page load does nothing. onLoginTimeout, onFailure and onSuccess each clear
        // loading again.
        if (loading) {
            return;
        }

        // 标识正在加载
        loading = true;
        // Stored before the request is sent, so loadNextPage and the tabs use this query even if
        // the request fails.
        this.productName=query;
        // productType is read here, at call time, so a tab change made just before the call takes
        // effect in this request.
        AiProductListQueryHelper.config(AiProductListActivity.this)
                .addListener(new IAiProductListQueryListener() {

                    @Override
                    public void onStart() {
                        // During a pull-to-refresh the refresh spinner already shows progress, so
                        // the loading dialog is shown only for other loads.
                        if (!mSwipeRefreshLayout.isRefreshing()) {
                            showLoadingDialog(getString(R.string.msg_loading));
                        }
                    }

                    @Override
                    public void onLoginTimeout() {
                        closeLoadingDialog();
                        mSwipeRefreshLayout.setRefreshing(false);
                        showLoginTimeoutDialog();
                        loading = false;
                    }

                    @Override
                    public void onFailure(long errorCode, String msg) {
                        closeLoadingDialog();
                        mSwipeRefreshLayout.setRefreshing(false);
                        StToastUtil.showShort(AiProductListActivity.this, msg);
                        loading = false;
                    }

                    @Override
                    public void onSuccess(int totalCount, List<String> products) {
                        closeLoadingDialog();
                        mSwipeRefreshLayout.setRefreshing(false);
                        updateList(pageNo, products, totalCount);
                        loading = false;
                        // Set after updateList; for example, a successful page 3 sets mCurPage to
                        // 3, so the next scroll asks for page 4.
                        mCurPage = pageNo;
                    }
                }).queryAiProductList(productType, pageNo, query);
    }

    /**
     * 刷新清空list数据
     */
    protected void refreshList() {
        // Page 1 with an empty query clears any search; the current productType is kept.
        getListData(1, "");
        etInput.setText("");
    }

    /**
     * 更新list数据
     */
    protected void updateList(int pageNo, Collection<String> collection, int totalCount) {
        // The keyboard is hidden after every successful load, including a search.
        hideKeyboard();

        // Page 1 replaces the list; any other page is appended to it.
        if (pageNo == 1) {
            productList.clear();
        }

        productList.addAll(collection);
        // For example, with totalCount 25, 20 loaded items leave the footer NORMAL so more can
        // load, and 25 loaded items switch it to DONE.
        this.totalCount = totalCount;
        // 已加载条数 >= 总条数，DONE 隐藏脚部，否则 NORMAL 继续加载
        if (productList.size() >= totalCount) {
            adapter.changeLoadMoreStatus(AiProductListAdapter.DONE);
        } else {
            adapter.changeLoadMoreStatus(AiProductListAdapter.NORMAL);
        }
    }

    /**
     * Only forwards to requestProductList, so the loading guard applies to every caller.
     */
    public void getListData(int pageNo, String query) {
        requestProductList(pageNo, query);
    }

    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        // 最后一个Item的位置
        private int lastVisibleItem;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Records the last visible position on every scroll step so onScrollStateChanged can
            // check whether the bottom is reached.
            super.onScrolled(recyclerView, dx, dy);
            // 获取最后一个Item的位置
            lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        }

        // RecyclerView状态发生变化时调用
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            /*
             * 已加载的数据大于等于总条数则不再加载
             */
            if (productList.size() >= totalCount) {
                // Returns once all items are loaded, so no request is sent after the last page.
                return;
            }

            /*
             * 已滑动到最后一个位置
             * 则加载下一页数据
             */
            if ((lastVisibleItem + 1) == adapter.getItemCount()) {
                // A last visible position one below the adapter's item count means the bottom row
                // is showing; the footer is set to LOADING before the request is sent.
                adapter.changeLoadMoreStatus(AiProductListAdapter.LOADING);
                loadNextPage();
            }
        }
    };


    /**
     * 加载下一页
     */
    private void loadNextPage() {
        // Passes productName so the next page keeps the same search text; productType is reused
        // inside requestProductList.
        getListData(mCurPage + 1, productName);
    }

    @Override
    protected void initView() {
        // 设置下拉刷新监听器
        mSwipeRefreshLayout.setOnRefreshListener(this::refreshList);

        // 配置列表
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        // Must be a LinearLayoutManager, because onScrolled casts the layout manager to that type.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter is given the same productList instance, so the changes made in updateList
        // are the data it shows.
        adapter=new AiProductListAdapter(AiProductListActivity.this,productList);
        adapter.setItemOperationListener(selectedProductName -> {
            openOrderDetail(selectedProductName);
        });
        mRecyclerView.setAdapter(adapter);
        ivTitleLeft.setOnClickListener(mOnNonDoubleClickListener);
        tvSearch.setOnClickListener(mOnNonDoubleClickListener);
        // Only the text labels get the click listener; the indicator icons in imageViewList do
        // not.
        for (int i = 0; i < textViewList.size(); i++) {
            textViewList.get(i).setOnClickListener(mOnNonDoubleClickListener);
        }
    }

    protected void hideKeyboard() {
        imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
    }

    public void searchList(String searchInfo) {
        getListData(1, searchInfo);
    }


    @Override
    protected void bindViews() {
        initTitleViews();
        tvAll=findViewById(com.galravo.bainian.R.id.tv_all);
        ivAll=findViewById(com.galravo.bainian.R.id.iv_all);
        tvWanneng=findViewById(com.galravo.bainian.R.id.tv_wanneng);
        ivWanneng=findViewById(com.galravo.bainian.R.id.iv_wanneng);
        tvToulian=findViewById(com.galravo.bainian.R.id.tv_toulian);
        ivToulian=findViewById(com.galravo.bainian.R.id.iv_toulian);
        tvFenhong=findViewById(com.galravo.bainian.R.id.tv_fenhong);
        ivFenhong=findViewById(com.galravo.bainian.R.id.iv_fenhong);
        tvQita=findViewById(com.galravo.bainian.R.id.tv_qita);
        ivQita=findViewById(com.galravo.bainian.R.id.iv_qita);
        textViewList.add(tvAll);
        textViewList.add(tvFenhong);
        textViewList.add(tvWanneng);
        textViewList.add(tvToulian);
        textViewList.add(tvQita);

        imageViewList.add(ivAll);
        imageViewList.add(ivFenhong);
        imageViewList.add(ivWanneng);
        imageViewList.add(ivToulian);
        imageViewList.add(ivQita);

        mSwipeRefreshLayout = findViewById(com.galravo.bainian.R.id.swipeRefreshLayout);
        mRecyclerView = findViewById(com.galravo.bainian.R.id.recyclerView);

        // 设置刷新控件的圆圈颜色
        mSwipeRefreshLayout.setColorSchemeResources(com.galravo.bainian.R.color.color0);
        // 设置刷新控件下拉的结束位置
        mSwipeRefreshLayout.setProgressViewEndTarget(false, 150);
    }


    /**
     * finish() removes this screen, so going back from the detail screen does not return to the
     * list.
     */
    private void openOrderDetail(String selectedProductName) {
        PaperAiOrderCreateDetailActivity.startActivity(AiProductListActivity.this,selectedProductName);
        finish();
    }
    /**
     * The tab whose index equals productType gets color0, 17sp and a visible indicator; the others
     * get color24, 15sp and a hidden one. For example, productType 2 highlights tvWanneng.
     */
    private void setTextViewSelected() {
        for (int i = 0; i < textViewList.size(); i++) {
            if (i == productType) {
                textViewList.get(i).setTextColor(getResources().getColor(com.galravo.bainian.R.color.color0));
                textViewList.get(i).setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                imageViewList.get(i).setVisibility(View.VISIBLE);
            } else {
                textViewList.get(i).setTextColor(getResources().getColor(com.galravo.bainian.R.color.color24));
                textViewList.get(i).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                imageViewList.get(i).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initTitleViews() {
        ivTitleLeft = findViewById(R.id.iv_title_left);
        tvSearch=findViewById(com.galravo.bainian.R.id.tv_search);
        etInput=findViewById(R.id.et_input);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for hideKeyboard, which closes the keyboard using the input field's window token.
        imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        setTextViewSelected();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the keyboard whenever the screen leaves the foreground.
        hideKeyboard();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen reloads page 1 with an empty query and clears the input; the
        // selected tab stays.
        refreshList();
    }


}
