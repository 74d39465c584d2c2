package com.galravo.app.activity;

import android.view.View;

import com.galravo.base.business.listener.OnNonDoubleClickListener;

/**
 * Retry action after a failed download; it repeats the download for the same record id.
 */
class BaseAiOrderRecordActivity$13$2 extends OnNonDoubleClickListener {
    final BaseAiOrderRecordActivity$13 this$1;

    BaseAiOrderRecordActivity$13$2(BaseAiOrderRecordActivity$13 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void onNonDoubleClick(View v) {
        this.this$1.this$0.downloadMp3Zip(this.this$1.val$recordId);
    }
}
