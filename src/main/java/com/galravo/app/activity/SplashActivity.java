/*
 * Launch screen that waits for storage permissions and then opens the login screen. Each onResume
 * requests read and write external storage. Once they are granted, it posts a start of
 * LoginActivity delayed by 200 ms and then finishes itself; denial shows a toast and closes the
 * splash. Back presses are swallowed.
 */
package com.galravo.app.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;

import com.galravo.bainian.R;
import com.galravo.base.activity.StBaseActivity;
import com.galravo.base.util.StToastUtil;

/**
 * 闪屏页面
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void bindViews() {
    }

    private void startLoginActivity() {
        // Finishing right after the start removes the splash from the back stack, so back from
        // login does not return here.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
    }

    private void checkEffectivePermission() {
        checkAndRequestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new StBaseActivity.IPermissionRequestListener() {
                    @Override
                    public void onPermissionsGranted() {
                        jumpToLoginPage();
                    }

                    @Override
                    public void onPermissionsDenied(String[] deniedPermissions) {
                        StToastUtil.showShort(SplashActivity.this, "请前往打开文件存储权限");
                        finish();
                    }
                });
    }

    public void jumpToLoginPage() {
        // The no-argument Handler binds to the looper of the thread that calls jumpToLoginPage,
        // and the start runs there after 200 ms.
        new Handler().postDelayed(this::startLoginActivity, 200);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The check, and on a grant the delayed jump, re-run each time the screen comes back to
        // the foreground.
        checkEffectivePermission();
    }
}
