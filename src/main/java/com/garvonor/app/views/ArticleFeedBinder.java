/*
 * Fills article rows in the feed and wires up their taps. An ArticleViewHolder looks up its child
 * views through bindViews. Its bind() then fills the text, counts, reaction color and thumbnail
 * through bindArticle, and sets the reaction, share and comment listeners through
 * attachClickListeners. Counts come from the static map ListFeedFragment.postReactions, and the
 * reaction list comes from the root fragment. The thumbnail height is written back to
 * ListFeedFragment.topOffset. A reaction tap opens a ReactionsFeedFragment inside the activity's
 * content container.
 */
package com.garvonor.app.views;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvonor.app.AnalyticsTracker;
import com.garvonor.app.AppPreferences;
import com.garvonor.app.Application;
import com.garvonor.app.CoolaDataAnalytics;
import com.garvonor.app.ListFeedFragment;
import com.garvonor.app.TypefaceManager;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.external.TextViewWithImages;
import com.garvonor.app.interfaces.ArticleClickListener;
import com.garvonor.app.interfaces.FeedItemClickListener;
import com.garvonor.app.reactions.BaseReactionFragment;
import com.garvonor.app.reactions.ReactionsFeedFragment;
import com.garvonor.data.model.Article;
import com.garvonor.data.model.ItemFeedArgsForCooladata;
import com.garvonor.data.model.dataItems.ArticleDataItem;
import com.garvonor.data.model.dataItems.FeedDataItem;
import com.garvonor.data.model.dataItems.Reaction;
import com.quantum.ftb90.R;

import java.util.List;

public class ArticleFeedBinder {

	Context context;
	String screenName;
	/**
	 * This comes from the context, not the root fragment, and receives share taps with the
	 * article, 0 and an empty string.
	 */
	BaseReactionFragment.ReactionListener shareListener;
	FeedItemClickListener itemClickListener;
	private final ArticleClickListener feedClickListener;
	/**
	 * Supplies the current reaction list, which is used both to color the reaction icon and to
	 * build the reaction picker.
	 */
	private ReactionsListListener reactionsListener;

	/**
	 * The root must implement ArticleClickListener, FeedItemClickListener and
	 * ReactionsListListener, and the context must implement ReactionListener. The first check that
	 * fails throws ClassCastException, so no later check runs.
	 */
	public ArticleFeedBinder(Context context, String screenName, Fragment root) {
		this.context = context;
		this.screenName = screenName;

		if (root instanceof ArticleClickListener) {
			feedClickListener = (ArticleClickListener) root;
		} else {
			throw new ClassCastException(context.toString() + " or " + root.toString() + " must implemenet OnFeedClick");
		}

		if (root instanceof FeedItemClickListener) {
			itemClickListener = (FeedItemClickListener) root;
		} else {
			throw new ClassCastException(context.toString() + " or " + root.toString() + " must implemenet FeedAdapter.FeedAdapterPostsOnItemClickListener");
		}

		if (context instanceof BaseReactionFragment.ReactionListener) {
			shareListener = (BaseReactionFragment.ReactionListener) context;
		} else {
			throw new ClassCastException(context.toString() + " must implemenet InteractiveChoiceViewOpenListener.onShareListner");
		}

		if (root instanceof ReactionsListListener) {
			reactionsListener = (ReactionsListListener) root;
		} else {
			throw new ClassCastException(context.toString() + " or " + root.toString() + " must implemenet GetReactionsListListener");
		}
	}

	/**
	 * Assigns each holder view by id, with the title looked up through com.facebook.R.id.title
	 * rather than the app's R class. A view missing from the layout leaves its field null.
	 */
	public void bindViews(View itemLayoutView, ArticleViewHolder holder) {
		holder.authorNameView = (TextView) itemLayoutView.findViewById(R.id.author_name);
		holder.titleView = (TextViewWithImages) itemLayoutView.findViewById(com.facebook.R.id.title);
		holder.thumbnailView = (ImageView) itemLayoutView.findViewById(R.id.thumbnail);
		holder.reactionLayout = (LinearLayout) itemLayoutView.findViewById(R.id.reaction_layout);
		holder.reactionImageView = (ImageView) itemLayoutView.findViewById(R.id.reaction_image);
		holder.shareLayout = (LinearLayout) itemLayoutView.findViewById(R.id.share_layout);
		holder.commentsLayout = (LinearLayout) itemLayoutView.findViewById(R.id.comments_layout);
		holder.commentsCountView = (TextView) itemLayoutView.findViewById(R.id.count_comments);
		holder.reactionsCountView = (TextView) itemLayoutView.findViewById(R.id.count_reactions);
		holder.sharesCountView = (TextView) itemLayoutView.findViewById(R.id.count_shares);
		holder.authorLayout = (LinearLayout) itemLayoutView.findViewById(R.id.author_name_layout);
	}

	public void bindArticle(ArticleViewHolder holder, final ArticleDataItem article) {

		// An empty author name hides the whole author block. Otherwise the name is padded with one
		// leading and three trailing spaces.
		if (article.getArticle().getAuthor().getName().equals("")) {
			holder.authorLayout.setVisibility(View.GONE);
		} else {
			holder.authorLayout.setVisibility(View.VISIBLE);
			holder.authorNameView.setText(" " + article.getArticle().getAuthor().getName() + "   ");
		}

		// Native video posts get an image tag naming video_title_indicator placed before the
		// title, passed to the TextViewWithImages as part of its text.
		if (article.isNativeVideoPostPage(AppPreferences.getInstance(Application.getAppContext()))) {
			holder.titleView.setText("[img src=video_title_indicator/] " + article.getArticle().getTitle());
		} else {
			holder.titleView.setText(article.getArticle().getTitle());
		}

		// The reaction color is set before the counts, and setCountText only changes visibility
		// and text, so the color is kept.
		updateReactionColor(holder.reactionImageView, holder.reactionsCountView, article);
		// Each count has its own key prefix: "Post_" for comments, "shares" with no underscore,
		// and "PostReactions_" for reactions. For article 42 the share key is therefore
		// "shares42".
		setCountText(holder.commentsCountView, article, "Post_");
		setCountText(holder.sharesCountView, article, "shares");
		setCountText(holder.reactionsCountView, article, "PostReactions_");

		// On phones the thumbnail height follows a 16:9 ratio of the screen width minus 12dp.
		// Tablets keep the layout's own height.
		if (!AppPreferences.getInstance(context).isFromTablet()) {

			ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) holder.thumbnailView.getLayoutParams();
			// For example, with a 1080px screen width and 12dp converting to 36px, the height is
			// (int)(0.5625 * 1044) = 587.
			params.height = (int) (0.5625 * (AppPreferences.getInstance(context).getScreenWidth() - AppUtils.dpToPx(context, 12f)));
			// This writes a shared static value, so the last phone row bound decides topOffset.
			ListFeedFragment.topOffset = params.height;
			holder.thumbnailView.setLayoutParams(params);
		}
		AppUtils.loadImage(holder.thumbnailView, article.getImageUrl(), article.getId());
	}

	/**
	 * New listeners are set on every call and capture the given article, so a reused holder's taps
	 * go to the article it was last bound with.
	 */
	public void attachClickListeners(final ArticleDataItem article, final ArticleViewHolder holder) {
		View.OnClickListener reactionsListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onReactionsClicked(article, v);
			}
		};

		View.OnClickListener shareListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports the share with fixed 0 and "" arguments, then logs an analytics event
				// and a CoolaData screen view named share_pannel with source feed.
				ArticleFeedBinder.this.shareListener.onShare(article.getArticle(), 0, "");
				AnalyticsTracker.getInstance().trackEventWithLabel(
						screenName, "User tapped Share on article from feed ", article.getUrl());
				CoolaDataAnalytics.trackScreenView("share_pannel", article.getId(), "feed");
			}
		};

		View.OnClickListener comemntsListener = new View.OnClickListener() {
			@Override
			public void onClick(View SelectedView) {
				AnalyticsTracker.getInstance().trackEventWithLabel(
						screenName, "User tapped Comment on article from feed", article.getUrl());
				// Walk up at most 50 parents to the view that holds the thumbnail
				View view = SelectedView;
				int i = 0;
				// The walk starts at the tapped comments layout itself. If the thumbnail is not
				// found within 50 steps, or the top of the hierarchy is reached first, the view
				// where the walk stopped (possibly null) goes to onItemClick.
				while (i < 50 && view != null) {
					if (view.findViewById(R.id.thumbnail) != null) {
						break;
					}
					view = (View) view.getParent();
					i++;
				}
				itemClickListener.onItemClick(article, view);
			}
		};

		holder.reactionLayout.setOnClickListener(reactionsListener);
		holder.shareLayout.setOnClickListener(shareListener);
		holder.commentsLayout.setOnClickListener(comemntsListener);
	}

	/**
	 * applyReactionImage sets the icon from the article and the listener's reaction list, and
	 * reports whether the user has reacted. The count then takes the pressed color if so, and the
	 * normal button color otherwise.
	 */
	public void updateReactionColor(ImageView reactionImage, TextView reactionCount, ArticleDataItem article) {
		boolean reactedToPost = ReactionsFeedFragment.applyReactionImage(reactionImage, article.getArticle(), context, reactionsListener.getReactions());
		if (reactedToPost) {
			reactionCount.setTextColor(context.getResources().getColor(R.color.text_pressed));
		} else {
			reactionCount.setTextColor(context.getResources().getColor(R.color.article_buttons_selector));
		}
	}


	/**
	 * Counts are read from ListFeedFragment.postReactions under prefix + item id, e.g. "Post_" and id 42
	 * give "Post_42". A missing entry or "0" hides the view.
	 */
	public void setCountText(TextView t, ArticleDataItem item, String prefix) {
		String sc = ListFeedFragment.postReactions.get(prefix + item.getId());
		if ((sc == null) || sc.equals("0")) {
			t.setVisibility(View.GONE);
		} else {
			t.setVisibility(View.VISIBLE);
			t.setText(sc);
		}
	}

	private void onReactionsClicked(ArticleDataItem article, View reactionLayout) {
		showReactions(reactionLayout, article.getArticle());
		AnalyticsTracker.getInstance().trackEventWithLabel(screenName, "User tapped on Reactions from feed ", article.getUrl());
	}

	private void showReactions(View reactionLayout, Article article) {
		int[] reactionsButtonPosition = new int[2];
		ImageView reactionView = (ImageView) reactionLayout.findViewById(R.id.reaction_image);

		// getLocationOnScreen fills x at index 0 and y at index 1, so newInstance receives the
		// icon's y before its x.
		reactionView.getLocationOnScreen(reactionsButtonPosition);
		ReactionsFeedFragment reactionFragment = ReactionsFeedFragment.newInstance(article, reactionsListener.getReactions(), reactionsButtonPosition[1], reactionsButtonPosition[0]);

		// Casting the context to FragmentActivity throws ClassCastException for any other context.
		// The picker is added on top of R.id.content rather than replacing it, and is committed
		// right away.
		FragmentTransaction fragmentManager = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
		fragmentManager.add(R.id.content, reactionFragment);
		fragmentManager.commit();
	}


	/**
	 * An inner class so it can call the enclosing binder's bindViews, bindArticle and
	 * attachClickListeners, and use its listeners. Each holder is tied to the binder instance that
	 * created it.
	 */
	public class ArticleViewHolder extends FeedViewHolder implements View.OnClickListener {
		public TextView authorNameView;
		public TextViewWithImages titleView;
		public ImageView thumbnailView;
		public LinearLayout reactionLayout, shareLayout, commentsLayout, authorLayout;
		public TextView commentsCountView;
		public TextView reactionsCountView;
		public TextView sharesCountView;
		public ImageView reactionImageView;
		/**
		 * Set by bind(), so a row tap before bind() passes null to onArticleItemClick.
		 */
		private ArticleDataItem article;

		/**
		 * Views are looked up and the typeface is applied once, at construction. The whole row
		 * view sends its taps to onClick below.
		 */
		public ArticleViewHolder(View v) {
			super(v);
			bindViews(v, this);
			TypefaceManager.getInstance(context).applyToView(v);
			v.setOnClickListener(this);
		}

		@Override
		public void bind(FeedDataItem item, ItemFeedArgsForCooladata feedDetails) {
			// The item must be an ArticleDataItem, otherwise the cast throws ClassCastException.
			article = (ArticleDataItem) item;
			bindArticle(this, article);
			attachClickListeners(article, this);
		}


		/**
		 * Row taps go to the root's ArticleClickListener with false as the last argument. This is
		 * separate from the comments tap, which uses FeedItemClickListener.
		 */
		@Override
		public void onClick(View v) {
			feedClickListener.onArticleItemClick(article, v, false);
		}
	}

	/**
	 * Implemented by the root fragment. getReactions is called each time a row's color is set or
	 * the picker opens, so the list is read fresh at those moments.
	 */
	public interface ReactionsListListener {
		public List<Reaction> getReactions();
	}
}
