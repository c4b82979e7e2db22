/*
 * Base for feed items that open a post page. Subclasses supply the URL, the native-page checks,
 * analytics, locale, author, ad and category data. This class keeps an optional override URL and
 * the push-notification and deep-link origin flags that decide shouldGetItemFromApi.
 */
package com.garvonor.data.model.dataItems;

import android.content.Context;

import com.garvonor.app.AppPreferences;

import java.util.ArrayList;

public abstract class PostContentItem extends FeedDataItem {
	protected String otherUrlToLoadOnPostPage;
	protected boolean isFromPN;
	protected boolean isFromDeepLink;

	//set to true when the item comes from a deep link or a push notification
	protected boolean shouldGetItemFromApi;

	public abstract boolean isNativePostPage(Context context);
	public abstract boolean isNativeVideoPostPage(AppPreferences appPreferences);
	public abstract boolean isNativePunditPostPage(Context context);
	public abstract String getUrl();
	public abstract void sendCoolaDataTrackPageView();
	public abstract String getPostLocale(AppPreferences appPreferences);
	public abstract String getAuthorName();
	public abstract boolean shouldDisableAds();
	public abstract ArrayList<String> getFeaturedCategories();
	
	public void setOtherUrlToLoadOnPostPage(String otherUrlToLoadOnPostPage)
	{
		this.otherUrlToLoadOnPostPage = otherUrlToLoadOnPostPage;
	}
	
	/**
	 * The override URL, when set, always wins over getUrl.
	 */
	public String getTheUrlToLoad(Context context)
	{
		return otherUrlToLoadOnPostPage != null? otherUrlToLoadOnPostPage : getUrl();		
	}

	public String getDirectLinkUrl()
	{
		return null;
	}

	public boolean isFromPN() {
		return isFromPN;
	}
	
	/**
	 * Overwrites shouldGetItemFromApi with the flag, so call order matters: setFromDeepLink(true)
	 * followed by setFromPN(false) leaves it false.
	 */
	public void setFromPN(boolean isFromPN) {
		this.isFromPN = isFromPN;
		shouldGetItemFromApi = isFromPN;
	}

	/**
	 * ORs the flag into shouldGetItemFromApi, so passing false here never clears a value already
	 * set by setFromPN(true).
	 */
	public void setFromDeepLink(boolean fromDeepLink) {
		isFromDeepLink = fromDeepLink ;
		shouldGetItemFromApi = shouldGetItemFromApi || fromDeepLink;
	}

	public boolean isFromDeepLink() { return isFromDeepLink; }

	public boolean shouldGetItemFromApi() {
		return shouldGetItemFromApi;
	}

	public void setShouldGetItemFromApi(boolean shouldGetItemFromApi) {
		this.shouldGetItemFromApi = shouldGetItemFromApi;
	}
}
