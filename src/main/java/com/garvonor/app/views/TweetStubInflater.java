/*
 * Inflates a tweet layout into a ViewStub and fills it directly, without a RecyclerView. The view
 * type picks both the layout and the plain or image tweet view, and the inflated view gets its
 * position as a tag and the supplied click listener.
 */
package com.garvonor.app.views;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;

import com.garvonor.data.model.dataItems.FeedDataItem;
import com.garvonor.data.model.dataItems.TweetDataItem;
import com.quantum.ftb90.R;

public class TweetStubInflater {
    View.OnClickListener clickListener;
    Context context;
    String analyticsScreen;

    public TweetStubInflater(Context context, View.OnClickListener listener, String analyticsScreen) {
        this.context = context;
        this.analyticsScreen = analyticsScreen;
        this.clickListener = listener;
    }

    public void inflateTweet(ViewStub stubTweet, TweetDataItem item, int position, FeedDataItem.ViewType type) {
        int layoutId = (type == FeedDataItem.ViewType.TWEET_VIEW_TYPE) ?
                R.layout.item_feed_tweet : R.layout.item_feed_tweet_with_image;
        stubTweet.setLayoutResource(layoutId);
        View v = stubTweet.inflate();
        bindTweet(item, v, position, type);
    }

    protected void bindTweet(TweetDataItem item, View v, int position, FeedDataItem.ViewType type) {
        TweetFeedView feedView = createTweetView(type);
        // The holder receives a null ArticleClickListener. The setOnClickListener call below
        // replaces the holder as the view's listener, so taps go to clickListener instead.
        TweetFeedView.TweetViewHolder holder = feedView.new TweetViewHolder(v, null);
        feedView.bindViews(holder, v);
        feedView.bindData(holder, item);
        // The shared click listener can read the row position back from the view's tag.
        v.setTag(position);
        v.setOnClickListener(clickListener);
    }

    private TweetFeedView createTweetView(FeedDataItem.ViewType type) {
        return type == FeedDataItem.ViewType.TWEET_VIEW_TYPE ?
                new TweetFeedView(context, analyticsScreen) :
                new TweetWithImageFeedView(context, analyticsScreen);
    }
}
