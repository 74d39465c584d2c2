/*
 * Runs the login screen. On each resume except the first after the company picker, it restores the
 * remembered user name, password and company from shared preferences. The login button is enabled
 * only when user name, password and a company are all present. A login click first runs a version
 * check, and only a "no update" answer calls the login service. When a newer build is reported, a
 * cached APK is reused if its MD5 equals the server's sign; otherwise it is downloaded and then
 * installed, and the activity finishes once the installer returns. The choosingCompany flag links
 * the picker result with onResume.
 */
package com.galravo.app.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.galravo.bainian.R;
import com.galravo.base.activity.StBaseActivity;
import com.galravo.base.business.listener.OnNonDoubleClickListener;
import com.galravo.base.business.token.StTokenManager;
import com.galravo.base.database.StApkFileManager;
import com.galravo.base.statistics.StStatisticsHelper;
import com.galravo.base.util.StAppUtil;
import com.galravo.base.util.StMd5Util;
import com.galravo.base.util.StSharedPreferenceUtil;
import com.galravo.base.util.StToastUtil;
import com.galravo.base.util.StUuidFactory;
import com.galravo.sdk.business.constant.Constant;
import com.galravo.sdk.business.entity.CompanyInfo;
import com.galravo.sdk.business.helper.ApkFileDownloadHelper;
import com.galravo.sdk.business.helper.EnvironmentHelper;
import com.galravo.sdk.business.helper.LoginHelper;
import com.galravo.sdk.business.helper.VersionUpdateHelper;
import com.galravo.sdk.business.listener.IApkFileDownloadListener;
import com.galravo.sdk.business.listener.ILoginListener;
import com.galravo.sdk.business.listener.IVersionUpdateListener;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * 登录类
 */
public class LoginActivity extends BaseActivity {
    private EditText etUsr;
    private EditText etPwd;
    private Button btnLogin;
    private TextView tvForgetPwd;
    private TextView tvActivateUser;
    private CheckBox cbSavePwd;
    private TextView tvCompanyName;//公司名
    private TextView tvEnvironment;

    /**
     * Filled from preferences in refreshUsrAndPwd and replaced by the picker's CompanyInfo in
     * login(). With the check box ticked it is saved back under COMPANY_NAME.
     */
    private String companyName;//公司名称
    /**
     * Sent as the last argument of the login call. It is the empty string when nothing was saved
     * and no company was picked.
     */
    private String companyAgentCode;//公司代理人编码
    /**
     * Holds the trimmed password, read from the field on click or loaded from preferences on
     * resume. login() sends this value, and saveUsrAndPwd stores it.
     */
    private String pwd;

    /**
     * Set only by the company picker result. When it is non-null, its name and code override the
     * values restored from preferences, both for the label and for the login request.
     */
    private CompanyInfo companyInfo = null;
    // 选择公司返回时保留已输入的用户名和密码
    private boolean choosingCompany;

    // 永久密码的有效时长(30天)，超过过期了的话移除掉
    private static final long PWD_SAVE_EFFECTIVE_PERIOD = 30 * 24 * 3600 * 1000L;
    // 记住密码时的时间
    private static final String PWD_SAVE_TIME = "savePwdTime";
    // 公司名
    private static final String COMPANY_NAME = "companyName";
    // 公司代理编码
    private static final String COMPANY_AGENT_CODE = "agentComCode";

    /**
     * Request code for the installer intent. onActivityResult finishes this activity on any result
     * for it, whatever the result code.
     */
    private static final int REQUEST_CODE_INSTALL = 9;//去安装APK
    private OnNonDoubleClickListener mOnNonDoubleClickListener = new OnNonDoubleClickListener() {
        @Override
        public void onNonDoubleClick(View v) {
            // Clicks arrive here through OnNonDoubleClickListener, so each dispatch runs one of
            // the four flows or does nothing for other view ids.
            switch (v.getId()) {
                case R.id.btn_login:
                    loginAfterVerifyUsrAndPwd();
                    break;
                case R.id.tv_choose_company:
                    // Set before opening the picker so that the onResume on return skips
                    // refreshUsrAndPwd. That method would reload saved values over the typed text
                    // and the label set by onActivityResult.
                    choosingCompany = true;
                    Intent intent = new Intent(LoginActivity.this, ChooseCompanyActivity.class);
                    startActivityForResult(intent, Constant.REQUEST_CODE_CHOOSE_COMPANY);
                    break;
                case R.id.tv_activateUser:
                    ActivateUsrActivity.startActivity(LoginActivity.this);
                    break;
                case R.id.tv_forgetPwd:
                    RetrievePwdActivity.startActivity(LoginActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * TextWatcher实例，用于添加到EditText中，使EditText内容改变时触发
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Runs on every edit of either field. The company part is read from the label text,
            // not from companyInfo, so it only works if the label holds the placeholder whenever
            // no company is chosen.
            changeLoginButtonState(etUsr.getText().toString().trim(),
                    etPwd.getText().toString().trim(),
                    tvCompanyName.getText().toString().trim());
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 链接到主界面
     */
    private void goToMainActivity() {
        MainActivity.startActivity(LoginActivity.this);
        // Finishing removes the login screen from the back stack, so Back on the main screen does
        // not return here.
        finish();
    }

    /**
     * 当用户名及密码都不为空且已选择公司时，登录按钮可点击
     */
    private void changeLoginButtonState(CharSequence username,
                                        CharSequence pwd, CharSequence companyName) {
        etUsr.setCompoundDrawablesWithIntrinsicBounds(
                getResources()
                        .getDrawable(
                                TextUtils.isEmpty(username) ? R.drawable.ic_user_disable
                                        : R.drawable.ic_user), null, null,
                null);
        etPwd.setCompoundDrawablesWithIntrinsicBounds(
                getResources()
                        .getDrawable(
                                TextUtils.isEmpty(pwd) ? R.drawable.ic_password_disable
                                        : R.drawable.ic_password), null, null,
                null);

        // "No company" is detected by comparing with the placeholder text. Every place that writes
        // the label must use exactly the same string. Example: user "a", password "b" and the
        // placeholder label give enable = false, so the button stays disabled with the disabled
        // background.
        boolean enable = !TextUtils.isEmpty(username) && !TextUtils.isEmpty(pwd)
                && !TextUtils.equals(companyName, "请选择您属于的公司");
        btnLogin.setBackgroundResource(enable ? R.drawable.bg_rounded_rect_red_selector : R.drawable.bg_rounded_rect_red_disable);
        btnLogin.setEnabled(enable);
    }

    /**
     * 检查当前权限
     */
    private void checkEffectivePermission() {
        // Denying either storage permission shows a toast and closes the activity. Granting needs
        // no further action here.
        checkAndRequestPermissions(
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new StBaseActivity.IPermissionRequestListener() {
                    @Override
                    public void onPermissionsGranted() {

                    }

                    @Override
                    public void onPermissionsDenied(String[] permissions) {
                        StToastUtil.showShort(LoginActivity.this, "请前往打开文件存储权限");
                        finish();
                    }
                });
    }

    /**
     * 检查升级
     */
    private void checkUpdate() {
        VersionUpdateHelper
                .config(this)
                .addListener(new IVersionUpdateListener() {
                    @Override
                    public void haveUpdate(String downloadUrl, String sign) {
                        // The cached APK is reused only when it exists and its MD5 equals the
                        // server's sign. Example: the file exists and the MD5 matches, so the
                        // install dialog is shown; the file is missing or the MD5 differs, so a
                        // fresh copy is downloaded to the same path. A null file only shows a
                        // toast, and login does not proceed.
                        closeLoadingDialog();
                        File apkFile = StApkFileManager.getInstance().getApkFile();
                        if (apkFile != null) {
                            if (!apkFile.exists() || !TextUtils.equals(sign, StMd5Util.getFileMd5(apkFile))) {
                                downloadApkFromNet(apkFile, downloadUrl);
                            } else {
                                showInstallConfirmDialog();
                            }
                        } else {
                            StToastUtil.showShort(LoginActivity.this, "您的网络不太好,请点击重试");
                        }
                    }

                    @Override
                    public void noUpdate() {
                        closeLoadingDialog();
                        // This is the only place that calls login(). The stale APK is removed
                        // first, and a failed check or an update offer stops here without logging
                        // in.
                        StApkFileManager.getInstance().deleteApkFile();
                        login();
                    }

                    @Override
                    public void onFailure(long code, String message) {
                        closeLoadingDialog();
                        StToastUtil.showShort(LoginActivity.this, message);
                    }

                    @Override
                    public void onStart() {
                        // Each helper's onStart opens the same loading dialog. The matching
                        // success and failure callbacks close it.
                        showLoadingDialog(getString(com.galravo.asr.R.string.msg_loading));
                    }

                    @Override
                    public void getResourceInfo(String aiVersion, String aiFileMd5, String asrVersion, String asrFileMd5) {
                        // Stores the two resource MD5 values under fixed preference keys. Nothing
                        // in this activity reads them back.
                        StSharedPreferenceUtil.getInstance(LoginActivity.this).setString("aiFileMd5", aiFileMd5);
                        StSharedPreferenceUtil.getInstance(LoginActivity.this).setString("asrFileMd5", asrFileMd5);
                    }
                })
                .checkUpdate(new StUuidFactory(LoginActivity.this)
                        .getDeviceUuid().toString());
    }

    /**
     * 处理记住密码过期
     */
    private void dealWithExpiredPwd() {
        long saveTime = StSharedPreferenceUtil.getInstance(this)
                .getLong(PWD_SAVE_TIME, 0L);
        // Elapsed milliseconds since the password was remembered. Example: saved 31 days ago gives
        // 31 × 86,400,000 = 2,678,400,000, which is at least the 30-day limit of 2,592,000,000, so
        // the saved data is cleared. saveTime 0 means nothing is remembered, and the check is
        // skipped.
        long time = System.currentTimeMillis() - saveTime;

        // 判断当前保存的密码是否已经过期
        if (saveTime != 0 && time >= PWD_SAVE_EFFECTIVE_PERIOD) {
            showMessageDialog("记住密码已过期，请重新输入密码", null);
            // Resetting the time to 0 as well means the expiry dialog is shown only once. After
            // that, refreshUsrAndPwd finds an empty password and also clears the user name.
            StSharedPreferenceUtil.getInstance(this).setLong(PWD_SAVE_TIME, 0L);
            StSharedPreferenceUtil.getInstance(this).setString(
                    "username", "");
            StSharedPreferenceUtil.getInstance(this).setString(
                    "password", "");
        }
    }

    /**
     * 下载最新的Apk文件
     */
    private void downloadApkFromNet(File apkFile, String downloadUrl) {
        ApkFileDownloadHelper
                .config(this)
                .addListener(new IApkFileDownloadListener() {
                    @Override
                    public void onStart() {
                        showLoadingDialog(getString(com.galravo.asr.R.string.msg_loading));
                    }

                    @Override
                    public void onProgress(int progress) {
                        // Called again for every progress value with new text. Example: progress
                        // 45 shows "下载新版本:45%".
                        showLoadingDialog(String.format(Locale.getDefault(),
                                "下载新版本:%s", progress + "%"));
                    }

                    @Override
                    public void onSuccess() {
                        closeLoadingDialog();
                        // A finished download leads to the install prompt, not to login. Login
                        // happens only when a later check reports no update.
                        showInstallConfirmDialog();
                    }

                    @Override
                    public void onFailure(long code, String message) {
                        closeLoadingDialog();
                        StToastUtil.showShort(LoginActivity.this, message);
                    }
                }).download(apkFile.getAbsolutePath(), downloadUrl);
    }

    /**
     * 安装Apk
     */
    private void installApk() {
        // This is the same path that haveUpdate checked and the downloader wrote to.
        File apkFile = StApkFileManager.getInstance().getApkFile();

        //修改apk文件权限为所有者可读写、其他用户可读
        String[] commands = new String[]{"chmod", "644", apkFile.getPath()};
        // Starts a separate chmod process giving mode 644, which lets other apps such as the
        // package installer read the file. The process is not waited for, and an IOException is
        // only printed.
        ProcessBuilder builder = new ProcessBuilder(commands);
        try {
            builder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(LoginActivity.this,
                    getString(R.string.authority), apkFile);
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION).addFlags(
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION).setDataAndType(apkUri,
                    "application/vnd.android.package-archive");
        } else {
            // Below Android N a plain file Uri is still accepted by the installer.
            Uri data = Uri.fromFile(apkFile);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).
                    setDataAndType(data,
                            "application/vnd.android.package-archive");
        }

        // Started for a result so that onActivityResult can finish this activity when the
        // installer returns.
        startActivityForResult(intent, REQUEST_CODE_INSTALL);
    }

    /**
     * 跳转面去首页
     */
    private void jumpToMainActivity() {
        // Navigation runs 100 ms later on uiHandler. The login button was already disabled in
        // onSuccess, so no second login can start during the delay.
        uiHandler.postDelayed(() -> {
                goToMainActivity();
        }, 100);
    }

    /**
     * 登录
     */
    private void login() {
        // A company chosen in the picker replaces the name and code restored from preferences
        // before the request is sent.
        if (companyInfo != null) {
            companyAgentCode = companyInfo.getAgentComCode();
            companyName = companyInfo.getAgentComName();
        }
        // The request carries the user name, password, device UUID and company agent code. The
        // listener below handles the result.
        LoginHelper
                .config(this)
                .addListener(new ILoginListener() {
                    @Override
                    public void onStart() {
                        showLoadingDialog(getString(com.galravo.asr.R.string.msg_loading));
                    }

                    @Override
                    public void onSuccess(int rank, String name, String token) {
                        closeLoadingDialog();
                        // Only rank 32 continues. Any other rank shows a toast, stores no token
                        // and stays on this screen.
                        if (32 == rank) {
                            StSharedPreferenceUtil.getInstance(LoginActivity.this).setString(
                                    Constant.SP_KEY_SALE_MAN_NAME, name);

                            btnLogin.setEnabled(false);
                            // The token is stored before the credentials are saved and before
                            // navigation is scheduled.
                            StTokenManager.init(LoginActivity.this, token);
                            StStatisticsHelper.login(username);

                            saveUsrAndPwd();
                            jumpToMainActivity();
                        } else {
                            StToastUtil.showShort(LoginActivity.this, "无权限");
                        }
                    }

                    /**
                     * 保存用户登录信息
                     */
                    private void saveUsrAndPwd() {
                        StSharedPreferenceUtil.getInstance(LoginActivity.this).setString("username",
                                username);
                        // The check box decides whether the remembered set is written with a fresh
                        // timestamp, which starts the 30-day window checked by dealWithExpiredPwd,
                        // or cleared. The user name is saved in both cases, but refreshUsrAndPwd
                        // clears it when no password is stored.
                        if (cbSavePwd.isChecked()) {
                            StSharedPreferenceUtil.getInstance(LoginActivity.this).setString("password",
                                    pwd);
                            StSharedPreferenceUtil.getInstance(LoginActivity.this).setLong(PWD_SAVE_TIME,
                                    System.currentTimeMillis());
                            StSharedPreferenceUtil.getInstance(LoginActivity.this).setString(COMPANY_NAME, companyName);
                            StSharedPreferenceUtil.getInstance(LoginActivity.this).setString(COMPANY_AGENT_CODE, companyAgentCode);
                        } else {
                            StSharedPreferenceUtil.getInstance(LoginActivity.this).setString("password", "");
                            StSharedPreferenceUtil.getInstance(LoginActivity.this).setLong(PWD_SAVE_TIME, 0L);
                            StSharedPreferenceUtil.getInstance(LoginActivity.this).setString(COMPANY_NAME, "");
                            StSharedPreferenceUtil.getInstance(LoginActivity.this).setString(COMPANY_AGENT_CODE, "");
                        }
                    }

                    @Override
                    public void onFailure(long code, String message) {
                        closeLoadingDialog();
                        // A login failure opens a message dialog instead of a toast, and the
                        // entered values stay in the fields.
                        showMessageDialog(message, null);
                    }
                })
                .login(username, pwd,
                        new StUuidFactory(LoginActivity.this).getDeviceUuid()
                                .toString(), companyAgentCode);
    }

    /**
     * 验证用户名密码
     */
    private void loginAfterVerifyUsrAndPwd() {
        // Both values are written to fields because login() runs later, from the update-check
        // callback, and reads them there.
        username = etUsr.getText().toString().trim();
        pwd = etPwd.getText().toString().trim();

        if (TextUtils.isEmpty(username)) {
            StToastUtil.showShort(LoginActivity.this, "用户名不能为空");
        } else if (TextUtils.isEmpty(pwd)) {
            StToastUtil.showShort(LoginActivity.this, "密码不能为空");
        } else {
            // Login always goes through the version check first. See noUpdate.
            checkUpdate();
        }
    }

    /**
     * 更新用户姓名、密码输入框
     */
    private void refreshUsrAndPwd() {
        // The expiry check must run before the password is read, so that an expired password is
        // already cleared.
        dealWithExpiredPwd();
        pwd = StSharedPreferenceUtil.getInstance(this).getString(
                "password", "");
        // A remembered user name without a password is not restored. Example: the last login had
        // the check box unticked, so the password is empty and the user name is erased too.
        if (TextUtils.isEmpty(pwd)) {
            StSharedPreferenceUtil.getInstance(this).setString(
                    "username", "");
        }
        username = StSharedPreferenceUtil.getInstance(this).getString(
                "username", "");
        companyAgentCode = StSharedPreferenceUtil.getInstance(this).getString(COMPANY_AGENT_CODE, "");
        if (TextUtils.isEmpty(companyAgentCode)) {
            StSharedPreferenceUtil.getInstance(this).setString(COMPANY_AGENT_CODE, "");
        }
        // Setting the text fires mTextWatcher, which recomputes the button state from the label's
        // old text. The call at the end of this method then sets the final state.
        etUsr.setText(username);
        etPwd.setText(pwd);
        companyName = StSharedPreferenceUtil.getInstance(this).getString(COMPANY_NAME, "");
        // A company returned by the picker takes priority over the saved name for the label.
        if (companyInfo == null) {
            tvCompanyName.setText(TextUtils.isEmpty(companyName) ? "请选择您属于的公司" : companyName);
            if (TextUtils.isEmpty(companyName)) {
                tvCompanyName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_login_choose_company_start, 0,R.drawable.ic_login_choose_company_end, 0);
                tvCompanyName.setTextColor(getResources().getColor(R.color.color_input_hint));
            } else {
                tvCompanyName.setTextColor(getResources().getColor(R.color.color_input));
                tvCompanyName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_login_choose_company_start1, 0,R.drawable.ic_login_choose_company_end, 0);
            }
        } else {
            tvCompanyName.setText(companyInfo.getAgentComName());
            tvCompanyName.setTextColor(getResources().getColor(R.color.color_input));
            tvCompanyName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_login_choose_company_start1, 0,R.drawable.ic_login_choose_company_end, 0);
        }

        // 当外界取消输入的用户名或者密码时，登录按钮不可点击
        changeLoginButtonState(username, pwd, companyName);
    }

    /**
     * 展示环境和版本
     */
    private void showEnvironment() {
        // Matches the environment URL against two exact strings. Any other value is labelled
        // unknown, and each label shows the app version.
        String host = EnvironmentHelper.getUrl();
        switch (host) {
            case "http://video.example/app/":
                tvEnvironment.setText(String.format("%s %s", "正式版", StAppUtil.getVersion(this)));
                break;
            case "https://staging-video.example/app/":
                tvEnvironment.setText(String.format("%s %s - staging", "测试版", StAppUtil.getVersion(this)));
                break;
            default:
                tvEnvironment.setText(String.format("%s %s - unknown", "测试版", StAppUtil.getVersion(this)));
                break;
        }
    }

    /**
     * 显示安装提示
     */
    private void showInstallConfirmDialog() {
        // Installation starts only when the user confirms this dialog.
        showMessageDialog("发现新版本,请确认安装",
                new OnNonDoubleClickListener() {
                    @Override
                    public void onNonDoubleClick(View v) {
                        installApk();
                    }
                });
    }

    public static void startActivity(Context context) {
        // FLAG_ACTIVITY_NEW_TASK allows this helper to be called with a non-Activity context.
        context.startActivity(new Intent(context, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        // Attaches listeners to the views that bindViews looked up, so those fields must already
        // be set here.
        tvCompanyName.setOnClickListener(mOnNonDoubleClickListener);
        etUsr.addTextChangedListener(mTextWatcher);
        etPwd.addTextChangedListener(mTextWatcher);
        btnLogin.setOnClickListener(mOnNonDoubleClickListener);
        tvActivateUser.setOnClickListener(mOnNonDoubleClickListener);
        tvForgetPwd.setOnClickListener(mOnNonDoubleClickListener);
    }

    @Override
    protected void bindViews() {
        tvCompanyName = findViewById(R.id.tv_choose_company);
        etUsr = findViewById(R.id.et_usr);
        etPwd = findViewById(R.id.et_pwd);
        btnLogin = findViewById(R.id.btn_login);
        cbSavePwd = findViewById(R.id.cb_savePwd);
        tvForgetPwd = findViewById(R.id.tv_forgetPwd);
        tvActivateUser = findViewById(R.id.tv_activateUser);
        tvEnvironment = findViewById(R.id.tv_environment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //去安装APK
        if (requestCode == REQUEST_CODE_INSTALL) {
            // Any return from the installer closes the login screen.
            finish();
        }
        // 选择公司返回
        if (requestCode == Constant.REQUEST_CODE_CHOOSE_COMPANY && resultCode == Constant.RESULT_CODE_CHOOSE_COMPANY) {
            // A missing intent or a missing companyInfo extra both reset the label to the
            // placeholder, which the button check treats as "no company".
            if (data != null) {
                companyInfo = (CompanyInfo) data.getSerializableExtra("companyInfo");
                if (companyInfo != null) {
                    tvCompanyName.setText(companyInfo.getAgentComName());
                    tvCompanyName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_login_choose_company_start1, 0,R.drawable.ic_login_choose_company_end, 0);
                    tvCompanyName.setTextColor(getResources().getColor(R.color.color_input));
                } else {
                    tvCompanyName.setText("请选择您属于的公司");
                    tvCompanyName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_login_choose_company_start, 0,R.drawable.ic_login_choose_company_end, 0);
                    tvCompanyName.setTextColor(getResources().getColor(R.color.color_input_hint));
                }
            } else {
                companyInfo = null;
                tvCompanyName.setText("请选择您属于的公司");
                tvCompanyName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_login_choose_company_start, 0,R.drawable.ic_login_choose_company_end, 0);
                tvCompanyName.setTextColor(getResources().getColor(R.color.color_input_hint));
            }
            // Recomputed from the current fields and the new label text, because onResume skips
            // refreshUsrAndPwd after the picker.
            changeLoginButtonState(
                    etUsr.getText().toString().trim(),
                    etPwd.getText().toString().trim(),
                    tvCompanyName.getText().toString().trim());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Storage permission is requested at creation. The check box is then ticked only if a
        // non-empty password is saved, read before any expiry check in onResume.
        checkEffectivePermission();

        // 回显数据
        String pwd = StSharedPreferenceUtil.getInstance(this).getString(
                "password", "");
        // 判断是否记住密码
        cbSavePwd.setChecked(!TextUtils.isEmpty(pwd));
        showEnvironment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After returning from the picker, the restore is skipped so the typed values and the
        // picked company stay. The flag is then reset so that later resumes restore normally.
        if (!choosingCompany) {
            refreshUsrAndPwd();
        }
        choosingCompany = false;
    }
}
