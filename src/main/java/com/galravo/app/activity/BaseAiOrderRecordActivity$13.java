package com.galravo.app.activity;

import com.galravo.sdk.business.listener.ITextToSpeechListener;

import java.io.File;

/**
 * Download listener for one record's audio zip. On success it unzips the zip into the target
 * directory; otherwise it offers a retry.
 */
class BaseAiOrderRecordActivity$13 implements ITextToSpeechListener {
    final BaseAiOrderRecordActivity this$0;
    final long val$recordId;
    final File val$targetDir;
    final File val$zipFile;

    BaseAiOrderRecordActivity$13(BaseAiOrderRecordActivity this$0, File file, File file2, long j) {
        this.this$0 = this$0;
        this.val$zipFile = file;
        this.val$targetDir = file2;
        this.val$recordId = j;
    }

    @Override
    public void onStart() {
        this.this$0.showUploadOrDownloadDialog("话术下载中...");
    }

    @Override
    public void onProgress(int progress) {
        this.this$0.updateUploadOrDownloadDialog(progress);
    }

    @Override
    public void onCompletion() {
        File file = this.val$zipFile;
        if (file != null && this.val$targetDir != null) {
            this.this$0.unZipMp3File(file.getAbsolutePath(), this.val$targetDir.getAbsolutePath());
        } else {
            this.this$0.closeUploadOrDownloadDialog();
            this.this$0.showRetryDialog("话术下载失败，请重试", new BaseAiOrderRecordActivity$13$1(this));
        }
    }

    @Override
    public void onFailure(long code, String msg) {
        this.this$0.closeUploadOrDownloadDialog();
        this.this$0.showRetryDialog(msg, new BaseAiOrderRecordActivity$13$2(this));
    }
}
