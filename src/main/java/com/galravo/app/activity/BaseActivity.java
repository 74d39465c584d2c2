/*
 * Gives the app's activities shared dialog helpers on top of StBaseActivity: message, retry,
 * two-choice and image-captcha dialogs forward to the base class's dialog methods with fixed
 * colours and button texts, while upload/download and batch-upload progress dialogs are kept in
 * fields. The upload/download dialog is created on first show and reused, getting a new message on
 * each show. The batch dialog is created and shown only when none exists and is dropped on
 * dismiss, so the next show builds a fresh one.
 */
package com.galravo.app.activity;

import android.util.SparseArray;
import android.view.View;

import com.galravo.bainian.R;
import com.galravo.base.activity.StBaseActivity;
import com.galravo.base.business.listener.OnNonDoubleClickListener;
import com.galravo.common.adapter.StBatchOrderUploadListAdapter;
import com.galravo.common.view.StBatchOrderUploadDialog;
import com.galravo.common.view.StUploadOrDownloadDialog;
import com.galravo.sdk.business.entity.UploadInfo;

/**
 * 基Activity
 */
public abstract class BaseActivity extends StBaseActivity {

  private StUploadOrDownloadDialog stUploadOrDownloadDialog;//上传或下载对话框

  private StBatchOrderUploadDialog stBatchOrderUploadDialog;//批量上传对话框

  /**
   * 显示提示对话框
   *
   * @param msg 提示信息
   */
  protected void showMessageDialog(String msg, OnNonDoubleClickListener negativeBtnListener) {
    showAlertDialog(null, msg, null, R.color.color0, negativeBtnListener);
  }

  /**
   * 显示带副标题提示对话框
   *
   * @param msg      提示信息
   * @param subtitle 副标题
   */
  protected void showMessageDialogWithSubtitle(String msg, String subtitle,
      OnNonDoubleClickListener negativeBtnListener) {
    showAlertDialog(null, msg, subtitle, R.color.color0, negativeBtnListener);
  }

  /**
   * 显示重试对话框，左边按钮返回上一页
   *
   * @param msg 提示消息
   */
  protected void showRetryDialog(String msg, OnNonDoubleClickListener retryListener) {
    // The left button finishes this activity to return to the previous page; the right runs
    // retryListener.
    showTwoChoiceDialog(getString(com.galravo.asr.R.string.tip), msg,
        getString(com.galravo.asr.R.string.backToPrePage),
        getString(com.galravo.asr.R.string.retryAgain), new OnNonDoubleClickListener() {
          @Override
          public void onNonDoubleClick(View v) {
            finish();
          }
        }, retryListener);
  }

  /**
   * 显示两个选项对话框
   *
   * @param title         标题
   * @param msg           内容
   * @param leftText      左边按钮文本
   * @param rightText     右边按钮文本
   * @param leftListener  左边按钮监听器
   * @param rightListener 右边按钮监听器
   */
  protected void showTwoChoiceDialog(String title, String msg, String leftText, String rightText,
      OnNonDoubleClickListener leftListener, OnNonDoubleClickListener rightListener) {
    showConfirmDialog(title, msg, leftText, rightText, R.color.color0, R.color.color0, leftListener,
        rightListener);
  }

  /**
   * 验证码对话框
   */
  protected void showImageCaptchaDialog(OnNonDoubleClickListener mCancelListener,
      OnNonDoubleClickListener mConfirmListener) {
    showGraphicVerificationCodeDialog("请输入图形验证码", getString(com.galravo.asr.R.string.cancel),
        getString(com.galravo.asr.R.string.confirm), R.color.color0, R.color.color0, mCancelListener,
        mConfirmListener);
  }

  /**
   * 显示批量上传对话框
   *
   * @param mUploadInfoMap 上传信息
   */
  protected void showBatchUploadDialog(SparseArray<UploadInfo> mUploadInfoMap,
      OnNonDoubleClickListener mCancelUploadListener,
      StBatchOrderUploadListAdapter.ItemOperationListener mItemOperationListener) {
    // Nothing is shown once the activity is finishing.
    if (isFinishing()) {
      return;
    }
    // While a batch dialog exists, further calls are ignored along with their map and listeners;
    // updateBatchUploadDialog is the way to refresh its contents.
    if (stBatchOrderUploadDialog == null) {
      stBatchOrderUploadDialog = new StBatchOrderUploadDialog(this);
      stBatchOrderUploadDialog.setUploadInfo(mUploadInfoMap)
          .setCancelUploadListener(mCancelUploadListener)
          .setItemClickListener(mItemOperationListener)
          .show();
    }
  }

  /**
   * 显示登录超时对话框
   */
  protected void showLoginTimeoutDialog() {
    showMessageDialog("登录超时,请重新登录", new OnNonDoubleClickListener() {
      @Override
      public void onNonDoubleClick(View v) {
        // The dialog's button opens the login screen; this activity itself is not finished here.
        navigateToLogin();
      }
    });
  }

  /**
   * 更新批量上传对话框
   *
   * @param mUploadInfoMap 上传信息
   */
  protected void updateBatchUploadDialog(SparseArray<UploadInfo> mUploadInfoMap) {
    if (stBatchOrderUploadDialog != null) {
      stBatchOrderUploadDialog.updateUploadInfo(mUploadInfoMap);
    }
  }

  /**
   * 关闭上传或下载进度对话框
   */
  public void closeUploadOrDownloadDialog() {
    if (stUploadOrDownloadDialog != null) {
      // Dismissed but kept, so the next showUploadOrDownloadDialog reuses the same instance.
      stUploadOrDownloadDialog.dismiss();
    }
  }

  /**
   * 显示上传或下载进度对话框
   */
  public void showUploadOrDownloadDialog(String msg) {
    if (isFinishing()) {
      return;
    }

    if (stUploadOrDownloadDialog == null) {
      stUploadOrDownloadDialog = new StUploadOrDownloadDialog(this);
    }

    //显示对话框
    stUploadOrDownloadDialog.setLoadingMsg(msg).show();
  }

  /**
   * 更新上传或下载对话框进度
   */
  public void updateUploadOrDownloadDialog(int progress) {
    // Progress reported before the dialog was ever shown is dropped.
    if (stUploadOrDownloadDialog != null) {
      stUploadOrDownloadDialog.setProgress(progress);
    }
  }

  /**
   * 导航到登录
   */
  protected void navigateToLogin() {
    LoginActivity.startActivity(this);
  }

  /**
   * 关闭批量上传对话框
   */
  protected void dismissBatchUploadDialog() {
    if (stBatchOrderUploadDialog != null) {
      stBatchOrderUploadDialog.dismiss();
      // Clearing the field lets the next showBatchUploadDialog create and show a new dialog.
      stBatchOrderUploadDialog = null;
    }
  }
}
