/*
 * Base for feed row holders. Subclasses fill bind from the item and analytics arguments, and
 * handle taps through the onClick they must implement.
 */
package com.garvonor.app.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garvonor.app.interfaces.ArticleClickListener;
import com.garvonor.data.model.ItemFeedArgsForCooladata;
import com.garvonor.data.model.dataItems.FeedDataItem;

public abstract class FeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    ItemFeedArgsForCooladata cooladata;
    /**
     * Typed as ArticleClickListener. Subclasses cast it to DetailActionListener before calling it.
     */
    ArticleClickListener clickListener;

    public FeedViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(FeedDataItem dataItem, ItemFeedArgsForCooladata cooladata);

}
