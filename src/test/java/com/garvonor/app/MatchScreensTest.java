package com.garvonor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garvonor.data.ApiClient;
import com.garvonor.data.GarvonorClient;
import com.garvonor.data.model.LiveMatchDetails;
import com.garvonor.data.model.UAMatchTagData;
import com.quantum.ftb90.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.HashMap;

import stubserver.StubServer;

/**
 * Matches by date, the match page, tables and stats from the drawer, against the server
 * replacement, with the first team of the first league (Ashbourne Vale FC, Northmere League).
 */
@RunWith(RobolectricTestRunner.class)
public class MatchScreensTest {

    // MainActivity's screen ids
    private static final int SCORES = 0, STANDINGS = 1, STATS = 2;

    private MainActivity main;

    @Before
    public void start() throws Exception {
        int port = Integer.parseInt(Application.getAppContext().getString(R.string.dev_server_port));
        for (int tries = 0; ; tries++) {
            try {
                StubServer.start(port);
                break;
            } catch (java.net.BindException busy) { // another run on this machine holds the port
                if (tries == 60) throw busy;
                Thread.sleep(3000);
            }
        }
        GarvonorClient client = Application.getTeamManager();
        client.refreshLeagues();
        client.selectTeam(client.getLeagues2().get(0).getTeams().get(0), false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    private void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    private ListView todayList() throws InterruptedException {
        main.openScreen(SCORES);
        settle();
        Fragment byDate = main.getSupportFragmentManager().findFragmentByTag("matches")
                .getChildFragmentManager().findFragmentByTag("MATCHES_BY_DATE");
        ViewPager pager = (ViewPager) byDate.getView().findViewById(R.id.pager);
        Calendar now = Calendar.getInstance();
        assertEquals(com.garvonor.app.common.AppUtils.getMonthName(now.get(Calendar.MONTH) + 1) + " " + now.get(Calendar.DAY_OF_MONTH),
                pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());
        ListView list = null;
        for (Fragment page : byDate.getChildFragmentManager().getFragments()) {
            if (page instanceof MatchesByDatePagerFragment && ((MatchesByDatePagerFragment) page).activePosition == pager.getCurrentItem()) {
                list = (ListView) page.getView().findViewById(R.id.recycler_view);
            }
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        return list;
    }

    @Test
    public void matchesByDateOpensOnTodayWithItsLeaguesAndLiveMatches() throws Exception {
        String shown = texts(todayList());
        // today: Corvin Harbour - Ashbourne Vale FC 30 min in, Oakridge-type names shown by nick
        assertTrue(shown, shown.contains("Northmere League|"));
        assertTrue(shown, shown.contains("Corvin|") || shown.contains("Corvin Harbour|"));
    }

    @Test
    public void tappingAMatchOpensItsPageWithTheStreamsHeader() throws Exception {
        ListView list = todayList();
        list.performItemClick(list.getChildAt(1), 1, 0);
        settle();
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("match_page");
        assertNotNull(page);
        String header = texts(page.getView().findViewById(R.id.top_layout));
        assertTrue(header, header.contains("Corvin") && header.contains("Ashbourne"));
    }

    @Test
    public void tablesOpenOnTheUsersLeagueAndStatsPerLeague() throws Exception {
        main.openScreen(STANDINGS);
        settle();
        ViewPager tables = (ViewPager) main.getSupportFragmentManager().findFragmentByTag("table").getView().findViewById(R.id.pager);
        assertEquals("Northmere League", tables.getAdapter().getPageTitle(tables.getCurrentItem()).toString());

        main.openScreen(STATS);
        settle();
        View stats = main.getSupportFragmentManager().findFragmentByTag("stats").getView();
        assertTrue(((ViewPager) stats.findViewById(R.id.stats_table_pager)).getAdapter().getCount() > 0);
    }

    @Test
    public void noInfoPageHandsTheTeamsToTheNotificationsDialog() throws Exception {
        LiveMatchDetails.Stream stream = Application.getTeamManager().getLiveMatchDetails("5009", ApiClient.FetchSource.FROM_NETWORK).getOverview();
        Bundle args = MatchNoInfoFragment.newInstance(5009, 0, stream).getArguments();
        assertEquals(Integer.parseInt(stream.getHome().getId()), args.getInt("match_home_id"));
        assertEquals(Integer.parseInt(stream.getAway().getId()), args.getInt("match_away_id"));
    }

    @Test
    public void aMatchsOwnPushSettingsWinOverItsTeamsAndSetThePushTags() {
        FollowStore store = FollowStore.getInstance();
        assertTrue(!store.isFollowing("11", "13", 86400, 5009));
        UAMatchTagData goals = new UAMatchTagData(false, false, false, true, false, false, false);
        store.saveMatchTags(goals, null, 5009, 86400);
        assertTrue(store.isFollowing("11", "13", 86400, 5009));
        assertTrue(com.urbanairship.UAirship.shared().getPushManager().getTags().contains("match_5009_3"));
        store.saveMatchTags(new UAMatchTagData(), new HashMap<Integer, UAMatchTagData>(), 5009, 86400);
        assertTrue(!store.isFollowing("11", "13", 86400, 5009));
    }
}
