package com.galravo.app.activity;

import com.galravo.sdk.business.listener.IUnZippingFileListener;

/**
 * Resource zip listener. When the unzip succeeds it starts the ASR service.
 */
class BaseAiOrderRecordActivity$6 implements IUnZippingFileListener {
    final BaseAiOrderRecordActivity this$0;
    final String val$resourcePath;

    BaseAiOrderRecordActivity$6(BaseAiOrderRecordActivity this$0, String str) {
        this.this$0 = this$0;
        this.val$resourcePath = str;
    }

    @Override
    public void onStart() {
        this.this$0.showUploadOrDownloadDialog("资源包解压中...");
    }

    @Override
    public void onProgress(int progress) {
        this.this$0.updateUploadOrDownloadDialog(progress);
    }

    @Override
    public void onSuccess() {
        this.this$0.initAsrService();
    }

    @Override
    public void onCancel() {
        this.this$0.closeUploadOrDownloadDialog();
    }

    @Override
    public void onFailure(long code, String msg) {
        this.this$0.closeUploadOrDownloadDialog();
        this.this$0.showRetryDialog("资源包解压失败", new BaseAiOrderRecordActivity$6$1(this));
    }
}
