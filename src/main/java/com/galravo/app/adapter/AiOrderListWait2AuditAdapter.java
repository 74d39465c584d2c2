/*
 * Binds the wait-to-audit list's order rows. Each normal row shows the customer name, product
 * name, order number and creation time as label-prefixed text, and it has no buttons or listeners.
 * Other view types are left to BaseAiOrderListAdapter for both creation and binding.
 */
package com.galravo.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galravo.bainian.R;
import com.galravo.base.constant.Order;

import java.util.List;

/**
 * 待审核列表adapter: display-only rows.
 */
public class AiOrderListWait2AuditAdapter extends BaseAiOrderListAdapter {

    public AiOrderListWait2AuditAdapter(Context context, List<Order> orderList) {
        super(context, orderList);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // This check pairs with onCreateViewHolder: only NORMAL rows get this holder, so every
        // other holder goes to the base binding.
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
            // The row layout is fixed here, so the completed list, which reuses this adapter, gets
            // the same row.
            return new ItemViewHolder(inflater.inflate(R.layout.listitem_ai_order_wait2audit, viewGroup, false));
        }
        return super.onCreateViewHolder(viewGroup, viewType);
    }

    /**
     * The holder is static because it reads nothing from the adapter; these rows have no click
     * handling.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvCustomerName, tvProductName, tvOrderId, tvCreateTime;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tvCustomerName = itemView.findViewById(R.id.tv_customerName);
            tvProductName = itemView.findViewById(R.id.tv_productName);
            tvOrderId = itemView.findViewById(R.id.tv_orderId);
            tvCreateTime = itemView.findViewById(R.id.tv_createTime);
        }
    }
}
