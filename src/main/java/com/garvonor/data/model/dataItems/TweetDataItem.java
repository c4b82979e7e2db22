/*
 * Wraps a Tweet as a feed row and post item whose page is always a web page. The row type depends
 * on whether the tweet has an image, and the URL is built from the tweet's nickname and status id
 * unless an override is set. Ads are disabled and no featured categories are reported.
 */
package com.garvonor.data.model.dataItems;

import android.content.Context;

import com.garvonor.app.AnalyticsTracker;
import com.garvonor.app.AppPreferences;
import com.garvonor.app.CoolaDataAnalytics;
import com.garvonor.data.model.Tweet;

import java.util.ArrayList;

public class TweetDataItem extends PostContentItem {

	private Tweet tweet	= null;
	private static final String URL_PREFIX = "https://mobile.twitter.com/";
	
	public TweetDataItem(Tweet tweet) {
		this.tweet = tweet;
	}
	
	/**
	 * Carries only the URL to open; the tweet field stays null.
	 */
	public TweetDataItem(String urlToLoadOnClick) {
		this.otherUrlToLoadOnPostPage = urlToLoadOnClick;
	}

	public Tweet getTweet() {
		return tweet;
	}

	@Override
	public ViewType getType() {
		// A tweet with an image uses TWEET_WITH_IMAGE_VIEW_TYPE, and any other tweet uses
		// TWEET_VIEW_TYPE.
		return (tweet.hasTweetImage() ? ViewType.TWEET_WITH_IMAGE_VIEW_TYPE : ViewType.TWEET_VIEW_TYPE);
	}

	@Override
	public String getId() {
		return tweet.getId();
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
	public String getUrl() {
		// Without an override, the URL is the fixed prefix, the nickname, "/status/", then the id.
		// For example, nickname abc and id 42 give the prefix followed by abc/status/42.
		return otherUrlToLoadOnPostPage != null? otherUrlToLoadOnPostPage : URL_PREFIX + tweet.getNickName() + "/status/" + tweet.getTwitterId();
	}

	@Override
	public void sendCoolaDataTrackPageView() {
		// Only the tweet id and the built title are sent; the author, date and video arguments go
		// as null.
		CoolaDataAnalytics.trackPostPageview(tweet.getId(), getTitle(), null, null, null, null);
	}

	@Override
	public void sendClickFromFeedAnalytics(Context context, String screenName) {
		// The label joins the nickname and the tweet text with " : ".
		AnalyticsTracker.getInstance().trackEventWithLabel(screenName, "Read Tweet", tweet.getNickName() + " : " + tweet.getText());
	}

	@Override
	public boolean isPinnedToFeedTop() {
		return false;
	}

	@Override
	public String getCreatedAt() {
		return tweet.getCreatedAt();
	}

	@Override
	public String getTitle() {
		return "Tweet from " + tweet.getRealName();
	}

	@Override
	public String getPostLocale(AppPreferences appPreferences) {
		return tweet.getLocale();
	}

	@Override
	public String getImageUrl() {
		return tweet.getTweetImageUrl();
	}

	@Override
	public String getAuthorName() {
		return tweet.getRealName();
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
