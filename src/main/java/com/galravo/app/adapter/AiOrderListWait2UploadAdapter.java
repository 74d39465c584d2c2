/*
 * Builds the wait-to-upload rows and keeps the checked orders for a batch upload. Each row's check
 * box adds or removes its order in selectedOrderList. Binding re-applies the checked state from
 * that list, so recycled rows show the right box. The selection is exposed through the base
 * class's selection methods, which the upload activity reads and shrinks as uploads finish. The
 * playback button reports the row position to itemOperationListener.
 */
package com.galravo.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galravo.bainian.R;
import com.galravo.base.business.listener.OnNonDoubleClickListener;
import com.galravo.base.constant.Order;

import java.util.ArrayList;
import java.util.List;

/**
 * 待上传列表adapter: each row can be checked for the batch upload, and its playback button opens
 * the local recording.
 */
public class AiOrderListWait2UploadAdapter extends BaseAiOrderListAdapter {

    /**
     * getSelectedOrderList hands out this list itself, so changes made by callers show up here and
     * in the next bind. contains and remove match orders by Order equality.
     */
    private final List<Order> selectedOrderList = new ArrayList<>();

    public AiOrderListWait2UploadAdapter(Context context, List<Order> orderList) {
        super(context, orderList);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            Order order = orderList.get(position);
            ((ItemViewHolder) holder).cbSelect.setChecked(selectedOrderList.contains(order));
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
            return new ItemViewHolder(inflater.inflate(R.layout.listitem_ai_order_wait2upload, viewGroup, false));
        }
        return super.onCreateViewHolder(viewGroup, viewType);
    }

    @Override
    public void clearSelectedOrder() {
        // This clears the selection only. Rows already on screen keep their boxes ticked until
        // they are bound again.
        selectedOrderList.clear();
    }

    @Override
    public void removeSelectedOrder(Order order) {
        // Removes one matching order, and does nothing if the order is not selected.
        selectedOrderList.remove(order);
    }

    @Override
    public List<Order> getSelectedOrderList() {
        return selectedOrderList;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private CheckBox cbSelect;
        private TextView tvCustomerName, tvProductName, tvOrderId, tvCreateTime;
        private Button btnPlayback;

        public ItemViewHolder(View itemView) {
            super(itemView);
            initView();
            initListener();
        }

        private void initListener() {
            // A plain listener: the box toggles on every tap, so no tap may be dropped here.
            cbSelect.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // Positions outside orderList are ignored, such as -1 for a row that is being
                // removed.
                if (position >= 0 && position < orderList.size()) {
                    Order order = orderList.get(position);
                    // The box has already toggled when the click arrives, so isChecked is the new
                    // state. Ticking adds the order and unticking removes it.
                    if (cbSelect.isChecked()) {
                        selectedOrderList.add(order);
                    } else {
                        selectedOrderList.remove(order);
                    }
                }
            });
            // Playback is guarded against double taps, unlike the check box. The activity receives
            // the row position and looks up the order itself.
            btnPlayback.setOnClickListener(new OnNonDoubleClickListener() {
                @Override
                public void onNonDoubleClick(View v) {
                    int position = getAdapterPosition();
                    if (itemOperationListener != null && position >= 0 && position < orderList.size()) {
                        itemOperationListener.onPlaybackButtonClick(position);
                    }
                }
            });
        }

        private void initView() {
            cbSelect = itemView.findViewById(R.id.cb_select);
            tvCustomerName = itemView.findViewById(R.id.tv_customerName);
            tvProductName = itemView.findViewById(R.id.tv_productName);
            tvOrderId = itemView.findViewById(R.id.tv_orderId);
            tvCreateTime = itemView.findViewById(R.id.tv_createTime);
            btnPlayback = itemView.findViewById(R.id.btn_playback);
        }
    }
}
