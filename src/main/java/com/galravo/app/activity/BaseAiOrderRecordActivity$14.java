package com.galravo.app.activity;

import com.galravo.sdk.business.listener.IUnZippingFileListener;

/**
 * Unzip listener for the downloaded audio. Preparation before recording only continues after a
 * successful unzip.
 */
class BaseAiOrderRecordActivity$14 implements IUnZippingFileListener {
    final BaseAiOrderRecordActivity this$0;
    final String val$targetPath;
    final String val$zipPath;

    BaseAiOrderRecordActivity$14(BaseAiOrderRecordActivity this$0, String str, String str2) {
        this.this$0 = this$0;
        this.val$zipPath = str;
        this.val$targetPath = str2;
    }

    @Override
    public void onStart() {
        this.this$0.showUploadOrDownloadDialog("音频包解压中...");
    }

    @Override
    public void onProgress(int progress) {
        this.this$0.updateUploadOrDownloadDialog(progress);
    }

    @Override
    public void onSuccess() {
        this.this$0.closeUploadOrDownloadDialog();
        this.this$0.prepareCompletedBeforeRecord();
    }

    @Override
    public void onCancel() {
        this.this$0.closeUploadOrDownloadDialog();
    }

    @Override
    public void onFailure(long code, String msg) {
        this.this$0.closeUploadOrDownloadDialog();
        this.this$0.showRetryDialog("音频解压失败", new BaseAiOrderRecordActivity$14$1(this));
    }
}
