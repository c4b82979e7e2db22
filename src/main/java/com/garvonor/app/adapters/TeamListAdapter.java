/*
 * Shows teams and leagues, each with a follow checkbox, and keeps the user's follow edits in
 * memory until saveChanges. Followed teams and leagues are loaded from AppPreferences. A click in
 * getView follows or unfollows an item. Following updates followedTeams or followedLeagues, calls
 * FollowStore.follow and records the id in the pending added lists. Unfollowing updates
 * removedIds, and removeFromFollowed also calls FollowStore.unfollow. rebuildDisplayList orders
 * the current team, then its league overview, then the followed items. saveChanges then sends the
 * pending ids to FollowStore.syncChanges and writes both lists back to preferences. setItems must
 * be called before the list asks for its count, because teams starts out null.
 */
package com.garvonor.app.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvonor.app.AnalyticsTracker;
import com.garvonor.app.AppPreferences;
import com.garvonor.app.Application;
import com.garvonor.app.FollowStore;
import com.garvonor.app.TypefaceManager;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.common.ImageLoader;
import com.garvonor.app.common.TagableCheckBox;
import com.garvonor.data.GarvonorClient;
import com.garvonor.data.model.LeagueOrCupInformation;
import com.garvonor.data.model.LeagueTeamItem;
import com.garvonor.data.model.Team;
import com.quantum.ftb90.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TeamListAdapter extends BaseAdapter  {


    /**
     * Caches a row's title, logo and checkbox views at inflation.
     */
    private static class TeamRowHolder {

        public TextView title;
        public ImageView logo;
        public TagableCheckBox checkBox;
    }

    private List<LeagueTeamItem> teams; // items shown by the adapter
    private List<LeagueTeamItem> displayItems; // current team, its league and the followed items
    private List<LeagueTeamItem> followedLeagues;
    private List<LeagueTeamItem> followedTeams;
    /**
     * When true, unfollowing an item replaces the shown list with the rebuilt display list at
     * once.
     */
    private boolean expanded;
    private Team currentTeam;
    // in filtered mode the follow checkboxes are hidden
    private boolean filtered;
    /**
     * Read only by isSelectedItem, and only while filtered is true.
     */
    private Team filterTeam;

    private Activity activity;
 
    /**
     * Ids added or removed since the last saveChanges. Following an item clears its id from
     * removedIds, and unfollowing clears it from both added lists.
     */
    private ArrayList<String> addedTeamIds;
    private ArrayList<String> addedLeagueIds;
    private ArrayList<String> removedIds;

    /**
     * Set whenever followedTeams or followedLeagues changes.
     */
    private boolean dirty = false;
    private ImageLoader imageLoader;
    private GarvonorClient dataManager;


    public Object getItem(int position) {
        return getTeamAt(position);
    }

    /**
     * Loads the followed lists right away; teams stays null until setItems.
     */
    public TeamListAdapter(Activity act, boolean filtered) {
        activity = act;
        this.filtered = filtered;
        removedIds = new ArrayList<String>();
        addedTeamIds = new ArrayList<String>();
        addedLeagueIds = new ArrayList<String>();
        imageLoader = ImageLoader.getInstance(act);
        dataManager = Application.getTeamManager();
        reloadFollowed();
    }

    /**
     * Replaces the in-memory lists with the stored ones, dropping unsaved follow edits while the
     * pending id lists stay as they are.
     */
    public void reloadFollowed() {
        followedTeams = AppPreferences.getInstance(activity).getFollowedTeams();
        followedLeagues = AppPreferences.getInstance(activity).getFollowedLeagues();
    }

    public int getCount() {
        return teams.size();
    }

    /**
     * Returns the entry of the list last passed to setItems, or of displayItems after an unfollow
     * in expanded mode.
     */
    public LeagueTeamItem getTeamAt(int position) {
        return teams.get(position);
    }

    /**
     * Every row reports id 0.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        // ViewHolder pattern. Caches view lookups
        dataManager = Application.getTeamManager();
        // Re-reads the current team on each bind, so the rows and the analytics labels follow the
        // team the manager holds now.
        currentTeam = dataManager.getTeam();
        final TeamRowHolder rowHolder;
        if (convertView == null) {

            rowHolder = new TeamRowHolder();

            LayoutInflater li = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.top_menu_teams_row, null);


            rowHolder.title = (TextView) convertView.findViewById(R.id.top_menu_team_name);
            rowHolder.logo = (ImageView) convertView.findViewById(R.id.top_menu_team_logo);
            rowHolder.checkBox = (TagableCheckBox) convertView.findViewById(R.id.top_menu_checkbox);

            // enlarge the checkbox touch area
            int extra = (int) activity.getResources().getDimension(R.dimen.extra_deligate_touch);
            // The checkbox's hit rectangle is known only after layout, so the touch area is
            // widened in a runnable posted to the row; the extra size applies to all four sides.
            convertView.post(createTouchDelegate(convertView, rowHolder.checkBox, extra, extra, extra,
                    extra));
            convertView.setTag(rowHolder);
        } else {
            rowHolder = (TeamRowHolder) convertView.getTag();
        }


        // A new listener is set on every bind because it captures this position, which changes
        // when the row is recycled.
        rowHolder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TagableCheckBox cb = rowHolder.checkBox;
                // The item comes from the box's tag, set in bindRow, so the click acts on whatever
                // item was last bound to this box.
                LeagueTeamItem team = (LeagueTeamItem) cb.getTagChecked();
                RelativeLayout parentRow = (RelativeLayout) v.getParent();
                handleCheckChange(position, team, cb, parentRow);
            }

            // The click has already toggled the box, so isChecked gives the state the user asked
            // for.
            public void handleCheckChange(int position, LeagueTeamItem team, TagableCheckBox cb, RelativeLayout parentRow) {

                String idPrefix = AppPreferences.getInstance(activity).getNewOrReturningUser();

                if (cb.isChecked()) {
                    //user try to mark followed box
                    if (supportsCurrentLanguage(team)) {
                        // Team supports the language
                        followItem(team, cb, position);

                        //track analytics
                        AnalyticsTracker.getInstance().trackEventWithLabel("Feed Selection", currentTeam.getName() + " fan follow", team.getName());
                        AnalyticsTracker.getInstance().trackEventWithLabel("Feed Selection A\\B Testing analytics", idPrefix + "followed team\\league", team.getName());

                        //updating background and rebuilding display list 
                        updateRowBackground(parentRow, cb);
                    } else {
                        //Team doesn't support the language 

                        //Analytics
                        AnalyticsTracker.getInstance().trackEventWithLabel("Feed Selection", currentTeam.getName() + " fan tried to follow unsupported team\\league", team.getName());

                        // team limit reached: no dialog, followItem handles the limit
                        if (followedTeams.size() >= 20 && !hasLeagueInformation(team)) {
                            // With 20 or more followed teams, a non-league item skips the dialog;
                            // followItem then shows the limit message and unchecks the box.
                            followItem(team, cb, position);
                        } else {
                            // Show Dialog to approve follow

                            cb.setChecked(false);
                            // The box is unchecked before the dialog opens, so the item stays
                            // unfollowed if the user taps No or dismisses it; Yes checks it again.
                            showUnsupportedDialog(position, team, cb, parentRow, idPrefix);

                        }
                    }

                } else {

                    //track analytics
                    AnalyticsTracker.getInstance().trackEventWithLabel("Feed Selection", currentTeam.getName() + " fan un-follow", team.getName());
                    AnalyticsTracker.getInstance().trackEventWithLabel("Feed Selection A\\B Testing analytics", idPrefix + "un-followed team\\league", team.getName());

                    // Records the removal and cancels any pending add of the same id, so
                    // syncChanges does not get both an add and a remove for it.
                    removedIds.add(team.getId());
                    addedLeagueIds.remove(team.getId());
                    addedTeamIds.remove(team.getId());

                    // In expanded mode the list is rebuilt and shown at once, so the unfollowed
                    // row disappears. Otherwise the row stays where it is with its box unchecked.
                    if (expanded) {
                        String fmt = activity.getString(R.string.you_have_removed);
                        String confirmationMessage = String.format(Locale.US, fmt, team.getName());

                        removeFromFollowed(team, false);
                        rebuildDisplayList();
                        teams = displayItems;
                        notifyDataSetChanged();

                        Toast.makeText(activity, confirmationMessage, Toast.LENGTH_SHORT).show();
                    } else {
                        if (position != 0) {

                            String fmt = activity.getString(R.string.you_have_removed);
                            String confirmationMessage = String.format(Locale.US, fmt, team.getName());

                            removeFromFollowed(team, false);
                            Toast.makeText(activity, confirmationMessage, Toast.LENGTH_SHORT).show();
                        } else {
                            String fmt = activity.getString(R.string.you_have_removed);
                            String confirmationMessage = String.format(Locale.US, fmt, team.getName());

                            removeFromFollowed(team, false);
                            Toast.makeText(activity, confirmationMessage, Toast.LENGTH_SHORT).show();
                        }

                    }

                    updateRowBackground(parentRow, cb);
                }
                // Runs after both follow and unfollow, so displayItems matches the followed lists
                // even when the shown list is not swapped.
                rebuildDisplayList();
            }

            // Asks before following an item that lacks the current language. The positive button
            // follows the item and refreshes the row, and the negative button only logs an
            // analytics event.
            private void showUnsupportedDialog(final int position, final LeagueTeamItem team, final TagableCheckBox cb, final RelativeLayout parentRow, final String idPrefix) {
                //build Alert dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                String fmt = activity.getString(R.string.content_not_availabe);
                String confirmationMessage = String.format(Locale.US, fmt, team.getName());

                builder.setTitle(activity.getString(R.string.alert));
                builder.setMessage(confirmationMessage);

                //define positive button
                builder.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The box is checked first, because followItem may uncheck it again when
                        // the team limit is hit.
                        cb.setChecked(true);
                        followItem(team, cb, position);

                        //Positive Analytics
                        AnalyticsTracker.getInstance().trackEventWithLabel("Feed Selection", (currentTeam.getName() + " fan follow unsupported team or league"), team.getName());
                        AnalyticsTracker.getInstance().trackEventWithLabel("Feed Selection", (currentTeam.getName() + " fan follow"), team.getName());
                        AnalyticsTracker.getInstance().trackEventWithLabel("Feed Selection A\\B Testing analytics", idPrefix + "followed team\\league", team.getName());

                        //updatelist
                        rebuildDisplayList();
                        updateRowBackground(parentRow, cb);
                    }
                });

                //define negative button
                builder.setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //negative Analytics
                        AnalyticsTracker.getInstance().trackEventWithLabel("Feed Selection", currentTeam.getName() + " fan declined follow unsupported team or league", team.getName());
                    }
                });
                builder.show();


            }
        });

        /*
         * update the UI
         */

        bindRow(position, convertView, rowHolder);


        TypefaceManager.getInstance(activity).applyToView(convertView);

        return convertView;
    }

    /**
     * Fills one row from teams. The checkbox mirrors the follow state. The follow control is
     * hidden for the current team, for its league, and in filtered mode.
     */
    private void bindRow(int position, View convertView, TeamRowHolder rowHolder) {
        // Setting all values in listview
        LeagueTeamItem item = teams.get(position);
        rowHolder.title.setText(item.getNick());
        // A NullPointerException while loading the logo is logged as a missing logo, and the row
        // keeps its title.
        try {
            imageLoader.loadImage(item.getLogoUrl(), rowHolder.logo, activity.getAssets());
        } catch (NullPointerException e) {
            AppUtils.logMissingLogo(teams.get(position).getNick());
        }

        // Sets the checkbox both ways, so a recycled row never keeps the previous item's state.
        if (isFollowed(item)) {
            rowHolder.checkBox.setChecked(true);

        } else {
            rowHolder.checkBox.setChecked(false);
        }

        // Binds the item to the box so the click handler knows which item to follow or unfollow.
        rowHolder.checkBox.setTagChecked(item);

        // The checkbox appears only for rows that are neither the current team nor its league, and
        // only when not filtered.
        if (!matchesTeam(item, currentTeam) && !filtered) {
            rowHolder.checkBox.setVisibility(View.VISIBLE);
            rowHolder.title.setTextColor(activity.getResources().getColor(
                    R.color.white));
            updateRowBackground(convertView, rowHolder.checkBox);
        } else {
            rowHolder.checkBox.setVisibility(View.GONE);
            if (isSelectedItem(item)) {
                rowHolder.title.setTextColor(activity.getResources().getColor(
                        R.color.text_active));
            } else {
                rowHolder.title.setTextColor(activity.getResources().getColor(
                        R.color.white));
            }
            // On tablets outside filtered mode, rows without a checkbox get the selected
            // background.
            if (AppPreferences.getInstance(activity).isFromTablet() && !filtered) {
                convertView.setBackgroundColor(activity.getResources().getColor(
                        R.color.select_feed_tablet_list_row_selected));
            }
        }
    }

    //Selected item is a filter team or the current Team
    private boolean isSelectedItem(LeagueTeamItem item) {
        // While filtered with a filter team set, that team is highlighted; otherwise the current
        // team is.
        if (filtered && (filterTeam != null)) {
            return matchesTeam(item, filterTeam);
        } else {
            return matchesTeam(item, currentTeam);

        }
    }

    //Compare item by team name or by its league id
    private boolean matchesTeam(LeagueTeamItem item, Team _team) {
        // Matches when the names are equal. It also matches when the item is a league whose id
        // equals the id of the team manager's current league, whatever team was passed in.
        return item.getName().equals(_team.getName()) || item.getLeagueInformation()!=null && item.getLeagueInformation().getId().equals(dataManager.getTeamLeagueInfo().getId());
    }

    /**
     * Tablet only: a checked box gets the selected row colour and an unchecked one the plain list
     * colour. Phones keep their existing background.
     */
    private void updateRowBackground(View convertView, TagableCheckBox v) {
        if (AppPreferences.getInstance(activity).isFromTablet()) {
            if (v.isChecked()) {
                convertView.setBackgroundColor(activity.getResources().getColor(
                        R.color.select_feed_tablet_list_row_selected));
            } else {
                convertView.setBackgroundColor(activity.getResources().getColor(
                        R.color.select_feed_tablet_list_bg));
            }
        }

    }

    /**
     * Removes the first entry with the same name from followedLeagues or followedTeams, picked by
     * whether the item has league information. With preserveListIndex true only the in-memory list
     * changes. rebuildDisplayList uses that mode, so the two methods do not call each other
     * endlessly.
     */
    private void removeFromFollowed(LeagueTeamItem item, boolean preserveListIndex) {
        List<LeagueTeamItem> list;

        if (item.getLeagueInformation()!=null) {
            list = followedLeagues;
        } else {
            list = followedTeams;
        }

        for (int i = 0; i < list.size(); i++) {
            LeagueTeamItem existingItem = list.get(i);
            if (existingItem.getName().equals(item.getName())) {
                list.remove(i);
                dirty = true;
                break;
            }
        }

        if (!preserveListIndex) {
            // The store key is the type plus the id; for example, league id 42 gives League42.
            String itemType = item.isLeague() ? "League" : "Team";
            String itemKey = itemType + item.getId();
            FollowStore.getInstance().unfollow(itemKey);
            rebuildDisplayList();
        }
    }

    /**
     * Compares by name against followedLeagues or followedTeams, chosen by whether the item has
     * league information; ids are not compared.
     */
    private boolean isFollowed(LeagueTeamItem item) {
        List<LeagueTeamItem> followedItems;
        boolean b = false;

        if (item.getLeagueInformation()!=null) {
            followedItems = followedLeagues;
        } else {
            followedItems = followedTeams;
        }
        
        String searchedName = item.getName();
        
        for (int i = 0; i < followedItems.size(); i++) {
            LeagueTeamItem ti = followedItems.get(i);
            if (ti.getName().equals(searchedName)) { 
                b = true;
                break;
            }
            
        }
        return b;
    }

    /**
     * Returns a runnable that widens the child's touch area inside its container by the given
     * pixels. Negative biases are treated as 0. For example, a hit rectangle with left, top, right
     * and bottom of 10, 10, 50, 50 and biases of 8 becomes 2, 2, 58, 58.
     */
    public static Runnable createTouchDelegate(final View containerView, final View touchDelegateView, final int topBias, final int bottomBias, final int leftBias, final int rightBias) {
        return new Runnable() {

            @Override
            public void run() {
                Rect bounds = new Rect();
                touchDelegateView.getHitRect(bounds);

                // Push out the region by the specified amount of pixels.
                bounds.top -= Math.max(0, topBias);
                bounds.bottom += Math.max(0, bottomBias);
                bounds.left -= Math.max(0, leftBias);
                bounds.right += Math.max(0, rightBias);

                TouchDelegate touchDelegate = new TouchDelegate(bounds, touchDelegateView);
                // A view holds one TouchDelegate, so this replaces any delegate the container
                // already had.
                containerView.setTouchDelegate(touchDelegate);
            }
        };
    }

    /**
     * Only swaps the list; the caller must call notifyDataSetChanged.
     */
    public void setItems(List<LeagueTeamItem> result) {
        teams = result;
    }

    /**
     * True when any supported-language entry equals getLanguage(); an empty list gives false.
     */
    public boolean supportsCurrentLanguage(LeagueTeamItem _item) {
        boolean returnValue = false;
        // The count is read once, and each entry is compared with the language the team manager
        // returns at that moment.
        int langCount = _item.getSupportedLanguages().size();
        for (int i = 0; i < langCount; i++) {            
            if (((String) _item.getSupportedLanguages().get(i)).equals(dataManager.getLanguage())) {
                returnValue = true;
                break;
            }
        }

        return returnValue;
    }

    private boolean hasLeagueInformation(LeagueTeamItem item) {
        return (item.getLeagueInformation()!=null);
    }

    /**
     * A league goes to followedLeagues with no limit. Any other item goes to followedTeams, capped at
     * 20; past the cap the box is unchecked and nothing is stored.
     */
    private void followItem(LeagueTeamItem item, CheckBox cb, int position) {
        // show toast when item is added
        String fmt = activity.getString(R.string.you_have_added);
        String confirmationMessage = String.format(Locale.US, fmt, item.getName());

        // key used by the follow store
        String itemType = item.isLeague() ? "League" : "Team";
        // Same key format used by removeFromFollowed when unfollowing.
        String itemKey = itemType + item.getId();
        
        if (hasLeagueInformation(item)) {
            // own league(el clasico)
            followedLeagues.add(item);
            dirty = true;
            FollowStore.getInstance().follow(itemKey);
            // Cancels a pending removal of the same id, so a follow after an unfollow in one
            // session ends up as an add.
            removedIds.remove(item.getId()); 
            addedLeagueIds.add(item.getId());

            Toast.makeText(activity, confirmationMessage, Toast.LENGTH_SHORT).show();
        } else {
            // non league(barcelona)
            if (followedTeams.size() < 20) {
                followedTeams.add(item);
                dirty = true;
                FollowStore.getInstance().follow(itemKey);
                removedIds.remove(item.getId());
                addedTeamIds.add(item.getId());

                Toast.makeText(activity, confirmationMessage, Toast.LENGTH_SHORT).show();
            } else {
                // more than twenty teams, the item is not followed
                Toast.makeText(activity,
                        R.string.cant_follow_more_than_twenty_team,
                        Toast.LENGTH_SHORT).show();
                AnalyticsTracker.getInstance().trackEventWithLabel("Feed Selection", "User tried to follow more than 20 teams", dataManager.getTeamLeagueInfo().getName());

                // Unchecking undoes the click, so the row does not appear followed when nothing
                // was stored.
                cb.setChecked(false);
            }
        }
    }

    /**
     * Builds the display list: the current team first, then its league as an overview entry, then
     * followed leagues, then followed teams. For example, following 3 teams and 2 leagues, one of
     * them the current league, gives 1 + 1 + 1 + 3 = 6 entries.
     */
    public void rebuildDisplayList() {
        int size = 0;
        size += followedTeams.size();
        size += followedLeagues.size();
        displayItems = new ArrayList<LeagueTeamItem>(size + 1);
        
        LeagueTeamItem currentTeamItem = new LeagueTeamItem(dataManager.getTeam());
        displayItems.add(currentTeamItem);
        
        LeagueTeamItem currentLeagueItem = new LeagueTeamItem(dataManager.getTeamLeagueInfo());        
        LeagueOrCupInformation info = currentLeagueItem.getLeagueInformation();
        // Rebuilds the league entry with the league-overview string as its third argument, keeping
        // the id, name, logo and languages.
        currentLeagueItem = new LeagueTeamItem(info.getId(), info.getName(), activity.getString(R.string.league_overview), info.getLogoUrl(), info.getSupportedLanguages());
        
        // Takes the current league out of followedLeagues by name, so it is shown only once, at
        // index 1.
        removeFromFollowed(currentLeagueItem, true);      
        displayItems.add(1,currentLeagueItem);
        
        if (followedLeagues != null) displayItems.addAll(followedLeagues);
        if (followedTeams != null)   displayItems.addAll(followedTeams);
        
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Null until rebuildDisplayList first runs.
     */
    public List<LeagueTeamItem> getDisplayItems() {
        return displayItems;
    }

    /**
     * Sends the pending ids to the store and then starts new empty lists, so the next save sends
     * only later edits. After that it writes both followed lists to preferences and saves.
     */
    public void saveChanges() {
        FollowStore.getInstance().syncChanges(removedIds, addedTeamIds, addedLeagueIds);
       
        removedIds = new ArrayList<String>();
        addedTeamIds = new ArrayList<String>();
        addedLeagueIds = new ArrayList<String>();
        
        AppPreferences.getInstance(activity).setFollowedLeagues(followedLeagues);
        AppPreferences.getInstance(activity).setFollowedTeams(followedTeams);
        AppPreferences.getInstance(activity).saveAll();
    }

    //Sets the team whose row is highlighted in filtered mode
    public void setFilterTeam(Team _filterTeam) {
        // Affects only the text colour used in filtered mode; the caller must redraw the list to
        // see it.
        filterTeam = _filterTeam;
    }

}
