/*
 * Shows a horizontal strip of gallery videos inside one feed row. On each bind, the row holder
 * gives its RecyclerView a new horizontal layout manager and a new adapter over the item's video
 * list. The adapter makes gallery video holders and binds each video with the row's cooladata. For
 * each bound position it also writes that position into the cooladata and logs an impression.
 */
package com.garvonor.app.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvonor.app.CoolaDataAnalytics;
import com.garvonor.app.TypefaceManager;
import com.garvonor.app.adapters.FeedAdapter.FeedAdapterListener;
import com.garvonor.app.interfaces.ArticleClickListener;
import com.garvonor.app.interfaces.DetailActionListener;
import com.garvonor.data.model.ItemFeedArgsForCooladata;
import com.garvonor.data.model.VideoData;
import com.garvonor.data.model.dataItems.FeedDataItem;
import com.garvonor.data.model.dataItems.VideoDataItem;
import com.garvonor.data.model.dataItems.VideoGalleryDataItem;
import com.quantum.ftb90.R;

import java.util.List;

public class VideoListFeedView {
    protected Context context;
    protected FeedAdapterListener callbacks;

    public VideoListFeedView(Context context, FeedAdapterListener callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public FeedViewHolder createViewHolder(ViewGroup parent, ArticleClickListener clickListener) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_videos_list, parent, false);
        return new VideoListViewHolder(v, clickListener);
    }


    private class VideoListViewHolder extends FeedViewHolder {

        private VideoGalleryDataItem galleryItem;
        public RecyclerView recyclerView;

        public VideoListViewHolder(View v, ArticleClickListener clickListener) {
            super(v);
            this.clickListener = clickListener;
            recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
            TypefaceManager.getInstance(context).applyToView(v);
            // The row is a click target, but onClick is empty, so taps outside the gallery items
            // do nothing.
            v.setOnClickListener(this);
        }

        @Override
        public void bind(FeedDataItem dataItem, ItemFeedArgsForCooladata additionalArgs) {
            cooladata = additionalArgs;
            galleryItem = (VideoGalleryDataItem) dataItem;
            // cooladata is set before bindGallery because the new adapter reads it from this
            // field.
            bindGallery(this, galleryItem.getVideoGallery());
        }

        @Override
        public void onClick(View view) {

        }

        private void bindGallery(VideoListViewHolder holder, List<VideoData> gallery) {
            // A new layout manager and adapter on every bind replace whatever the recycled row
            // had.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.recyclerView.setLayoutManager(layoutManager);
            RecyclerView.Adapter adapter = new VideoGalleryAdapter(context, gallery, cooladata);
            holder.recyclerView.setAdapter(adapter);
        }

    }


    private class VideoGalleryAdapter extends RecyclerView.Adapter {
        private final Context context;
        private final List<VideoData> videos;
        private final ItemFeedArgsForCooladata cooladata;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createItemViewHolder only makes GalleryVideoViewHolder
            // instances.
            bindItem((GalleryVideoFeedView.GalleryVideoViewHolder) holder, position);
        }

        public VideoGalleryAdapter(Context context, List<VideoData> videos, ItemFeedArgsForCooladata cooladata) {
            this.context = context;
            this.videos = videos;
            this.cooladata = cooladata;
        }

        public GalleryVideoFeedView.GalleryVideoViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // A new GalleryVideoFeedView is made for each holder; callbacks must also implement
            // DetailActionListener, or the cast throws.
            return new GalleryVideoFeedView(context, callbacks).createViewHolder(parent, (DetailActionListener) callbacks);
        }

        public void bindItem(GalleryVideoFeedView.GalleryVideoViewHolder holder, int position) {
            // Each video is wrapped in a fresh VideoDataItem because the holder binds feed items,
            // not raw videos.
            holder.bind(new VideoDataItem(videos.get(position)), cooladata);
            // All items share one cooladata object, so this overwrites the pager position on each
            // bind. An impression is logged every time a position is bound, including rebinds
            // after scrolling.
            updateItemPosition(position, cooladata);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return videos == null ? 0 : videos.size();
        }

        private void updateItemPosition(int position, ItemFeedArgsForCooladata cooladata) {
            cooladata.setItemPositionInPager(position);
            CoolaDataAnalytics.trackGalleryVideoImpression(cooladata, videos.get(position));
        }
    }
}
