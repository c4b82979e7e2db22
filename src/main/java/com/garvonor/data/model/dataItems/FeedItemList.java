/*
 * Holds a feed as converted FeedDataItem rows plus the reaction list that came with it. The API
 * constructor converts each raw item through PostContentHelper.toFeedDataItem.
 * getFeedArticleArrayList filters the rows down to articles and logs to Crashlytics when a
 * non-empty feed yields none.
 */
package com.garvonor.data.model.dataItems;

import com.crashlytics.android.Crashlytics;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.posts.PostContentHelper;
import com.garvonor.data.model.FeedDataListFromApi;
import com.garvonor.data.model.FeedItemFromApi;

import java.util.ArrayList;
import java.util.List;

public class FeedItemList {
    private List<FeedDataItem> feed;
    private List<Reaction> reactions;
    
	public FeedItemList() {
        this.feed = new ArrayList<>();
	}
	
	/**
	 * With a null argument, feed and reactions both stay null, unlike the no-argument constructor,
	 * which starts with an empty feed.
	 */
	public FeedItemList(FeedDataListFromApi feedDataListFromApi) {
		if (feedDataListFromApi != null) {
			setFeedItemsList(feedDataListFromApi.getFeedItemArrayList());
			reactions = feedDataListFromApi.getReactions();
		}
	}

	public List<FeedDataItem> getFeedItemArrayList() {
		return feed;
	}
	
	public void setReactions(List<Reaction> reactions) {
		this.reactions = reactions;
	}
	
	/**
	 * Always replaces feed with a new list, so a null input leaves an empty feed rather than null;
	 * items are converted in input order.
	 */
	public void setFeedItemsList(List<FeedItemFromApi> feedItemsList) {
		feed = new ArrayList<>();
		if (feedItemsList != null)
		for(int i=0;i < feedItemsList.size();i++)
			feed.add(PostContentHelper.toFeedDataItem(feedItemsList.get(i)));

		// Logs whenever AppUtils.isNotEmpty returns false for the input, which includes the null
		// case.
		if (!AppUtils.isNotEmpty(feedItemsList)) Crashlytics.log("setFeedItemsList() : feedItemsList = " + feedItemsList);
	}

	/**
	 * Keeps only ArticleDataItem rows, in feed order; a null feed gives an empty list rather than
	 * null.
	 */
	public ArrayList<ArticleDataItem> getFeedArticleArrayList() {
		ArrayList<ArticleDataItem> articleList = new ArrayList<>();
		if (feed != null) {
			for (FeedDataItem current : feed) {
				if (current instanceof ArticleDataItem) {
					articleList.add((ArticleDataItem) current);
				}
			}
		}

		generateCrashlyticsLog(articleList);

		return articleList;
	}

	private void generateCrashlyticsLog(ArrayList<ArticleDataItem> articleList) {
		if (!AppUtils.isNotEmpty(feed) || !AppUtils.isNotEmpty(articleList)) {
			String msg = "getFeedArticleArrayList() : ";
			msg += (feed == null ? "feed = " + "null " : "feed = " + "size " + feed.size());
			msg += " articleList = ";
			msg += articleList == null ? "null " : "size " + articleList.size();
			// Only the case of a non-empty feed with no articles is actually logged. For example,
			// a feed of two match rows logs "feed = size 2 articleList = size 0" followed by each
			// row's type and id.
			if (AppUtils.isNotEmpty(feed) && ! AppUtils.isNotEmpty(articleList)) {
				msg += " items in feed : ";
				for (int i = 0; i < feed.size(); i++) {
					msg += feed.get(i).getType() + " : " + feed.get(i).getId() + " ";
				}
				Crashlytics.log(msg);
			}
		}
	}

	public List<Reaction> getReactions() {
		return reactions;
	}

	public void setFeed(List<FeedDataItem> feed) {
		this.feed = feed;
	}
}
