package com.galravo.app.activity;

import android.view.View;

import com.galravo.base.business.listener.OnNonDoubleClickListener;

/**
 * Retry action for a download that completed without a zip file or target directory; it restarts
 * the same record's download.
 */
class BaseAiOrderRecordActivity$13$1 extends OnNonDoubleClickListener {
    final BaseAiOrderRecordActivity$13 this$1;

    BaseAiOrderRecordActivity$13$1(BaseAiOrderRecordActivity$13 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void onNonDoubleClick(View v) {
        this.this$1.this$0.downloadMp3Zip(this.this$1.val$recordId);
    }
}
