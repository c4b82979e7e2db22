/*
 * Builds feed rows that each host a banner ad slot and loads the ad when a row is bound.
 * createHolder records the feed key and inflates the row layout. The holder it returns keeps that
 * key, the given context and the ad frame. On each bind the frame is emptied and a fresh request
 * is built through InterstitialAdManager. The request names this feed by the part of the key left
 * after its "Team" or "League" type word. Ad events go to the listener passed to the constructor.
 */
package com.garvonor.app.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garvonor.app.Application;
import com.garvonor.data.InterstitialAdManager;
import com.garvonor.data.model.AdRequestParams;
import com.garvonor.data.model.ItemFeedArgsForCooladata;
import com.garvonor.data.model.dataItems.FeedDataItem;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.quantum.ftb90.R;

public class DfpFeedAdapter {

    /**
     * Receives ad readiness and ad events for every holder this adapter creates; it is handed to
     * createStickyBanner on each load.
     */
    private final DfpAdListener listener;
    /**
     * Set by each createHolder call and copied into the holder it creates, so every holder keeps
     * the key it was created with.
     */
    String feedKey;

    public DfpFeedAdapter(DfpAdListener listener) {
        this.listener = listener;
    }

    public FeedViewHolder createHolder(Context context, ViewGroup adapterViewGroup, String feedKey) {
        this.feedKey = feedKey;
        // The layout is inflated with the application context, while the context passed in is kept
        // on the holder for the ad call.
        LayoutInflater inflater = LayoutInflater.from(Application.getAppContext());
        View view = inflater.inflate(R.layout.item_feed_dfp, adapterViewGroup, false);
        return new DfpAdViewHolder(context, view);
    }

    public class DfpAdViewHolder extends FeedViewHolder {
        Context context;
        FrameLayout adFrame;
        final String feedKey = DfpFeedAdapter.this.feedKey;

        public DfpAdViewHolder(Context context, View view) {
            super(view);
            this.context = context;
            adFrame = (FrameLayout) view.findViewById(R.id.ad_view_feed_item);
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public void bind(FeedDataItem item, ItemFeedArgsForCooladata itemFeedArgsForCooladata) {
            // Emptying the frame first stops a recycled row from keeping the previous ad views
            // alongside the new one.
            adFrame.removeAllViews();
            loadAd(context, itemView, adFrame);
        }

        private void loadAd(Context context, View adView, FrameLayout adFrame) {
            // A layout without the ad frame id leaves adFrame null, and then no request is made.
            if (adFrame != null) {
                Bundle params = InterstitialAdManager.getInstance().buildRequestBundle(new AdRequestParams("FeedDynamic", "Feed", "Home", getFeedName(), "", "", "", null));
                PublisherAdRequest adRequest = InterstitialAdManager.getInstance().buildAdRequest(params);
                // The banner may be served at either standard banner or medium rectangle size.
                AdSize[] adSizes = new AdSize[]{AdSize.BANNER, AdSize.MEDIUM_RECTANGLE};
                InterstitialAdManager.getInstance().createStickyBanner(adFrame, adSizes, context, "FeedDynamic", params, adRequest, listener, false, adView);
            }
        }

        private String getFeedName() {
            // Drops as many leading characters as the type word is long, e.g. "TeamArsenal" gives
            // type "Team" and name "Arsenal". With neither word present the type is empty and the
            // whole key is returned.
            return feedKey.substring(getFeedType().length());
        }

        private String getFeedType() {
            String type = "";
            if (feedKey.contains("Team")) {
                type = "Team";
            } else if (feedKey.contains("League")) {
                type = "League";
            }

            return type;
        }

    }

    public interface DfpAdListener {

        public void onAdViewReady(boolean isBanner, PublisherAdView adView);
        public void onAdEvent(int typeAd, String eventTag);
    }

}
