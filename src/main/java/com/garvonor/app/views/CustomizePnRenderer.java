/*
 * Builds a feed card whose taps call the listener's onCustomizePnClicked. It comes either as a
 * standalone view from createCustomizeView or as a RecyclerView holder from createViewHolder. The
 * renderer keeps the last listener passed to createViewHolder. A standalone view's close button
 * reads that field at click time, so a holder created later also makes earlier standalone views
 * respond.
 */
package com.garvonor.app.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvonor.app.TypefaceManager;
import com.garvonor.app.interfaces.DetailActionListener;
import com.garvonor.data.model.ItemFeedArgsForCooladata;
import com.garvonor.data.model.dataItems.FeedDataItem;
import com.quantum.ftb90.R;

public class CustomizePnRenderer {
    private Context context;
    /**
     * Set only by createViewHolder, and each call replaces the previous listener.
     */
    private DetailActionListener listener;

    public CustomizePnRenderer(Context context) {
        this.context = context;
    }

    /**
     * Inflated without a parent, so the layout's root layout parameters are not applied. The close
     * button reads listener on click; until createViewHolder has run it is null and the click does
     * nothing.
     */
    public View createCustomizeView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_feed_customize_pn, null);
        ImageView closeButton = (ImageView) view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCustomizePnClicked();
                }
            }
        });

        return view;
    }

    public FeedViewHolder createViewHolder(ViewGroup parent, DetailActionListener clickListener) {
        // Inflated against the parent without attaching it, so the layout's root layout parameters
        // apply inside the list.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_customize_pn, parent, false);
        CustomizePnHolder holder = new CustomizePnHolder(rootView, clickListener);
        // Also read by views from createCustomizeView when their close button is clicked.
        this.listener = clickListener;
        return holder;
    }


    class CustomizePnHolder extends FeedViewHolder {


        public CustomizePnHolder(View rootView, DetailActionListener clickListener) {
            super(rootView);
            // The field is typed ArticleClickListener, and onClick casts it to
            // DetailActionListener. A listener of another type fails there, and a null listener
            // fails on the call.
            this.clickListener = clickListener;
            // The close button and the whole row both route to this holder's onClick.
            rootView.findViewById(R.id.close_button).setOnClickListener(this);
            TypefaceManager.getInstance(context).applyToView(rootView);
            rootView.setOnClickListener(this);
        }

        @Override
        public void bind(FeedDataItem dataItem, ItemFeedArgsForCooladata cooladata) {

        }

        /**
         * Tapping anywhere on the row calls onCustomizePnClicked, which is the same call the close
         * button makes.
         */
        @Override
        public void onClick(View v) {
            ((DetailActionListener) clickListener).onCustomizePnClicked();

        }
    }

}
