/*
 * Renders a single recommendation row. The holder looks up its child views and applies fonts once
 * when it is created, then each bind fills the title, the source name and a round-cornered
 * thumbnail from the item's recommendation. There are two click targets: the recommendation layout
 * calls the adapter listener's openPrivacyPolicy, and the rest of the row goes through the holder
 * to onRecommendationClick with the bound item.
 */
package com.garvonor.app.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.R;
import com.garvonor.app.TypefaceManager;
import com.garvonor.app.adapters.FeedAdapter.FeedAdapterListener;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.interfaces.DetailActionListener;
import com.garvonor.data.model.ItemFeedArgsForCooladata;
import com.garvonor.data.model.Recommendation;
import com.garvonor.data.model.dataItems.FeedDataItem;
import com.garvonor.data.model.dataItems.RecommendationDataItem;

public class RecommendationFeedView extends BaseFeedView {

    public RecommendationFeedView(Context context, FeedAdapterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Called from the holder constructor; it fills the holder's fields from the inflated layout,
     * so the layout must contain these ids.
     */
    public void bindViews(View convertView, RecommendationViewHolder resultVal) {
        resultVal.titleView = (TextView) convertView.findViewById(R.id.title);
        resultVal.sourceNameView = (TextView) convertView.findViewById(com.quantum.ftb90.R.id.source_name);
        resultVal.thumbnailView = (ImageView) convertView.findViewById(com.quantum.ftb90.R.id.thumbnail);
        resultVal.recommendationLayout = convertView.findViewById(com.quantum.ftb90.R.id.recommendation_layout);
    }

    private void bindData(RecommendationViewHolder holder, RecommendationDataItem item) {
        Recommendation recommendation = item.getRecommendation();
        holder.titleView.setText(recommendation.getContent());
        holder.sourceNameView.setText(" " + recommendation.getSourceName());
        String thumbnailUrl = recommendation.getThumbnailUrl();
        AppUtils.loadImage(holder.thumbnailView, thumbnailUrl, AppUtils.ImageStyle.ROUND_CORNERS, null);
        // A child with its own click listener takes taps inside it, so those taps never reach the
        // row-level listener set in the holder.
        holder.recommendationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openPrivacyPolicy();
            }
        });
    }

    public FeedViewHolder createViewHolder(ViewGroup parent, DetailActionListener clickListener) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(
                com.quantum.ftb90.R.layout.item_feed_recommendation, parent, false);
        return new RecommendationViewHolder(convertView, clickListener);
    }

    public class RecommendationViewHolder extends FeedViewHolder {
        public TextView titleView;
        public TextView sourceNameView;
        public ImageView thumbnailView;
        public View recommendationLayout;
        /**
         * Set by bind and read by onClick; it stays null until the first bind.
         */
        private RecommendationDataItem currentItem;

        public RecommendationViewHolder(View v, DetailActionListener clickListener) {
            super(v);
            this.clickListener = clickListener;
            bindViews(v, this);
            TypefaceManager.getInstance(context).applyToView(v);
            // The holder itself is the row's click listener, so a tap calls onClick below.
            v.setOnClickListener(this);
        }

        @Override
        public void bind(FeedDataItem dataItem, ItemFeedArgsForCooladata cooladata) {
            // The cast assumes the adapter sends only RecommendationDataItem here; any other item
            // type throws ClassCastException.
            currentItem = (RecommendationDataItem) dataItem;
            bindData(this, currentItem);
        }

        @Override
        public void onClick(View view) {
            ((DetailActionListener) clickListener).onRecommendationClick(currentItem);
        }
    }


}
