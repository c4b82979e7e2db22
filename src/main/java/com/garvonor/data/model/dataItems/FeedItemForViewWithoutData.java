/*
 * Represents feed rows that carry no content, such as ad slots or fixed views, by holding only a
 * view type plus optional ad sizes, an ad view and a loaded-once flag. Every text and image query
 * returns null, and clicks send no analytics.
 */
package com.garvonor.data.model.dataItems;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class FeedItemForViewWithoutData extends FeedDataItem{

	private AdSize[] adSizes;
	private final ViewType viewType;
	private  boolean didLoadOnce;
	private View dfpAdView;

	public FeedItemForViewWithoutData(ViewType viewType) {
		this.adSizes = null;
		this.viewType = viewType;
	}


	/**
	 * Fixes the type to DFP_AD_FEED_ITEM_VIEW, and adSizes stays null.
	 */
	public FeedItemForViewWithoutData(View dfpAdView) {
		this(ViewType.DFP_AD_FEED_ITEM_VIEW);
		this.dfpAdView = dfpAdView;
	}

	public FeedItemForViewWithoutData(ViewType viewType, AdSize[] adSizes) {
		this(viewType);
		this.adSizes = adSizes;
	}

	public View getDfpAdView() {
		return dfpAdView;
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public String getCreatedAt() {
		return null;
	}

	@Override
	public String getId() {
		return null;
	}

	@Override
	public String getImageUrl() {
		return null;
	}

	@Override
	public ViewType getType() {
		return viewType;
	}

	@Override
	public void sendClickFromFeedAnalytics(Context context, String screenName) {
	}

	@Override
	public boolean isPinnedToFeedTop() {
		// Only the CUSTOMIZE_PN_ITEM_VIEW row is pinned; every other type held here is not.
		return viewType == ViewType.CUSTOMIZE_PN_ITEM_VIEW;
	}

	public AdSize[] getAdSizes() {
		return adSizes;
	}


	public void setDfpAdView(PublisherAdView publisherAdView) {
		this.dfpAdView = publisherAdView;
	}

	/**
	 * The flag starts false and changes only through this setter; this class never sets it on its
	 * own.
	 */
	public void setDidLoadOnce(boolean didLoadOnce) {
		this.didLoadOnce = didLoadOnce;
	}

	public boolean didLoadOnce() {
		return didLoadOnce;
	}
}
