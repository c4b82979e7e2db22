/*
 * Video card variant: it inflates the feed video layout and styles the title as a strip with
 * rounded bottom corners, whose colors flip for breaking videos.
 */
package com.garvonor.app.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garvonor.app.adapters.FeedAdapter.FeedAdapterListener;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.interfaces.ArticleClickListener;
import com.garvonor.data.model.VideoData;
import com.quantum.ftb90.R;

public class VideoCardFeedView extends VideoFeedView {

    public VideoCardFeedView(Context context, FeedAdapterListener callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    @Override
    protected void bindStyle(VideoViewHolder holder, VideoData video) {
        bindTitle(holder, video);
        bindBackground(holder, video);
    }

    private void bindTitle(VideoViewHolder holder, VideoData video) {
        holder.titleView.setText(video.getTitle());
        // Breaking videos get black text on a white strip; other videos get white text on light
        // gray, with the strip set in bindBackground.
        int textColorId = video.isBreaking() ? R.color.black : R.color.white;
        holder.titleView.setTextColor(context.getResources().getColor(textColorId));
    }

    private void bindBackground(VideoViewHolder holder, VideoData video) {
        int drawableColorId = video.isBreaking() ? R.color.white : R.color.light_gray_bg;

        // A new drawable is made on each bind, so each card has its own color and no drawable
        // state is shared between rows.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(context.getResources().getColor(drawableColorId));
        drawable.setCornerRadii(cornerRadii());

        // Below Lollipop the title gets a 1 dp side margin; the cast requires the title to sit in
        // a LinearLayout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.titleView.getLayoutParams();
            layoutParams.setMargins(AppUtils.dpToPx(context, 1), 0, AppUtils.dpToPx(context, 1), 0);
            holder.titleView.setLayoutParams(layoutParams);
        }

        AppUtils.setBackgroundDrawable(holder.titleView, drawable);
    }

    protected float[] cornerRadii() {
        // Only the bottom corners are rounded.
        float[] cornerRadii = new float[8];
        // GradientDrawable takes four x/y radius pairs, starting at the top left and going
        // clockwise. Indices 4 to 7 are therefore the bottom-right and bottom-left corners, each
        // set to 4 dp.
        for (int i = 4; i < 8; i++) {
            cornerRadii[i] = AppUtils.dpToPx(context, 4);
        }
        return cornerRadii;
    }

    public FeedViewHolder createViewHolder(ViewGroup parent, ArticleClickListener clickListener) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_video, parent, false);
        return new VideoViewHolder(v, clickListener);
    }
}
