package com.galravo.app.adapter;

import android.content.Context;

import com.galravo.bainian.R;
import com.galravo.base.constant.Order;

import java.util.List;

/**
 * 已驳回列表adapter: the wait-to-record row without its record button; the detail button opens the
 * rejection reasons.
 */
public class AiOrderListRejectedAdapter extends AiOrderListWait2RecordAdapter {

    public AiOrderListRejectedAdapter(Context context, List<Order> orderList) {
        super(context, orderList);
        // Set after super() but before any holder exists; onCreateViewHolder reads it when rows
        // are inflated.
        rowLayoutId = R.layout.listitem_ai_order_rejected;
    }
}
