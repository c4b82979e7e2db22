/*
 * Creates article rows for the feed by inflating item_feed_article into an ArticleViewHolder,
 * whose constructor binds the child views and the row tap through the inherited binder.
 */
package com.garvonor.app.views;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quantum.ftb90.R;

public class ArticleFeedAdapter extends ArticleFeedBinder {

	public ArticleFeedAdapter(Context context, String screenName, Fragment root) {
		super(context, screenName, root);
	}

	public FeedViewHolder createViewHolder(ViewGroup parent) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_feed_article, parent, false);

		ArticleViewHolder holder = new ArticleViewHolder(v);
		return holder;
	}


}
