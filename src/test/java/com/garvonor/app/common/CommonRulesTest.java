/*
 * Robolectric tests for several small shared rules: the match-minute text worked out from a half's
 * start time in epoch seconds, a filter rectangle's round trip through text, the result of the
 * country-tier check for ad exclusion, and how a match's own push settings override its teams'
 * follows and show up as push tags. Each test builds its inputs directly and checks the returned
 * values. The last test works through the FollowStore and push-manager singletons, so what it sets
 * stays in place for the rest of the run.
 */
package com.garvonor.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.garvonor.app.AppPreferences;
import com.garvonor.app.FollowStore;
import com.garvonor.data.model.LeagueOrCupInformation;
import com.garvonor.data.model.Team;
import com.garvonor.data.model.UAMatchTagData;
import com.google.gson.Gson;
import com.urbanairship.UAirship;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {

    /**
     * Gives the epoch-seconds string for a moment this many seconds before now, which is the form
     * calculateCurrentMinute takes as a half's start; for example, 605 gives the current time in
     * seconds minus 605.
     */
    private static String startedAgo(int seconds) {
        return String.valueOf(System.currentTimeMillis() / 1000 - seconds);
    }

    @Test
    public void matchMinuteRunsFromTheHalfsStart() {
        MatchMinuteCalculator calc = MatchMinuteCalculator.getInstance();
        // Ten minutes and five seconds into the first half reads "11", so the minute counts from
        // 1. The second half adds 45, so five minutes and five seconds in reads "51". Past 45 in
        // the first half the minute stays at 45 and the excess is added, as in "45+3". Halftime
        // reads "45" whatever the start was, a start that is not a number gives "", and a match
        // that has not started gives "0".
        assertEquals("11", calc.calculateCurrentMinute("1st Half", startedAgo(10 * 60 + 5), 1));
        assertEquals("51", calc.calculateCurrentMinute("2nd Half", startedAgo(5 * 60 + 5), 1));
        assertEquals("45+3", calc.calculateCurrentMinute("1st Half", startedAgo(47 * 60 + 5), 1));
        assertEquals("45", calc.calculateCurrentMinute("Halftime", startedAgo(60), 1));
        assertEquals("", calc.calculateCurrentMinute("1st Half", "soon", 1));
        assertEquals("0", calc.calculateCurrentMinute("not_started", startedAgo(60), 1));
    }

    @Test
    public void feedFilterTravelsAsTextAndComesFromTheView() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 50);
        // Edges come from the position plus the view's laid-out size: left 20, top 300, width 100
        // and height 50 give right 120 and bottom 350. Both edges must survive toString and the
        // string constructor. Text that cannot be parsed, or null, leaves the edges at 0 instead
        // of throwing.
        FeedFilter filter = new FeedFilter(new int[]{20, 300}, view);
        FeedFilter copy = new FeedFilter(filter.toString());
        assertEquals(20, copy.getLeft());
        assertEquals(120, copy.getRight());
        assertEquals(300, copy.getTop());
        assertEquals(350, copy.getBottom());
        assertEquals(0, new FeedFilter("garbled").getRight());
        assertEquals(0, new FeedFilter((String) null).getBottom());
    }

    @Test
    public void adTierExclusionFollowsTheUsersCountry() {
        // The tiers and the country are stored on the shared preferences instance. The check asks
        // about tiers by number: with the country set to DE, it is expected to give false for "1"
        // and true for "2" and "3"; with BR, which is in no list, it gives false for "3".
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setFirstTier(Arrays.asList("DE", "AT"));
        prefs.setSecondTier(Collections.singletonList("FR"));
        prefs.setCountryCode("DE");
        assertFalse(GeoUtils.isCountryInTiers(prefs, Collections.singletonList("1")));
        assertTrue(GeoUtils.isCountryInTiers(prefs, Arrays.asList("2", "3")));
        prefs.setCountryCode("BR");
        assertFalse(GeoUtils.isCountryInTiers(prefs, Collections.singletonList("3")));
    }

    @Test
    public void aMatchsOwnPushSettingsWinOverItsTeamsAndBecomeTags() {
        FollowStore store = FollowStore.getInstance();
        Gson gson = new Gson();
        // Following league 101 and team 21 makes any match with team 21 count as followed. The
        // check takes two team ids, a duration and a match id.
        store.updateFavoriteTags(gson.fromJson("{\"id\":\"101\"}", LeagueOrCupInformation.class),
                gson.fromJson("{\"id\":\"21\"}", Team.class));
        assertTrue(store.isFollowing("21", "30", 86400, 5010));
        // Saving empty tag data for match 5010 overrides the team follow for that match only.
        // Match 5011 with team 21 stays followed, and match 5012 between two unfollowed teams is
        // not.
        store.saveMatchTags(new UAMatchTagData(), null, 5010, 86400);
        assertFalse(store.isFollowing("21", "30", 86400, 5010));
        assertTrue(store.isFollowing("30", "21", 86400, 5011));
        assertFalse(store.isFollowing("30", "31", 86400, 5012));
        // The follows become push tags "team_21_news_all" and "league_101_news_all". The match's
        // empty settings add no "match_5010_0" tag.
        Set<String> tags = UAirship.shared().getPushManager().getTags();
        assertTrue(tags.contains("team_21_news_all"));
        assertTrue(tags.contains("league_101_news_all"));
        assertFalse(tags.contains("match_5010_0"));
    }
}
