package com.garvonor.app.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.garvonor.app.AppPreferences;
import com.garvonor.app.ListFeedFragment;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.views.ArticleFeedAdapter;
import com.garvonor.app.views.BettingMatchRenderer;
import com.garvonor.app.views.CustomizePnRenderer;
import com.garvonor.app.views.DfpAdFactory;
import com.garvonor.app.views.DfpFeedAdapter;
import com.garvonor.app.views.FeedItemViewFactory;
import com.garvonor.app.views.FeedViewHolder;
import com.garvonor.app.views.PlainMatchRenderer;
import com.garvonor.app.views.RecommendationFeedView;
import com.garvonor.app.views.VideoCardFeedView;
import com.garvonor.app.views.VideoListFeedView;
import com.garvonor.data.model.FeedItemMatch;
import com.garvonor.data.model.ItemFeedArgsForCooladata;
import com.garvonor.data.model.dataItems.FeedDataItem;
import com.garvonor.data.model.dataItems.FeedItemForViewWithoutData;
import com.garvonor.data.model.dataItems.FeedItemList;
import com.garvonor.data.model.dataItems.MatchDataItem;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone feed's rows: the customize-push card and the match cards on top, then the feed items
 * with an ad row at the first ad index and after every given number of items. Each row type gets
 * the renderer of its view type.
 */
public class FeedAdapter extends RecyclerView.Adapter<FeedViewHolder> implements DfpFeedAdapter.DfpAdListener {

    /**
     * The feed's callbacks for rows that do not go through the click listeners.
     */
    public interface FeedAdapterListener {
        /** Tap on a recommendation's attribution. */
        void openPrivacyPolicy();

        /** Tap on a video; args hold "VIDEO_ITEM_JSON" and "FEED_ARGS_JSON". */
        void openFullScreenVideo(Bundle args);

        /** The feed's CoolaData arguments, handed to every bound row. */
        ItemFeedArgsForCooladata getFeedArgs();
    }

    private final Context context;
    private final ListFeedFragment listener;
    private final String feedName;
    private static final AdSize[] AD_SIZES = {AdSize.BANNER, AdSize.MEDIUM_RECTANGLE};
    private final DfpAdFactory adFactory;
    private List<FeedDataItem> items = new ArrayList<>();
    private final List<FeedDataItem> rows = new ArrayList<>();
    private FeedItemMatch match = new FeedItemMatch();
    // Shared: the feed pager rebuilds its pages' adapters when the card is used, and they read it too.
    private static boolean released;
    private boolean initialized, refreshPending;
    private int lastIndex, impressionCount;

    public FeedAdapter(Context context, ListFeedFragment listener, String feedName, String feedKey, String teamKey,
                       String feedType, int positionOfFeed, boolean isMainFeed) {
        this.context = context;
        this.listener = listener;
        this.feedName = feedName;
        // Rows of the main pager's feeds load their ad only while their page is shown.
        adFactory = new DfpAdFactory(this, feedKey, AD_SIZES, positionOfFeed, isMainFeed);
    }

    public void setPrevMatches(FeedItemMatch matches) {
        setMatch(matches);
    }

    public void setMatch(FeedItemMatch match) {
        this.match = match;
        rebuild();
    }

    public void setItems(FeedItemList list) {
        items = new ArrayList<>(list.getFeedItemArrayList());
        rebuild();
    }

    public void appendItems(FeedItemList list) {
        items.addAll(list.getFeedItemArrayList());
        rebuild();
    }

    public void prependItems(FeedItemList list) {
        items.addAll(0, list.getFeedItemArrayList());
        rebuild();
    }

    /** The customize-push card has been used: it leaves the feed. */
    public void release() {
        released = true;
        rebuild();
    }

    private void rebuild() {
        AppPreferences prefs = AppPreferences.getInstance(context);
        rows.clear();
        if (!released && !prefs.isTeamNewsNotificationsEnabled()) {
            rows.add(new FeedItemForViewWithoutData(FeedDataItem.ViewType.CUSTOMIZE_PN_ITEM_VIEW));
        }
        if (match.getPrevMatch() != null) rows.add(new MatchDataItem(match.getPrevMatch()));
        if (match.getNextMatch() != null) rows.add(new MatchDataItem(match.getNextMatch()));
        int first = prefs.getFirstObIndex(), every = prefs.getPostsBetweenOb();
        for (int i = 0; i < items.size(); i++) {
            if (prefs.isAdInFeed() && (i == first || (every > 0 && i > first && (i - first) % every == 0))) {
                rows.add(new FeedItemForViewWithoutData(FeedDataItem.ViewType.DFP_AD_FEED_ITEM_VIEW, AD_SIZES));
            }
            rows.add(items.get(i));
        }
        notifyDataSetChanged();
    }

    public void refreshItems() {
        notifyDataSetChanged();
    }

    public List<Integer> getAdPositions() {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getType() == FeedDataItem.ViewType.DFP_AD_FEED_ITEM_VIEW) positions.add(i);
        }
        return positions;
    }

    /** Rebinds the ad rows, which loads their ads again. */
    public void showLoadingItem() {
        for (Integer position : getAdPositions()) notifyItemChanged(position);
    }

    /** Marks an ad refresh as waiting for the feed to be shown. */
    public void setLoadingMore(boolean pending) {
        refreshPending = pending;
    }

    public boolean shouldRefresh() {
        return refreshPending;
    }

    public void markInitialized() {
        initialized = true;
    }

    public boolean canRefresh() {
        return initialized;
    }

    /** Starts a new visit: the last bound index and the recommendation impressions count from zero. */
    public void resetAdapter() {
        lastIndex = 0;
    }

    public void flushImpressions() {
        impressionCount = 0;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    public int getImpressionCount() {
        return impressionCount;
    }

    public int indexOfPost(String postId) {
        for (int i = 0; i < rows.size(); i++) {
            if (postId.equals(rows.get(i).getId())) return i;
        }
        return -1;
    }

    public FeedDataItem getItemAt(int position) {
        return rows.get(position);
    }

    public FeedDataItem.ViewType getViewType(int position) {
        return rows.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).getTypeIntCode();
    }

    @Override
    public FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FeedDataItem.ViewType type = FeedDataItem.ViewType.getViewTypeByCode(viewType);
        switch (type) {
            case ARTICLE_VIEW_TYPE:
                return new ArticleFeedAdapter(context, feedName, listener).createViewHolder(parent);
            case TWEET_VIEW_TYPE:
            case TWEET_WITH_IMAGE_VIEW_TYPE:
                return new FeedItemViewFactory(context, feedName, type).createViewHolder(parent, listener);
            case MATCH_FEED_ITEM_VIEW:
                // One renderer a row: a renderer keeps the match it bound last for the row's tap.
                return AppUtils.isBettingEnabled() ? new BettingMatchRenderer(context).createViewHolder(parent, listener)
                        : new PlainMatchRenderer(context).createViewHolder(parent, listener);
            case VIDEO_SINGLE_ITEM_VIEW:
                return new VideoCardFeedView(context, listener).createViewHolder(parent, listener);
            case VIDEOS_PAGER_ITEM_VIEW:
                return new VideoListFeedView(context, listener).createViewHolder(parent, listener);
            case RECOMMENDATION_ITEM_VIEW:
                return new RecommendationFeedView(context, listener).createViewHolder(parent, listener);
            case CUSTOMIZE_PN_ITEM_VIEW:
                return new CustomizePnRenderer(context).createViewHolder(parent, listener);
            default:
                return adFactory.createViewHolder(parent, context);
        }
    }

    @Override
    public void onBindViewHolder(FeedViewHolder holder, int position) {
        FeedDataItem item = rows.get(position);
        holder.bind(item, listener.getFeedArgs());
        lastIndex = Math.max(lastIndex, position);
        if (item.getType() == FeedDataItem.ViewType.RECOMMENDATION_ITEM_VIEW) impressionCount++;
    }

    /** The ad row keeps whatever the ad service put in its frame. */
    @Override
    public void onAdViewReady(boolean isBanner, PublisherAdView adView) {
    }

    @Override
    public void onAdEvent(int typeAd, String eventTag) {
    }
}
