/*
 * Shows notification settings as an expandable list: general switches (vibrate, sound, and an
 * advanced group holding the quiet-hours and ringtone entries), then one group for the favourite
 * team, one for the favourite league, and one for each followed team and league, each with news
 * and match-event choices. On phones the list lives in the fragment's own view, and on tablets it
 * lives in a dialog; buildSettingsList fills the shared items list and the adapter in both cases.
 * Checkboxes and dialogs edit in-memory state (the sound and vibrate fields and the tag maps from
 * FollowStore), while the quiet-hour pickers write straight to AppPreferences. onStop writes the
 * two flags back and saves FollowStore, and it pushes the quiet-time interval to Urban Airship
 * only when a picker changed. The host activity must implement NotificationSettingsListener, which
 * receives pause state and ringtone-picker requests.
 */
package com.garvonor.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garvonor.app.common.AppUtils;
import com.garvonor.app.common.ImageLoader;
import com.garvonor.data.model.LeagueOrCupInformation;
import com.garvonor.data.model.LeagueTeamItem;
import com.garvonor.data.model.SettingsItem;
import com.garvonor.data.model.Team;
import com.garvonor.data.model.UAMatchTagData;
import com.garvonor.data.model.UANewsTag;
import com.google.gson.Gson;
import com.quantum.ftb90.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class NotificationSettingsFragment extends BaseFragment {

    /**
     * Set in onAttach, so it is already available when onCreate looks up AppPreferences and when
     * addTeamAndLeagueItems reads the followed lists.
     */
    private Activity activity;
    private ExpandableListView settingsList;
    /**
     * Flat group list for SettingsAdapter: an item's index here is its group position, and
     * expandSelectedGroup searches it by title.
     */
    private ArrayList<SettingsItem> items;
    private SettingsAdapter adapter;
    /**
     * Reassigned each time a silent-mode group is built, so SilentModeAdapter reads the expansion
     * state of the most recently created nested list.
     */
    private SettingsListView nestedList;
    private Gson gson;
    /**
     * Team and league news choices and team match-event choices, keyed by item id. They are read
     * from FollowStore in onCreate, filled by the dialogs and checkboxes, and followed by
     * FollowStore.save in onStop.
     */
    private HashMap<String, UANewsTag> teamNewsTags;
    private HashMap<String, UANewsTag> leagueNewsTags;
    private HashMap<String, UAMatchTagData> teamMatchTags;
    /**
     * Working copies of the two switches. Checkbox changes update only these fields, and onStop
     * writes them to AppPreferences, so nothing reaches preferences while the screen is open.
     */
    private boolean soundEnabled;
    /**
     * Loaded from and written back to the league-match-notifications preference, not a separate
     * vibrate preference.
     */
    private boolean vibrateEnabled;
    private AppPreferences settings;
    /**
     * The host activity, cast in onAttach; it is told when the screen pauses and resumes and when
     * the ringtone row is tapped.
     */
    private NotificationSettingsListener settingsListener;
    /**
     * Title of the group to expand first. When it is null or matches no title, group 0 is
     * expanded.
     */
    private String leagueOrTeamName;
    /**
     * Set by either time picker and cleared by applyQuietHours after the interval is pushed, so
     * stops without a picker change skip the Urban Airship call.
     */
    private boolean settingsChanged;

    /**
     * A null name is allowed and leads expandSelectedGroup to fall back to group 0.
     */
    public static NotificationSettingsFragment newInstance(String highlightedItemName) {

        // The highlighted name goes into the arguments so it survives fragment recreation.
        NotificationSettingsFragment instance = new NotificationSettingsFragment();

        Bundle args = new Bundle();
        args.putString("KEY_LEAGUE_OR_TEAM_NAME", highlightedItemName);
        instance.setArguments(args);


        return instance;
    }

    /**
     * Both casts throw ClassCastException unless the context is an Activity that implements
     * NotificationSettingsListener. They run before onCreate, which needs the activity field.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        settingsListener = (NotificationSettingsListener) context;
        activity = (Activity) context;
    }

    /**
     * Loads every piece of state the list needs before any view is built. getArguments must be
     * non-null, which holds when the fragment is created through newInstance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        settings = AppPreferences.getInstance(activity);
        teamNewsTags = FollowStore.getInstance().getTeamNewsTags();
        leagueNewsTags = FollowStore.getInstance().getLeagueNewsTags();
        teamMatchTags = FollowStore.getInstance().getTeamMatchTags();
        soundEnabled = settings.isSoundEnabled();
        vibrateEnabled = settings.isLeagueMatchNotificationsEnabled();
        gson = new Gson();
        items = new ArrayList<SettingsItem>();
        leagueOrTeamName = getArguments().getString("KEY_LEAGUE_OR_TEAM_NAME");
        AnalyticsTracker.getInstance().registerListener(AudienceMeasurementTracker.TrackingPlacement.SIDE_SCREEN);
        super.onCreate(savedInstanceState);
    }

    /**
     * On phones the list is built here. On tablets the base view is returned and onCreateDialog
     * builds the list inside the dialog instead.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;
        if (settings.isFromTablet()) {
            view = super.onCreateView(inflater, container, savedInstanceState);
        } else {

            // inflateView sets up the root view that getRootView returns next, so it must run
            // before the list lookup.
            super.inflateView(inflater, container, R.layout.notification_settings_fragment, "Notification Settings");
            getActivity().setTitle(getActivity().getResources().getString(R.string.notification_settings_action_bar_title));
            settingsList = (ExpandableListView) getRootView().findViewById(R.id.notification_settings_list);
            buildSettingsList();
            view = getRootView();
        }
        return view;
    }

    /**
     * Mirror of onCreateView: on tablets the same layout is loaded into a dialog and the list is
     * built there, and on phones the base dialog is returned untouched.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        if (settings.isFromTablet()) {
            Dialog dialog1 = createDialog(R.layout.notification_settings_fragment);
            settingsList = (ExpandableListView) dialog1.findViewById(R.id.notification_settings_list);
            buildSettingsList();
            dialog = dialog1;
        } else {
            dialog = super.onCreateDialog(savedInstanceState);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Tells the host the settings screen is in the foreground; onStop reverses this first.
        settingsListener.setPaused(false);
    }

    /**
     * Persisting happens only here: the two flags go to AppPreferences, FollowStore is saved with
     * the tag edits, and then quiet hours are pushed if the pickers changed them.
     */
    @Override
    public void onStop() {
        settingsListener.setPaused(true);
        settings.setLeagueMatchNotificationsEnabled(vibrateEnabled);
        settings.setSoundEnabled(soundEnabled);
        FollowStore followStore = FollowStore.getInstance();
        followStore.save();
        applyQuietHours();

        super.onStop();
    }

    /**
     * Reads the start and end times back from AppPreferences, which the picker listeners write on
     * every change, so the latest picker values are what get pushed.
     */
    private void applyQuietHours() {
        if (settingsChanged) {

            Date beginTime = parseTime(settings.getSilentFromHour(), settings.getSilentFromMinute());
            Date endTime = parseTime(settings.getSilentUntilHour(), settings.getSilentUntilMinute());
            applyQuietTime(beginTime, endTime);
            settingsChanged = false;
        }
    }

    /**
     * Static and context-free, so it can reapply the stored quiet interval without a fragment.
     * Quiet time is turned on or off separately, through setQuietTimeEnabled in SilentModeAdapter.
     */
    public static void applyQuietTime(Date beginTime, Date endTime) {
        AppPreferences appSettings = AppPreferences.getInstance(Application.getAppContext());

        // A null argument falls back to the times stored in AppPreferences. This uses the application
        // context, so the method can run with no fragment attached.
        if (beginTime == null)
            beginTime = parseTime(appSettings.getSilentFromHour(), appSettings.getSilentFromMinute());
        if (endTime == null)
            endTime = parseTime(appSettings.getSilentUntilHour(), appSettings.getSilentUntilMinute());

        com.urbanairship.UAirship.shared().getPushManager().setQuietTimeInterval(beginTime, endTime);
    }

    /**
     * Returns null when parsing fails, after printing the stack trace.
     */
    private static Date parseTime(int hour, int minute) {
        // "HH" is the 0–23 hour field of the 24-hour pickers and the minute is not zero-padded,
        // so hour 22 and minute 5 are parsed from "22:5". The returned Date carries only a time
        // of day, on the formatter's default epoch day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.US);
        Date time = null;
        try {
            time = dateFormat.parse(hour + ":" + minute);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * General items go first, so groups 0 to 4 are always the general section. Team and league
     * groups follow from index 5. expandSelectedGroup must run after setAdapter, because expanding
     * needs the adapter's groups.
     */
    private void buildSettingsList() {
        addGeneralItems();
        addTeamAndLeagueItems();
        adapter = new SettingsAdapter(getActivity(), items);
        settingsList.setAdapter(adapter);
        settingsList.setDividerHeight(0);
        settingsList.setDivider(null);
        expandSelectedGroup();
    }

    /**
     * The first exact title match wins. With no match or no name, group 0 (the general header) is
     * used; it has no children, so only the selection moves. For example, a name equal to the
     * favourite team's title gives index 5.
     */
    private void expandSelectedGroup() {
        int index = 0;
        if (leagueOrTeamName != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getTitle().equals(leagueOrTeamName)) {
                    index = i;
                    break;
                }
            }
        }
        settingsList.expandGroup(index);
        settingsList.setSelectedGroup(index);

    }

    /**
     * Team groups are type 3 and league groups are type 2, each with its id, logo URL and current
     * tags. A missing map entry gives null, which bindNewsChoice shows as none and
     * bindMatchTagCheckbox shows as unchecked. League items never carry match tags.
     */
    private void addTeamAndLeagueItems() {
        String followedTeam = settings.getFavoriteTeamJson();
        Team team = gson.fromJson(followedTeam, Team.class);
        items.add(new SettingsItem(team.getName(), 3, team.getLogoUrl(), team.getId(), teamNewsTags.get(team.getId()), teamMatchTags.get(team.getId())));
        String followedLeague = settings.getFavoriteLeagueJson();
        LeagueOrCupInformation leagueOrCupInfo = gson.fromJson(followedLeague, LeagueOrCupInformation.class);
        items.add(new SettingsItem(leagueOrCupInfo.getName(), 2, leagueOrCupInfo.getLogoUrl(), leagueOrCupInfo.getId(), leagueNewsTags.get(leagueOrCupInfo.getId()), null));

        // Followed teams come after the two favourites, then followed leagues, each built the same
        // way as the favourite of its kind.
        List<LeagueTeamItem> followedTeams = AppPreferences.getInstance(activity).getFollowedTeams();
        for (int i = 0; i < followedTeams.size(); i++) {
            items.add(new SettingsItem(followedTeams.get(i).getName(), 3, followedTeams.get(i).getLogoUrl(), followedTeams.get(i).getId(), teamNewsTags.get(followedTeams.get(i).getId()), teamMatchTags.get(followedTeams.get(i).getId())));
        }

        List<LeagueTeamItem> followedLeagues = AppPreferences.getInstance(activity).getFollowedLeagues();
        for (int i = 0; i < followedLeagues.size(); i++) {
            items.add(new SettingsItem(followedLeagues.get(i).getName(), 2, followedLeagues.get(i).getLogoUrl(), followedLeagues.get(i).getId(), leagueNewsTags.get(followedLeagues.get(i).getId()), null));
        }
    }

    /**
     * Type 0 rows are section headers and type 1 rows are plain settings rows. The advanced row
     * holds the type 4 silent-mode entry and the ringtone row as its expanded list.
     */
    private void addGeneralItems() {
        // Here the constructor takes the checkbox flag, then a drawable resource where -1 means
        // none (as loadLogo checks), then the subtitle. The header has neither checkbox nor icon.
        items.add(new SettingsItem(getString(R.string.pn_general_settings), 0, false, -1, null, null));
        // Vibrate and sound are the only groups built with the checkbox flag set, and bindCheckbox
        // matches them by title to pick their state.
        items.add(new SettingsItem(getString(R.string.pn_vibrate), 1, true, R.drawable.pn_vibrate_icon, null, null));
        items.add(new SettingsItem(getString(R.string.pn_sound), 1, true, R.drawable.pn_sound_icon, null, null));
        List<SettingsItem> expandedItemsList = new ArrayList<SettingsItem>();
        expandedItemsList.add(new SettingsItem(getString(R.string.pn_silent_mode_title), 4, false, R.drawable.pn_silent_mode, getString(R.string.pn_silent_mode_subtitle), null));
        expandedItemsList.add(new SettingsItem(getString(R.string.pn_customize_ringtone), 1, false, R.drawable.pn_sound_icon, null, null));
        // Giving the advanced row an expanded list makes getChildrenCount return 2 for it: the
        // silent-mode entry and the ringtone entry.
        items.add(new SettingsItem(getString(R.string.pn_advanced), 1, false, R.drawable.pn_advanced_icon, null, expandedItemsList));

        // Second header; the team and league groups appended afterwards appear beneath it.
        items.add(new SettingsItem(getString(R.string.pn_matches_or_news_settings), 0, false, -1, null, null));
    }

    /**
     * Views of one notifications_settings_row, stored as the row's tag so a recycled row skips the
     * findViewById lookups.
     */
    private static class RowHolder {
        public ImageView stateArrow;
        public TextView title;
        public TextView subtitle;
        public ImageView logo;
        public CheckBox checkBox;
        public View dividerLine;
    }

    private static class HeaderHolder {
        public TextView title;
        public View divider;
    }

    /**
     * Views shared by league and team option rows: the news label and the button that opens the
     * news choice dialog.
     */
    private static class NewsChoiceHolder {
        public Button changeNewsButton;
        public TextView newsChoiceText;
    }

    /**
     * The checkbox order (start, half-time, end, goals, red cards, subs, highlights) is the index
     * that setMatchTag and bindMatchTagCheckbox switch on.
     */
    private static class TeamRowHolder extends NewsChoiceHolder{
        public ArrayList<CheckBox> checkBoxes;
    }

    /**
     * is0 marks a child row, is1 marks an expanded group, and is2 marks the row inside the
     * silent-mode list. A recycled view is reused only when it carries a holder; otherwise a fresh
     * row is inflated. Example: the collapsed advanced group passes false, false, false and gets
     * the unexpanded background, a down arrow and the header text colour.
     */
    private View bindRow(View v, SettingsItem model, boolean is0, boolean is1, boolean is2) {
        RowHolder holder = null;
        if (v == null) {
            holder = new RowHolder();
            v = inflateRow(holder);
        } else {
            holder = (RowHolder) v.getTag();
            if (holder == null) {
                holder = new RowHolder();
                v = inflateRow(holder);
            }
        }
        setRowBackground(v, is0, is2);
        bindText(model, holder);
        loadLogo(model, holder);
        bindCheckbox(model, holder);
        setRingtoneClickListener(v, holder);
        styleRow(model, is0, is1, holder);


        return v;
    }

    /**
     * Recognises the ringtone row by the title text bindText has just set, so it must run after
     * bindText.
     */
    private void setRingtoneClickListener(View v, RowHolder holder) {
        if (holder.title.getText().equals(getString(R.string.pn_customize_ringtone))) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    settingsListener.openRingtonePicker();
                }
            });
        }
    }

    /**
     * is marks a child row and row2 marks an expanded group. Child and checkbox rows never show
     * the arrow. Other rows turn orange with an up arrow and a divider when expanded, and use the
     * header colour with a down arrow otherwise.
     */
    private void styleRow(SettingsItem model, boolean is, boolean row2, RowHolder holder) {
        if (is || model.hasCheckbox()) {
            holder.stateArrow.setVisibility(View.GONE);
        } else {
            if (row2) {
                holder.stateArrow.setImageResource(R.drawable.pn_arrow_up);
                holder.title.setTextColor(getActivity().getResources().getColor(R.color.orange_bg));
                holder.dividerLine.setVisibility(View.VISIBLE);
                // Guarded in case the row layout provides no subtitle view.
                if (holder.subtitle != null)
                    holder.subtitle.setTextColor(getActivity().getResources().getColor(R.color.orange_bg));
            } else {
                holder.stateArrow.setImageResource(R.drawable.pn_arrow_down);
                holder.title.setTextColor(getActivity().getResources().getColor(R.color.notifications_settings_header_text_bg));
                holder.dividerLine.setVisibility(View.GONE);
                if (holder.subtitle != null)
                    holder.subtitle.setTextColor(getActivity().getResources().getColor(R.color.notifications_settings_header_text_bg));
            }
            holder.stateArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A drawable resource takes priority over a URL. A NullPointerException from the image loader
     * is logged against the row title. With neither, the view keeps whatever image it showed
     * before recycling.
     */
    private void loadLogo(SettingsItem model, RowHolder holder) {
        if (model.getLogoDrawable() != -1) {
            holder.logo.setImageResource(model.getLogoDrawable());
        } else if (model.getLogoUrl() != null)
            try {
                ImageLoader.getInstance(getActivity()).loadImage(model.getLogoUrl(), holder.logo, getActivity().getAssets());
            } catch (NullPointerException e) {
                AppUtils.logMissingLogo(model.getTitle());
            }
    }

    /**
     * The subtitle is hidden for items without one, so a recycled row does not keep showing an
     * earlier subtitle.
     */
    private void bindText(SettingsItem model, RowHolder holder) {
        holder.title.setText(model.getTitle());
        if (model.getSubTitle() != null) {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(model.getSubTitle());
        } else
            holder.subtitle.setVisibility(View.GONE);
    }

    /**
     * Child rows (is0) and the silent-mode row (is1) get the expanded background; only top-level
     * group rows get the unexpanded one.
     */
    private void setRowBackground(View v, boolean is0, boolean is1) {
        if (!is0 && !is1)
            v.setBackgroundColor(getActivity().getResources().getColor(R.color.notifications_settings_unexpended_row_bg));
        else
            v.setBackgroundColor(getActivity().getResources().getColor(R.color.notifications_settings_expanded_bg));
    }

    private void bindCheckbox(final SettingsItem model, RowHolder holder) {
        if (model.hasCheckbox()) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The touch delegate is posted so it is built after layout, when the parent has
            // bounds, and it widens the checkbox's hit area by this dimension on all four sides.
            int delegateArea = (int) getResources().getDimension(R.dimen.extra_deligate_touch);

            ((View) holder.checkBox.getParent()).post(
                    com.garvonor.app.adapters.TeamListAdapter.createTouchDelegate((View) holder.checkBox.getParent(), holder.checkBox,
                            delegateArea,delegateArea,delegateArea,delegateArea));

            // Only the sound and vibrate rows set their state. If an old listener from a recycled
            // row fires here, it reads the title bindText just set. For example, a row reused from
            // sound for vibrate writes vibrateEnabled back to its own value.
            if (model.getTitle().equals(getString(R.string.pn_sound)))
                holder.checkBox.setChecked(soundEnabled);
            else if (model.getTitle().equals(getString(R.string.pn_vibrate)))
                holder.checkBox.setChecked(vibrateEnabled);
            // The row is found at click time through the checkbox's parent and its title view, not
            // through a captured model, so the listener stays correct when the row is rebound.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    View parent = (View) buttonView.getParent();
                    TextView textView = (TextView) parent.findViewById(R.id.notifications_settings_row_text_top);
                    if (textView.getText().equals(getString(R.string.pn_sound)))
                        soundEnabled = isChecked;
                    else if (textView.getText().equals(getString(R.string.pn_vibrate)))
                        vibrateEnabled = isChecked;
                }
            });
        } else
            holder.checkBox.setVisibility(View.GONE);
    }

    /**
     * Inflated without a parent, then the typeface is applied and the holder is stored as the tag
     * that bindRow checks on reuse.
     */
    private View inflateRow(RowHolder holder) {
        View v;
        LayoutInflater layoutInflater;
        layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = layoutInflater.inflate(R.layout.notifications_settings_row, null);
        holder.title = (TextView) v.findViewById(R.id.notifications_settings_row_text_top);
        holder.subtitle = (TextView) v.findViewById(R.id.notifications_settings_row_text_bottom);
        holder.logo = (ImageView) v.findViewById(R.id.notifications_settings_row_logo);
        holder.checkBox = (CheckBox) v.findViewById(R.id.notifications_settings_row_checkbox);
        holder.stateArrow = (ImageView) v.findViewById(R.id.notifications_settings_row_state_arrow);
        holder.dividerLine = v.findViewById(R.id.notifications_settings_row_divider_line);
        TypefaceManager.getInstance((Context) getActivity()).applyToView(v);
        v.setTag(holder);
        return v;
    }

    /**
     * Groups are the items list. A group's children come from its expanded list if it has one;
     * otherwise the single child is the group item itself, which is how team and league groups
     * show their options.
     */
    public class SettingsAdapter extends BaseExpandableListAdapter {

        private ArrayList<SettingsItem> items;

        public SettingsAdapter(Context context, ArrayList<SettingsItem> items) {
            super();
            this.items = items;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Never used by getChildView, which reads items directly.
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            return getChildRow(items.get(groupPosition), groupPosition, childPosition, convertView);
        }

        /**
         * Example: advanced group 3, child 1 is the ringtone entry, type 1, bound as a child row
         * with is0 true. Team group 5 has no expanded list, so child 0 is the team item itself and
         * uses bindTeamRow. Any other type returns convertView unchanged.
         */
        private View getChildRow(SettingsItem item, int groupPosition, int childPosition, View convertView) {
            SettingsItem child = item;
            if (item.getExpandedItemsList() != null)
                child = (SettingsItem) item.getExpandedItemsList().get(childPosition);
            switch (child.getType()) {
                case 1:
                    convertView = bindRow(convertView, (SettingsItem) items.get(groupPosition).getExpandedItemsList().get(childPosition), true, false, false);

                    break;
                case 2:
                    convertView = bindLeagueRow(convertView, child);
                    break;
                case 3:
                    convertView = bindTeamRow(convertView, child);
                    break;
                case 4:
                    // A new nested list is built on every call and convertView is ignored, so this
                    // child is never recycled.
                    convertView = createSilentModeGroup((SettingsItem) items.get(groupPosition).getExpandedItemsList().get(childPosition));
                    break;
                default:
                    break;
            }
            return convertView;
        }

        /**
         * Inflates the league options layout only when no view is passed in; otherwise it reuses
         * the holder from the tag, then refreshes the news label and button for the current model.
         */
        private View bindLeagueRow(View convertView, final SettingsItem model) {
            NewsChoiceHolder holder = null;
            if (convertView == null) {
                holder = new NewsChoiceHolder();
                LayoutInflater layoutInflater;
                layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.notification_settings_league_options, null);
                holder.changeNewsButton = (Button) convertView.findViewById(R.id.button_change_news_settings);
                holder.newsChoiceText = (TextView) convertView.findViewById(R.id.news_choise);
                TypefaceManager.getInstance((Context) getActivity()).applyToView(convertView);
                convertView.setTag(holder);
            } else
                holder = (NewsChoiceHolder) convertView.getTag();


            bindNewsChoice(model, holder, false);
            return convertView;
        }

        // The silent mode row hosts its own nested expandable list with the time pickers
        private View createSilentModeGroup(SettingsItem model) {
            nestedList = new SettingsListView(getActivity());
            ArrayList<SettingsItem> silentModeList = new ArrayList<>();
            silentModeList.add(model);
            SilentModeAdapter adapter = new SilentModeAdapter(silentModeList);
            nestedList.setAdapter(adapter);
            nestedList.setGroupIndicator(null);
            // An empty collapse listener.
            nestedList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int groupPosition) {
                }
            });
            return nestedList;
        }

        /**
         * Inflation and touch-delegate setup happen once per view. The per-item work below runs on
         * every bind, so recycled rows get the current model's listeners and states.
         */
        private View bindTeamRow(View v, final SettingsItem model) {
            TeamRowHolder holder = null;
            if (v == null) {
                holder = new TeamRowHolder();
                LayoutInflater layoutInflater;
                layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = layoutInflater.inflate(R.layout.notification_settings_team_options, null);
                // The layout's own divider is hidden in this list.
                v.findViewById(R.id.divider).setVisibility(View.GONE);
                holder.changeNewsButton = (Button) v.findViewById(R.id.button_change_news_settings);
                holder.newsChoiceText = (TextView) v.findViewById(R.id.news_choise);
                holder.checkBoxes = new ArrayList<>();
                holder.checkBoxes.add((CheckBox) v.findViewById(R.id.start_checkbox));
                holder.checkBoxes.add((CheckBox) v.findViewById(R.id.halftime_checkbox));
                holder.checkBoxes.add((CheckBox) v.findViewById(R.id.end_checkbox));
                holder.checkBoxes.add((CheckBox) v.findViewById(R.id.goals_checkbox));
                holder.checkBoxes.add((CheckBox) v.findViewById(R.id.red_cards_checkbox));
                holder.checkBoxes.add((CheckBox) v.findViewById(R.id.subs_checkbox));
                holder.checkBoxes.add((CheckBox) v.findViewById(R.id.highlights_checkbox));

                for (CheckBox checkBox : holder.checkBoxes) {
                    int delegateArea = (int) getResources().getDimension(R.dimen.extra_deligate_touch);
                    ((View) checkBox.getParent()).post(
                            com.garvonor.app.adapters.TeamListAdapter.createTouchDelegate((View) checkBox.getParent(), checkBox,
                                    delegateArea,delegateArea,delegateArea,delegateArea));
                }

                TypefaceManager.getInstance((Context) getActivity()).applyToView(v);
                v.setTag(holder);
            } else
                holder = (TeamRowHolder) v.getTag();

            // The listener is attached before bindMatchTagCheckbox. When binding flips a box,
            // setMatchTag receives the value just read from the model; for an item with no tag
            // data, this creates a UAMatchTagData and stores it in teamMatchTags.
            for (CheckBox checkBox : holder.checkBoxes) {
                final int index = holder.checkBoxes.indexOf(checkBox);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        setMatchTag(model, index, isChecked);
                        // The entry for the team id points at the model's tag object, so
                        // FollowStore.save in onStop picks up the change.
                        teamMatchTags.put(model.getItemId(), model.getUaMatchTagData());
                    }
                });
                bindMatchTagCheckbox(model, checkBox, index);
            }
            bindNewsChoice(model, holder, true);
            return v;
        }

        /**
         * Tag data is created on first use. An index outside 0 to 6 changes no flag but still
         * leaves a new, empty object on the model.
         */
        private void setMatchTag(SettingsItem model, int index, boolean value) {
            if (model.getUaMatchTagData() == null)
                model.setUaMatchTagData(new UAMatchTagData());
            switch (index) {
                case 0:
                    model.getUaMatchTagData().setMatchStart(value);
                    break;
                case 1:
                    model.getUaMatchTagData().setMatchHalfTime(value);
                    break;
                case 2:
                    model.getUaMatchTagData().setMatchEnd(value);
                    break;
                case 3:
                    model.getUaMatchTagData().setMatchGoals(value);
                    break;
                case 4:
                    model.getUaMatchTagData().setMatchRedCards(value);
                    break;
                case 5:
                    model.getUaMatchTagData().setMatchSubs(value);
                    break;
                case 6:
                    model.getUaMatchTagData().setMatchHighlights(value);
                    break;
            }

        }

        /**
         * With no tag data, every box is unchecked; otherwise the flag matching the box's position
         * decides.
         */
        private void bindMatchTagCheckbox(SettingsItem model, CheckBox checkBox, int index) {
            if (model.getUaMatchTagData() != null) {

                boolean isChecked;
                switch (index) {
                    case 0:
                        isChecked = model.getUaMatchTagData().isMatchStart();
                        break;
                    case 1:
                        isChecked = model.getUaMatchTagData().isMatchHalfTime();
                        break;
                    case 2:
                        isChecked = model.getUaMatchTagData().isMatchEnd();
                        break;
                    case 3:
                        isChecked = model.getUaMatchTagData().isMatchGoals();
                        break;
                    case 4:
                        isChecked = model.getUaMatchTagData().isMatchRedCards();
                        break;
                    case 5:
                        isChecked = model.getUaMatchTagData().isMatchSubs();
                        break;
                    case 6:
                        isChecked = model.getUaMatchTagData().isMatchHighlights();
                        break;
                    default:
                        isChecked = false;

                }
                if (isChecked)
                    checkBox.setChecked(true);
                else
                    checkBox.setChecked(false);
            } else
                checkBox.setChecked(false);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Header groups (type 0) and plain rows (type 1: vibrate, sound) never expand. Groups
            // with an expanded list show one child per entry, and all others show exactly one.
            return items.get(groupPosition).getExpandedItemsList() != null ? items.get(groupPosition).getExpandedItemsList().size() :
                    items.get(groupPosition).getType() <= 1 ? 0 : 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return items.get(groupPosition);
        }

        @Override
        public int getChildTypeCount() {
            // One view type per item type, 0 to 4.
            return 5;
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            // Returns the group's type, so both children of the advanced group (types 4 and 1)
            // share view type 1. A nested list handed to bindRow as convertView has no RowHolder
            // tag and is replaced by a fresh row.
            return items.get(groupPosition).getType();
        }

        @Override
        public int getGroupType(int groupPosition) {
            // Headers are view type 0 and every other group is type 1, so header and row views are
            // never recycled into each other.
            return items.get(groupPosition).getType() == 0 ? 0 : 1;
        }

        @Override
        public int getGroupTypeCount() {
            return 2;
        }

        @Override
        public int getGroupCount() {
            return items.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            if (items.get(groupPosition).getType() == 0) {
                return bindHeaderRow(convertView, groupPosition);
            } else {
                // The expanded flag comes from settingsList, which styleRow uses to pick the arrow
                // and colours.
                return bindRow(convertView, items.get(groupPosition), false, settingsList.isGroupExpanded(groupPosition), false);
            }
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, which shift whenever items changes.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Inflates and tags the header layout only when no view is passed in. The divider shows
         * only above group 0, the first header.
         */
        private View bindHeaderRow(View v, int groupPosition) {
            HeaderHolder holder = null;
            if (v == null) {
                holder = new HeaderHolder();
                LayoutInflater layoutInflater;
                layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = layoutInflater.inflate(R.layout.notifications_settings_header_row, null);
                holder.title = (TextView) v.findViewById(R.id.notifications_settings_header_text);
                holder.divider = v.findViewById(R.id.notifications_settings_divider_main);
                TypefaceManager.getInstance((Context) getActivity()).applyToView(v);
                v.setTag(holder);
            } else
                holder = (HeaderHolder) v.getTag();
            if (groupPosition == 0)
                holder.divider.setVisibility(View.VISIBLE);
            else
                holder.divider.setVisibility(View.GONE);

            holder.title.setText(items.get(groupPosition).getTitle());

            return v;
        }

        /**
         * A null tag and NONE both read as none, TOP_NEWS reads as top news, and anything else
         * reads as all. The button listener is replaced on every bind, so it always refers to the
         * current model.
         */
        private void bindNewsChoice(final SettingsItem model, final NewsChoiceHolder holder, final boolean isTeam) {
            if (model.getUaNewsTag() != null && model.getUaNewsTag() != UANewsTag.NONE) {
                if (model.getUaNewsTag() == UANewsTag.TOP_NEWS)
                    holder.newsChoiceText.setText(getString(R.string.pn_top_news));
                else
                    holder.newsChoiceText.setText(getString(R.string.pn_all));
            } else
                holder.newsChoiceText.setText(getString(R.string.pn_none));
            holder.changeNewsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Team rows write to the team news map and league rows to the league map,
                    // chosen by the flag that bindTeamRow or bindLeagueRow passed in.
                    final HashMap<String, UANewsTag> map = isTeam ? teamNewsTags : leagueNewsTags;
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setItems(R.array.pn_items_options, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the tapped position in R.array.pn_items_options: 0 sets
                            // ALL, 1 sets TOP_NEWS and 2 sets NONE, on both the model and the map
                            // entry for its id.
                            switch (which) {
                                case 0:
                                    model.setUaNewsTag(UANewsTag.ALL);
                                    map.put(model.getItemId(), UANewsTag.ALL);
                                    break;
                                case 1:
                                    model.setUaNewsTag(UANewsTag.TOP_NEWS);
                                    map.put(model.getItemId(), UANewsTag.TOP_NEWS);
                                    break;
                                case 2:
                                    model.setUaNewsTag(UANewsTag.NONE);
                                    map.put(model.getItemId(), UANewsTag.NONE);
                                default:
                                    break;
                            }
                            if (isTeam)
                                teamNewsTags = map;
                            else
                                leagueNewsTags = map;
                            // Rebinding the rows refreshes the news label from the updated model.
                            notifyDataSetChanged();

                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    builder.create().show();
                }
            });
        }
    }

    /**
     * One group, the silent-mode item drawn as a normal row, with one child holding the quiet-time
     * checkbox and the from and until pickers.
     */
    public class SilentModeAdapter extends BaseExpandableListAdapter {

        private ArrayList<SettingsItem> items;

        public SilentModeAdapter(ArrayList<SettingsItem> items) {
            super();
            this.items = items;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // Nothing is recycled; a fresh options layout is inflated on each call.
            return createSilentModeView(convertView);
        }

        /**
         * Reflects the stored switch in the checkbox and in Urban Airship on every bind. Initial
         * picker values are set before the time listeners are attached, so filling them in does
         * not set settingsChanged.
         */
        private View createSilentModeView(View convertView) {
            View view;
            LayoutInflater layoutInflater;
            layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.notification_settings_silent_mode_options, null);
            CheckBox checkbox = (CheckBox) view.findViewById(R.id.silent_mode_checkbox);
            checkbox.setChecked(settings.isShowMatchTimes());
            com.urbanairship.UAirship.shared().getPushManager().setQuietTimeEnabled(settings.isShowMatchTimes());
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The switch is persisted and sent to Urban Airship right away, unlike the
                    // times, which wait for onStop.
                    settings.setShowMatchTimes(isChecked);
                    com.urbanairship.UAirship.shared().getPushManager().setQuietTimeEnabled(isChecked);
                }
            });

            TimePicker timePicker1 = (TimePicker) view.findViewById(R.id.from_hour_time_picker);
            timePicker1.setIs24HourView(true);
            TimePicker timePicker2 = (TimePicker) view.findViewById(R.id.to_hour_time_picker);
            timePicker2.setIs24HourView(true);
            setPickerHour(timePicker1, settings.getSilentFromHour());
            setPickerMinute(timePicker1, settings.getSilentFromMinute());
            setPickerHour(timePicker2, settings.getSilentUntilHour());
            setPickerMinute(timePicker2, settings.getSilentUntilMinute());

            timePicker2.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hour, int minute) {
                    // Each change is written straight to AppPreferences; applyQuietHours reads it
                    // back and pushes it when the fragment stops.
                    settings.setSilentUntilHour(hour);
                    settings.setSilentUntilMinute(minute);
                    settingsChanged = true;
                }
            });

            timePicker1.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hour, int minute) {
                    settings.setSilentFromHour(hour);
                    settings.setSilentFromMinute(minute);
                    settingsChanged = true;
                }
            });

            // Blocks focus for the pickers' inner views, so their text fields cannot take focus
            // inside the list.
            timePicker1.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
            timePicker2.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);


            return view;
        }

        /**
         * setHour exists from API 23; older versions use setCurrentHour. setPickerMinute follows
         * the same split.
         */
        private void setPickerHour(TimePicker timePicker, int hour) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePicker.setHour(hour);
            } else {
                timePicker.setCurrentHour(hour);
            }
        }

        private void setPickerMinute(TimePicker timePicker, int minute) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePicker.setMinute(minute);
            } else {
                timePicker.setCurrentMinute(minute);
            }
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // is2 is true, so the row always gets the expanded background. Its arrow state comes
            // from nestedList.
            return bindRow(convertView, items.get(groupPosition), false, nestedList.isGroupExpanded(groupPosition), true);
        }

        @Override
        public boolean hasStableIds() {
            // Ids are stable here because there is only ever one group and one child.
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Expandable list nested inside a list row. onMeasure gives it bounded specs: on tablets at
     * most 450dp wide, on phones exactly the stored screen width, with height capped at the stored
     * screen height.
     */
    public class SettingsListView extends ExpandableListView {

        public SettingsListView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int widthMeasure;
            if (settings.isFromTablet()) {
                int screenWidth = AppUtils.dpToPx(activity, 450.0F);
                widthMeasure = MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.AT_MOST);
            } else {
                int screenWidth = settings.getScreenWidth();
                widthMeasure = MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY);
            }
            int heightMeasure = MeasureSpec.makeMeasureSpec(settings.getScreenHeight(), MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasure, heightMeasure);
        }
    }

    /**
     * Implemented by the host activity: setPaused follows onStart and onStop, and
     * openRingtonePicker is called from the ringtone row.
     */
    public interface NotificationSettingsListener {
        void setPaused(boolean isPause);
        void openRingtonePicker();
    }

}
