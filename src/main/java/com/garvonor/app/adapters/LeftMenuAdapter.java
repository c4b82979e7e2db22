/*
 * Builds the rows of the side menu from the given titles and a fixed list of seven icons, paired
 * by index. populateItems copies both into parallel lists. It drops entry 3 from each list when
 * predictions are unavailable, the device is a tablet, or the stored status is false. getCount and
 * getView read only these lists, so the array passed to the superclass plays no part in what is
 * shown.
 */
package com.garvonor.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvonor.app.AppPreferences;
import com.garvonor.app.Application;
import com.garvonor.app.TypefaceManager;
import com.garvonor.app.common.AppUtils;
import com.quantum.ftb90.R;

import java.util.ArrayList;
import java.util.Collections;

public class LeftMenuAdapter extends ArrayAdapter<String> {

    /**
     * Must be an Activity, because getView casts it to get the layout inflater.
     */
    private Context context;
    private int layoutResourceId;
    private ArrayList<Integer> iconIds;
    private ArrayList<String> titles;

    public LeftMenuAdapter(Context context, int layoutResourceId, String[] items) {
        super(context, layoutResourceId, items);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        populateItems(items);
    }

    /**
     * Title i is shown with icon i, so the titles must be passed in the icon order below. For
     * example, 7 titles give 7 rows, or 6 rows after the predictions entry is removed. Fewer than
     * 4 titles would make remove(3) throw.
     */
    private void populateItems(String[] items) {
        titles = new ArrayList<String>();
        iconIds = new ArrayList<Integer>();

        Collections.addAll(titles, items);
        Integer[] myImageList = new Integer[]{
                R.drawable.matches_selector,
                R.drawable.tables_selector,
                R.drawable.stats_selector,
                R.drawable.my_predictions_selector,
                R.drawable.notifications_selector,
                R.drawable.feed_select_selector,
                R.drawable.about_selector};
        Collections.addAll(iconIds, myImageList);

        if (!AppUtils.isPredictionsAvailable() || AppPreferences.getInstance(context).isFromTablet() || !shouldShowPredictions()) {
            // Removing the same index from both lists keeps each title paired with its icon.
            titles.remove(3);
            iconIds.remove(3);
        }
    }
    
    /**
     * Reads the flag through the application context rather than the adapter's context.
     */
    private boolean shouldShowPredictions() {
        return AppPreferences.getInstance(Application.getAppContext()).isAppVbetsSupportiveStatus();
    }

    /**
     * Counts the filtered titles, so a removed predictions entry also shortens the list.
     */
    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        MenuRowHolder holder;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new MenuRowHolder();
            holder.icon = (ImageView) row.findViewById(R.id.left_menu_icon);
            holder.title = (TextView) row.findViewById(R.id.left_menu_text);
            row.setTag(holder);
        } else {
            holder = (MenuRowHolder) row.getTag();
        }

        String title = titles.get(position);

        holder.title.setText(title);

        Resources res = context.getResources();
        holder.icon.setImageDrawable(res.getDrawable(iconIds.get(position)));

        TypefaceManager.getInstance(context).applyToView(row);

        return row;
    }

    /**
     * Caches the icon and title views of an inflated menu row for reuse.
     */
    static class MenuRowHolder {
        ImageView icon;
        TextView title;

    }
}
