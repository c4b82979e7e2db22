/*
 * Wraps a list of videos as a single pager row in the feed. The row is never pinned and sends no
 * click analytics.
 */
package com.garvonor.data.model.dataItems;

import android.content.Context;

import com.garvonor.data.model.VideoData;

import java.util.List;

public class VideoGalleryDataItem extends FeedDataItem{

	private final List<VideoData> videoGallery; 
	
	public VideoGalleryDataItem(List<VideoData> videoGallery) {
		this.videoGallery = videoGallery;
	}

	public List<VideoData> getVideoGallery() {
		return videoGallery;
	}

	/**
	 * Title, date, id and image URL all return empty strings rather than null, so these queries
	 * expose no per-video data.
	 */
	@Override
	public String getTitle() {
		return "";
	}

	@Override
	public String getCreatedAt() {
		return "";
	}

	@Override
	public String getId() {
		return "";
	}

	@Override
	public String getImageUrl() {
		return "";
	}

	@Override
	public ViewType getType() {
		return ViewType.VIDEOS_PAGER_ITEM_VIEW;
	}

	@Override
	public void sendClickFromFeedAnalytics(Context context, String screenName) {
	}

	@Override
	public boolean isPinnedToFeedTop() {
		return false;
	}	
}
