/*
 * Called with a tweet data item after that item has been updated.
 */
package com.garvonor.app.interfaces;

import com.garvonor.data.model.dataItems.TweetDataItem;

public interface TweetUpdateListener {
    public void onTweetUpdated(TweetDataItem item);
}
