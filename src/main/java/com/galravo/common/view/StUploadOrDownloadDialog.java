/*
 * A dialog that shows a title, a progress bar and a percentage label, updated through chained
 * setters.
 */
package com.galravo.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galravo.asr.R;
import com.galravo.base.dialog.StBaseDialog;

public class StUploadOrDownloadDialog extends StBaseDialog {
    private ProgressBar progressBar;
    private TextView tvProgress;
    private TextView tvTitle;

    public StUploadOrDownloadDialog(Context context) {
        super(context, R.style.StDialogStyle);
    }

    @Override
    protected int getLayoutId() {
        return com.galravo.bainian.R.layout.st_dialog_upload_or_download;
    }

    @Override
    public void initView() {
        tvTitle = findViewById(R.id.tv_title);
        progressBar = findViewById(com.galravo.bainian.R.id.pb_progress);
        tvProgress = findViewById(com.galravo.bainian.R.id.tv_progress);
    }

    public StUploadOrDownloadDialog setLoadingMsg(CharSequence loadingMsg) {
        // A null or empty message changes nothing. A non-empty one also resets the bar to 0 and
        // the label to 0%.
        if (!TextUtils.isEmpty(loadingMsg)) {
            tvTitle.setText(loadingMsg);
            progressBar.setProgress(0);
            tvProgress.setText("0%");
        }
        return this;
    }

    public StUploadOrDownloadDialog setProgress(int currentProgress) {
        // The value is not clamped, and the label shows it as given, so 45 appears as 45%.
        progressBar.setProgress(currentProgress);
        tvProgress.setText(currentProgress + "%");
        return this;
    }
}
