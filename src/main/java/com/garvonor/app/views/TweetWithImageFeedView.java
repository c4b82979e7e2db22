/*
 * Tweet view that also shows the tweet's own image, loaded after the base binding.
 */
package com.garvonor.app.views;

import android.content.Context;
import android.view.View;

import com.garvonor.app.common.AppUtils;
import com.garvonor.data.model.dataItems.TweetDataItem;

public class TweetWithImageFeedView extends TweetFeedView {

    public TweetWithImageFeedView(Context context, String analyticsScreen) {
        super(context, analyticsScreen);
    }

    @Override
    public void bindData(TweetViewHolder holder, TweetDataItem item) {
        super.bindData(holder, item);
        String tweetImageUrl = item.getTweet().getTweetImageUrl();
        // The image view is made visible every time, but loading happens only for URLs longer than
        // three characters; otherwise the view keeps whatever drawable it already had.
        holder.tweetImageView.setVisibility(View.VISIBLE);
        if (tweetImageUrl.length() > 3) {
            AppUtils.loadImage(holder.tweetImageView, tweetImageUrl, AppUtils.ImageStyle.ROUND_CORNERS);
        }
    }

}
