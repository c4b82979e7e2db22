/*
 * Shows a match's commentary as a list of rows, each with a minute label and a description.
 * newInstance turns the commentary list into JSON and stores it in the fragment arguments.
 * onCreate builds the adapter, whose field initializer reads that JSON back through
 * loadCommentary. onCreateView attaches the adapter to the list. The host activity is captured in
 * onAttach for inflating rows and applying typefaces, and is cleared in onDestroy.
 */
package com.garvonor.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvonor.app.common.AppUtils;
import com.garvonor.data.model.LiveMatchDetails;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quantum.ftb90.R;

import java.lang.reflect.Type;
import java.util.List;

public class CommentaryFragment extends Fragment {


    /**
     * Set in onAttach and cleared in onDestroy; the adapter needs it to get the inflater and the
     * typeface manager, so rows can only be built while it is attached.
     */
    private Activity activity;

    /**
     * Keeps a row's two text views so a recycled row can be rebound without looking its views up
     * again.
     */
    private static class CommentaryRowHolder {
        public TextView minuteView;
        public TextView descView;
    }

    private class CommentaryAdapter extends BaseAdapter {

        /**
         * Runs when the adapter is constructed in onCreate, by which point the arguments set in
         * newInstance are available to loadCommentary.
         */
        private List<LiveMatchDetails.Commentary.CommentaryData> items = loadCommentary();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            CommentaryRowHolder holder = null;
            // A null convertView means the list needs a new row; a recycled row already carries
            // its holder in its tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.commentary_row, null);
                holder = new CommentaryRowHolder();
                holder.minuteView = (TextView) convertView.findViewById(R.id.commentary_minute);
                holder.descView = (TextView) convertView.findViewById(R.id.commentary_desc);
                convertView.setTag(holder);
            } else {
                holder = (CommentaryRowHolder) convertView.getTag();
            }
            LiveMatchDetails.Commentary.CommentaryData item = items.get(i);

            // The extra-time string must parse as an integer, otherwise parseInt throws
            // NumberFormatException. For example, minute 45 with extra time "2" shows "45+2'", and
            // with "0" it shows "45'".
            int extraTime = Integer.parseInt(item.getExtraTime());
            if (extraTime == 0) {
                holder.minuteView.setText(item.getMinute() + "'");
            } else {
                holder.minuteView.setText(item.getMinute() + "+" + extraTime + "'");
            }

            holder.descView.setText(item.getDesc());

            // Applied on every bind, so recycled rows get the typeface as well.
            TypefaceManager typefaceManager = TypefaceManager.getInstance(activity);
            typefaceManager.applyToView(convertView);
            return convertView;
        }
    }

    private CommentaryAdapter adapter;

    /**
     * The list travels as a JSON string under "commentary_data_list", the same key loadCommentary
     * reads.
     */
    public static CommentaryFragment newInstance(List<LiveMatchDetails.Commentary.CommentaryData> statistics) {
        CommentaryFragment instance = new CommentaryFragment();
        Bundle args = new Bundle(1);

        Gson gson = new Gson();
        String serialized = gson.toJson(statistics);

        args.putString("commentary_data_list", serialized);

        instance.setArguments(args);

        return instance;
    }

    public CommentaryFragment() {
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast requires the attaching context to be an Activity; any other Context throws
        // ClassCastException here.
        this.activity = ((Activity) activity);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Built once per fragment instance; later onCreateView calls reuse this adapter and its
        // already loaded items.
        adapter = new CommentaryAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.match_page_list_fragment, container, false);

        ((ListView) view.findViewById(R.id.match_page_list)).setAdapter(adapter);
        AppUtils.logViewCreated();
        return view;
    }

    @Override
    public void onDestroy() {
        activity = null;
        super.onDestroy();
    }

    private List<LiveMatchDetails.Commentary.CommentaryData> loadCommentary() {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // CommentaryData objects instead of generic maps.
        TypeToken<List<LiveMatchDetails.Commentary.CommentaryData>> token = new TypeToken<List<LiveMatchDetails.Commentary.CommentaryData>>() {
        };
        Type type = token.getType();

        String s = getArguments().getString("commentary_data_list");

        List<LiveMatchDetails.Commentary.CommentaryData> items = gson.fromJson(s, type);

        return items;
    }
}
