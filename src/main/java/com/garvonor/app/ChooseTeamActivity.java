/*
 * Full-screen league picker. It loads the league list from the shared team manager, loads each
 * league's logo into a drawable list that shares the leagues' indices, and shows one
 * ChooseTeamFragment per league in a pager with a tab strip. The pager opens on the first league
 * whose mapped language matches the client language. Back handling and the close button depend on
 * how the screen was launched: from the main activity it returns there; otherwise back must be
 * pressed twice within 3.5 seconds to exit.
 */
package com.garvonor.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.astuetz.viewpager.extensions.CustomViewPager;
import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.comscore.analytics.comScore;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.common.ImageLoader;
import com.garvonor.data.ApiException;
import com.garvonor.data.GarvonorClient;
import com.garvonor.data.model.LeagueOrCup;
import com.quantum.ftb90.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseTeamActivity extends FragmentActivity {

    private PagerAdapter pagerAdapter;
    private AppPreferences preferences;
    private boolean fromMainActivity = false;
    private boolean backPressedOnce = false;
    /**
     * Set once in onCreate from leagues.size(); the adapter's page count and the shadow logic both
     * read it.
     */
    private int leagueCount = 0;
    private RelativeLayout progressLayout;
    /**
     * The last page passed to onPageSelected, used to detect moving off the first or last page.
     */
    private int currentPage;

    private List<LeagueOrCup> leagues;
    private GarvonorClient teamManager;

    private CustomViewPager teamPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = AppPreferences.getInstance(this);

        setContentView(R.layout.activity_choose_team);
        AnalyticsTracker.init(this);

        // Only tablets are allowed to rotate. They also swap the window background for each
        // orientation, and onConfigurationChanged repeats this on rotation.
        if (preferences.isFromTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            setWindowBackground(getResources().getConfiguration().orientation);
        }

        Button closeButton = (Button) findViewById(R.id.close);
        progressLayout = (RelativeLayout) findViewById(R.id.choose_team_progress);

        // Without the from_main_activity extra, the close button is hidden and back uses the
        // press-twice-to-exit path.
        if (getIntent().getBooleanExtra("from_main_activity", false) == false) {
            closeButton.setVisibility(View.GONE);
            fromMainActivity = false;
        } else {
            fromMainActivity = true;
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMainActivity();
            }
        });

        teamManager = Application.getTeamManager();

        List<Drawable> drawableList = new ArrayList<>();
        // If loading fails, an empty list is used, so leagueCount is 0 and the pager shows no
        // pages.
        try {
            leagues = teamManager.getLeagues();

        } catch (ApiException e) {
            e.printStackTrace();
            leagues = new ArrayList<>();
        }

        leagueCount = leagues.size();

        // One ImageView is shared by every league. Each entry added below is whatever drawable the
        // view holds right after loadImage returns.
        ImageView imageView = new ImageView(this);

        // Load each league's logo into the drawable list
        for (int i = 0; i < leagues.size(); i++) {
            try {
                ImageLoader.getInstance(this).loadImage(leagues.get(i).getLeagueInformation().getLogoUrl(), imageView, getAssets());
                Drawable drawable = imageView.getDrawable();

                drawableList.add(drawable);
            } catch (NullPointerException e) {
                // Adds null so the drawable list stays index-aligned with leagues.
                AppUtils.logMissingLogo(leagues.get(i).getLeagueInformation().getName());
                drawableList.add(null);
            }
        }

        setupPager(drawableList);

        TypefaceManager.getInstance((Context) this).applyToActivity(this);
        AnalyticsTracker.getInstance().registerListener(AudienceMeasurementTracker.TrackingPlacement.SIDE_SCREEN);
    }

    /**
     * Picks the portrait or landscape tablet background. It uses setBackgroundDrawable below API
     * 17 and setBackground from API 17 on.
     */
    private void setWindowBackground(int orientation) {
        ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();
        Drawable drawable;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            drawable = getResources().getDrawable(R.drawable.selectteam_bg_tablet_port);
        } else {
            drawable = getResources().getDrawable(R.drawable.selectteam_bg_tablet_land);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            viewGroup.setBackgroundDrawable(drawable);
        } else {
            viewGroup.setBackground(drawable);
        }
    }

    @Override
    protected void onStart() {
        AnalyticsTracker.getInstance().trackScreen("Select Team");
        AnalyticsTracker.getInstance().startSession(this);
        super.onStart();
    }

    @Override
    protected void onResume() {
        AppUtils.onActivityResumed();
        super.onResume();
        comScore.onEnterForeground();
    }

    @Override
    protected void onPause() {
        super.onPause();
        comScore.onExitForeground();
    }

    @Override
    protected void onStop() {
        // Finishes whenever the activity is stopped, so sending it to the background ends it. The
        // analytics session started in onStart is closed here.
        finish();
        AnalyticsTracker.getInstance().endSession();
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        setWindowBackground(newConfig.orientation);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sets up the view pager
     */
    private void setupPager(List<Drawable> drawableList) {
        final ImageView shadowLeft = (ImageView) findViewById(R.id.shadow_left);
        final ImageView shadowRight = (ImageView) findViewById(R.id.shadow_right);

        // Get the pager
        teamPager = (CustomViewPager) findViewById(R.id.pager);
        teamPager.setDrawableList(drawableList);
        pagerAdapter = new TeamPagerAdapter(getSupportFragmentManager());

        teamPager.setAdapter(pagerAdapter);

        // Screens wider than 700 px by the stored width keep 6 pages on each side alive; smaller
        // screens keep 3.
        if (AppPreferences.getInstance(this).getScreenWidth() > 700) {
            teamPager.setOffscreenPageLimit(6);
        } else {
            teamPager.setOffscreenPageLimit(3);
        }

        teamPager.setPageMargin((int) getResources().getDimension(R.dimen.jazzy_pager_margin));

        //Set up the pager strip
        ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            // Shadows fade out on the first and last pages, and fade back in only when moving from
            // an edge page to an inner one. With 5 leagues, going from 0 to 1 fades them in, 1 to
            // 2 changes nothing, and 3 to 4 fades them out.
            @Override
            public void onPageSelected(int i) {
                com.nineoldandroids.view.ViewPropertyAnimator.animate(shadowLeft).setDuration(400L);
                com.nineoldandroids.view.ViewPropertyAnimator.animate(shadowRight).setDuration(400L);

                if (i == 0 || i == leagueCount - 1) {
                    com.nineoldandroids.view.ViewPropertyAnimator.animate(shadowLeft).alpha(0.0F);
                    com.nineoldandroids.view.ViewPropertyAnimator.animate(shadowRight).alpha(0.0F);
                } else if (currentPage == 0 || currentPage == leagueCount - 1) {
                    com.nineoldandroids.view.ViewPropertyAnimator.animate(shadowLeft).alpha(1.0F);
                    com.nineoldandroids.view.ViewPropertyAnimator.animate(shadowRight).alpha(1.0F);
                }
                currentPage = i;
            }
        };

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setOnPageChangeListener(pagerListener);
        // Called once directly for page 0 so the shadows start hidden; currentPage is still 0 at
        // this point.
        pagerListener.onPageSelected(0);

        // Sized so three tabs fit across: a fixed 519dp width on tablets, the stored screen width
        // on phones. For example, a 1080 px phone gets 360 px tabs.
        if (preferences.isFromTablet())
            tabs.setTabWidthInPx(AppUtils.dpToPx(this, 519) / 3);
        else
            tabs.setTabWidthInPx(preferences.getScreenWidth() / 3);

        teamPager.setIsImageAboveText(true);
        teamPager.setWithImage(true);

        tabs.setTabPaddingLeftRight(AppUtils.dpToPx(this, 24));
        tabs.setDividerPadding(AppUtils.dpToPx(this, 12));
        tabs.setViewPager(teamPager);
        tabs.setIndicatorColorResource(R.color.bg_left_menu);
        tabs.setTextColor(Color.WHITE);
        tabs.setShoudSmoothAnimteWhenTabPressed(true);
        tabs.setCurrentPositionOffsetFromUser(-1);

        // Set the initial item
        teamPager.setCurrentItem(findSelectedTeamIndex());
    }

    public void startAndFinish(Intent intent) {
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (fromMainActivity) {
            openMainActivity();
        } else if (backPressedOnce) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
            backPressedOnce = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 3500);
        }
    }

    public List<LeagueOrCup> getLeagues() {
        return leagues;
    }

    /**
     * Returns the index of the first league whose id maps to the current language. Leagues with no
     * mapping are skipped, and 0 is the fallback, including for an empty list. For example, with
     * leagues mapped to en, es and it and the language it, the result is 2.
     */
    private int findSelectedTeamIndex() {

        String currentLang = teamManager.getLanguage();
        String leagueLang;

        int index = 0;
        for (LeagueOrCup league : leagues) {
            leagueLang = Application.getLanguageMap().get(league.getLeagueInformation().getId());
            if (leagueLang != null && leagueLang.equals(currentLang)) {
                return index;
            }
            index++;
        }
        return 0;

    }

    /**
     * Creates fragments by position only. Titles and page count come from the activity's leagues
     * and leagueCount, so both must be set before the adapter is attached.
     */
    private class TeamPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
        public TeamPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return leagues.get(position).getLeagueInformation().getName();
        }

        @Override
        public Fragment getItem(int i) {
            return ChooseTeamFragment.newInstance(i);
        }

        @Override
        public int getCount() {
            return leagueCount;
        }
    }

    private void openMainActivity() {
        // Used by the close button and by back when the screen was opened from the main activity.
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.addFlags(131072);

        startActivity(mainIntent);
        finish();
    }

    /**
     * Showing makes the overlay visible and clickable before a 300 ms fade-in, so it takes touches
     * meant for the pager behind it. Hiding starts a 300 ms fade-out and sets the overlay GONE and
     * non-clickable in the same call.
     */
    public void setProgressVisible(boolean b) {
        if (b) {
            progressLayout.setVisibility(View.VISIBLE);
            progressLayout.setClickable(true);
            progressLayout.setEnabled(true);
            AlphaAnimation animation1 = new AlphaAnimation(0f, 1f);
            animation1.setDuration(300);
            progressLayout.startAnimation(animation1);

        } else {
            AlphaAnimation animation1 = new AlphaAnimation(1f, 0f);
            animation1.setFillAfter(true);
            animation1.setDuration(300);
            progressLayout.startAnimation(animation1);
            progressLayout.setVisibility(View.GONE);
            progressLayout.setClickable(false);
            progressLayout.setEnabled(false);
        }

    }
}
