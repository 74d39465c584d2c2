/*
 * Shows one row per upload, with the customer name, a percentage, a progress bar, the video size
 * and a resume or completion label. Rows come from a SparseArray that callers replace wholesale
 * through updateUploadInfo, which rebinds every row. A tap on the label is reported to an optional
 * listener, which is read at click time.
 */
package com.galravo.common.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galravo.bainian.R;
import com.galravo.base.business.listener.OnNonDoubleClickListener;
import com.galravo.sdk.business.entity.UploadInfo;

import java.util.Locale;

public class StBatchOrderUploadListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private SparseArray<UploadInfo> orderUploadInfoSparseArray;
    private Context mContext;
    private LayoutInflater mInflater;

    public StBatchOrderUploadListAdapter(Context context, SparseArray<UploadInfo> orderUploadInfoSparseArray) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.orderUploadInfoSparseArray = orderUploadInfoSparseArray;
    }

    @Override
    public int getItemCount() {
        // A null array gives an empty list instead of a crash.
        if (orderUploadInfoSparseArray == null) {
            return 0;
        }
        return orderUploadInfoSparseArray.size();
    }

    @FunctionalInterface
    public interface ItemOperationListener {
        void onClick(UploadInfo uploadInfo);
    }

    private ItemOperationListener mItemOperationListener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // The adapter position is used as the SparseArray key, not as an index. If no entry
            // has that key, the method returns early and a recycled row keeps the values from its
            // previous bind.
            UploadInfo uploadInfo = orderUploadInfoSparseArray.get(position);
            if (uploadInfo == null) {
                return;
            }
            itemViewHolder.tvName.setText(uploadInfo.getCustomerName());
            itemViewHolder.tvProgress.setText(String.format(Locale.getDefault(), "%d%%", uploadInfo.getProgress()));
            itemViewHolder.pbLoading.setProgress(uploadInfo.getProgress());
            // An interrupted upload gets its own bar drawable, a visible resume label, and the
            // interrupted icon with its background cleared.
            itemViewHolder.pbLoading.setProgressDrawable(mContext.getDrawable(uploadInfo.isInterrupted() ? R.drawable.st_progress_drawable_batch_order_upload_interrupted : R.drawable.st_progress_drawable_batch_order_upload_normal));
            itemViewHolder.tvVideoSize.setText(uploadInfo.getVideoSize());
            itemViewHolder.tvContinue.setVisibility(uploadInfo.isInterrupted() ? View.VISIBLE : View.INVISIBLE);
            itemViewHolder.tvContinue.setText("继续上传");
            // Completion overrides the label set just above. At progress 100 without an
            // interruption, the label is first made invisible and then shown again with the
            // completion text. With an interruption, it stays visible but its text is replaced.
            if (100 == uploadInfo.getProgress()) {
                itemViewHolder.tvContinue.setVisibility(View.VISIBLE);
                itemViewHolder.tvContinue.setText("上传成功");
            }
            if (uploadInfo.isInterrupted()) {
                itemViewHolder.ivLoading.setBackground(null);
                itemViewHolder.ivLoading.setImageResource(R.drawable.st_ic_batch_order_upload_interrupted);
            } else {
                itemViewHolder.ivLoading.setBackgroundResource(R.drawable.st_bg_batch_order_upload_normal);
                itemViewHolder.ivLoading.setImageResource(R.drawable.st_ic_batch_order_upload_normal);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.st_listitem_batch_order_upload, parent, false);
        return new ItemViewHolder(view);
    }

    private final class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;
        private ProgressBar pbLoading;
        private TextView tvProgress;
        private TextView tvVideoSize;
        private TextView tvContinue;
        private ImageView ivLoading;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            initView();
            initListener();
        }

        private void initListener() {
            tvContinue.setOnClickListener(new OnNonDoubleClickListener() {
                @Override
                public void onNonDoubleClick(View v) {
                    if (mItemOperationListener != null) {
                        // The position can be negative while a layout is pending, and the range
                        // check drops such taps. The entry is then fetched by key, so the listener
                        // can receive null when that key has no entry.
                        int position = getAdapterPosition();
                        if (position >= 0 && position < orderUploadInfoSparseArray.size()) {
                            mItemOperationListener.onClick(orderUploadInfoSparseArray.get(position));
                        }
                    }
                }
            });
        }

        private void initView() {
            tvName = itemView.findViewById(R.id.tv_name);
            pbLoading = itemView.findViewById(R.id.pb_progress);
            tvProgress = itemView.findViewById(R.id.tv_progress);
            tvVideoSize = itemView.findViewById(R.id.tv_videoSize);
            tvContinue = itemView.findViewById(R.id.tv_continue);
            ivLoading = itemView.findViewById(R.id.iv_loading);
        }
    }

    /**
     * The listener is read on each tap, so it can be set before or after rows exist. Passing null
     * turns taps off.
     */
    public void setItemOperationListener(ItemOperationListener listener) {
        this.mItemOperationListener = listener;
    }

    public void updateUploadInfo(SparseArray<UploadInfo> uploadInfoSparseArray) {
        // Stores the caller's array reference itself, so later edits to that array show up on the
        // next bind.
        this.orderUploadInfoSparseArray = uploadInfoSparseArray;
        // Every row is rebound, because no finer change information is available.
        notifyDataSetChanged();
    }
}
