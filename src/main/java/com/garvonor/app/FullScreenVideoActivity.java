/*
 * Plays one video full screen. The caller passes the video and the analytics feed arguments as
 * JSON extras, and a VideoViewObserver drives playback with a pre-roll ad. Completion, back press
 * and load errors all go through closeVideo. closeVideo stops the observer, sends close analytics,
 * stores the playback position under the video key and returns the caller's extras with
 * RESULT_CANCELED.
 */
package com.garvonor.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.view.BrightcovePlayer;
import com.brightcove.player.view.BrightcoveVideoView;
import com.comscore.analytics.comScore;
import com.garvonor.app.video.BaseVideoPlugin;
import com.garvonor.app.video.VideoTracker;
import com.garvonor.data.model.ItemFeedArgsForCooladata;
import com.garvonor.data.model.VideoData;
import com.garvonor.data.model.VideoObservableItem;
import com.garvonor.data.model.VideoViewObserver;
import com.google.gson.Gson;
import com.quantum.ftb90.R;

public class FullScreenVideoActivity extends BrightcovePlayer implements VideoViewObserver.ViewObserverListener{

	private BrightcoveMediaController mediaController;
	private VideoViewObserver videoObserver;
	private VideoData videoData;
	private ItemFeedArgsForCooladata feedArgs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		

		 // The view and its controller are assigned before super.onCreate, so the base player's
		 // setup already sees them in place.
		 setContentView(R.layout.activity_video);
		 brightcoveVideoView = (BrightcoveVideoView) findViewById(R.id.bc_video_view1);
		 mediaController = new BrightcoveMediaController(brightcoveVideoView);
		 brightcoveVideoView.setMediaController(mediaController);
		 super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Bundle videoDataBundle = intent.getExtras();
		Gson gson = new Gson();
	
		// Both JSON extras must be present; Gson parses them into the objects that the observer
		// and closeVideo use.
		videoData = gson.fromJson(videoDataBundle.getString("VIDEO_ITEM_JSON"), VideoData.class);
		feedArgs = gson.fromJson(videoDataBundle.getString("FEED_ARGS_JSON"), ItemFeedArgsForCooladata.class);
		
		videoObserver = new VideoViewObserver(videoData, brightcoveVideoView, (ProgressBar) findViewById(R.id.progressbar_video), true, this);
		videoObserver.setShouldShowAds(true, (ViewGroup) findViewById(R.id.ad_frame), BaseVideoPlugin.AdPosition.PRE_ROLL);
		videoObserver.registerListenersForCloseAnalytics();
		videoObserver.setOnVideoCompletedListener(createCompletionListener());
		
		videoObserver.playFullScreenVideo(this, videoData);
		
		AnalyticsTracker.getInstance().registerListener(AudienceMeasurementTracker.TrackingPlacement.VIDEO);
		
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		comScore.onEnterForeground();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		comScore.onExitForeground();
	}
	
	private EventListener createCompletionListener() {
		return new EventListener() {
			@Override
			public void processEvent(Event e) {
				closeVideo(RESULT_CANCELED);	

				
			}
		};
	}

	@Override
	public void onBackPressed() {
		closeVideo(RESULT_CANCELED);
		super.onBackPressed();
	}

	/**
	 * The observer is unregistered and its current position read before finish. The result intent
	 * carries all of the launching intent's extras back to the caller, under the action
	 * ACTION_VIDEO_ACTIVITY_CLOSED.
	 */
	private void closeVideo(int resultCode) {
		videoObserver.unregister();
		videoObserver.setCloseVideoAnalytics(feedArgs);
		VideoTracker.getInstance().saveVideoPosition(videoData.getVideoKey(), videoObserver.getVideoCurrentDuration());
		Intent resultIntent = new Intent("ACTION_VIDEO_ACTIVITY_CLOSED");
		resultIntent.putExtras(getIntent());
		setResult(resultCode, resultIntent);
		
		
		finish();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// After the activity returns from the background, a spinner covers the view until the
		// video or its pre-roll starts playing again.
		videoObserver.showProgressBar();
		videoObserver.setOnVideoOrPreRollStartPlayingListener(new EventListener() {
			
			@Override
			public void processEvent(Event event) {
				videoObserver.dissapearProgressBar();
				
			}
		});
	}

	@Override
	public void onErrorLoading(VideoObservableItem item) {
		closeVideo(RESULT_CANCELED);
		// The toast uses the application context because this activity has already been told to
		// finish.
		Context context = Application.getAppContext();
		Toast.makeText(context, context.getResources().getString(R.string.video_unavilable), Toast.LENGTH_LONG).show();
	}

	@Override
	public void toggleFullScreenMode(boolean isFullScreenMode) {
		
	}
	
}
