/*
 * Shows a match's event timeline as a list: the stream and the event list arrive as Gson JSON in
 * the fragment arguments, are parsed back when the view is built, and each event becomes one row.
 * onCreateView builds the list in a fixed order: the start row as footer, a spacer header, an
 * optional betting row, then the adapter. The adapter picks a row layout per event and hands it to
 * bindEvent, which shows the home or away half and then routes to the substitution, card, goal or
 * shoot-out binders. All binders share bindPlayerName and the activity field, which is set in
 * onAttach and cleared in onDestroy.
 */
package com.garvonor.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvonor.app.background.BackgroundHelper;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.views.MatchBettingHelper;
import com.garvonor.data.model.Event;
import com.garvonor.data.model.LiveMatchDetails;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quantum.ftb90.R;

import java.util.List;

public class HighlightsFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDestroy; the adapter and every binder read resources and
     * inflaters through it, so they only work while the fragment is attached.
     */
    private Activity activity;
    private HighlightsAdapter adapter;
    /**
     * Parsed from the match_overview argument by loadStream; it must be set before addHighlights
     * passes it to the betting helper.
     */
    private LiveMatchDetails.Stream stream;

    /**
     * Each call creates a new fragment. Stream and events are stored as Gson JSON so they
     * travel inside the Bundle and can be rebuilt with the fragment.
     */
    public static HighlightsFragment newInstance(LiveMatchDetails.Stream stream, int match_id, List<Event> events) {
        HighlightsFragment instance = new HighlightsFragment();

        Gson gson = new Gson();
        // The capacity given to Bundle is only a sizing hint; all three entries below are stored
        // regardless.
        Bundle args = new Bundle(1);
        args.putInt("match_id", match_id);
        // The match_overview key is read back by loadStream and the events key by the adapter
        // constructor, so these key strings must stay in step with those readers.
        args.putString("match_overview", gson.toJson(stream));
        args.putString("events", gson.toJson(events));
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host context is an Activity; any other Context type throws
        // ClassCastException here.
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.match_page_list_fragment, container, false);

        // The page layout holds no first_layout, so the root is null and inflate returns the
        // detached row, which can be added as the list footer.
        View startView = inflater.inflate(R.layout.live_match_start, (ViewGroup) rootView.findViewById(R.id.first_layout));
        // Must run before addHighlights, which reads stream to decide on the betting row.
        loadStream();
        ListView list = (ListView) rootView.findViewById(R.id.match_page_list);

        // Header and footer views are added before setAdapter, which older ListView versions
        // require; as a footer, the start row sits below the last event.
        list.addFooterView(startView);
        // A zero divider height makes consecutive rows touch with no gap between them.
        list.setDividerHeight(0);

        addHeaderSpacer(list);

        addHighlights(inflater, rootView, list);
        // The adapter parses the events argument in its constructor, so the arguments must already
        // be set when the view is built.
        adapter = new HighlightsAdapter();
        list.setAdapter(adapter);

        BackgroundHelper.applyBackground((ImageView) rootView.findViewById(R.id.bg_image));

        AppUtils.logViewCreated();

        return rootView;
    }

    private void loadStream() {
        Bundle args = getArguments();
        String streamJson = args.getString("match_overview");
        TypeToken<LiveMatchDetails.Stream> token = new TypeToken<LiveMatchDetails.Stream>() {
        };
        stream = new Gson().fromJson(streamJson, token.getType());
    }

    public void addHighlights(LayoutInflater inflater, View v, ListView list) {
        if (MatchBettingHelper.shouldShowBetting(stream, getArguments().getInt("match_id"))) {
            MatchBettingHelper.addBettingRow(inflater, v, list, "highlights", stream, getArguments().getInt("match_id"), getActivity(), false);
        }
    }

    @Override
    public void onDestroy() {
        // Dropped so the fragment keeps no reference to a destroyed activity; any binder running
        // after this would throw NullPointerException.
        activity = null;
        super.onDestroy();
    }

    // adds a 12dp spacer row as the list header
    private void addHeaderSpacer(ListView list) {
        View view = new View(activity);
        // A view placed directly in a ListView needs AbsListView.LayoutParams; the height is 12dp
        // converted to pixels by AppUtils.dpToPx.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(1, AppUtils.dpToPx(activity, 12.0F));
        view.setLayoutParams(params);
        list.addHeaderView(view);
    }

    /**
     * Sets the minute label, shows only the half that matches the event's orientation, then routes
     * to the substitution or icon binder. Any orientation other than "home" counts as away.
     * Example: minute 67 shows as "67'" in white, and a shoot-out event later replaces that text.
     */
    private void bindEvent(View view, Event event, int position) {
        TextView minutes = (TextView) view.findViewById(R.id.live_match_row_minutes);
        minutes.setTextColor(Color.WHITE);
        minutes.setText(event.getMinute() + "'");

        if (event.getOrientation().equals("home")) {
            view.findViewById(R.id.home_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.away_layout).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.home_layout).setVisibility(View.GONE);
            view.findViewById(R.id.away_layout).setVisibility(View.VISIBLE);
        }

        if (event.getEvent().equals("sub")) {
            bindSubstitution(view, event, position);
        } else {
            bindEventIcon(view, minutes, event, position);
        }
    }

    /**
     * Fills the two stacked name labels on the event's side, with the player coming in on top and
     * the player going out below.
     */
    private void bindSubstitution(final View view, Event event, int position) {
        TextView name1 = null;
        TextView name2 = null;
        if (event.getOrientation().equals("home")) {
            name1 = (TextView) view.findViewById(R.id.home_team_text_top);
            name2 = (TextView) view.findViewById(R.id.home_team_text_bottom);
        } else {
            name1 = (TextView) view.findViewById(R.id.away_team_text_top);
            name2 = (TextView) view.findViewById(R.id.away_team_text_bottom);
        }
        bindPlayerName(view, name1, event.getPlayerIn());
        bindPlayerName(view, name2, event.getPlayerOut());
    }

    /**
     * Picks the icon and colors by testing the event string in order: exact yellow_card, then
     * red_card or yellow_card2 for the red icon, then any string containing goal, then any string
     * starting with penalty_shootout. Because yellow_card is matched exactly, yellow_card2 reaches
     * the red branch. An event matching none of these keeps the layout's default icon.
     */
    private void bindEventIcon(View view, TextView minutes, Event event, int position) {
        ImageView imageView = null;
        TextView name = null;
        if (event.getOrientation().equals("home")) {
            name = (TextView) view.findViewById(R.id.home_team_event_text);
            imageView = (ImageView) view.findViewById(R.id.home_team_event_img);
        } else {
            name = (TextView) view.findViewById(R.id.away_team_event_text);
            imageView = (ImageView) view.findViewById(R.id.away_team_event_img);
        }
        bindPlayerName(view, name, event.getPlayer());
        if (event.getEvent().equals("yellow_card")) {
            imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.icn_match_ycard));
            name.setTextColor(activity.getResources().getColor(R.color.white));
        } else if (event.getEvent().equals("red_card") || event.getEvent().equals("yellow_card2")) {
            imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.icn_match_rcard));
            name.setTextColor(activity.getResources().getColor(R.color.white));
        } else if (event.getEvent().contains("goal")) {
            imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.icn_match_goal));
            minutes.setTextColor(activity.getResources().getColor(R.color.text_active));
            name.setTextColor(activity.getResources().getColor(R.color.text_active));
        } else if (event.getEvent().startsWith("penalty_shootout")) {
            bindPenaltyShootout(view, minutes, event, imageView, name);
        }
    }

    /**
     * Only penalty_shootout_scored gets the goal icon and active colors; every other shoot-out
     * event gets the missed icon. In both cases the minute label is repadded and shows the event
     * description in place of the minute.
     */
    private void bindPenaltyShootout(View view, TextView minutes, Event event, ImageView imageView, TextView name) {
        if (event.getEvent().equals("penalty_shootout_scored")) {
            imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.icn_match_goal));
            minutes.setTextColor(activity.getResources().getColor(R.color.text_active));
            name.setTextColor(activity.getResources().getColor(R.color.text_active));
        } else {
            name.setTextColor(activity.getResources().getColor(R.color.white));
            imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.icn_match_missed_x));
        }

        minutes.setPadding(AppUtils.dpToPx(activity, 3.0F), AppUtils.dpToPx(activity, 6.0F), AppUtils.dpToPx(activity, 3.0F), AppUtils.dpToPx(activity, 6.0F));
        minutes.setText(event.getDescription());

        LinearLayout layout;
        if (event.getOrientation().equals("home")) {
            layout = (LinearLayout) view.findViewById(R.id.home_layout);
        } else {
            layout = (LinearLayout) view.findViewById(R.id.away_layout);
        }

        // The side layout sits in a RelativeLayout; its params are changed in place and set back
        // so the 3dp top margin takes effect. Every row is freshly inflated in getView, so this
        // margin does not build up across calls.
        RelativeLayout.LayoutParams horizontalLinearParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        horizontalLinearParams.topMargin = AppUtils.dpToPx(activity, 3.0F);
        layout.setLayoutParams(horizontalLinearParams);
    }

    /**
     * Null shows an empty label. A trimmed name over 14 characters is split onto two lines and
     * lengthens the row's timeline by 10dp per such name, so a substitution with two long names
     * adds 20dp.
     */
    private void bindPlayerName(View view, TextView name, String player) {
        if (player == null) {
            name.setText("");
        } else {
            player = player.trim();
            int length = player.length();
            if (length > 14) {
                ImageView timeline = (ImageView) view.findViewById(R.id.timeline);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) timeline.getLayoutParams();
                params.height += AppUtils.dpToPx(activity, 10.0F); //expand the timeline because of the long name

                timeline.setLayoutParams(params);

                // Counts spaces to choose the split point. Example: 'Aaaaaaa Bbbbbbbbb' (17 chars,
                // one space) splits at the last space into 'Aaaaaaa' and 'Bbbbbbbbb'.
                int numofSpace = player.length() - player.replace(" ", "").length();
                int index = player.lastIndexOf(' ');
                if (index < 0) {
                    // a single long word cannot be split into two lines
                    name.setText(player);
                    return;
                }

                String playerName1 = player.substring(0, index);
                String playerName2 = player.substring(index + 1);
                // With several spaces and a first part still over 14 chars, the split moves to the
                // first space. Example: 'Aaaaa Bbbbb Cccccc Dddd' gives 'Aaaaa Bbbbb Cccccc' (18
                // chars) at the last space, so it becomes 'Aaaaa' and 'Bbbbb Cccccc Dddd'.
                if (numofSpace > 1 && playerName1.length() > 14) {
                    index = player.indexOf(' ');
                    playerName1 = player.substring(0, index);
                    playerName2 = player.substring(index + 1);
                }
                name.setText(playerName1 + "\n" + playerName2);
            } else {
                name.setText(player);
            }
        }
    }

    /**
     * Parses the events argument once at construction and builds a new view for every position;
     * convertView is not reused, so every row starts from its freshly inflated layout before
     * binding alters its params.
     */
    private class HighlightsAdapter extends BaseAdapter {
        private List<Event> events;

        public HighlightsAdapter() {
            String eventsJson = getArguments().getString("events");

            TypeToken<List<Event>> token = new TypeToken<List<Event>>() {
            };
            events = new Gson().fromJson(eventsJson, token.getType());
        }

        @Override
        public int getCount() {
            // A missing or JSON-null events argument parses to null, which shows an empty list.
            return events == null ? 0 : events.size();
        }

        @Override
        public Object getItem(int position) {
            return events.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Event event = events.get(position);
            View view;

            // An event whose type or event string equals the marker and whose minute is 0 becomes
            // a full-width start icon with nothing bound; the same marker with any other minute
            // takes the normal row path.
            if ((event.getExtObjType().equals("Enetpulse::Event") || event.getEvent().equals("Enetpulse::Event")) && event.getMinute() == 0) {//match start marker
                ImageView im = new ImageView(activity);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                im.setImageDrawable(activity.getResources().getDrawable(R.drawable.match_highlight_start_icn));
                im.setLayoutParams(params);
                view = im;
            } else {
                // penalty_start rows use a fixed layout and skip bindEvent entirely.
                if (event.getEvent().equals("penalty_start")) {
                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.penalties_start_row, null);
                } else {
                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    if (event.getEvent().equals("sub")) {
                        // Substitution rows need the two-name layout, matching bindEvent's routing
                        // of sub events to bindSubstitution.
                        view = inflater.inflate(R.layout.highlights_sub_row, null);
                    } else {
                        view = inflater.inflate(R.layout.highlights_row, null);
                    }
                    bindEvent(view, event, position);
                    if (position == 0) {
                        //top padding for the first timeline
                        ImageView timeline = (ImageView) view.findViewById(R.id.timeline);
                        timeline.setPadding(0, AppUtils.dpToPx(activity, 2.0F), 0, 0);
                    }
                }
            }

            // The typeface is applied last, so it covers every row kind, including the start icon
            // and the penalty_start row.
            TypefaceManager typefaceManager = TypefaceManager.getInstance(activity);
            typefaceManager.applyToView(view);

            return view;
        }
    }
}
