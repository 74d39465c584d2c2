/*
 * Lists companies in a RecyclerView, one row per CompanyInfo showing its agent company name. Each
 * row's name view takes clicks through OnNonDoubleClickListener, changes the name's color, and
 * hands that row's CompanyInfo to the listener set with setItemOperationListener. There is no
 * footer, so the row count equals the list size.
 */
package com.galravo.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galravo.bainian.R;
import com.galravo.base.business.listener.OnNonDoubleClickListener;
import com.galravo.sdk.business.entity.CompanyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 公司选择列表适配器
 */
public class CompanyListAdapter extends RecyclerView.Adapter {
    private List<CompanyInfo> companyInfoList;
    private LayoutInflater mInflater;
    private ItemOperationListener mItemOperationListener;

    public CompanyListAdapter(Context context, List<CompanyInfo> companyInfoList) {
        // A null list becomes an empty list, giving a row count of 0; a non-null list is kept by
        // reference.
        this.companyInfoList = companyInfoList == null ? new ArrayList<>() : companyInfoList;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return companyInfoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 selects the company row layout and 0 the placeholder; because the count is 0 for
        // an empty list, any position actually asked about gets type 1 and a ViewHolder.
        return !companyInfoList.isEmpty() ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).tvCompanyName.setText(companyInfoList.get(position).getAgentComName());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case 0:
                return new EmptyViewHolder(mInflater.inflate(R.layout.listitem_ai_order_empty, viewGroup, false));
            case 1:
                return new ViewHolder(mInflater.inflate(R.layout.listitem_choose_company, viewGroup, false));
            default:
                return null;
        }
    }

    /**
     * Non-static so the click handler can reach the adapter's company list and listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvCompanyName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvCompanyName = itemView.findViewById(R.id.tv_companyName);

            initListener();
        }

        private void initListener() {
            tvCompanyName.setOnClickListener(new OnNonDoubleClickListener() {
                @Override
                public void onNonDoubleClick(View v) {
                    // The color is set before the listener check, so it changes even when no
                    // listener is set or the row has no position.
                    tvCompanyName.setTextColor(v.getResources().getColor(R.color.color0));
                    if (mItemOperationListener != null) {
                        // No company is picked while the row has no position (an update is pending).
                        int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // The current adapter position is used, so the CompanyInfo passed matches
                        // the row as it now stands in the list.
                        mItemOperationListener.onClick(companyInfoList.get(position));
                    }
                }
            });
        }
    }

    /**
     * item点击监听
     */
    @FunctionalInterface
    public interface ItemOperationListener {
        void onClick(CompanyInfo item);
    }

    public void setItemOperationListener(ItemOperationListener itemOperationListener) {
        this.mItemOperationListener = itemOperationListener;
    }

    /**
     * 占位
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
