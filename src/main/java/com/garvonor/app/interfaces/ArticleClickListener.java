/*
 * Callback for taps on article and tweet list items, giving the data item and the tapped View;
 * article taps also carry a switch-between-reactions flag.
 */
package com.garvonor.app.interfaces;

import android.view.View;

import com.garvonor.data.model.dataItems.ArticleDataItem;
import com.garvonor.data.model.dataItems.TweetDataItem;

public interface ArticleClickListener {
    public void onArticleItemClick(ArticleDataItem dataItem, View view, boolean switchBetweenReactions);

    public void onTweetItemClick(TweetDataItem dataItem, View view);
}
