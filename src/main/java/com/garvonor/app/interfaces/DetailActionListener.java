/*
 * Adds taps on recommendations and matches to the article and tweet callbacks of
 * ArticleClickListener, plus an argument-less onCustomizePnClicked call.
 */
package com.garvonor.app.interfaces;

import com.garvonor.data.model.dataItems.MatchDataItem;
import com.garvonor.data.model.dataItems.RecommendationDataItem;

public interface DetailActionListener extends ArticleClickListener {

    public void onRecommendationClick(RecommendationDataItem dataItem);

    public void onMatchClick(MatchDataItem dataItem);

    void onCustomizePnClicked();
}
