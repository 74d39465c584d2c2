/*
 * Builds the wait-to-record rows: order details as text, a detail button, an optional record
 * button, and a long press on the whole row. Each control reports its row's adapter position to
 * itemOperationListener. It first checks that a listener is set and that the position lies inside
 * orderList. The row layout comes from rowLayoutId, which a subclass can replace. A layout without
 * btn_record gets no record handler.
 */
package com.galravo.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galravo.bainian.R;
import com.galravo.base.business.listener.OnNonDoubleClickListener;
import com.galravo.base.constant.Order;

import java.util.List;

/**
 * 待录制列表adapter: detail and record buttons, long press to delete.
 */
public class AiOrderListWait2RecordAdapter extends BaseAiOrderListAdapter {

    // the rejected list shows the same row without the record button
    protected int rowLayoutId = R.layout.listitem_ai_order_wait2record;

    public AiOrderListWait2RecordAdapter(Context context, List<Order> orderList) {
        super(context, orderList);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holders of other view types fall through to the base binding.
        if (holder instanceof ItemViewHolder) {
            Order order = orderList.get(position);
            ((ItemViewHolder) holder).tvCustomerName.setText("客户姓名：" + order.getCustomerName());
            ((ItemViewHolder) holder).tvProductName.setText("产品名称：" + order.getProductName());
            ((ItemViewHolder) holder).tvOrderId.setText("订单号：" + order.getOrderId());
            ((ItemViewHolder) holder).tvCreateTime.setText("创建时间：" + order.getCreateTime());
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == NORMAL) {
            // rowLayoutId is read when the holder is created, so a subclass that sets it in its
            // constructor gets its own row layout.
            return new ItemViewHolder(inflater.inflate(rowLayoutId, viewGroup, false));
        }
        return super.onCreateViewHolder(viewGroup, viewType);
    }

    /**
     * The holder is an inner class, so its listeners can reach the adapter's itemOperationListener
     * and orderList.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView tvCustomerName, tvProductName, tvOrderId, tvCreateTime;
        private Button btnDetail, btnRecord;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // The views must be found before the listeners are attached, because initListener uses
            // btnDetail and btnRecord.
            initView();
            initListener();
        }

        private void initListener() {
            btnDetail.setOnClickListener(new OnNonDoubleClickListener() {
                @Override
                public void onNonDoubleClick(View v) {
                    // getAdapterPosition returns -1 (NO_POSITION) while a row is being removed or
                    // is not yet laid out. The bounds check drops such taps, along with taps on
                    // positions beyond the current list.
                    int position = getAdapterPosition();
                    if (itemOperationListener != null && position >= 0 && position < orderList.size()) {
                        itemOperationListener.onDetailButtonClick(position);
                    }
                }
            });
            // A row layout without btn_record gives null here, and then no record listener is set.
            if (btnRecord != null) {
                btnRecord.setOnClickListener(new OnNonDoubleClickListener() {
                    @Override
                    public void onNonDoubleClick(View v) {
                        int position = getAdapterPosition();
                        if (itemOperationListener != null && position >= 0 && position < orderList.size()) {
                            itemOperationListener.onRecordButtonClick(position);
                        }
                    }
                });
            }
            itemView.setOnLongClickListener(v -> {
                int position = getAdapterPosition();
                if (itemOperationListener != null && position >= 0 && position < orderList.size()) {
                    itemOperationListener.onLongClick(position);
                }
                // Returning true consumes the long press even when no listener is set, so no
                // normal click follows it.
                return true;
            });
        }

        private void initView() {
            tvCustomerName = itemView.findViewById(R.id.tv_customerName);
            tvProductName = itemView.findViewById(R.id.tv_productName);
            tvOrderId = itemView.findViewById(R.id.tv_orderId);
            tvCreateTime = itemView.findViewById(R.id.tv_createTime);
            btnDetail = itemView.findViewById(R.id.btn_detail);
            btnRecord = itemView.findViewById(R.id.btn_record);
        }
    }
}
