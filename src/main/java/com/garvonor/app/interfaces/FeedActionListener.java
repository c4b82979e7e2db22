/*
 * Requests a feed sends to its host. It can open a single match, recommendation, tweet or tag. It
 * can also open an article list with the chosen article id or a select-first flag, plus the
 * filter, reactions and source that list came from. setLoading and clearSelection let the feed
 * drive the host's loading indicator and selection.
 */
package com.garvonor.app.interfaces;

import com.garvonor.app.common.FeedFilter;
import com.garvonor.app.util.FeedSource;
import com.garvonor.data.model.Match;
import com.garvonor.data.model.dataItems.ArticleDataItem;
import com.garvonor.data.model.dataItems.Reaction;
import com.garvonor.data.model.dataItems.RecommendationDataItem;
import com.garvonor.data.model.dataItems.TweetDataItem;

import java.util.List;

public interface FeedActionListener {
    void showMatch(Match match);

    void showRecommendation(RecommendationDataItem dataItem);

    void showTweet(TweetDataItem dataItem);

    void showTag(String tag);

    void showArticles(List<ArticleDataItem> items, String selectedArticleId, boolean selectFirst, FeedFilter feedFilter, List<Reaction> reactions, FeedSource feedSource);

    void setLoading(boolean loading);

    void clearSelection();
}
