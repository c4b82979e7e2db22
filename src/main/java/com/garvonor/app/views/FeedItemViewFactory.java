/*
 * Builds tweet feed view holders for one view type. The constructor picks the plain or image tweet
 * view and the matching layout together, and each createViewHolder call inflates that layout and
 * hands it to the stored view.
 */
package com.garvonor.app.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvonor.app.interfaces.ArticleClickListener;
import com.garvonor.data.model.dataItems.FeedDataItem;
import com.quantum.ftb90.R;

public class FeedItemViewFactory {
    int layoutResId;
    Context context;
    String analyticsScreen;
    TweetFeedView feedView;

    public FeedItemViewFactory(Context context, String analyticsScreen, FeedDataItem.ViewType type) {
        this.context = context;
        this.analyticsScreen = analyticsScreen;
        // Any type other than TWEET_VIEW_TYPE gets the image variant, and the layout choice below
        // uses the same test, so the view and the layout always match.
        feedView = type == FeedDataItem.ViewType.TWEET_VIEW_TYPE ?
                new TweetFeedView(context, analyticsScreen) :
                new TweetWithImageFeedView(context, analyticsScreen);
        layoutResId = type == FeedDataItem.ViewType.TWEET_VIEW_TYPE ? R.layout.item_feed_tweet : R.layout.item_feed_tweet_with_image;
    }

    public FeedViewHolder createViewHolder(ViewGroup parent, ArticleClickListener listener) {
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return feedView.createViewHolder(v, listener);
    }
}
