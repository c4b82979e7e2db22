package com.garvonor.app.views;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvonor.data.model.dataItems.ArticleDataItem;
import com.garvonor.data.model.dataItems.FeedDataItem;
import com.quantum.ftb90.R;

/**
 * Binds one standalone article view rather than a reused holder. It keeps that view in itemView so
 * updateCounts can later refresh the reaction color and counts by looking the views up again.
 */
public class ArticleFeedItemBinder extends ArticleFeedBinder {

	public View itemView;

	public ArticleFeedItemBinder(Context context, String screenName, Fragment root, View itemView) {
		super(context, screenName, root);
		this.itemView = itemView;
	}

	/**
	 * Leaves itemView null until bindItem runs, so updateCounts called before then would fail on
	 * the null view.
	 */
	public ArticleFeedItemBinder(Context context, String screenName, Fragment root) {
		super(context, screenName, root);
	}

	public void bindItem(View itemView, FeedDataItem item) {
		this.itemView = itemView;
		ArticleViewHolder holder = new ArticleViewHolder(itemView);
		bindViews(itemView, holder);
		bindArticle(holder, (ArticleDataItem) item);
		attachClickListeners((ArticleDataItem) item, holder);
	}

	/**
	 * Refreshes in the same order as bindArticle, reaction color first and then the three counts,
	 * using the same key prefixes.
	 */
	public void updateCounts(ArticleDataItem article) {
		TextView reactionCount = (TextView) itemView.findViewById(R.id.count_reactions);
		updateReactionColor((ImageView) itemView.findViewById(R.id.reaction_image), reactionCount, article);
		setCountText(reactionCount, article, "PostReactions_");
		setCountText((TextView) itemView.findViewById(R.id.count_shares), article, "shares");
		setCountText((TextView) itemView.findViewById(R.id.count_comments), article, "Post_");
	}
}
