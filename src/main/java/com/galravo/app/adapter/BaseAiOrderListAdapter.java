/*
 * Serves as a base for order lists: it keeps a list of Order objects plus one trailing footer row,
 * or one placeholder row when the list is empty. This class creates and binds only the footer and
 * placeholder rows; onCreateViewHolder returns null for the NORMAL type, and onBindViewHolder
 * leaves those rows untouched. The footer's text and spinner follow loadMoreStatus, which
 * changeLoadMoreStatus sets. The selection methods and the ItemOperationListener callbacks have
 * empty bodies here, and getSelectedOrderList returns null.
 */
package com.galravo.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galravo.bainian.R;
import com.galravo.base.constant.Order;

import java.util.ArrayList;
import java.util.List;

/**
 * AI订单列表adapter基类
 */
public class BaseAiOrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    protected List<Order> orderList;
    private final Context mContext;
    protected LayoutInflater inflater;
    protected ItemOperationListener itemOperationListener;

    //正常, 加载更多，加载完成
    public static final int NORMAL = 0, LOADING = 1, DONE = 2;
    /**
     * Starts at 0, which is NORMAL, so the footer shows the pull-to-load text until
     * changeLoadMoreStatus is called.
     */
    private int loadMoreStatus;

    /**
     * Protected, so instances come only from this package or from subclasses. A null list becomes
     * an empty list, so the adapter starts with just the placeholder row; otherwise the caller's
     * list is kept by reference, so remove also shrinks it.
     */
    protected BaseAiOrderListAdapter(Context context, List<Order> orderList) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        this.orderList = orderList == null ? new ArrayList<>() : orderList;
    }

    /**
     * @param status 改变FooterView状态
     */
    public void changeLoadMoreStatus(int status) {
        loadMoreStatus = status;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // Order rows plus one footer row; an empty list gives a count of 1.
        return orderList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 5 orders give 6 rows, with positions 0 to 4 NORMAL and position 5 LOADING; 0
        // orders give one DONE row at position 0.
        if (orderList.isEmpty()) {
            return DONE;
        }
        if (position + 1 == getItemCount()) {
            return LOADING;
        }
        return NORMAL;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FootViewHolder) {
            // Only footer holders are bound here, from the stored state rather than from the
            // position.
            switch (loadMoreStatus) {
                case NORMAL:
                    ((FootViewHolder) holder).progressbar.setVisibility(View.GONE);
                    ((FootViewHolder) holder).tvFooter.setText("上拉加载更多");
                    break;
                case DONE:
                    ((FootViewHolder) holder).progressbar.setVisibility(View.GONE);
                    ((FootViewHolder) holder).tvFooter.setText("-已经到底了哦");
                    break;
                case LOADING:
                    ((FootViewHolder) holder).progressbar.setVisibility(View.VISIBLE);
                    ((FootViewHolder) holder).tvFooter.setText("正在加载...");
                    break;
                default:
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case LOADING:
                return new FootViewHolder(inflater.inflate(R.layout.listitem_order_footer,
                        viewGroup, false));
            case DONE:
                return new EmptyViewHolder(inflater.inflate(R.layout.listitem_ai_order_empty,
                        viewGroup, false));
            default:
                return null;
        }
    }


    /**
     * The footer row moves up one position after the removal is animated, and becomes the empty
     * placeholder once the last order is gone.
     */
    public void remove(int position) {
        // Example: removing the only order at position 0 leaves a count of 1; the footer moves to
        // position 0, and notifyItemChanged(0) makes it be read again with view type DONE, so the
        // placeholder replaces it.
        orderList.remove(position);
        notifyItemRemoved(position);
        if (orderList.isEmpty()) {
            notifyItemChanged(0);
        }
    }

    public static class FootViewHolder extends RecyclerView.ViewHolder {
        public TextView tvFooter;
        public ProgressBar progressbar;

        public FootViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View view) {
            tvFooter = view.findViewById(R.id.tv_footer);
            progressbar = view.findViewById(R.id.progressbar);
        }
    }

    /**
     * item操作监听
     */
    public static abstract class ItemOperationListener {
        //点击回放按钮
        public void onPlaybackButtonClick(int position) {
        }

        //点击详情按钮
        public void onDetailButtonClick(int position) {
        }

        /**
         * Like the other callbacks, this has an empty default, so a listener overrides only the
         * events it handles; each callback receives the adapter position rather than the Order.
         */
        public void onRecordButtonClick(int position) {
        }

        /**
         * item长按
         *
         * @param position 下标
         */
        public void onLongClick(int position) {
        }
    }

    public void setItemOperationListener(ItemOperationListener itemOperationListener) {
        this.itemOperationListener = itemOperationListener;
    }


    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void clearSelectedOrder() {
    }

    public void removeSelectedOrder(Order order) {
    }

    /**
     * 获取被选中的订单
     *
     * @return 被选中的订单列表
     */
    public List<Order> getSelectedOrderList() {
        return null;
    }
}
