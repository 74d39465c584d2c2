/*
 * Hosts the batch upload list in a dialog and relays row taps to a listener given to the dialog.
 * The views are looked up in initView, so the setters need it to have run. setUploadInfo must come
 * before updateUploadInfo, because it creates the adapter that the update reuses.
 */
package com.galravo.common.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galravo.asr.R;
import com.galravo.base.dialog.StBaseDialog;
import com.galravo.common.adapter.StBatchOrderUploadListAdapter;
import com.galravo.sdk.business.entity.UploadInfo;

public class StBatchOrderUploadDialog extends StBaseDialog {
    private Context mContext;
    private StBatchOrderUploadListAdapter mStBatchOrderUploadListAdapter;
    private RecyclerView mRecyclerView;
    private ImageView ivCancel;
    private StBatchOrderUploadListAdapter.ItemOperationListener mItemOperationListener;


    public StBatchOrderUploadDialog(Context context) {
        super(context, R.style.StDialogStyle);
        this.mContext = context;
    }

    @Override
    protected int getLayoutId() {
        return com.galravo.bainian.R.layout.st_dialog_batch_order_upload;
    }

    @Override
    public void initView() {
        mRecyclerView = findViewById(com.galravo.bainian.R.id.recyclerView);
        ivCancel = findViewById(com.galravo.bainian.R.id.iv_cancel);
    }

    public StBatchOrderUploadDialog setCancelUploadListener(View.OnClickListener listener) {
        // A null listener is ignored, which leaves any earlier listener in place. The item
        // listener setter below does the same.
        if (listener != null) {
            ivCancel.setOnClickListener(listener);
        }
        return this;
    }

    public StBatchOrderUploadDialog setItemClickListener(StBatchOrderUploadListAdapter.ItemOperationListener listener) {
        if (listener != null) {
            this.mItemOperationListener = listener;
        }
        return this;
    }

    public StBatchOrderUploadDialog setUploadInfo(SparseArray<UploadInfo> uploadInfoSparseArray) {
        // Each call builds a new layout manager and adapter, discarding the previous ones.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mStBatchOrderUploadListAdapter = new StBatchOrderUploadListAdapter(mContext, uploadInfoSparseArray);
        // Taps go through the dialog's own field rather than straight to the caller's listener, so
        // a listener set after this call still receives them.
        mStBatchOrderUploadListAdapter.setItemOperationListener(uploadInfo -> dispatchItemClick(uploadInfo));
        mRecyclerView.setAdapter(mStBatchOrderUploadListAdapter);
        return this;
    }

    private void dispatchItemClick(UploadInfo uploadInfo) {
        if (mItemOperationListener != null) {
            // Taps that arrive before any listener is set are dropped.
            mItemOperationListener.onClick(uploadInfo);
        }
    }

    public StBatchOrderUploadDialog updateUploadInfo(SparseArray<UploadInfo> uploadInfoSparseArray) {
        mStBatchOrderUploadListAdapter.updateUploadInfo(uploadInfoSparseArray);
        return this;
    }
}
