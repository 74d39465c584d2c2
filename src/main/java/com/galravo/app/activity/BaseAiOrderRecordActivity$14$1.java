package com.galravo.app.activity;

import android.view.View;

import com.galravo.base.business.listener.OnNonDoubleClickListener;

/**
 * Retry action after a failed unzip; it reuses the same zip path and target path.
 */
class BaseAiOrderRecordActivity$14$1 extends OnNonDoubleClickListener {
    final BaseAiOrderRecordActivity$14 this$1;

    BaseAiOrderRecordActivity$14$1(BaseAiOrderRecordActivity$14 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void onNonDoubleClick(View v) {
        this.this$1.this$0.unZipMp3File(this.this$1.val$zipPath, this.this$1.val$targetPath);
    }
}
