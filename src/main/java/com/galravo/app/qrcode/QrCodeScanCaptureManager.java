package com.galravo.app.qrcode;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * CaptureManager that hands each decoded code to a callback, in the form IntentIntegrator
 * parses, instead of setting the activity result and finishing. The scanner stays paused after
 * a result until the activity calls onResume and decode again.
 */
public class QrCodeScanCaptureManager extends CaptureManager {

    private ResultCallBack resultCallBack;

    public QrCodeScanCaptureManager(Activity activity, DecoratedBarcodeView barcodeView) {
        super(activity, barcodeView);
    }

    public void setResultCallBack(ResultCallBack resultCallBack) {
        this.resultCallBack = resultCallBack;
    }

    @Override
    protected void returnResult(BarcodeResult rawResult) {
        if (resultCallBack != null) {
            // REQUEST_CODE and RESULT_OK let IntentIntegrator.parseActivityResult read the intent
            // as if it were an ordinary activity result.
            resultCallBack.onResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, resultIntent(rawResult, null));
        }
    }

    /**
     * 扫码结果回调
     */
    @FunctionalInterface
    public interface ResultCallBack {
        void onResult(int requestCode, int resultCode, Intent data);
    }
}
