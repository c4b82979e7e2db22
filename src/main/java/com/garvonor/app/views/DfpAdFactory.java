/*
 * Creates feed rows that show ad-manager banners or rectangles. Rows reuse views kept in
 * AdViewCache under a key made of the feed position followed by the first ad size. bind collapses
 * the row to 1 px, then calls refreshAd when the row's page is the current page or lazy loading is
 * off. refreshAd reports a no-fill, reattaches a stored unused view, or starts a new load through
 * InterstitialAdManager. The load's callbacks clear adLoading, show the view or report the error,
 * and forward the result to the listener given at construction.
 */
package com.garvonor.app.views;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garvonor.app.Application;
import com.garvonor.app.MainFragment;
import com.garvonor.data.InterstitialAdManager;
import com.garvonor.data.model.AdRequestParams;
import com.garvonor.data.model.ItemFeedArgsForCooladata;
import com.garvonor.data.model.dataItems.FeedDataItem;
import com.garvonor.data.model.dataItems.FeedItemForViewWithoutData;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.quantum.ftb90.R;

public class DfpAdFactory {
    /**
     * Only the first element is read, and it chooses the size label for the request bundle.
     */
    private final AdSize[] adSizes;
    private final String feedId;
    private final DfpFeedAdapter.DfpAdListener listener;
    /**
     * The feed page index this ad belongs to. bind compares it with MainFragment.currentPage to
     * decide whether to load now.
     */
    private final int feedPosition;
    private final boolean lazyLoad;

    public DfpAdFactory(DfpFeedAdapter.DfpAdListener listener, String feedId, AdSize[] adSizes, int position, boolean lazyLoad) {
        this.listener = listener;
        this.feedId = feedId;
        this.adSizes = adSizes;
        this.feedPosition = position;
        this.lazyLoad = lazyLoad;
    }


    public FeedViewHolder createViewHolder(ViewGroup parent, Context context) {
        View rootView = LayoutInflater.from(Application.getAppContext()).inflate(R.layout.item_feed_dfp, parent, false);


        DfpAdViewHolder holder = new DfpAdViewHolder(rootView, listener, buildAdParams(), feedPosition, lazyLoad, context);
        return holder;
    }

    protected Bundle buildAdParams() {
        // Only the size label and the feed id carry values here. The other slots are empty strings
        // and one null.
        return InterstitialAdManager.getInstance().buildRequestBundle(new AdRequestParams(adSizeName(), "", "", "", "", "", "", null, feedId));
    }

    private String adSizeName() {
        if (adSizes[0].equals(AdSize.MEDIUM_RECTANGLE)) return "Reqtangle";
        else return "Banner";
    }

    public class DfpAdViewHolder extends FeedViewHolder {

        private final DfpFeedAdapter.DfpAdListener listener;
        protected FeedItemForViewWithoutData item;
        private LinearLayout adWrapper;
        private FrameLayout adContainer;
        private Bundle adParams;
        private PublisherAdRequest adRequest;
        private PublisherAdView adView;
        private boolean adLoading;
        private int feedPosition;
        private final boolean lazyLoad;

        private final Context context;


        public DfpAdViewHolder(View rootView, DfpFeedAdapter.DfpAdListener listener, Bundle adParams, int feedPosition, boolean lazyLoad,
                               Context context) {
            super(rootView);
            this.listener = listener;
            this.feedPosition = feedPosition;
            this.lazyLoad = lazyLoad;
            this.context = context;
            adContainer = (FrameLayout) rootView.findViewById(R.id.ad_view_feed_item);
            adWrapper = (LinearLayout) itemView;
        }

        private DfpFeedAdapter.DfpAdListener createAdListener() {
            return new DfpFeedAdapter.DfpAdListener() {
                @Override
                public void onAdViewReady(boolean succesful, PublisherAdView adView) {
                    adLoading = false;

                    onAdLoaded(adView);

                }

                @Override
                public void onAdEvent(int errorCode, String size) {
                    // Storing null leaves an unused entry with no view. The next refreshAd for
                    // this slot therefore reports a no-fill instead of loading again, until
                    // markAllUsed runs.
                    AdViewCache.put(feedPosition + item.getAdSizes()[0].toString(), null);
                    onAdFailed(errorCode);
                }


            };
        }

        private void onAdFailed(int errorCode) {
            adLoading = false;
            listener.onAdEvent(errorCode, adSizeName());

        }

        private String adSizeName() {
            if (item.getAdSizes()[0].equals(AdSize.MEDIUM_RECTANGLE)) return "Reqtangle";
            else return "Banner";
        }

        private void onAdLoaded(PublisherAdView adView) {
            showAd(adView);
            // The first argument is true for every size except the medium rectangle.
            listener.onAdViewReady(!adSizes[0].equals(AdSize.MEDIUM_RECTANGLE), adView);
        }

        private void showAd(PublisherAdView adView) {
            // Keeps the first view this holder was given, and later calls do not replace it.
            if( this.adView==null) this.adView = adView;
            // A view that already has a parent cannot be added to another ViewGroup; addView would
            // throw IllegalStateException. So the old parent is emptied first.
            ViewGroup vg = (ViewGroup) adView.getParent();
            if (vg != null) {
                vg.removeAllViews();
            }
            adContainer.removeAllViews();
            adContainer.addView(adView);
            adWrapper.setVisibility(View.VISIBLE);
            // Undoes the 1 px height that bind set, now that there is an ad to show.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) adWrapper.getLayoutParams();
            lp.height = RecyclerView.LayoutParams.WRAP_CONTENT;
            adWrapper.setLayoutParams(lp);

        }

        @Override
        public void bind(FeedDataItem dataItem, ItemFeedArgsForCooladata cooladata) {

            // Collapses the row to 1 px so an empty ad slot takes almost no space. showAd restores
            // wrap_content once a view arrives.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            lp.height = 1;
            itemView.setLayoutParams(lp);

            // Must be set before refreshAd, which builds the cache key from this item's ad sizes.
            item = (FeedItemForViewWithoutData) dataItem;
            if (feedPosition == MainFragment.currentPage || !lazyLoad)
                refreshAd();
        }


        @Override
        public void onClick(View arg0) {
        }

        public void refreshAd() {
            // The key is the position followed by the first size's string. Position 3 with first
            // size S gives "3" + S.toString().
            adView=AdViewCache.get(feedPosition+item.getAdSizes()[0].toString());
            // Does nothing while a load is pending or the team manager has no preferences.
            if (Application.getTeamManager().getPreferences() != null && !adLoading) {
                // There are three outcomes. An entry with no view that is unused gives a no-fill.
                // A view that is present and unused is reattached. No entry, or a used entry,
                // starts a new load, because isUsed is true for missing keys.
                if(adView==null && !AdViewCache.isUsed(feedPosition+item.getAdSizes()[0].toString())){
                    onAdFailed(PublisherAdRequest.ERROR_CODE_NO_FILL);
                } else {
                    if (adView!=null && !AdViewCache.isUsed(feedPosition+item.getAdSizes()[0].toString())) {
                        if(adView.getParent()!=null){
                            ((ViewGroup) adView.getParent()).removeView(adView);
                        }
                        showAd(adView);
                    } else {
                        loadAd();
                    }
                }
            }
        }

        private void loadAd() {
            // Set before the request, so another refreshAd during the load returns at the check
            // above.
            adLoading = true;
            prepareAdRequest();
            adView= InterstitialAdManager.getInstance().createStickyBanner(adContainer, item.getAdSizes(), context, adSizeName(), adParams, adRequest, createAdListener(), false, adWrapper);
            // Stored right after creation as unused, so a rebound holder for the same slot reuses
            // it. The failure callback later overwrites it with null.
            AdViewCache.put(feedPosition+item.getAdSizes()[0].toString(), adView);
            item.setDfpAdView(adView);
        }

        private void prepareAdRequest() {
            adParams = buildAdParams();
            adRequest = InterstitialAdManager.getInstance().buildAdRequest(adParams);
            // FeedsId is put into adParams after adRequest has already been built from them.
            adParams.putString("FeedsId", feedId);

        }
    }
}
