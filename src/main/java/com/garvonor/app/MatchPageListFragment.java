/*
 * Lists the articles linked to a match and opens one when tapped. newInstance stores the list as
 * JSON, and the adapter, created in onCreate, decodes it into the shared articles field. Each row
 * shows a Picasso-loaded thumbnail, the title and the author. A tap passes the article's links
 * plus the thumbnail's on-screen position to the host's OnNotificationOpenListener and records an
 * analytics event.
 */
package com.garvonor.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvonor.app.common.AppUtils;
import com.garvonor.app.common.FeedFilter;
import com.garvonor.data.model.Article;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quantum.ftb90.R;

import java.util.List;

public class MatchPageListFragment extends Fragment {

	/**
	 * Used by the adapter to get the inflater and apply typefaces. It is set in onAttach and
	 * cleared in onDestroy.
	 */
	private Activity activity;
	private MatchArticleAdapter adapter;
	/**
	 * Assigned by the adapter's constructor and read by every adapter method.
	 */
	private List<Article> articles;
	private NotificationsFragment.OnNotificationOpenListener listener;

	public static MatchPageListFragment newInstance(
			List<Article> articlesList) {
		MatchPageListFragment instance = new MatchPageListFragment();
		// The list is sent as a single JSON string under one key.
		Bundle args = new Bundle(1);

		args.putString("match_posts_list", new Gson().toJson(articlesList));
		instance.setArguments(args);
		return instance;
	}

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them. The data
	 * then comes back from the arguments.
	 */
	public MatchPageListFragment() {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a MainActivity that also implements OnNotificationOpenListener; any other
		// context makes attach throw ClassCastException.
		this.activity = (MainActivity) context;
		listener = (NotificationsFragment.OnNotificationOpenListener) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter reads the arguments in its constructor, so they must already be set, as
		// newInstance does. The list is decoded once for each fragment instance.
		adapter = new MatchArticleAdapter();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.match_page_list_fragment,
				container, false);
		ListView feed = (ListView) rootView.findViewById(R.id.match_page_list);
		feed.setBackgroundResource(R.color.bg);
		// A zero divider height removes the lines between rows.
		feed.setDividerHeight(0);
		feed.setAdapter(adapter);
		feed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				openArticle(parent, pos, view);
			}
		});

		AppUtils.logViewCreated();
		return rootView;
	}

	private void openArticle(AdapterView<?> parent, int pos, View view) {
		// Returns the Article at that position via the adapter's getItem.
		Article article = (Article) parent.getItemAtPosition(pos);

		int[] location = new int[2];
		View thumbnail;
		thumbnail = view.findViewById(R.id.thumbnail);
		// Fills location with the thumbnail's x and y in window pixels.
		thumbnail.getLocationInWindow(location);

		// Shifts the y position up by 115dp on tablets and 65dp on phones, each converted by
		// AppUtils.dpToPx, before it is passed on.
		if (AppPreferences.getInstance(getActivity()).isFromTablet()) {
			location[1] -= AppUtils.dpToPx(getActivity(), 115);
		} else {
			location[1] -= AppUtils.dpToPx(getActivity(), 65);
		}
		// FeedFilter carries the adjusted position together with the thumbnail view itself.
		listener.openNotification(article.getArticleUrl(), article.getId(),
				article.getTitle(), article.getDirectLinkUrl(), new FeedFilter(
						location, thumbnail));
		AnalyticsTracker.getInstance().trackEventWithLabel(
				"Post from Match Page", "User Open Post From Match Page",
				article.getArticleUrl());

	}

	// When requested, this adapter returns a MatchArticle view.
	private class MatchArticleAdapter extends BaseAdapter {
		/**
		 * Fills the outer articles field instead of holding its own list.
		 */
		public MatchArticleAdapter() {
			articles = loadArticles();
		}

		public int getCount() {
			return articles.size();
		}

		public Object getItem(int position) {
			return articles.get(position);
		}

		public long getItemId(int position) {
			// Every row reports id 0, so item ids carry no identity here.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ArticleViewHolder holder = null;
			View match;
			// A new row is inflated and its child views are cached in a holder stored as the tag.
			// A recycled row reuses that holder.
			if (convertView == null) {
				// if it's not recycled, initialize some attributes
				LayoutInflater li = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				match = li.inflate(R.layout.item_match_article, null);

				holder = new ArticleViewHolder();
				holder.thumbnail = (ImageView) match
						.findViewById(R.id.thumbnail);
				holder.title = (TextView) match.findViewById(R.id.title);
				holder.author = (TextView) match.findViewById(R.id.author_name);
				match.setTag(holder);

			} else {
				match = convertView;
				holder = (ArticleViewHolder) match.getTag();
			}

			Article article = articles.get(position);

			// Picasso loads the image asynchronously. Calling into on a recycled view moves the
			// target to the new row's image.
			com.squareup.picasso.Picasso.with(getActivity()).load(article.getImageUrl()).into(holder.thumbnail);
			holder.title.setText(article.getTitle());
			// The leading space separates the name from the text before it in the row layout.
			holder.author.setText(" " + article.getAuthor().getName());
			TypefaceManager.getInstance(activity).applyToView(match);
			return match;
		}

	}

	private static class ArticleViewHolder {
		TextView title;
		TextView author;
		ImageView thumbnail;
	}

	@Override
	public void onDestroy() {
		activity = null;
		super.onDestroy();
	}

	private List<Article> loadArticles() {
		Gson gson = new Gson();
		TypeToken<List<Article>> listTypeToken = new TypeToken<List<Article>>() {
		};
		String articlesJson = getArguments().getString("match_posts_list");
		List<Article> articles = gson.fromJson(articlesJson,
				listTypeToken.getType());

		return articles;
	}

}
