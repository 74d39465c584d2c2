/*
 * Drives a form where the user picks a company, enters a user name, phone number, SMS code and a
 * password twice, then hands submission to a subclass through executeConfirmClickEvent. One text
 * watcher on all five fields recomputes the send-code button, the confirm button and the inline
 * error hints after every edit, so that state always comes from the current field contents plus
 * companyInfo and countingDown. Sending a code runs from the click to an image captcha dialog,
 * then the SMS helper, then a 60-second countdown that keeps the send button disabled. The company
 * comes back through onActivityResult, which rechecks the confirm button.
 */
package com.galravo.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galravo.asr.R;
import com.galravo.base.business.helper.StCountdownHelper;
import com.galravo.base.business.listener.IStCountdownListener;
import com.galravo.base.business.listener.OnNonDoubleClickListener;
import com.galravo.base.util.StPhoneNoUtil;
import com.galravo.base.util.StToastUtil;
import com.galravo.sdk.business.constant.Constant;
import com.galravo.sdk.business.entity.CompanyInfo;
import com.galravo.sdk.business.helper.SmsVerificationCodeSendHelper;
import com.galravo.sdk.business.listener.ISmsVerificationCodeSendListener;

/**
 * 激活用户或者找回密码界面
 */
public abstract class BaseActivateUsrOrRetrievePwdActivity extends BaseActivity {

  protected TextView chooseCompanyText;//选择公司的文本
  protected EditText usrEditText;//用户名输入框
  protected EditText phoneNumEditText;//手机号输入框
  protected TextView phoneNumErrorText;//手机号错误提示文本
  protected EditText smsCodeEditText;//短信验证码输入框
  protected Button sendSmsCodeButton;//发送短信验证码按钮
  protected EditText pwdEditText;//密码输入框
  protected TextView pwdErrorText;//密码错误提示文本
  protected EditText pwdAgainEditText;//再次输入密码输入框
  protected TextView pwdAgainErrorText;//再次输入密码错误提示文本
  protected Button confirmButton;//确定按钮

  //选中的公司
  protected CompanyInfo companyInfo;

  /**
   * Passed unchanged to the SMS helper as the code type; it stays -1 unless a subclass assigns it
   * before a code is sent.
   */
  protected int verificationType = -1;//验证码类型
  /**
   * Set true in the countdown's onStart and false on completion or cancel;
   * changeSendPhoneVerificationCodeButtonState reads it so typing in the phone field cannot
   * re-enable the button mid-countdown.
   */
  private boolean countingDown;//正在倒计时

  //倒计时类
  private StCountdownHelper mCountdownHelper;

  //点击事件监听器
  private OnNonDoubleClickListener mOnNonDoubleClickListener = new OnNonDoubleClickListener() {
    @Override
    public void onNonDoubleClick(View v) {
      // Dispatches by view id for every clickable on the screen, including the title bar's left
      // icon registered in initTitleViews.
      switch (v.getId()) {
        case R.id.btn_confirm://确定按钮
          // The confirm button is enabled as soon as all fields are non-empty, but submission also
          // needs a valid mobile number, a password that passes isPwdValid and two equal trimmed
          // password entries; if any check fails nothing happens here, and the hints from
          // showOrHideErrorHint show which one.
          if (StPhoneNoUtil.isMobilePhoneNO(phoneNumEditText.getText().toString().trim())
              && isPwdValid(pwdEditText.getText().toString().trim())
              && TextUtils.equals(pwdEditText.getText().toString().trim(),
              pwdAgainEditText.getText().toString().trim())) {
            executeConfirmClickEvent();
          }
          break;
        case com.galravo.bainian.R.id.btn_sendSmsVerificationCode://发送短信验证码按钮
          // An invalid number is ignored; otherwise the SMS is requested only after the user
          // confirms the image captcha dialog, whose cancel listener is null.
          if (StPhoneNoUtil.isMobilePhoneNO(phoneNumEditText.getText().toString().trim())) {
            showImageCaptchaDialog(null, new OnNonDoubleClickListener() {
              @Override
              public void onNonDoubleClick(View v) {
                sendSmsVerificationCode();
              }
            });
          }
          break;
        case R.id.iv_title_left://标题栏左边图标
          onBackPressed();
          break;
        case com.galravo.bainian.R.id.tv_choose_company://选择公司文本
          Intent intent = new Intent(BaseActivateUsrOrRetrievePwdActivity.this,
              ChooseCompanyActivity.class);
          // REQUEST_CODE_CHOOSE_COMPANY must match the check in onActivityResult, which also
          // expects RESULT_CODE_CHOOSE_COMPANY.
          startActivityForResult(intent, Constant.REQUEST_CODE_CHOOSE_COMPANY);
          break;
        default:
          break;
      }
    }
  };

  /**
   * 文本内容改变监听器，监听文本变化，处理按钮可用不可用状态
   */
  private final TextWatcher mTextWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      changeSendPhoneVerificationCodeButtonState();
      changeConfirmButtonState();
      showOrHideErrorHint();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
  };

  /**
   * 改变确定按钮的状态
   */
  private void changeConfirmButtonState() {
    // Every value is trimmed, so a field holding only spaces counts as empty both for the enabled
    // check and for its icon.
    String usr = usrEditText.getText().toString().trim();
    String phoneNum = phoneNumEditText.getText().toString().trim();
    String smsVerificationCode = smsCodeEditText.getText().toString().trim();
    String pwd = pwdEditText.getText().toString().trim();
    String pwdAgain = pwdAgainEditText.getText().toString().trim();

    //所有的选项都不为空，且所选公司不为null，才允许点击确定按钮
    boolean enabled = !TextUtils.isEmpty(usr) && !TextUtils.isEmpty(phoneNum) && !TextUtils
        .isEmpty(smsVerificationCode) && !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(pwdAgain)
        && companyInfo != null;

    // Each field's left icon switches to its disabled variant while the field is empty; because
    // this runs from initData too, the icons are right on first display.
    usrEditText
        .setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
            TextUtils.isEmpty(usr) ? com.galravo.bainian.R.drawable.ic_user_disable
                : com.galravo.bainian.R.drawable.ic_user), null, null,
            null);
    phoneNumEditText.setCompoundDrawablesWithIntrinsicBounds(getResources()
        .getDrawable(TextUtils.isEmpty(phoneNum) ? com.galravo.bainian.R.drawable.ic_phone_num_disable
            : com.galravo.bainian.R.drawable.ic_phone_num), null, null, null);
    smsCodeEditText.setCompoundDrawablesWithIntrinsicBounds(getResources()
        .getDrawable(TextUtils.isEmpty(smsVerificationCode)
            ? com.galravo.bainian.R.drawable.ic_sms_verification_code_disable
            : com.galravo.bainian.R.drawable.ic_sms_verification_code),
        null, null, null);

    pwdEditText
        .setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
            TextUtils.isEmpty(pwd) ? com.galravo.bainian.R.drawable.ic_password_disable
                : com.galravo.bainian.R.drawable.ic_password),
            null, null, null);

    pwdAgainEditText
        .setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
            !TextUtils.isEmpty(pwdAgain) ? com.galravo.bainian.R.drawable.ic_password
                : com.galravo.bainian.R.drawable.ic_password_disable),
            null, null, null);

    confirmButton.setBackgroundResource(
        enabled ? com.galravo.bainian.R.drawable.bg_rounded_rect_red_selector
            : com.galravo.bainian.R.drawable.bg_rounded_rect_red_disable);
    confirmButton.setEnabled(enabled);
  }

  /**
   * 改变发送短信验证码按钮的状态
   */
  private void changeSendPhoneVerificationCodeButtonState() {
    // Needs only a non-empty phone number, not a valid one, and no countdown in progress; the
    // click handler checks the format.
    boolean enabled =
        !TextUtils.isEmpty(phoneNumEditText.getText().toString().trim()) && !countingDown;
    sendSmsCodeButton.setBackgroundResource(
        enabled ? com.galravo.bainian.R.drawable.bg_rounded_rect_red_selector
            : com.galravo.bainian.R.drawable.bg_rounded_rect_red_disable);
    sendSmsCodeButton.setEnabled(enabled);
  }

  private void initData() {
    // Both calls read the bound views, so this must run after super.onCreate has bound them; it
    // sets the buttons and icons for the initial field contents.
    changeSendPhoneVerificationCodeButtonState();
    changeConfirmButtonState();
  }

  /**
   * 密码是否合法
   *
   * @param password 密码
   * @return true表示密码合法，false表示密码不合法
   */
  private boolean isPwdValid(String password) {
    // Empty passwords and those under three characters pass; callers deal with emptiness
    // themselves.
    if (!TextUtils.isEmpty(password) && password.length() >= 3) {
      int charPosition = 1;
      // Slides a three-character window over the password; the ++charPosition inside the
      // comparison is the loop's only step. A window fails when the step from the second to the
      // third char equals the step from the first to the second and that step is -1, 0 or 1. For
      // "x123", window "x12" has unequal steps and passes, while "123" has steps 1 and 1 and
      // returns false; "aaa" and "cba" also fail.
      for (; charPosition <= password.length() - 2; ) {
        char preChar = password.charAt(charPosition - 1);
        char curChar = password.charAt(charPosition);
        if ((password.charAt(++charPosition) - curChar) == (curChar - preChar) && Math
            .abs(password.charAt(charPosition) - curChar) <= 1) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * 发送短信验证码
   */
  private void sendSmsVerificationCode() {
    // The number is read when the captcha dialog is confirmed, so whatever the field holds at that
    // moment is sent.
    String phoneNum = phoneNumEditText.getText().toString().trim();
    SmsVerificationCodeSendHelper.config(this)
        .addListener(new ISmsVerificationCodeSendListener() {
          @Override
          public void onStart() {
            showLoadingDialog(getString(R.string.msg_loading));
          }

          @Override
          public void onFailure(long errorCode, String message) {
            // Failure starts no countdown, so the send button stays usable for another try.
            closeLoadingDialog();
            showMessageDialog(message, null);
          }

          @Override
          public void onSuccess() {
            closeLoadingDialog();
            startCountDown();
            StToastUtil.showShort(BaseActivateUsrOrRetrievePwdActivity.this, "短信验证码发送成功");
          }
        }).sendSmsVerificationCode(phoneNum, verificationType);
  }

  /**
   * 显示或隐藏错误提示
   */
  private void showOrHideErrorHint() {
    //手机号
    String phoneNum = phoneNumEditText.getText().toString().trim();
    // An empty phone field shows no error; only a non-empty, non-mobile number does.
    phoneNumErrorText.setVisibility((!TextUtils.isEmpty(phoneNum) && !StPhoneNoUtil
        .isMobilePhoneNO(phoneNum)) ? View.VISIBLE : View.GONE);

    //密码
    String pwd = pwdEditText.getText().toString().trim();
    // isPwdValid returns true for strings under three characters, so short passwords never show
    // this hint.
    boolean showPwdError = !TextUtils.isEmpty(pwd) && !isPwdValid(pwd);
    pwdErrorText.setVisibility(showPwdError ? View.VISIBLE : View.GONE);

    //密码Again
    String pwdAgain = pwdAgainEditText.getText().toString().trim();
    // The mismatch hint waits until both password fields hold text, so it does not appear while
    // the second entry is still being typed.
    boolean showPwdAgainError =
        !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(pwdAgain) && !TextUtils.equals(pwd, pwdAgain);
    pwdAgainErrorText.setVisibility(showPwdAgainError ? View.VISIBLE : View.GONE);
  }

  /**
   * 启动当前界面
   */
  public static void startActivity(Context context) {
    Intent intent = new Intent(context, BaseActivateUsrOrRetrievePwdActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  /**
   * 开始倒计时
   */
  private void startCountDown() {
    // The limit of 60 matches the "60s" label set in onStart, so they change together; keeping the
    // helper in a field lets stopCountdown cancel this run from onDestroy.
    mCountdownHelper = StCountdownHelper.config(this).setMaxTime(60)
        .addListener(new IStCountdownListener() {
          @Override
          public void onStart() {

            sendSmsCodeButton.setEnabled(false);
            sendSmsCodeButton.setBackgroundResource(com.galravo.bainian.R.drawable.bg_rounded_rect_red_disable);
            sendSmsCodeButton.setText("60s");

            countingDown = true;
          }

          @Override
          public void onProgress(long remainTime) {
            // The button is disabled again on every tick, so nothing re-enables it while the
            // countdown runs.
            sendSmsCodeButton.setEnabled(false);
            sendSmsCodeButton.setBackgroundResource(com.galravo.bainian.R.drawable.bg_rounded_rect_red_disable);
            sendSmsCodeButton.setText(remainTime + "s");
          }

          @Override
          public void onCompletion() {
            // Completion restores the enabled look and label whatever the phone field holds, and
            // clears countingDown so the next edit recomputes the state normally.
            sendSmsCodeButton.setBackgroundResource(com.galravo.bainian.R.drawable.bg_rounded_rect_red_selector);
            sendSmsCodeButton.setEnabled(true);
            sendSmsCodeButton.setText("发送验证码");
            countingDown = false;
          }
        });
    mCountdownHelper.start();
  }

  /**
   * 执行确认点击事件
   */
  public abstract void executeConfirmClickEvent();

  /**
   * 停止倒计时
   */
  private void stopCountdown() {
    if (mCountdownHelper != null) {
      mCountdownHelper.cancel();
      countingDown = false;
    }
  }

  @Override
  protected int getLayoutId() {
    return com.galravo.bainian.R.layout.activity_activate_usr_or_retrieve_pwd;
  }

  @Override
  protected void initView() {
    chooseCompanyText.setOnClickListener(mOnNonDoubleClickListener);
    usrEditText.addTextChangedListener(mTextWatcher);
    phoneNumEditText.addTextChangedListener(mTextWatcher);
    smsCodeEditText.addTextChangedListener(mTextWatcher);
    pwdEditText.addTextChangedListener(mTextWatcher);
    pwdAgainEditText.addTextChangedListener(mTextWatcher);
    sendSmsCodeButton.setOnClickListener(mOnNonDoubleClickListener);
    confirmButton.setOnClickListener(mOnNonDoubleClickListener);
  }

  @Override
  protected void initTitleViews() {
    super.initTitleViews();
    showBackIcon();
    setLeftClickListener(mOnNonDoubleClickListener);
    hideRightImage();
  }

  @Override
  protected void bindViews() {
    // Title views are set up before the form fields are looked up, and the error hints start
    // hidden so an untouched form shows none.
    initTitleViews();

    chooseCompanyText = findViewById(com.galravo.bainian.R.id.tv_choose_company);
    usrEditText = findViewById(com.galravo.bainian.R.id.et_usr);
    phoneNumEditText = findViewById(com.galravo.bainian.R.id.et_phoneNum);
    phoneNumErrorText = findViewById(com.galravo.bainian.R.id.tv_phoneNumError);
    smsCodeEditText = findViewById(com.galravo.bainian.R.id.et_smsVerificationCode);
    sendSmsCodeButton = findViewById(com.galravo.bainian.R.id.btn_sendSmsVerificationCode);
    pwdEditText = findViewById(com.galravo.bainian.R.id.et_pwd);
    pwdErrorText = findViewById(com.galravo.bainian.R.id.tv_pwdError);
    pwdAgainEditText = findViewById(com.galravo.bainian.R.id.et_pwdAgain);
    pwdAgainErrorText = findViewById(com.galravo.bainian.R.id.tv_pwdAgainError);
    confirmButton = findViewById(R.id.btn_confirm);

    //错误提示文本，默认不显示
    phoneNumErrorText.setVisibility(View.GONE);
    pwdErrorText.setVisibility(View.GONE);
    pwdAgainErrorText.setVisibility(View.GONE);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only results with both the choose-company request code and result code change the company;
    // any other result leaves companyInfo as it was.
    if (requestCode == Constant.REQUEST_CODE_CHOOSE_COMPANY && resultCode == Constant.RESULT_CODE_CHOOSE_COMPANY) {
      // A result with no data resets the label and hint styling and drops the companyInfo
      // chosen earlier.
      if (data == null) {
        companyInfo = null;
        chooseCompanyText.setText("请选择您属于的公司");
        chooseCompanyText.setCompoundDrawablesWithIntrinsicBounds(
            com.galravo.bainian.R.drawable.ic_login_choose_company_start, 0,
            com.galravo.bainian.R.drawable.ic_login_choose_company_end, 0);
        chooseCompanyText.setTextColor(getResources().getColor(com.galravo.bainian.R.color.color_input_hint));
      } else {
        // The chosen company arrives as a Serializable extra under "companyInfo"; its name becomes
        // the label, with the input text colour and a different start icon.
        companyInfo = (CompanyInfo) data
            .getSerializableExtra("companyInfo");//获取选择好的公司信息
        chooseCompanyText.setText(companyInfo.getAgentComName());
        chooseCompanyText.setCompoundDrawablesWithIntrinsicBounds(
            com.galravo.bainian.R.drawable.ic_login_choose_company_start1, 0,
            com.galravo.bainian.R.drawable.ic_login_choose_company_end, 0);
        chooseCompanyText.setTextColor(getResources().getColor(com.galravo.bainian.R.color.color_input));
      }
      // companyInfo is part of the confirm condition and no text watcher fires on this path, so
      // the button must be rechecked here.
      changeConfirmButtonState();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initData();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    stopCountdown();
  }
}
