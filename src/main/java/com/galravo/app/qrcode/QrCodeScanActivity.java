/*
 * Shows a camera scanner that reads QR codes, checks their JSON content and hands valid codes to
 * the order creation screen. bindViews finds the views, hides the scanner's status text, sets the
 * framing margin and mutes the library's laser by reflection. onCreate then wraps the scanner in a
 * capture manager, routes its results to onResultCallBack and starts the moving scan line. Each
 * decoded code goes through verifyQrCodeInfo, which opens the next screen and finishes this one
 * when the required keys are present. The lifecycle, key, permission and saved-state callbacks are
 * forwarded to the capture manager, so the camera follows the activity's state.
 */
package com.galravo.app.qrcode;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.ViewfinderView;
import com.galravo.app.activity.BaseActivity;
import com.galravo.app.activity.QrCodeAiOrderCreateDetailActivity;
import com.galravo.asr.R;
import com.galravo.base.business.listener.OnNonDoubleClickListener;
import com.galravo.base.util.StScreenUtil;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeScanActivity extends BaseActivity {

    private QrCodeScanCaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;
    private View scanLineView;
    private ImageView ivTitleLeft;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // barcodeScannerView is already set here, which relies on bindViews running inside
        // super.onCreate.
        capture = new QrCodeScanCaptureManager(this, barcodeScannerView);
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        // Results arrive through this callback rather than onActivityResult, and are then parsed
        // as if they were an activity result.
        capture.setResultCallBack(this::onResultCallBack);
        // scanLineView must also have been set by bindViews before this call.
        startAnimation();
    }

    @Override
    protected int getLayoutId() {
        return com.galravo.bainian.R.layout.activity_qr_code_scan;
    }

    @Override
    protected void initView() {
        ivTitleLeft.setOnClickListener(new OnNonDoubleClickListener() {
            @Override
            public void onNonDoubleClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void bindViews() {
        barcodeScannerView = findViewById(com.galravo.bainian.R.id.zxing_barcode_scanner);
        scanLineView = findViewById(com.galravo.bainian.R.id.view_scanLine);
        ivTitleLeft = findViewById(R.id.iv_title_left);
        barcodeScannerView.getStatusView().setVisibility(View.GONE);
        // A 0.15 margin on each side leaves 1 − 2 × 0.15 = 0.7 of the width for the frame, the
        // same factor that startAnimation uses.
        barcodeScannerView.getBarcodeView().setMarginFraction(0.15);
        modifyDefaultScanLineColorByReflection();
    }


    /**
     * 修改默认扫描线颜色
     */
    private void modifyDefaultScanLineColorByReflection() {
        ViewfinderView viewFinder = barcodeScannerView.getViewFinder();
        Class<? extends ViewfinderView> aClass = viewFinder.getClass();
        try {
            // Overwrites the finder's private laser colour with white; if either field is missing,
            // the exception is only printed and the library defaults stay.
            Field laserColor = aClass.getDeclaredField("laserColor");
            laserColor.setAccessible(true);
            laserColor.set(viewFinder, getResources().getColor(R.color.white));
            laserColor.setAccessible(false);

            Field scannerAlpha = aClass.getDeclaredField("SCANNER_ALPHA");
            scannerAlpha.setAccessible(true);
            // Eight zero alpha steps make the built-in laser transparent in every frame, so only
            // the separately animated scanLineView is seen moving.
            int[] newScannerAlpha = {0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0};
            scannerAlpha.set(viewFinder, newScannerAlpha);
            scannerAlpha.setAccessible(false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


    //扫码数据通过回调返回
    private void onResultCallBack(int requestCode, int resultCode, Intent intent) {
        //处理回调，Intent为返回数据，通过Zxing提供的解析方法，解析返回结果。
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // A null result or null contents is ignored, and decoding is not requested again.
        if (result != null) {
            if (result.getContents() != null) {
                verifyQrCodeInfo(result.getContents());
                // Resume and decode run after every non-null scan, whether or not verifyQrCodeInfo
                // accepted it; its return value is not used here.
                capture.onResume();
                capture.decode();
            }

        }
    }

    //校验二维码内容，有效时跳转到订单创建页并关闭当前页
    private boolean verifyQrCodeInfo(String content) {
        try {
            // new JSONObject throws if the content is not a JSON object, and each getString throws
            // if its key is absent, so reaching startActivity means all three keys exist. The raw
            // string, not the parsed object, is passed on.
            JSONObject object = new JSONObject(content);
            object.getString("tokenId");
            object.getString("system");
            object.getString("opt");
            QrCodeAiOrderCreateDetailActivity.startActivity(this, content);
            finish();
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void startAnimation() {

        // Moves the line vertically from 25 px to screen width × 0.7 − 25. On a 1080 px wide
        // screen that is 25 to 731, one pass every 3000 ms, jumping back to the start on each
        // repeat.
        Animation mAnimation = new TranslateAnimation(
                0f,
                0f,
                25f,
                (float) (StScreenUtil.getScreenWidth(this) * 0.7 - 25)
        );
        //设置动画时长
        mAnimation.setDuration(3000);
        //设置循环次数
        mAnimation.setRepeatCount(Animation.INFINITE);
        //设置循环模式
        mAnimation.setRepeatMode(Animation.RESTART);
        scanLineView.startAnimation(mAnimation);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the key first, and the activity's default handling runs only when
        // the scanner returns false.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passed only to the capture manager; super is not called.
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
        capture.decode();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }
}
