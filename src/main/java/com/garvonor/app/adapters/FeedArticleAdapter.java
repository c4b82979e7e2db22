/*
 * Shows feed articles as horizontal list cards, each with a title, a thumbnail and a top highlight
 * strip, and marks one card as selected. getView builds or reuses a card and colours it from
 * selectedPosition. It also records the selected card in selectedView. Later, setSelectedView
 * repaints the previously recorded card and the newly tapped one directly, without a rebind.
 * setSelectedPosition only changes the index used at the next bind, so callers that want both
 * effects call it together with setSelectedView or notifyDataSetChanged.
 */
package com.garvonor.app.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvonor.app.AppPreferences;
import com.garvonor.app.TypefaceManager;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.external.TwoWayView;
import com.garvonor.data.model.dataItems.FeedDataItem;
import com.quantum.ftb90.R;

import java.util.ArrayList;
import java.util.List;

public class FeedArticleAdapter extends BaseAdapter {

    /**
     * Holds the three child views found once at inflation, so a recycled card can be rebound
     * without repeated findViewById calls.
     */
    private static class ArticleRowHolder {

        public TextView title;
        public ImageView thumbnail;
        public ImageView highlight;
    }

    private Context context;
    private List<? extends FeedDataItem> items;
    /**
     * Index of the card drawn in orange during binding; -1, set by the first constructor, matches
     * no position.
     */
    private int selectedPosition;
    /**
     * Card last painted as selected, either by getView or by setSelectedView; setSelectedView
     * resets its colours before highlighting the new one.
     */
    private View selectedView;
    /**
     * When true, each newly inflated card gets a fixed inner padding.
     */
    private boolean withPadding;
    
    public FeedArticleAdapter(ArrayList<? extends FeedDataItem> result, Context ctx, boolean _withPadding) {
        super();
        items = result;
        context = ctx;
        selectedPosition = -1;
        withPadding = _withPadding;
    }

    /**
     * Same as the first constructor, but starts with a given selected index instead of -1.
     */
    public FeedArticleAdapter(ArrayList<? extends FeedDataItem> result, Context ctx, boolean _withPadding,
            int selectedPosition) {
        super();
        items = result;
        context = ctx;
        withPadding = _withPadding;
        this.selectedPosition = selectedPosition;
    }

    /**
     * Swaps the backing list only; the caller must call notifyDataSetChanged for the list view to
     * redraw.
     */
    public void setItems(List<FeedDataItem> result) {
        items = result;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Every row reports id 0, so the list cannot tell items apart by id.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // ViewHolder pattern. Caches view lookups


        ArticleRowHolder rowHolder;
        if (convertView == null) {

            rowHolder = new ArticleRowHolder();

            LayoutInflater li = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            FrameLayout frame =
                    (FrameLayout) li.inflate(R.layout.top_list_article_item,
                            null);
            

            // Only in portrait is each card's width fixed; in landscape the inflated layout's own
            // size is kept.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      
            //portrait mode
                int padding = (int) (AppPreferences.getInstance(context).getScreenWidth() * 2 / 7);

                // Each card gets two sevenths of the screen width. For a 1080-pixel screen, 1080 *
                // 2 / 7 gives 308 pixels after truncation. Its height matches the parent.
                frame.setLayoutParams(new TwoWayView.LayoutParams(padding, ViewGroup.LayoutParams.MATCH_PARENT));

            }

            if (withPadding) {
                int H_padding = AppUtils.dpToPx(context, 5.0F);
                int V_padding = AppUtils.dpToPx(context, 10.0F);
                // setPadding takes left, top, right, bottom, so the 10dp value pads the sides and
                // the 5dp value pads the top and bottom.
                frame.setPadding(V_padding, H_padding, V_padding, H_padding);
            }

            rowHolder.title =
                    (TextView) frame.findViewById(com.facebook.R.id.title);
            rowHolder.thumbnail = (ImageView) frame.findViewById(R.id.thumbnail);
            rowHolder.highlight = (ImageView) frame.findViewById(R.id.imageView1);
            frame.setTag(rowHolder);
            convertView = frame;
        } else {
            rowHolder = (ArticleRowHolder) convertView.getTag();
           
        }

        // Both branches set the background and the highlight drawable, so a recycled card never
        // keeps the selected look of the row it last showed.
        if (position == selectedPosition) {
            selectedView = convertView;
            convertView.setBackgroundColor(context.getResources().getColor(
                R.color.orange_bg));
            rowHolder.highlight.setImageDrawable(context.getResources().getDrawable(
                R.drawable.feed_item_highlight_top_orange));
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(
                R.color.transparent));
            rowHolder.highlight.setImageDrawable(context.getResources().getDrawable(
                R.drawable.feed_item_highlight_top_toplist));
        }

        // Setting all values in listview
        FeedDataItem item = items.get(position);
        rowHolder.title.setText(item.getTitle());
        // Any exception from loading the image is swallowed, so the card still shows its title
        // when the thumbnail fails.
        try {
            AppUtils.loadImage(rowHolder.thumbnail, item.getImageUrl(), item.getId());
        } catch (Exception e) {
        }

        // Applies the app typeface to the whole card on every bind, including recycled ones.
        TypefaceManager.getInstance(context).applyToView(convertView);

        return convertView;
    }

    /**
     * Moves the selection look from the recorded card to the given view by swapping the background
     * colour and the highlight drawable. selectedPosition is left unchanged.
     */
    public void setSelectedView(View view) {

        if (selectedView != null) {
            selectedView.setBackgroundColor(context.getResources().getColor(
                    R.color.transparent));
     
            ImageView img = (ImageView) selectedView
                    .findViewById(R.id.imageView1);
            img.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.feed_item_highlight_top_toplist));
        }

        view.setBackgroundColor(context.getResources().getColor(
                R.color.orange_bg));
    
        ImageView img = (ImageView) view.findViewById(R.id.imageView1);
        img.setImageDrawable(context.getResources().getDrawable(
                R.drawable.feed_item_highlight_top_orange));

        selectedView = view;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

}
