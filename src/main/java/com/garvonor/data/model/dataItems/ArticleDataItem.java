/*
 * Wraps an Article as a feed row and post-page item, passing title, date, URL, locale, image,
 * author, ad and category queries through to it. Its three native-page checks share one base test
 * (template, Android version, preference) and each adds its own video-source, pundit or
 * tablet-orientation rule. getTheUrlToLoad uses two of those checks to choose between the
 * article's hybrid URL and its plain URL. The article can be replaced through setArticle, so every
 * query reflects whichever Article is current at call time.
 */
package com.garvonor.data.model.dataItems;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.garvonor.app.AnalyticsTracker;
import com.garvonor.app.AppPreferences;
import com.garvonor.app.CoolaDataAnalytics;
import com.garvonor.data.model.Article;

import java.util.ArrayList;

public class ArticleDataItem extends PostContentItem {

	private Article article;

	public ArticleDataItem(Article article)
	{
		this.article = article;
	}

	/**
	 * Builds a bare Article holding only the URL, title and post id, so its author, template,
	 * video source and other fields keep whatever defaults Article gives them.
	 */
	public ArticleDataItem(String articleId, String articleUrl, String articleTitle)
	{
		article = new Article();
		article.setURL(articleUrl);
		article.setTitle(articleTitle);
		article.setPostId(articleId);
	}

	public ArticleDataItem(String articleId, String articleUrl, String articleTitle, String directLinkUrl)
	{
		this(articleId, articleUrl, articleTitle);
		article.setDirectLinkUrl(directLinkUrl);
	}

	public Article getArticle() {
		return article;
	}

	@Override
	public FeedDataItem.ViewType getType() {
		return ViewType.ARTICLE_VIEW_TYPE;
	}

	@Override
	public String getId() {
		return article.getId();
	}

	@Override
	public String getUrl() {
		return article.getArticleUrl();
	}

	@Override
	public void sendCoolaDataTrackPageView() {
		// With no author, the author name and author id are sent as null instead of being read
		// from a missing author.
		if (article.getAuthor() != null) {
			CoolaDataAnalytics.trackPostPageview(article.getId(), article.getTitle(), article.getAuthor().getName(), article.getAuthor().getId(), article.getCreatedAt(), article.getVideoId());
		} else {
			CoolaDataAnalytics.trackPostPageview(article.getId(), article.getTitle(), null, null, article.getCreatedAt(), article.getVideoId());
		}
	}

	@Override
	public void sendClickFromFeedAnalytics(Context context, String screenName) {
		// The event label is the article URL as returned by getUrl.
		AnalyticsTracker.getInstance().trackEventWithLabel(screenName, "Read Post", getUrl());
	}

	@Override
	public boolean isPinnedToFeedTop() {
		return false;
	}

	/**
	 * Unlike isNativeVideoPostPage, this needs a Context so it can test for tablet landscape; a
	 * tablet held in landscape never gets the native pundit page.
	 */
	@Override
	public boolean isNativePunditPostPage(Context context) {
		//checks that the other conditions are fulfilled and that pundit isn't null
		return isNativeWithoutRegardingVideoSource(AppPreferences.getInstance(context)) && article.getPunditMatch() != null && !isFromTabletAndLandScape(context);
	}

    /**
     * The video source counts as absent when it is null or the literal string "null", so an
     * article with any other source is not a plain native post.
     */
    @Override
    public boolean isNativePostPage(Context context) {
        //checks that the other conditions are fulfilled and that the video source is null
        return isNativeWithoutRegardingVideoSource(AppPreferences.getInstance(context)) && (article.getVideoSource() == null || article.getVideoSource().equals("null")) && !isFromTabletAndLandScape(context);

    }

	/**
	 * True only when the preferences mark the device as a tablet and the current configuration is
	 * landscape; a phone in landscape returns false.
	 */
	protected boolean isFromTabletAndLandScape(Context context){
		return AppPreferences.getInstance(context).isFromTablet() && (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	/**
	 * There is no orientation check here, so a video post can be native on a tablet in landscape;
	 * the source must equal one exact, case-sensitive string and a video id must be present.
	 */
	@Override
	public boolean isNativeVideoPostPage(AppPreferences appPreferences) {
		//checks that the other conditions are fulfilled and that video has the correct source
		return isNativeWithoutRegardingVideoSource(appPreferences) && article.getVideoSource() != null && article.getVideoSource().equals("Brightcove") && article.getVideoId() != null;
	}

	/**
	 * Shared base for the three native checks: a non-null article whose template is set and is not
	 * "Slideshow", Android Honeycomb or later, and the native post page preference turned on. A
	 * null template fails the check.
	 */
	private boolean isNativeWithoutRegardingVideoSource(AppPreferences appPreferences) {
		return article != null && article.getArticleTemplate() != null && !article.getArticleTemplate().equals("Slideshow") && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && appPreferences.isNativePostPageEnabled();
	}

	@Override
	public String getCreatedAt() {
		return article.getCreatedAt();
	}

	@Override
	public String getTitle() {
		return article.getTitle();
	}

	@Override
	public String getPostLocale(AppPreferences appPreferences) {
		return article.getLocale();
	}

	@Override
	public String getImageUrl() {
		return article.getImageUrl();
	}

	@Override
	public String getAuthorName() {
		return article.getAuthor() != null ? article.getAuthor().getName() : null;
	}

	/**
	 * An explicit override URL wins; otherwise a native post or native video article loads its
	 * hybrid URL, and anything else loads getUrl(). For example, a slideshow article with no
	 * override fails both native checks and loads the article URL.
	 */
	@Override
	public String getTheUrlToLoad(Context context)
	{
		AppPreferences appPreferences = AppPreferences.getInstance(context);
		return otherUrlToLoadOnPostPage != null ?
				otherUrlToLoadOnPostPage
				: (isNativePostPage(context) || isNativeVideoPostPage(appPreferences)) ? article.getHybridUrl() : getUrl();

	}

	@Override
	public String getDirectLinkUrl()
	{
		return article.getDirectLinkUrl();
	}

	public void setArticle(Article article) {
		this.article = article;
	}

	@Override
	public boolean shouldDisableAds() {
		return article.shouldDisableAds();
	}

	@Override
	public ArrayList<String> getFeaturedCategories() {
		return article.getFeaturedCategories();
	}
}
