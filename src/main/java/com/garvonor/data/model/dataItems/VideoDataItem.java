/*
 * Wraps one VideoData as a single-video feed row and reads its title, date, id and thumbnail from
 * that object. The row is never pinned and sends no click analytics of its own.
 */
package com.garvonor.data.model.dataItems;

import android.content.Context;

import com.garvonor.data.model.VideoData;

public class VideoDataItem extends FeedDataItem{

	private final VideoData videoData;

	public VideoDataItem(VideoData videoData) {
		this.videoData = videoData;
	}

	public VideoData getVideoData() {
		return videoData;
	}

	@Override
	public ViewType getType() {
		return ViewType.VIDEO_SINGLE_ITEM_VIEW;
	}

	@Override
	public void sendClickFromFeedAnalytics(Context context, String screenName) {
	}

	@Override
	public boolean isPinnedToFeedTop() {
		return false;
	}

	@Override
	public String getImageUrl() {
		return videoData.getVideoTumbnail();
	}

	@Override
	public String getTitle() {
		return videoData.getTitle();
	}

	@Override
	public String getCreatedAt() {
		return videoData.getCreatedAt();
	}

	@Override
	public String getId() {
		return videoData.getId();
	}
}
