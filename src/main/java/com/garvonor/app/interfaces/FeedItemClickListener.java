/*
 * Single callback for a tap on any feed item, passing its data item and the tapped View.
 */
package com.garvonor.app.interfaces;

import android.view.View;

import com.garvonor.data.model.dataItems.FeedDataItem;

public interface FeedItemClickListener {

    public void onItemClick(FeedDataItem dataItem, View view);
}
