/*
 * Video view variant for items inside a horizontal video gallery: it inflates the gallery layout
 * and keeps the shared video binding and click handling from VideoFeedView, adding only the title
 * text as its style.
 */
package com.garvonor.app.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvonor.app.adapters.FeedAdapter.FeedAdapterListener;
import com.garvonor.app.interfaces.DetailActionListener;
import com.garvonor.data.model.VideoData;
import com.quantum.ftb90.R;

public class GalleryVideoFeedView extends VideoFeedView {

    public GalleryVideoFeedView(Context context, FeedAdapterListener callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    /**
     * Unlike the card variant, this sets only the title, with no text color or background.
     */
    @Override
    void bindStyle(VideoViewHolder holder, VideoData video) {
        holder.titleView.setText(video.getTitle());
    }

    public GalleryVideoViewHolder createViewHolder(ViewGroup parent, DetailActionListener clickListener) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_for_gallery, parent, false);
        return new GalleryVideoViewHolder(v, clickListener);
    }

    public class GalleryVideoViewHolder extends VideoViewHolder {

        public GalleryVideoViewHolder(View v, DetailActionListener clickListener) {
            super(v, clickListener);
        }
    }

}
