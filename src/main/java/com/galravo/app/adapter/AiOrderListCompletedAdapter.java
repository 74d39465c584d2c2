package com.galravo.app.adapter;

import android.content.Context;

import com.galravo.base.constant.Order;

import java.util.List;

/**
 * 已完成列表adapter: display-only rows, as on the wait-to-audit list.
 */
public class AiOrderListCompletedAdapter extends AiOrderListWait2AuditAdapter {

    /**
     * Inherits the audit row layout and its binding; nothing is overridden.
     */
    public AiOrderListCompletedAdapter(Context context, List<Order> orderList) {
        super(context, orderList);
    }
}
