/*
 * Lists leagues and cups as menu rows, and turns the first row into a "My feed" entry unless
 * showMyFeed is true. getView fills the name and the selected state for every device. On tablets
 * it also calls bindRow, which sets a logo and a row background. The logo and row-layout views are
 * looked up only on tablets, so bindRow must only run when isFromTablet holds, as getView ensures.
 * setSelectedPosition changes which row shows as selected, and the change takes effect the next
 * time the list redraws.
 */
package com.garvonor.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvonor.app.AppPreferences;
import com.garvonor.app.TypefaceManager;
import com.garvonor.app.common.ImageLoader;
import com.garvonor.data.model.LeagueOrCup;
import com.quantum.ftb90.R;

import java.util.List;

public class LeagueListAdapter extends BaseAdapter {
    private List<LeagueOrCup> leagues;
    private Context context;

    private static class LeagueRowHolder {
        public TextView nameView; 
        public ImageView arrowView;
        public ImageView logoView;
        public RelativeLayout layoutRow;
    }
    
    /**
     * Starts at 0, so the first row is drawn as selected until setSelectedPosition changes it.
     */
    private int selectedPosition = 0;
    
    private boolean showMyFeed;
    private ImageLoader imageLoader;
    
    /**
     * Image loading for tablet logos goes through the shared ImageLoader obtained here.
     */
    public LeagueListAdapter(Context context, List<LeagueOrCup> result, boolean showMyFeed) {
        this.showMyFeed = showMyFeed;
        this.context = context;
        leagues = result;
        imageLoader = ImageLoader.getInstance(context);
    }
    
    /**
     * Defaults showMyFeed to false, so row 0 becomes the "My feed" row.
     */
    public LeagueListAdapter(Context context, List<LeagueOrCup> result) {
        this(context,result,false);
    }

    @Override
    public int getCount() {
        return leagues.size();
    }

    @Override
    public Object getItem(int position) {
    
        return leagues.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LeagueRowHolder row;
        
        if(convertView == null) {
            row = new LeagueRowHolder();

            LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            convertView = li.inflate(R.layout.top_menu_leagues_row, null);

            row.nameView = (TextView) convertView.findViewById(R.id.top_menu_league_name);
            row.arrowView = (ImageView) convertView.findViewById(R.id.top_menu_arrow);
            // logoView and layoutRow stay null on phones; bindRow, the only user of them, is
            // likewise called only on tablets.
            if(AppPreferences.getInstance(context).isFromTablet()) {
                row.logoView = (ImageView) convertView.findViewById(R.id.league_logo);
                row.layoutRow = (RelativeLayout) convertView.findViewById(R.id.leagues_row_layout);
            }
            convertView.setTag(row);           
        }
        else {
            row = (LeagueRowHolder) convertView.getTag();
        }

        // When this row applies, the league at index 0 is never read, so its name does not appear.
        if(position==0 && !showMyFeed) {
            // special case: this is the "myFeed" row
            row.nameView.setText(context.getString(R.string.my_feed));

        }
        else {
            LeagueOrCup league = leagues.get(position);
            row.nameView.setText(league.getLeagueInformation().getName());
        }
        
        if( position == selectedPosition) {
            // setSelected lets the state-based drawables and colours of the name and arrow show
            // the selected look; both are reset in the else branch for recycled rows.
            row.nameView.setSelected(true);
            row.arrowView.setSelected(true);
        }
        else {
            row.nameView.setSelected(false);
            row.arrowView.setSelected(false);
        }

        if(AppPreferences.getInstance(context).isFromTablet()) {
            bindRow(position, row);
        }
        
        TypefaceManager.getInstance(context).applyToView(convertView);
        
        return convertView;
    }
    
    /**
     * Tablet-only binding. Row 0 of the "My feed" case gets a fixed icon. Any other row gets its
     * league logo loaded from its URL. The row background then shows whether this position is the
     * selected one.
     */
    private void bindRow(int position, LeagueRowHolder row) {
        if(position==0 && !showMyFeed) {
            row.logoView.setImageDrawable(context.getResources().getDrawable(R.drawable.myfeed_icon));
        }
        else {
            imageLoader.loadImage(leagues.get(position).getLeagueInformation().getLogoUrl(), row.logoView, context.getAssets());

        }

        if( position == selectedPosition) {
            row.layoutRow.setBackgroundColor(context.getResources().getColor(R.color.select_feed_tablet_list_row_selected));

        }
        else {
            row.layoutRow.setBackgroundColor(context.getResources().getColor(R.color.select_feed_tablet_list_bg));
        }
    }

    /**
     * No redraw is triggered here; the new selection shows after notifyDataSetChanged or the next
     * bind.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }


}
