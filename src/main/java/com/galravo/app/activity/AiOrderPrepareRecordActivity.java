/*
 * Prepares one order for recording. Once camera, microphone and location permissions are granted,
 * it takes a single location fix for the address text. On a worker thread it asks ServiceImpl for
 * the order's PDF file list. The files are then downloaded one at a time, and the start button is
 * enabled after the last one succeeds. Denied permissions close the screen. Starting passes the
 * order id, the chosen TTS rate and the address to the screen-recording activity when there are
 * PDF files, or to the camera activity when there are none, and then finishes this screen.
 */
package com.galravo.app.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.galravo.app.location.BaiduLocationHelper;
import com.galravo.app.location.IBaiduLocationListener;
import com.galravo.bainian.R;
import com.galravo.base.activity.StBaseActivity;
import com.galravo.base.business.helper.StFileDownloadHelper;
import com.galravo.base.business.listener.IStFileDownloadListener;
import com.galravo.base.business.listener.OnNonDoubleClickListener;
import com.galravo.base.util.StThreadPoolUtil;
import com.galravo.base.util.StToastUtil;
import com.galravo.sdk.business.entity.PdfFileInfo;
import com.galravo.sdk.business.impl.ServiceImpl;
import com.galravo.sdk.business.result.PdfFileListQueryResult;
import com.galravo.sdk.util.AiOrderFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Step before recording: permissions, the location for the address watermark, the order's PDF
 * files and the TTS rate. An order with PDF files is recorded in screen mode so the files can be
 * shown; any other order is recorded with the camera.
 */
public class AiOrderPrepareRecordActivity extends BaseActivity {

	/**
	 * All four permissions must be granted before location and the PDF query start. Any denial
	 * closes the screen.
	 */
	private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
			Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
	private TextView tvAddress;
	private RadioGroup rgTtsRate;
	private Button btnStartRecord;
	private long orderRecordId;
	// Stays empty without a location; the recording screen then shows its own fallback text.
	private String address = "";
	private BaiduLocationHelper mBaiduLocationHelper;
	/**
	 * A successful query replaces this list. downloadPdfFile walks it by index, and startRecord
	 * checks whether it is empty to choose the mode.
	 */
	private List<PdfFileInfo> pdfFileInfoList = new ArrayList<>();

	public static void startActivity(Context context, long orderRecordId) {
		Intent intent = new Intent(context, AiOrderPrepareRecordActivity.class);
		intent.putExtra("orderRecordId", orderRecordId);
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extra is read before super.onCreate, and it is -1 when missing. That value is what
		// the PDF query and the file paths then use as the order id.
		orderRecordId = getIntent().getLongExtra("orderRecordId", -1);
		super.onCreate(savedInstanceState);
		checkAndRequestPermissions(PERMISSIONS, new StBaseActivity.IPermissionRequestListener() {
			@Override
			public void onPermissionsGranted() {
				startLocation();
				queryPdfFileList();
			}

			@Override
			public void onPermissionsDenied(String[] deniedPermissions) {
				StToastUtil.showShort(AiOrderPrepareRecordActivity.this, "请前往打开相机、麦克风和定位权限");
				finish();
			}
		});
	}

	private void startLocation() {
		mBaiduLocationHelper = BaiduLocationHelper.config(this).addListener(new IBaiduLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation bdLocation) {
				// The helper is stopped after the first fix, so the address is set at most once. A
				// null address string keeps the previous value, and an empty one shows the
				// fallback text.
				mBaiduLocationHelper.stop();
				if (bdLocation.getAddrStr() != null) {
					address = bdLocation.getAddrStr();
				}
				tvAddress.setText(TextUtils.isEmpty(address) ? "未获取到地理位置信息" : address);
			}
		}).init();
		mBaiduLocationHelper.start();
	}

	private void queryPdfFileList() {
		// The network call runs on the thread pool. Its result is handed back to the UI thread,
		// where the dialog is closed and the views change.
		showLoadingDialog(getString(com.galravo.asr.R.string.msg_loading));
		StThreadPoolUtil.getInstance().execute(() -> {
			PdfFileListQueryResult result = new ServiceImpl(this).queryPdfFileList(orderRecordId);
			runOnUiThread(() -> onPdfFileListQueried(result));
		});
	}

	private void onPdfFileListQueried(PdfFileListQueryResult result) {
		closeLoadingDialog();
		// Code 0 starts the download chain at index 0, and code 2909 shows the login-timeout
		// dialog. A null result or any other code offers a retry that repeats the whole query.
		if (result != null && result.getCode() == 0) {
			pdfFileInfoList = result.getPdfFileInfoList();
			downloadPdfFile(0);
		} else if (result != null && result.getCode() == 2909L) {
			showLoginTimeoutDialog();
		} else {
			showRetryDialog(result == null ? "请求失败" : result.getMsg(), new OnNonDoubleClickListener() {
				@Override
				public void onNonDoubleClick(View v) {
					queryPdfFileList();
				}
			});
		}
	}

	/**
	 * Downloads the files one after another into the order's pdf directory; recording can start
	 * once the last one is in.
	 */
	private void downloadPdfFile(int index) {
		// Running past the end means every file is in. With an empty list this branch runs at once
		// on index 0, so the start button is enabled straight away.
		if (index >= pdfFileInfoList.size()) {
			closeUploadOrDownloadDialog();
			btnStartRecord.setEnabled(true);
			return;
		}
		PdfFileInfo pdfFileInfo = pdfFileInfoList.get(index);
		// Each file gets its own path under this order's pdf directory for the user. A null return
		// ends the chain with a retry dialog for the same index.
		File pdfFile = AiOrderFileManager.getInstance().addFileInPdfOrderDir(username, String.valueOf(orderRecordId), pdfFileInfo.getFileName());
		// A retry restarts at this index, so files that already downloaded are not fetched again.
		OnNonDoubleClickListener retryListener = new OnNonDoubleClickListener() {
			@Override
			public void onNonDoubleClick(View v) {
				downloadPdfFile(index);
			}
		};
		if (pdfFile == null) {
			closeUploadOrDownloadDialog();
			showRetryDialog("文件创建失败", retryListener);
			return;
		}
		StFileDownloadHelper.config(this).addListener(new IStFileDownloadListener() {
			@Override
			public void onStart() {
				// The counter is one-based: index 1 of 3 files shows (2/3).
				showUploadOrDownloadDialog("文件下载中(" + (index + 1) + "/" + pdfFileInfoList.size() + ")...");
			}

			@Override
			public void onProgress(int progress) {
				updateUploadOrDownloadDialog(progress);
			}

			@Override
			public void onSuccess() {
				// Each success starts the next file, so downloads never overlap. The dialog is
				// closed only at the end or on a failure.
				downloadPdfFile(index + 1);
			}

			@Override
			public void onFailure(long code, String msg) {
				closeUploadOrDownloadDialog();
				showRetryDialog(msg, retryListener);
			}
		}).download(pdfFileInfo.getOssUrl(), pdfFile.getAbsolutePath());
	}

	/**
	 * The rate is sent with the TTS request: 0 is the normal speed, negative is slower and
	 * positive faster.
	 */
	private int getTtsRate() {
		// When Normal or nothing is checked, the rate is 0. Example: the slow button gives -200
		// and the fast one gives 200.
		int checkedId = rgTtsRate.getCheckedRadioButtonId();
		if (checkedId == R.id.rb_ttsRateSlow) {
			return -200;
		} else if (checkedId == R.id.rb_ttsRateFast) {
			return 200;
		}
		return 0;
	}

	private void startRecord() {
		if (pdfFileInfoList.isEmpty()) {
			AiOrderRecordVideoActivity.startActivity(this, orderRecordId, getTtsRate(), true, address);
		} else {
			AiOrderRecordScreenActivity.startActivity(this, orderRecordId, getTtsRate(), true, address);
		}
		// This screen is finished after handing over, so leaving the recording screen does not
		// come back here.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The helper is null if permissions were denied, because startLocation never ran.
		if (mBaiduLocationHelper != null) {
			mBaiduLocationHelper.stop();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_ai_order_prepare_record;
	}

	@Override
	protected void initView() {
		// In the shown code, only downloadPdfFile enables this button, after the last file.
		btnStartRecord.setOnClickListener(new OnNonDoubleClickListener() {
			@Override
			public void onNonDoubleClick(View v) {
				startRecord();
			}
		});
	}

	@Override
	protected void initTitleViews() {
		super.initTitleViews();
		showBackIcon();
		setLeftClickListener(null);
		setTitleText("录制准备");
		hideRightImage();
	}

	@Override
	protected void bindViews() {
		// This does not call super.bindViews. It sets up the title itself and then finds this
		// screen's views.
		initTitleViews();

		tvAddress = findViewById(R.id.tv_address);
		rgTtsRate = findViewById(R.id.rg_ttsRate);
		btnStartRecord = findViewById(R.id.btn_startRecord);
	}
}
