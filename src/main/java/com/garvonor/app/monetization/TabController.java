package com.garvonor.app.monetization;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.garvonor.app.Application;
import com.garvonor.app.FeedPagerManager;
import com.garvonor.app.common.BundleKeys;

/**
 * Tells the feed pages when their view starts and ends: a page's view starts when it is selected
 * or when the feed comes back on top (back-stack count 0), and ends when another page is selected,
 * a screen or the menu opens over the feed, or the activity pauses.
 */
public class TabController {

    public interface TabListener {
        void onCategoryTapped(int position);
    }

    private static int selectedTab = -1;

    public static void selectTab(int position, TabListener listener) {
        selectedTab = position;
        sendViewStart(position);
    }

    /**
     * Ends the view of a page that is no longer the selected one.
     */
    public static void updateTab(int position, boolean ignoreTime) {
        if (position != selectedTab) {
            sendViewEnd(position, ignoreTime);
        }
    }

    public static void refreshTab(int position) {
        selectedTab = position;
        sendViewStart(position);
    }

    public static void onMenuClicked(FeedPagerManager pager) {
        sendViewEnd(selectedTab, false);
    }

    public static void onFeedResumed(int backStackCount, FeedPagerManager pager) {
        if (backStackCount == 0) {
            send(new Intent("RESET_START_TIME_ON_FEED_BROADCAST_STR"));
            sendViewStart(selectedTab);
            pager.onCategoryTapped(selectedTab);
        }
    }

    public static void onFeedPaused(int backStackCount) {
        if (backStackCount == 0) {
            sendViewEnd(selectedTab, false);
        }
    }

    /**
     * Back from the only screen over the feed (not a team feed) brings the feed back on top.
     */
    public static void trackBackNavigation(FeedPagerManager pager, boolean teamFeedOpen, int backStackCount) {
        if (backStackCount == 1 && !teamFeedOpen) {
            onFeedResumed(0, pager);
        }
    }

    public static void onScreenOpened(int screenId, int backStackCount, boolean isPushOpen, boolean teamFeedOpen) {
        if (backStackCount == 0) {
            sendViewEnd(selectedTab, isPushOpen);
        }
    }

    private static void sendViewStart(int position) {
        send(new Intent("SEND_FEED_VIEW_START_BRODCAST_STR").putExtra(BundleKeys.FEED_VIEW_START_POSITION, position));
    }

    private static void sendViewEnd(int position, boolean ignoreTime) {
        send(new Intent("SEND_FEED_VIEW_END_BRODCAST_STR").putExtra(BundleKeys.FEED_VIEW_END_POSITION, position)
                .putExtra("SHOULD_IGNORE_TIME_ON_FEED", ignoreTime));
    }

    private static void send(Intent intent) {
        LocalBroadcastManager.getInstance(Application.getAppContext()).sendBroadcast(intent);
    }
}
