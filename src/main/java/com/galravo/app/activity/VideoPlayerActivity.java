/*
 * Plays one locally stored recording of an order, chosen by order id and video index, and lists
 * its phases beside the player. play looks up the video file and its text file through
 * AiOrderFileManager. A missing video ends the screen with a toast. A missing text file, or one
 * that parses to null, only leaves the list without an adapter. Tapping a phase seeks the player
 * to that phase's start and resumes playback.
 */
package com.galravo.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.MediaController;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galravo.app.adapter.VideoPlayTxtListAdapter;
import com.galravo.bainian.R;
import com.galravo.base.constant.Video;
import com.galravo.base.util.StFileUtil;
import com.galravo.base.util.StToastUtil;
import com.galravo.base.view.StVideoView;
import com.galravo.sdk.util.AiOrderFileManager;

import java.io.File;

/**
 * Plays a local recording. The list beside the video holds the big phases from the recording's
 * json.txt; tapping one seeks to where that phase starts.
 */
public class VideoPlayerActivity extends BaseActivity {

	private StVideoView videoView;
	private RecyclerView recyclerView;
	private long orderRecordId;
	private long videoIndex;

	public static void startActivity(Context context, long orderRecordId, long videoIndex) {
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra("orderRecordId", orderRecordId);
		intent.putExtra("videoIndex", videoIndex);
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both extras are read before super.onCreate, and each is -1 when missing. play uses them
		// right after.
		orderRecordId = getIntent().getLongExtra("orderRecordId", -1);
		videoIndex = getIntent().getLongExtra("videoIndex", -1);
		super.onCreate(savedInstanceState);
		play();
	}

	private void play() {
		String orderNo = String.valueOf(orderRecordId);
		File videoFile = AiOrderFileManager.getInstance().queryAiVideo(username, orderNo, videoIndex);
		if (videoFile == null) {
			StToastUtil.showShort(this, "视频文件不存在");
			finish();
			return;
		}
		File videoTxtFile = AiOrderFileManager.getInstance().queryAiVideoTxtFile(username, orderNo, videoIndex);
		// The video is parsed from the JSON text in the file. It is null when there is no text
		// file or json2Video returns null, and then no adapter is set.
		Video video = videoTxtFile == null ? null : Video.json2Video(StFileUtil.getInstance().getJsonStringFromFile(videoTxtFile));
		if (video != null) {
			VideoPlayTxtListAdapter adapter = new VideoPlayTxtListAdapter(this, video);
			// Phase start times are in seconds.
			adapter.setItemOperationListener(phaseStartTime -> {
				// Example: a phase that starts at 12 seeks to 12000 ms.
				videoView.seekTo(phaseStartTime * 1000);
				videoView.start();
			});
			recyclerView.setAdapter(adapter);
		}
		// Playback starts at once, whether or not any phases were found. The MediaController gives
		// the user pause and seek controls.
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(videoFile.getAbsolutePath());
		videoView.start();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_video_player;
	}

	@Override
	protected void initView() {
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
	}

	@Override
	protected void initTitleViews() {
		super.initTitleViews();
		showBackIcon();
		setLeftClickListener(null);
		setTitleText("视频回放");
		hideRightImage();
	}

	@Override
	protected void bindViews() {
		// This does not call super.bindViews. The title is set up here before the views are found.
		initTitleViews();

		videoView = findViewById(R.id.videoView);
		recyclerView = findViewById(R.id.recyclerView);
	}
}
