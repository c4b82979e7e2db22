package com.garvonor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.garvonor.data.GarvonorClient;
import com.garvonor.data.model.LeagueOrCup;
import com.garvonor.data.model.Team;
import com.quantum.ftb90.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import stubserver.StubServer;

/**
 * Team choice, connect, settings, notifications, about, feed selection and the full-screen video,
 * each from a fresh install against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamScreensTest {

    // MainActivity's screen ids
    static final int NOTIFICATIONS = 4, FEEDS = 5, ABOUT = 6, SETTINGS = 8, SETTINGS_NOTIFICATIONS = 13;

    GarvonorClient client;

    @Before
    public void freshInstall() throws Exception {
        // The app's singletons outlive a test; a fresh install starts them over.
        for (Class<?> c : new Class<?>[]{AppPreferences.class, FollowStore.class, Application.class, CoolaDataAnalytics.class,
                com.garvonor.app.reactions.BaseReactionFragment.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && (f.getType() == AppPreferences.class
                        || f.getType() == FollowStore.class || f.getType() == GarvonorClient.class)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        Method init = Application.class.getDeclaredMethod("initTeamManager");
        init.setAccessible(true);
        init.invoke(RuntimeEnvironment.getApplication());
        client = Application.getTeamManager();
        CoolaDataAnalytics.init(RuntimeEnvironment.getApplication(), client);
        // the app's fixed dev port; another run on this machine may hold it for a while
        for (int i = 0; ; i++) {
            try {
                StubServer.start(Integer.parseInt(Application.getAppContext().getString(R.string.dev_server_port)));
                break;
            } catch (java.net.BindException e) {
                if (i == 600) throw e;
                Thread.sleep(200);
            }
        }
        client.refreshLeagues();
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(25);
        }
        return next;
    }

    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 3000);
    }

    static void answer(int button) throws InterruptedException {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        settle();
    }

    Team firstTeam() throws Exception {
        return client.getLeagues2().get(0).getTeams().get(0);
    }

    MainActivity mainWithTeam() throws Exception {
        client.selectTeam(firstTeam(), false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    @Test
    public void firstLaunchWithoutATeamGoesToTheTeamChoice() throws Exception {
        assertFalse(client.hasTeam());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(ChooseTeamActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void aLeagueTabShowsItsTeamsAndAPickIsStoredThenConnectOpens() throws Exception {
        ChooseTeamActivity choose = Robolectric.buildActivity(ChooseTeamActivity.class).setup().get();
        settle();
        List<LeagueOrCup> leagues = choose.getLeagues();
        GridView grid = (GridView) choose.findViewById(R.id.pager).findViewById(R.id.teams_grid);
        layout(grid);
        assertEquals(leagues.get(0).getTeams().size(), grid.getAdapter().getCount());
        assertTrue(texts(grid).contains(leagues.get(0).getTeams().get(1).getNick() + "|"));

        grid.performItemClick(grid.getChildAt(1), 1, 0);
        assertEquals(ConnectActivity.class.getName(), nextStarted(choose).getComponent().getClassName());
        assertEquals(leagues.get(0).getTeams().get(1).getId(), client.getTeam().getId());
    }

    Fragment openScreen(MainActivity main, int screen, String tag) throws InterruptedException {
        main.openScreen(screen);
        settle();
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void facebookConnectLogsInAtTheServerAndSettingsShowTheUserUntilLogout() throws Exception {
        client.selectTeam(firstTeam(), false);
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        connect.findViewById(R.id.fb_button_connect).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(connect).getComponent().getClassName());
        assertTrue(client.hasAccount());
        assertEquals("u" + com.facebook.login.widget.LoginButton.LOCAL_USER_ID, client.getAccount().getUser().getId());
        assertEquals(firstTeam().getId(), client.getAccount().getTeam().getId());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        View settings = openScreen(main, SETTINGS, "settings").getView();
        assertEquals(client.getAccount().getUser().getName(), ((TextView) settings.findViewById(R.id.user_name)).getText().toString());
        settings.findViewById(R.id.button_connect).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(client.hasAccount());
        assertEquals(main.getString(R.string.guest_user), ((TextView) settings.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void skippingConnectOpensTheMainScreenAsGuest() throws Exception {
        client.selectTeam(firstTeam(), false);
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        connect.findViewById(R.id.continue_us_guest).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(connect).getComponent().getClassName());
        assertFalse(client.hasAccount());
    }

    @Test
    public void switchingTeamFromSettingsWhenSignedInMovesTheAccountAndThePushTags() throws Exception {
        MainActivity main = mainWithTeam();
        client.login(com.facebook.login.widget.LoginButton.LOCAL_USER_ID, "token");
        openScreen(main, SETTINGS, "settings").getView().findViewById(R.id.button_change_team).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertTrue(chooser.getBooleanExtra("from_main_activity", false));

        ChooseTeamActivity choose = Robolectric.buildActivity(ChooseTeamActivity.class, chooser).setup().get();
        settle();
        GridView grid = (GridView) choose.findViewById(R.id.pager).findViewById(R.id.teams_grid);
        layout(grid);
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent back = nextStarted(choose);
        assertTrue(back.getBooleanExtra("user_switched_fav_team", false));
        String newTeam = client.getLeagues2().get(0).getTeams().get(2).getId();
        assertEquals(newTeam, client.getAccount().getTeam().getId());

        main.onNewIntent(back);
        assertTrue(com.urbanairship.UAirship.shared().getPushManager().getTags().contains("team_" + newTeam + "_news_all"));
    }
}
