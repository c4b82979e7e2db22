/*
 * Holds one feed entry as read from JSON, and whichever of article, tweet, single video or video
 * gallery is non-null decides what kind of entry it is. The is-methods test those fields for null,
 * and the id, locale and creation-time getters look at the article first and fall back to the
 * tweet.
 */
package com.garvonor.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeedItemFromApi  {

	private Article article;

	private Tweet tweet;

	@SerializedName("tv_gallery")
	private List<VideoData> videoGalery;

	@SerializedName("video")
	private VideoData videoItem;
	
	private String urlFromRecommendationOrPn = "";


	public Article getArticle() {
		return this.article;
	}

	public void setArticle(Article article) {
		this.article = article;
	}

	public String getId() {
		// The article wins when both are set, and with neither set the id is an empty string.
		return isArticle() ? article.getId() : (isTweet() ? tweet.getId() : "");
	}

	public Tweet getTweet() {
		return this.tweet;
	}

	public void setTweet(Tweet tweet) {
		this.tweet = tweet;
	}

	@Override
	public boolean equals(Object o) {
		// Two entries are equal when getId gives equal strings, so an article and a tweet that
		// share an id also match.
		return ((FeedItemFromApi)o).getId().equals(this.getId());
	}



	public String getLocale() {
		return article != null ? article.getLocale() : (tweet != null ? tweet.getLocale() : null);
	}

	public VideoData getVideoItem() {
		return videoItem;
	}

	public List<VideoData> getVideoGalery() {
		return videoGalery;
	}

	public boolean isArticle() {
		return this.article != null;
	}

	public boolean isTweet() {
		return this.tweet != null;
	}

	public boolean isVideo() {
		return this.videoItem != null;
	}

	public boolean isVideoGallery() {
		return this.videoGalery != null;
	}



	public String getCreatedAt() {
		return this.isArticle() ? article.getCreatedAt() : (this.isTweet() ? tweet.getCreatedAt() : "");
	}

	public boolean isTweetWithoutImage() {
		return isTweet() && !tweet.hasTweetImage();
	}
	
	public boolean isTweetWithImage() {
		return isTweet() && tweet.hasTweetImage();
	}

}
