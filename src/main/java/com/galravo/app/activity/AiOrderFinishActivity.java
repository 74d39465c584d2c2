/*
 * Shown once a recording has been saved, it checks the saved video file and lets the user replay
 * it or go on to the upload list. The Video passed in the "video" extra is read before the base
 * onCreate. The file is found through AiOrderFileManager by user name, order record id and video
 * index, and is checked against the video's duration. The check's start shows a progress dialog,
 * and every outcome dismisses it. An invalid video gets a dialog that offers playback. Back
 * presses are ignored, and the title bar hides both images, so the upload-list button is the way
 * out.
 */
package com.galravo.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galravo.bainian.R;
import com.galravo.base.business.helper.StVideoValidityCheckHelper;
import com.galravo.base.business.listener.IStVideoValidityCheckListener;
import com.galravo.base.business.listener.OnNonDoubleClickListener;
import com.galravo.base.constant.Video;
import com.galravo.base.util.StToastUtil;
import com.galravo.sdk.util.AiOrderFileManager;

public class AiOrderFinishActivity extends BaseActivity {

	private Button btnPlayBack, btnEnterWait2UploadList;
	private Video mVideo;

	/**
	 * Because the body is empty, system back does nothing; only the upload-list button finishes
	 * this screen, while playback leaves it underneath.
	 */
	@Override
	public void onBackPressed() {
		// 不允许用户直接返回
	}

	/**
	 * The extra key "video" must match the key read with getSerializableExtra in onCreate.
	 */
	public static void startActivity(Context context, Video video) {
		Intent intent = new Intent(context, AiOrderFinishActivity.class);
		intent.putExtra("video", video);
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Override
	protected void initView() {
		// 查看回放
		btnPlayBack.setOnClickListener(mOnNonDoubleClickListener);
		// 进入待上传列表
		btnEnterWait2UploadList.setOnClickListener(mOnNonDoubleClickListener);
	}

	@Override
	protected void initTitleViews() {
		super.initTitleViews();

		hideLeftImage();
		setTitleText("双录完成");
		hideRightImage();
	}

	@Override
	protected void bindViews() {
		// bindViews sets up the title bar itself instead of calling the base bindViews.
		initTitleViews();

		btnPlayBack = findViewById(R.id.btn_playback);
		btnEnterWait2UploadList = findViewById(R.id.btn_enterWait2UploadList);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate because the base setup may call initView or bindViews, and
		// checkVideoValidity below needs mVideo to be set.
		mVideo = (Video) getIntent().getSerializableExtra("video");

		super.onCreate(savedInstanceState);
		checkVideoValidity();
	}

	private void checkVideoValidity() {
		// The duration is scaled by 1000 before it reaches the checker, e.g. 12 becomes 12000; the
		// 1000L literal makes the product a long.
		StVideoValidityCheckHelper.config(this)
				.setVideoDuration(mVideo.getVideoDuration() * 1000L)
				.addListener(new IStVideoValidityCheckListener() {

					@Override
					public void onFailure(long code, String message) {
						// 视频有效性校验失败
						dismissVideoValidityCheckDialog();
						StToastUtil.showShort(AiOrderFinishActivity.this, message);
					}

					@Override
					public void onVideoValid() {
						// 视频有效
						dismissVideoValidityCheckDialog();
						StToastUtil.showShort(AiOrderFinishActivity.this, "视频保存成功");
					}

					@Override
					public void onVideoInvalid() {
						// 视频无效
						dismissVideoValidityCheckDialog();
						// The dialog's "查看回放" action opens the same player, with the same record
						// id and index, as the playback button; this screen stays open underneath.
						showMessageDialogWithSubtitle("视频保存失败，建议您回放查看视频是否可以正常播放，如果正常，您可直接上传，否则需要您重新录制。", "查看回放", new OnNonDoubleClickListener() {
							@Override
							public void onNonDoubleClick(View v) {
								long videoIndex = mVideo.getVideoIndex();
								// 打开播放界面
								VideoPlayerActivity.startActivity(AiOrderFinishActivity.this, mVideo.getOrderRecordId(), videoIndex);
							}
						});
					}

					@Override
					public void onStart() {
						// 显示视频有效性校验视图
						showVideoValidityCheckDialog();
					}
				})
				.check(AiOrderFileManager.getInstance().queryAiVideo(username, String.valueOf(mVideo.getOrderRecordId()), mVideo.getVideoIndex()));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_ai_order_finish;
	}

	/**
	 * One listener serves both buttons and tells them apart by view id.
	 */
	private final View.OnClickListener mOnNonDoubleClickListener = new OnNonDoubleClickListener() {
		@Override
		public void onNonDoubleClick(View v) {
			int id = v.getId();

			if (id == R.id.btn_playback) {
				long videoIndex = mVideo.getVideoIndex();
				// 打开播放界面
				VideoPlayerActivity.startActivity(AiOrderFinishActivity.this, mVideo.getOrderRecordId(), videoIndex);
			} else if (id == R.id.btn_enterWait2UploadList) {
				// 进入待上传列表
				AiOrderListWait2UploadActivity.startActivity(AiOrderFinishActivity.this);
				// Finishing after the launch keeps this completed-recording screen out of the back
				// stack, so back from the upload list does not return here.
				finish();
			}
		}
	};
}
