/*
 * Wraps a Recommendation as a feed row and post item that always opens as a web page: every native
 * check returns false, ads are disabled, and the locale comes from the app's language setting. Its
 * URL comes from the override when one is set, and otherwise from the recommendation.
 */
package com.garvonor.data.model.dataItems;

import android.content.Context;

import com.garvonor.app.AnalyticsTracker;
import com.garvonor.app.AppPreferences;
import com.garvonor.data.model.Recommendation;

import java.util.ArrayList;

public class RecommendationDataItem extends PostContentItem {
	
	/**
	 * Marked transient, so default Java serialization leaves it out.
	 */
	private transient Recommendation recommendation;
	
	public RecommendationDataItem(Recommendation recommendation) {
		this.recommendation = recommendation;
	}
	
	/**
	 * Builds an item with no recommendation that carries only the URL to open; title, image and
	 * author then fall back to "", null and null.
	 */
	public RecommendationDataItem(String urlToLoadOnClick) {
		this.otherUrlToLoadOnPostPage = urlToLoadOnClick;
	}

	public Recommendation getRecommendation() {
		return recommendation;
	}

	@Override
	public ViewType getType() {
		return ViewType.RECOMMENDATION_ITEM_VIEW;
	}
	
	@Override
	public String getUrl() {
		// Uses the override first, and otherwise the recommendation's own URL.
		return otherUrlToLoadOnPostPage != null ? otherUrlToLoadOnPostPage : recommendation.getUrl();
	}
	
	@Override
	public boolean isNativePostPage(Context context) {
		return false;
	}
	
	@Override
	public boolean isNativeVideoPostPage(AppPreferences appPreferences) {
		return false;
	}
	
	@Override
	public boolean isNativePunditPostPage(Context context) {
		return false;
	}

	@Override
	public void sendCoolaDataTrackPageView() {
	}

	@Override
	public void sendClickFromFeedAnalytics(Context context, String screenName) {
		// The label is the source name, " - ", then the content. The event name adds the current
		// app language, and the value is fixed at 1.
		String label = recommendation.getSourceName() + " - " + recommendation.getContent();
		AnalyticsTracker.getInstance().trackEventWithValue(screenName, "Feed - Taboola Click" +  " - " + AppPreferences.getInstance(context).getLanguage(), label,1L);
	}

	@Override
	public boolean isPinnedToFeedTop() {
		return false;
	}
	
	/**
	 * Copies the recommendation URL into the override; after this, getUrl and getTheUrlToLoad
	 * return the copied value.
	 */
	public void setUrlToLoadOnClick() {
		this.otherUrlToLoadOnPostPage = recommendation.getUrl(); 
	}

	@Override
	public String getPostLocale(AppPreferences appPreferences) {
		return appPreferences.getLanguage();
	}

	@Override
	public String getTitle() {
		return recommendation != null ? recommendation.getContent() : "";
	}

	@Override
	public String getCreatedAt() {
		return "";
	}

	@Override
	public String getId() {
		return null;
	}
	
	@Override
	public String getImageUrl() {
		return recommendation != null ? recommendation.getThumbnailUrl() : null;
	}

	@Override
	public String getAuthorName() {
		return recommendation != null ? recommendation.getSourceName() : null;
	}

	@Override
	public boolean shouldDisableAds() {
		return true;
	}

	@Override
	public ArrayList<String> getFeaturedCategories() {
		return null;
	}
}
