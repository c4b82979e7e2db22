/*
 * Base for video feed rows. The holder finds its views and applies fonts when created, and each
 * bind shows the thumbnail, the breaking label and the subclass style, then wires the video frame
 * to open the video. Both the video frame and the whole row lead to openVideo, which logs the
 * click, records it on the team manager and asks the adapter callbacks to open a full-screen
 * player. The player receives the video and the feed arguments as JSON.
 */
package com.garvonor.app.views;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvonor.app.AnalyticsTracker;
import com.garvonor.app.Application;
import com.garvonor.app.TypefaceManager;
import com.garvonor.app.adapters.FeedAdapter.FeedAdapterListener;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.interfaces.ArticleClickListener;
import com.garvonor.data.model.ItemFeedArgsForCooladata;
import com.garvonor.data.model.VideoData;
import com.garvonor.data.model.dataItems.FeedDataItem;
import com.garvonor.data.model.dataItems.VideoDataItem;
import com.google.gson.Gson;
import com.quantum.ftb90.R;

public abstract class VideoFeedView {

    protected Context context;
    protected FeedAdapterListener callbacks;

    /**
     * Lookups by id return null for views a layout lacks; setBreakingVisibility tolerates that for
     * the breaking label.
     */
    private void bindViews(VideoViewHolder holder, View view) {
        holder.thumbnailView = (ImageView) view.findViewById(R.id.video_thumnail);
        holder.titleView = (TextView) view.findViewById(com.facebook.R.id.title);
        holder.breakingView = (TextView) view.findViewById(R.id.breaking);
        holder.imageLayout = (FrameLayout) view.findViewById(R.id.video_img_layout);
        holder.videoLayout = (FrameLayout) view.findViewById(R.id.feed_video_layout);
    }

    private void bindVideoItem(VideoViewHolder holder, final VideoData video, ItemFeedArgsForCooladata cooladata) {
        bindContent(holder, video);
        // The bundle is built once per bind, and Gson serializes at that moment, so a later change
        // to the cooladata object does not reach the frame's listener.
        final Bundle args = buildArguments(video, cooladata);
        holder.videoLayout.setOnClickListener(createClickListener(video, args));
    }

    private Bundle buildArguments(VideoData video, ItemFeedArgsForCooladata cooladata) {
        Bundle args = new Bundle();
        args.putString("VIDEO_ITEM_JSON", new Gson().toJson(video));
        args.putString("FEED_ARGS_JSON", new Gson().toJson(cooladata));
        return args;
    }

    /**
     * Taps on the frame reuse the bind-time bundle, while taps elsewhere on the row go through the
     * holder's onClick, which builds a fresh bundle.
     */
    private View.OnClickListener createClickListener(final VideoData video, final Bundle args) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openVideo(video, args);
            }
        };
    }

    protected void openVideo(VideoData video, Bundle args) {
        AnalyticsTracker.getInstance().trackEventWithLabel("Video", "user click", video.getTitle());
        Application.getTeamManager().recordVideoClick(video);
        callbacks.openFullScreenVideo(args);
    }

    protected void bindContent(VideoViewHolder holder, VideoData video) {
        bindThumbnail(holder, video);
        setBreakingVisibility(holder.breakingView, video.isBreaking());
        // bindStyle is the subclass hook, called after the shared thumbnail and breaking label are
        // set.
        bindStyle(holder, video);
    }

    protected void bindThumbnail(VideoViewHolder holder, VideoData video) {
        holder.thumbnailView.setVisibility(View.VISIBLE);
        // The cast picks the loadImage overload whose third argument is a String.
        AppUtils.loadImage(holder.thumbnailView, video.getVideoTumbnail(), (String) null);
    }

    abstract void bindStyle(VideoViewHolder holder, VideoData video);

    protected void setBreakingVisibility(View breakingView, boolean isVisible) {
        // Returns early for layouts that have no breaking view.
        if (breakingView == null) { return; }
        breakingView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        // Below Lollipop the visible label gets 1 dp side margins and a -1 dp top margin; the cast
        // requires a LinearLayout parent.
        if (isVisible && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) breakingView.getLayoutParams();
            layoutParams.setMargins(AppUtils.dpToPx(context, 1), AppUtils.dpToPx(context, -1), AppUtils.dpToPx(context, 1), 0);
            breakingView.setLayoutParams(layoutParams);
        }
    }

    protected class VideoViewHolder extends FeedViewHolder {
        public ImageView thumbnailView;
        public TextView titleView;
        public TextView breakingView;
        public FrameLayout imageLayout;
        public FrameLayout videoLayout;
        private VideoDataItem currentItem;

        public VideoViewHolder(View v, ArticleClickListener clickListener) {
            super(v);
            this.clickListener = clickListener;
            bindViews(this, v);
            TypefaceManager.getInstance(context).applyToView(v);
            v.setOnClickListener(this);
        }

        @Override
        public void bind(FeedDataItem dataItem, ItemFeedArgsForCooladata cooladata) {
            currentItem = (VideoDataItem) dataItem;
            // Stored on the holder so that onClick can rebuild the arguments later.
            this.cooladata = cooladata;
            bindVideoItem(this, currentItem.getVideoData(), cooladata);
        }

        @Override
        public void onClick(View view) {
            Bundle args = buildArguments(currentItem.getVideoData(), cooladata);
            openVideo(currentItem.getVideoData(), args);
        }
    }
}
