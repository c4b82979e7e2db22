/*
 * Hosts the Matches screen, which switches one child container between a by-date list and a
 * by-team list. onCreateView binds the toggle buttons, shows the by-date child, prepares the
 * by-team child and, on tablets with the setting on, loads a sticky banner. The match ID and time
 * arguments from newInstance are handed unchanged to both children. The newest instance is held in
 * a static field until it is destroyed, and on small tablets the holder's width weight follows
 * orientation.
 */
package com.garvonor.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvonor.data.InterstitialAdManager;
import com.garvonor.data.model.AdRequestParams;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.quantum.ftb90.R;

public class MatchesFragment extends BaseFragment {
    /**
     * Holds the instance most recently created by newInstance, until that instance is destroyed.
     */
    private static MatchesFragment currentInstance;

    private LinearLayout byDateButton, byTeamButton;
    private TextView byDateText, byTeamText;
    private ImageView byDateIcon, byTeamIcon;
    private RelativeLayout tabletHolder;


    /**
     * True while the by-date child is shown; the button handlers use it to skip a switch to the
     * tab already showing.
     */
    protected boolean isByDate;
    private MatchesByDateFragment byDateFragment;
    /**
     * Built once per onCreateView and reused on every switch to the by-team tab, unlike the
     * by-date child.
     */
    private MatchesByTeamFragment byTeamFragment;

    public static Fragment newInstance() {
        // Both values default to "-1"; MatchesByDatePagerFragment treats a match ID of "-1" as
        // nothing to open.
        return newInstance("-1", "-1");
    }

    public static Fragment newInstance(String matchID, String matchTime) {

        // Becomes the instance that onDestroy compares against.
        currentInstance = new MatchesFragment();

        Bundle arguments = new Bundle();
        arguments.putString("key_match_id_matches", matchID);
        arguments.putString("key_match_time_matches", matchTime);
        currentInstance.setArguments(arguments);
        return currentInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflateView(inflater, container, R.layout.matches_fragment, "Matches");
        getActivity().setTitle(getActivity().getResources().getString(R.string.matches));

        // Views must be bound first, since showByDateFragment recolours the toggle texts and
        // icons.
        bindViews();

        showByDateFragment();
        isByDate = true;

        // Created now but attached only when the user picks the by-team tab.
        byTeamFragment = MatchesByTeamFragment.newInstance(getArguments());

        setupBanner();

        TypefaceManager.getInstance(getActivity()).applyToView(getRootView());

        return getRootView();
    }

    private void setupBanner() {
        FrameLayout bannerContainer = (FrameLayout) getRootView().findViewById(R.id.dfp_matches_banner);

        // The banner loads only when the layout contains the container and both ad settings are
        // on; the same ad ID names both the request and the banner.
        if (bannerContainer != null && getAdSettings().isMatchPageBanner() && getAdSettings().isFromTablet()) {
            String adID = "StickyMatchPage";
            Bundle extraBundle = InterstitialAdManager.getInstance().buildRequestBundle(new AdRequestParams(adID, "Matches", "", "", "", "", "", null));
            PublisherAdRequest publisherAdRequest = InterstitialAdManager.getInstance().buildAdRequest(extraBundle);
            InterstitialAdManager.getInstance().loadStickyBanner(bannerContainer, InterstitialAdManager.getInstance().resolveAdSize(AdSize.SMART_BANNER), getActivity(), adID, extraBundle, publisherAdRequest, null, false);
        }
    }

    private void bindViews() {
        byTeamButton = (LinearLayout) getRootView().findViewById(R.id.by_team_button);
        byTeamIcon = (ImageView) getRootView().findViewById(R.id.by_team_icon);
        byTeamText = (TextView) getRootView().findViewById(R.id.by_team_text);

        byDateButton = (LinearLayout) getRootView().findViewById(R.id.by_date_button);
        byDateIcon = (ImageView) getRootView().findViewById(R.id.by_date_icon);
        byDateText = (TextView) getRootView().findViewById(R.id.by_date_text);

        AppPreferences appPrefs = AppPreferences.getInstance(getActivity());
        boolean smallTablet = appPrefs.isSmallTablet();

        // tabletHolder stays null on other devices; updateTabletLayout checks the same preference
        // before using it.
        if (smallTablet) {
            tabletHolder = (RelativeLayout) getRootView().findViewById(R.id.match_page_tablet_holder);
        }
        setupClickListeners();
    }

    private void setupClickListeners() {
        byTeamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isByDate) {
                    byTeamText.setTextColor(getActivity().getResources().getColor(R.color.matches_sort_by_button_selected));
                    byTeamIcon.setImageResource(R.drawable.by_team_selected);
                    byDateText.setTextColor(getActivity().getResources().getColor(R.color.matches_sort_by_button_not_selected));
                    byDateIcon.setImageResource(R.drawable.by_date);

                    AnalyticsTracker.getInstance().trackEventWithLabel("Matches", "User switch to By Team", Application.getTeamManager().getTeam().getName());

                    // Replace removes the by-date child from the container, so refreshChildren
                    // then finds only the by-team one.
                    getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, byTeamFragment, "MATCHES_BY_TEAM").commit();

                    // Runs the transaction at once, so the swap is done before isByDate changes.
                    getChildFragmentManager().executePendingTransactions();

                    isByDate = false;
                }
            }
        });

        byDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isByDate) {
                    AnalyticsTracker.getInstance().trackEvent("Matches", "User switch to By Date");
                    showByDateFragment();
                }

                isByDate = true;
            }
        });
    }

    private void showByDateFragment() {
        byTeamText.setTextColor(getActivity().getResources().getColor(R.color.matches_sort_by_button_not_selected));
        byTeamIcon.setImageResource(R.drawable.by_team);
        byDateText.setTextColor(getActivity().getResources().getColor(R.color.matches_sort_by_button_selected));
        byDateIcon.setImageResource(R.drawable.by_date_selected);

        // A new by-date fragment is built on every call, so that tab starts afresh each time it is
        // shown: it is added to an empty container and replaces the child already there.
        byDateFragment = MatchesByDateFragment.newInstance(getArguments());

        // The first call, from onCreateView, finds the container empty and adds the child; later
        // calls replace the by-team child.
        if (getChildFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.fragment_container, byDateFragment, "MATCHES_BY_DATE").commit();
        } else {
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, byDateFragment, "MATCHES_BY_DATE").commit();
        }

        // Executed now so that findFragmentByTag in refreshChildren sees the new child right away.
        getChildFragmentManager().executePendingTransactions();
    }

    // Refreshes the by-date and by-team child fragments when they are attached
    public void refreshChildren(){
        MatchesByDateFragment fragment = (MatchesByDateFragment)getChildFragmentManager().findFragmentByTag("MATCHES_BY_DATE");

        if (fragment != null) {
            fragment.refreshPages();
        }
        MatchesByTeamFragment f = (MatchesByTeamFragment)getChildFragmentManager().findFragmentByTag("MATCHES_BY_TEAM");
        // The by-team child is refreshed only while this fragment is attached to an activity.
        if(f != null && getActivity() != null){
            f.refresh();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int onlyRotation = newConfig.orientation;
        updateTabletLayout(onlyRotation);
        super.onConfigurationChanged(newConfig);
    }
    private void updateTabletLayout(int onlyRotation) {

        AppPreferences appPrefs = AppPreferences.getInstance(getActivity());
        boolean smallTablet = appPrefs.isSmallTablet();

        if (smallTablet) {

            if (onlyRotation == Configuration.ORIENTATION_PORTRAIT) {
                // Width 0 lets the weight size the holder, giving it weight 7 in portrait and 5 in
                // landscape within the parent's width.
                tabletHolder.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 7.0f));
            } else {
                tabletHolder.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 5.0f));
            }

        }
    }

    @Override
    public void onDestroy() {
        // Cleared only if no newer instance has replaced it, so destroying an old fragment does
        // not drop the current one.
        if (currentInstance == this) {
            currentInstance = null;
        }
        super.onDestroy();
    }

    public void selectDay(int position) {
        // Goes to the by-date child built by the latest showByDateFragment call, so onCreateView
        // must have run first.
        byDateFragment.selectPage(position);
    }

}
