/*
 * Base type for every feed row: subclasses report a ViewType along with title, date, id, image and
 * pinning, and getTypeIntCode turns that type into the int code stored on each constant.
 */
package com.garvonor.data.model.dataItems;

import android.content.Context;

public abstract class FeedDataItem {

	public abstract ViewType getType();	
	public abstract void sendClickFromFeedAnalytics(Context context, String screenName);
	public abstract String getTitle();
	public abstract String getCreatedAt();
	public abstract String getId();
	public abstract String getImageUrl();
	public abstract boolean isPinnedToFeedTop();
	
	/**
	 * Calls getType on each call, so it follows whatever type the subclass reports at that moment;
	 * an article row, for example, yields 0.
	 */
	public int getTypeIntCode(){
		return getType().getCode();
	}
	
    /**
	 * Use to indicate the view type.
	 */
    @SuppressWarnings("WeakerAccess, unused")
	public enum ViewType {
		ARTICLE_VIEW_TYPE(0),
		TWEET_VIEW_TYPE(1),
		TWEET_WITH_IMAGE_VIEW_TYPE(2),
		VIDEO_SINGLE_ITEM_VIEW(4),
		VIDEOS_PAGER_ITEM_VIEW(6),
		MATCH_FEED_ITEM_VIEW(3),
		DFP_AD_FEED_ITEM_VIEW(5),
		CUSTOMIZE_PN_ITEM_VIEW(7),
		RECOMMENDATION_ITEM_VIEW(8),
		PRO7_DFP_AD(9),
		ARTICLES_LIST_ITEM(100),
		;		
		
		private final int code;
		private ViewType(int code){
			this.code = code;
		}
		
		public final int getCode() {
			return code;
		}
		
		/**
		 * Linear search over all constants. The codes are unique, so at most one matches, and an
		 * unknown code such as 10 returns null.
		 */
		public static ViewType getViewTypeByCode(int code){
			for (ViewType viewType : ViewType.values()) {
				if (viewType.getCode() == code){
					return viewType;
				}
			}
			return null;
		}
	}
}
