/*
 * Inflates a two-tweet layout into the given stub once, when it is constructed. It binds each
 * tweet into a container found by view id inside that layout, passing the binding to
 * TweetStubInflater.bindTweet.
 */
package com.garvonor.app.views;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.garvonor.data.model.dataItems.FeedDataItem;
import com.garvonor.data.model.dataItems.TweetDataItem;
import com.quantum.ftb90.R;

public class DoubleTweetRenderer extends TweetStubInflater {

    private View tweetView;

    public DoubleTweetRenderer(Context context, View.OnClickListener clickListener, String feedTitle, ViewStub tweetStub) {
        super(context, clickListener, feedTitle);
        // The layout must be set before inflate, and a ViewStub can be inflated only once.
        tweetStub.setLayoutResource(R.layout.item_feed_double_tweet);
        tweetView = tweetStub.inflate();
    }

    public void bindTweetById(TweetDataItem item, int containerViewId, int feedPosition, FeedDataItem.ViewType viewType) {
        FrameLayout container = (FrameLayout) tweetView.findViewById(containerViewId);
        super.bindTweet(item, container, feedPosition, viewType);
    }
}
