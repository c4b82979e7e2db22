/*
 * Shows a pundit post with a match header: team logos and names, date and time or score, and a
 * follow match button. onCreateView builds the parent view, then animateOpen looks up the header
 * views and createTitleSlideAnimation shows and fills the header, which only works in that order.
 * A match that has not started and is not finished gets a formatted date and time and a follow
 * button that reports to the host activity; otherwise the button is hidden and the score replaces
 * the date. refreshData reloads the follow state from FollowStore, and computeMaxScroll allows for
 * the header.
 */
package com.garvonor.app.posts;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvonor.app.AppPreferences;
import com.garvonor.app.AnalyticsTracker;
import com.garvonor.app.FollowStore;
import com.garvonor.app.interfaces.ScrollBoundsListener;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.common.ImageLoader;
import com.garvonor.app.views.MatchBettingHelper;
import com.garvonor.data.model.Match;
import com.garvonor.data.model.dataItems.ArticleDataItem;
import com.quantum.ftb90.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PunditPostFragment extends PostPageFragment {

    protected TextView homeTeamName;
    protected TextView awayTeamName;
    protected ImageView homeTeamImage;
    protected ImageView awayTeamImage;
    protected TextView matchDate;
    protected TextView matchTime;

    protected LinearLayout followMatchLayout;
    protected TextView followButtonText;
    private ScrollBoundsListener followListener;
    protected ImageView followIcon;

    public static Fragment newInstance(Bundle params) {
        PunditPostFragment fragment = new PunditPostFragment();
        fragment.setArguments(params);
        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast means the host activity must implement ScrollBoundsListener, or attaching
        // throws ClassCastException.
        followListener = (ScrollBoundsListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        animateOpen();
        createTitleSlideAnimation();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The extra is reset to false so that each login change causes only one reload.
        if (getActivity().getIntent().getBooleanExtra("USER_CHANGED_LOGIN_STATUS", false)) {
            getActivity().getIntent().putExtra("USER_CHANGED_LOGIN_STATUS", false);
            reloadWithLoginState();
        }
    }

    private void animateOpen() {
        // Only looks up views; bindPostData picks the team name views later, because they differ
        // on tablets.
        followMatchLayout = (LinearLayout) rootView.findViewById(R.id.follow_match_layout);
        followButtonText = (TextView) rootView.findViewById(R.id.follow_button_text);
        followIcon = (ImageView) rootView.findViewById(R.id.follow_match_icon);
        homeTeamImage = (ImageView) rootView.findViewById(R.id.home_team_image_pundit);
        awayTeamImage = (ImageView) rootView.findViewById(R.id.away_team_image_pundit);
        matchDate = (TextView) rootView.findViewById(R.id.match_date);
        matchTime = (TextView) rootView.findViewById(R.id.match_time);

    }

    private void createTitleSlideAnimation() {
        rootView.findViewById(R.id.match_pundit_layout).setVisibility(View.VISIBLE);
        bindPostData();
        createScaleInAnimation();
    }

    private void bindPostData() {
        // Phones use the default name views. Tablets hide those, show the tablet ones and centre
        // both team layouts; -1 is the value RelativeLayout uses for TRUE.
        if (!AppPreferences.getInstance(getActivity()).isFromTablet()) {
            findTeamNameViews(R.id.home_team_name, R.id.away_team_name);
        } else {
            rootView.findViewById(R.id.home_team_name).setVisibility(View.GONE);
            rootView.findViewById(R.id.away_team_name).setVisibility(View.GONE);
            findTeamNameViews(R.id.home_team_name_for_tablet, R.id.away_team_name_for_tablet);
            homeTeamName.setVisibility(View.VISIBLE);
            awayTeamName.setVisibility(View.VISIBLE);

            LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.home_team_layout);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            layout.setLayoutParams(params);

            LinearLayout layout2 = (LinearLayout) rootView.findViewById(R.id.away_team_layout);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) layout2.getLayoutParams();
            params2.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            layout2.setLayoutParams(params2);
        }
    }

    private void findTeamNameViews(int homeName, int awayName) {
        homeTeamName = (TextView) rootView.findViewById(homeName);
        awayTeamName = (TextView) rootView.findViewById(awayName);
    }

    private void createScaleInAnimation() {
        // Follow controls appear only when the start time is not yet past and the status is not
        // "finished"; otherwise the score goes in the date view and the time view is hidden.
        loadTeamLogos(homeTeamImage, awayTeamImage, ((ArticleDataItem) postItem).getArticle().getPunditMatch());

        setTeamNames();
        if (((ArticleDataItem) postItem).getArticle().getPunditMatch().getStartTimeCalander().getTimeInMillis() >= System.currentTimeMillis() && !createScaleOutAnimation()) {
            fadeInPost();
            followMatchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click passes match id, start time and both team ids to the activity and
                    // records an analytics event.
                    int matchId = ((ArticleDataItem) postItem).getArticle().getPunditMatch().getMatchId();
                    int startTime = ((ArticleDataItem) postItem).getArticle().getPunditMatch().getUnixStartDate();
                    int homeId = ((ArticleDataItem) postItem).getArticle().getPunditMatch().getHomeId();
                    int awayId = ((ArticleDataItem) postItem).getArticle().getPunditMatch().getAwayId();
                    followListener.onBoundsChanged(matchId, startTime, homeId, awayId);
                    AnalyticsTracker.getInstance().trackEvent("pundit", "follow_match_button_clicked");
                }
            });
            // showMessage false, so showing the initial state sends no analytics.
            updateFollowState(followIcon, followButtonText, false);

        } else {
            followMatchLayout.setVisibility(View.GONE);
            createTranslateIn();

        }

    }

    private boolean createScaleOutAnimation() {
        // Compares the status text literally with "finished".
        boolean finished = ((ArticleDataItem) postItem).getArticle().getPunditMatch().getStatus().equals("finished");
        return finished;
    }

    private void createTranslateIn() {
        matchDate.setText(((ArticleDataItem) postItem).getArticle().getPunditMatch().getScore());
        matchTime.setVisibility(View.GONE);
    }

    private boolean createTranslateOut() {
        boolean followed = FollowStore.getInstance().isFollowing(((ArticleDataItem) postItem).getArticle().getPunditMatch());
        return followed;
    }

    private void updateFollowState(ImageView iconView, TextView textView, boolean showMessage) {
        // Followed matches show the icon and the following text; only calls with showMessage true,
        // as from refreshData, also send the followed-match event.
        boolean followed = createTranslateOut();
        if (followed) {
            iconView.setVisibility(View.VISIBLE);
            String text = getActivity().getResources().getString(R.string.following_pundit);
            textView.setText(text);
            if (showMessage) {
                AnalyticsTracker.getInstance().trackEvent("pundit", "user_followed_match");
            }
        } else {
            iconView.setVisibility(View.GONE);
            String text = getActivity().getResources().getString(R.string.follow_match_ft90);
            textView.setText(text);
        }
    }


    private void setTeamNames() {
        MatchBettingHelper.setTeamLabel(homeTeamName, ((ArticleDataItem) postItem).getArticle().getPunditMatch().getHome(), ((ArticleDataItem) postItem).getArticle().getPunditMatch().getHomeNick());
        MatchBettingHelper.setTeamLabel(awayTeamName, ((ArticleDataItem) postItem).getArticle().getPunditMatch().getAway(), ((ArticleDataItem) postItem).getArticle().getPunditMatch().getAwayNick());
    }


    protected void fadeInPost() {
        // The start time is a string of seconds; parseInt gives an int, and multiplying by 1000L
        // turns it into long milliseconds, so "1500000000" becomes 1500000000000. Both formats use
        // the default locale and time zone. A start still in the future shows the time; otherwise
        // the score.
        String startTimeVal = ((ArticleDataItem) postItem).getArticle().getPunditMatch().getStartTimeInUnixTime();
        long startTimeNum = Integer.parseInt(startTimeVal) * 1000L;
        Date resultDate = new Date(startTimeNum);
        SimpleDateFormat dateSimpleDateFormat = new SimpleDateFormat("MMM d");
        SimpleDateFormat timeSimpleDateFormat = new SimpleDateFormat("HH:mm");
        String date = dateSimpleDateFormat.format(resultDate);
        String time = timeSimpleDateFormat.format(resultDate);
        Date today = new Date();
        matchDate.setText(date.toUpperCase());
        if (today.before(resultDate)) {
            matchTime.setText(time);
        } else {
            matchTime.setText(((ArticleDataItem) postItem).getArticle().getPunditMatch().getScore());
        }
    }


    protected void loadTeamLogos(ImageView homeLogoTag, ImageView awayLogoTag, Match match) {
        // Each logo has its own try, so a NullPointerException on one logs that team's name and
        // the other logo still loads.
        try {
            ImageLoader.getInstance(getActivity()).loadImage(match.getHomeLogo(), homeLogoTag, getActivity().getAssets());
        } catch (NullPointerException ex) {
            AppUtils.logMissingLogo(match.getHome());
        }
        try {
            ImageLoader.getInstance(getActivity()).loadImage(match.getAwayLogo(), awayLogoTag, getActivity().getAssets());
        } catch (NullPointerException ex) {
            AppUtils.logMissingLogo(match.getAway());
        }
    }

    @Override
    public void refreshData() {
        updateFollowState(followIcon, followButtonText, true);
    }

    @Override
    protected int computeMaxScroll() {
        // Takes away the header's height, then adds back 95 dp without the follow button or 131 dp
        // with it; at density 2 that is 190 or 262 px.
        int maxScroll = super.computeMaxScroll() - rootView.findViewById(R.id.match_pundit_layout).getHeight();

        if (followMatchLayout.getVisibility() == View.GONE) {
            maxScroll += AppUtils.dpToPx(getActivity(), 95.0F);
        } else {
            maxScroll += AppUtils.dpToPx(getActivity(), 131.0F);
        }
        return maxScroll;
    }
}
