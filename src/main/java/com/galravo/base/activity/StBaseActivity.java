/*
 * Base for activities that share one startup order, an optional title bar, reusable dialogs and a
 * one-shot permission flow. onCreate calls DebuggerUtil's check, builds a main-looper handler,
 * inflates the layout, reads the saved username and then calls bindViews before initView, so
 * subclasses find their views before wiring listeners to them. The title-bar helpers act only
 * after initTitleViews has looked up the bar's views. The loading and video-check dialogs are
 * created once and reused, while alert, confirm and captcha dialogs are built fresh on each call.
 * Permission state is shared by checkAndRequestPermissions, onRequestPermissionsResult and
 * onPostResume.
 */
package com.galravo.base.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galravo.asr.R;
import com.galravo.base.business.listener.OnNonDoubleClickListener;
import com.galravo.base.selfcheck.DebuggerUtil;
import com.galravo.base.util.StSharedPreferenceUtil;
import com.galravo.base.util.StToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Activity基类：onCreate 中依次加载 getLayoutId() 布局、读取当前用户名、调用 bindViews()（绑定视图）和 initView()（设置监听）。
 * 标题栏（@layout/st_title_bar）是可选的，子类在 bindViews 中调用 initTitleViews() 后才可使用标题栏方法。
 */
public abstract class StBaseActivity extends Activity {

    /**
     * Tags our own permission request; onRequestPermissionsResult ignores answers carrying any
     * other code.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 1000;
    /**
     * 32 characters; generateVerificationCode draws 4 of them with repetition allowed, so there
     * are 32^4 = 1,048,576 possible codes.
     */
    private static final String CAPTCHA_CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";

    /**
     * 当前登录的用户名（用户号）
     */
    protected String username;
    /**
     * 主线程Handler
     */
    protected Handler uiHandler;

    /**
     * These stay null until initTitleViews runs, and stay null if the layout has no such ids;
     * every title method checks for null, so calling one early just does nothing.
     */
    private ImageView ivTitleLeft;
    private TextView tvTitle;
    private ImageView ivTitleRight;

    /**
     * Built on the first showLoadingDialog and reused afterwards; tvLoadingMsg is looked up once,
     * together with the dialog.
     */
    private Dialog loadingDialog;
    private TextView tvLoadingMsg;
    /**
     * Created lazily and reused in the same way as loadingDialog.
     */
    private Dialog videoValidityCheckDialog;

    /**
     * Held only while a request is in flight; onRequestPermissionsResult takes it and sets it back
     * to null.
     */
    private IPermissionRequestListener mPermissionRequestListener;
    /**
     * Set true when a request is sent and cleared only in onPostResume once the listener is gone,
     * so it covers the whole time the system prompt is up, plus the resume that follows it.
     */
    private boolean permissionRequesting;

    /**
     * 权限申请回调
     */
    public interface IPermissionRequestListener {
        /**
         * 全部权限已授予
         */
        void onPermissionsGranted();

        /**
         * 有权限被拒绝
         *
         * @param deniedPermissions 被拒绝的权限
         */
        void onPermissionsDenied(String[] deniedPermissions);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebuggerUtil.checkDebuggableInNotDebugMode(this);
        uiHandler = new Handler(Looper.getMainLooper());
        // The layout must be inflated before bindViews looks up views in it.
        setContentView(getLayoutId());
        // Empty string when no username has been saved.
        username = StSharedPreferenceUtil.getInstance(this).getString("username", "");
        bindViews();
        initView();
    }

    /**
     * 页面布局
     */
    protected abstract int getLayoutId();

    /**
     * 设置监听等，在 bindViews 之后调用
     */
    protected abstract void initView();

    /**
     * 绑定视图等，在 initView 之前调用
     */
    protected abstract void bindViews();

    /**
     * 绑定标题栏视图，左边图标默认返回上一页；布局中没有标题栏时什么都不做
     */
    protected void initTitleViews() {
        ivTitleLeft = findViewById(R.id.iv_title_left);
        tvTitle = findViewById(R.id.tv_title);
        ivTitleRight = findViewById(R.id.iv_title_right);
        // Installs the default back action, so the left icon works even if the subclass never sets
        // its own listener.
        setLeftClickListener(null);
    }

    /**
     * 显示返回图标
     */
    protected void showBackIcon() {
        if (ivTitleLeft != null) {
            ivTitleLeft.setImageResource(R.drawable.st_ic_title_back);
            ivTitleLeft.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置左边图标
     */
    protected void setBackIcon(@DrawableRes int resId) {
        if (ivTitleLeft != null) {
            ivTitleLeft.setImageResource(resId);
            ivTitleLeft.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE keeps the icon's space in the layout, so the title does not shift.
     */
    protected void hideLeftImage() {
        if (ivTitleLeft != null) {
            ivTitleLeft.setVisibility(View.INVISIBLE);
        }
    }

    protected void hideRightImage() {
        if (ivTitleRight != null) {
            ivTitleRight.setVisibility(View.INVISIBLE);
        }
    }

    protected void setTitleText(CharSequence title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    /**
     * 设置左边图标的点击监听，传 null 时恢复默认的返回上一页
     */
    protected void setLeftClickListener(View.OnClickListener listener) {
        if (ivTitleLeft == null) {
            return;
        }
        if (listener == null) {
            // Wrapped in OnNonDoubleClickListener, so taps less than 500 ms apart trigger
            // onBackPressed only once.
            ivTitleLeft.setOnClickListener(new OnNonDoubleClickListener() {
                @Override
                public void onNonDoubleClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            ivTitleLeft.setOnClickListener(listener);
        }
    }

    /**
     * 显示加载对话框；已显示时只更新文字
     */
    protected void showLoadingDialog(String msg) {
        // Nothing is shown once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = createDialog(R.layout.st_dialog_loading);
            tvLoadingMsg = loadingDialog.findViewById(R.id.tv_loadingMsg);
        }
        // Runs even when the dialog is already showing, so a second call only replaces the text.
        tvLoadingMsg.setText(msg);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 关闭加载对话框，未显示时什么都不做
     */
    protected void closeLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 单按钮提示对话框。buttonText 不为空时作为按钮文字（如“查看回放”），否则按钮为“确定”。
     * 点击按钮先关闭对话框，再回调 listener。
     */
    protected void showAlertDialog(String title, String msg, String buttonText, @ColorRes int btnColor,
                                   OnNonDoubleClickListener listener) {
        if (isFinishing()) {
            return;
        }
        Dialog dialog = createDialog(R.layout.st_dialog_alert);
        setDialogTitle(dialog, title);
        ((TextView) dialog.findViewById(R.id.tv_dialogMsg)).setText(msg);
        // A null or empty buttonText falls back to the R.string.confirm text.
        setDialogButton(dialog, R.id.btn_dialogConfirm,
                TextUtils.isEmpty(buttonText) ? getString(R.string.confirm) : buttonText, btnColor, listener);
        dialog.show();
    }

    /**
     * 双按钮确认对话框。点击任一按钮先关闭对话框，再回调对应的 listener。
     */
    protected void showConfirmDialog(String title, String msg, String leftText, String rightText,
                                     @ColorRes int leftColor, @ColorRes int rightColor,
                                     OnNonDoubleClickListener leftListener, OnNonDoubleClickListener rightListener) {
        if (isFinishing()) {
            return;
        }
        Dialog dialog = createDialog(R.layout.st_dialog_confirm);
        setDialogTitle(dialog, title);
        ((TextView) dialog.findViewById(R.id.tv_dialogMsg)).setText(msg);
        setDialogButton(dialog, R.id.btn_dialogLeft, leftText, leftColor, leftListener);
        setDialogButton(dialog, R.id.btn_dialogRight, rightText, rightColor, rightListener);
        dialog.show();
    }

    /**
     * 图形验证码对话框：显示随机生成的验证码，输入一致（不区分大小写）才关闭并回调 confirmListener；
     * 输入错误时提示并更换验证码。点击验证码也可更换。
     */
    protected void showGraphicVerificationCodeDialog(String title, String leftText, String rightText,
                                                     @ColorRes int leftColor, @ColorRes int rightColor,
                                                     OnNonDoubleClickListener cancelListener,
                                                     OnNonDoubleClickListener confirmListener) {
        if (isFinishing()) {
            return;
        }
        Dialog dialog = createDialog(R.layout.st_dialog_graphic_verification_code);
        setDialogTitle(dialog, title);
        TextView tvCode = dialog.findViewById(R.id.tv_verificationCode);
        EditText etCode = dialog.findViewById(R.id.et_verificationCode);
        tvCode.setText(generateVerificationCode());
        // Tapping the code only swaps the code; whatever has been typed stays in the field.
        tvCode.setOnClickListener(v -> tvCode.setText(generateVerificationCode()));
        setDialogButton(dialog, R.id.btn_dialogLeft, leftText, leftColor, cancelListener);
        Button btnConfirm = dialog.findViewById(R.id.btn_dialogRight);
        btnConfirm.setText(rightText);
        btnConfirm.setTextColor(ContextCompat.getColor(this, rightColor));
        // Not built through setDialogButton, because that helper always dismisses, while a wrong
        // code must keep the dialog open.
        btnConfirm.setOnClickListener(new OnNonDoubleClickListener() {
            @Override
            public void onNonDoubleClick(View v) {
                String input = etCode.getText().toString().trim();
                // The input is trimmed and compared without regard to case, so " ab3k " matches
                // "AB3K".
                if (input.equalsIgnoreCase(tvCode.getText().toString())) {
                    dialog.dismiss();
                    if (confirmListener != null) {
                        confirmListener.onNonDoubleClick(v);
                    }
                } else {
                    // Empty input and a wrong code get different toasts; in both cases the code is
                    // regenerated and the field cleared, so a failed code cannot be tried again.
                    StToastUtil.showShort(StBaseActivity.this, TextUtils.isEmpty(input) ? "请输入图形验证码" : "图形验证码错误");
                    tvCode.setText(generateVerificationCode());
                    etCode.setText("");
                }
            }
        });
        dialog.show();
    }

    /**
     * 显示视频有效性校验对话框
     */
    protected void showVideoValidityCheckDialog() {
        if (isFinishing()) {
            return;
        }
        if (videoValidityCheckDialog == null) {
            videoValidityCheckDialog = createDialog(R.layout.st_dialog_video_validity_check);
        }
        if (!videoValidityCheckDialog.isShowing()) {
            videoValidityCheckDialog.show();
        }
    }

    /**
     * 关闭视频有效性校验对话框
     */
    protected void dismissVideoValidityCheckDialog() {
        if (videoValidityCheckDialog != null && videoValidityCheckDialog.isShowing()) {
            videoValidityCheckDialog.dismiss();
        }
    }

    private Dialog createDialog(@LayoutRes int layoutId) {
        Dialog dialog = new Dialog(this, R.style.StDialogStyle);
        dialog.setContentView(layoutId);
        // Not cancelable, so the back key and taps outside do not close it; only its buttons, or a
        // correct captcha, dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }

    private void setDialogTitle(Dialog dialog, String title) {
        ((TextView) dialog.findViewById(R.id.tv_dialogTitle))
                .setText(TextUtils.isEmpty(title) ? getString(R.string.tip) : title);
    }

    private void setDialogButton(Dialog dialog, int buttonId, String text, @ColorRes int color,
                                 OnNonDoubleClickListener listener) {
        Button button = dialog.findViewById(buttonId);
        button.setText(text);
        button.setTextColor(ContextCompat.getColor(this, color));
        button.setOnClickListener(new OnNonDoubleClickListener() {
            @Override
            public void onNonDoubleClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener may open
                // another dialog without this one still on top.
                dialog.dismiss();
                if (listener != null) {
                    listener.onNonDoubleClick(v);
                }
            }
        });
    }

    private String generateVerificationCode() {
        // A new Random is made on every call; the 4 characters are picked independently of one
        // another.
        Random random = new Random();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            builder.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
        }
        return builder.toString();
    }

    /**
     * 检查并申请权限：全部已授予时立即回调 onPermissionsGranted，否则申请未授予的权限，
     * 结果在 onRequestPermissionsResult 中回调。申请进行中、以及回调后紧接着的那次 onResume 中再次调用会被忽略，
     * 一次授权只回调一次。
     */
    protected void checkAndRequestPermissions(String[] permissions, IPermissionRequestListener listener) {
        // While a request is pending, the call returns at once and this listener is never called
        // back.
        if (permissionRequesting) {
            return;
        }
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        // When nothing is missing, the listener is called right away on the caller's thread and
        // the pending flag is left unchanged.
        if (deniedPermissions.isEmpty()) {
            if (listener != null) {
                listener.onPermissionsGranted();
            }
            return;
        }
        // The listener is stored and the flag set before the request goes out, so the answer and
        // any calls made during the prompt both see them.
        mPermissionRequestListener = listener;
        permissionRequesting = true;
        // Only the permissions not yet granted are requested, so the result arrays cover that
        // subset and not the full input.
        ActivityCompat.requestPermissions(this, deniedPermissions.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The answer (which clears the listener) comes before the resume; that resume's own check is over now.
        if (mPermissionRequestListener == null) {
            permissionRequesting = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_PERMISSIONS) {
            return;
        }
        IPermissionRequestListener listener = mPermissionRequestListener;
        // Clearing the listener here is what lets the next onPostResume drop permissionRequesting;
        // the callback below therefore still sees requests as blocked.
        mPermissionRequestListener = null;
        List<String> deniedPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A cancelled request arrives with empty results and counts as denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[i]);
            }
        }
        if (listener == null) {
            return;
        }
        // An empty permissions array, for example an interrupted request, goes to
        // onPermissionsDenied with an empty array rather than counting as granted.
        if (deniedPermissions.isEmpty() && permissions.length > 0) {
            listener.onPermissionsGranted();
        } else {
            listener.onPermissionsDenied(deniedPermissions.toArray(new String[0]));
        }
    }
}
