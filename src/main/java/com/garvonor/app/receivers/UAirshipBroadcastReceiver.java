/*
 * Handles Airship push events. On arrival it reports the push to CoolaDataAnalytics as a post (url
 * present) or a match (match_id present). On a tap it opens the app's launch activity with the
 * push fields copied into intent extras. Both paths check url before match_id, so a push carrying
 * both is treated as a post.
 */
package com.garvonor.app.receivers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garvonor.app.Application;
import com.garvonor.app.CoolaDataAnalytics;
import com.urbanairship.AirshipReceiver;
import com.urbanairship.push.PushMessage;

public class UAirshipBroadcastReceiver extends AirshipReceiver {

    // Reports the received push (post or match) to analytics.
    @Override
    protected void onPushReceived(Context context, PushMessage message, boolean notificationPosted) {
        String type = null;
        String id = null;
        // Tracking runs whether or not a notification was posted; with neither key present, id and
        // type stay null and are still reported.
        if (message.getPushBundle().getString("url") != null) {
            id = message.getPushBundle().getString("post_id");
            type = "post";
        } else if (message.getPushBundle().getString("match_id") != null) {
            id = message.getPushBundle().getString("match_id");
            type = "match";
        }
        CoolaDataAnalytics.trackPushReceived(id,type);
    }

    // Launches the app with the push data attached.
    @Override
    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo) {
        // The intent is built from the application context but started from the receiver's
        // context; returning true tells the Airship receiver the open was handled here.
        context.startActivity(buildLaunchIntent(Application.getAppContext(), notificationInfo.getMessage().getPushBundle()));
        return true;
    }

    private Intent buildLaunchIntent(Context context, Bundle pushBundle) {
        Intent actionView = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // CLEAR_TOP removes activities above an existing launch activity so that it receives the
        // new extras.
        actionView.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        addExtras(pushBundle, actionView, pushBundle.getString("url"), pushBundle.getString("post_id"), pushBundle.getString("match_id"), pushBundle.getString("com.urbanairship.push.ALERT"));
        return actionView;
    }

    private void addExtras(Bundle pushBundle, Intent actionView, String url, String post_id, String match_id, String title) {
        // The title extra is the alert text stored under Airship's ALERT key, and it is set for
        // every push type.
        actionView.putExtra("title", title);

        if (url != null) {
            putPostExtras(url, pushBundle, actionView);
        } else if (match_id != null) {
            putMatchExtras(match_id, pushBundle, actionView);
        }
        actionView.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * Each value is copied even when absent, so a missing image_url or direct_link_url arrives as
     * a null extra.
     */
    private void putPostExtras(String url, Bundle pushBundle, Intent actionView) {
        String post_id = pushBundle.getString("post_id");
        actionView.putExtra("url", url);
        actionView.putExtra("post_id", post_id );

        String image_url = pushBundle.getString("image_url");
        actionView.putExtra("image_url", image_url);

        String directLinkUrl = pushBundle.getString("direct_link_url");
        actionView.putExtra("direct_link_url", directLinkUrl);
    }

    private void putMatchExtras(String match_id, Bundle pushBundle, Intent actionView) {
        String match_event_id = pushBundle.getString("match_event_id");
        actionView.putExtra("match_id", match_id);
        // The event id and type are added together only when match_event_id is present; otherwise
        // the intent carries just match_id.
        if (match_event_id != null) {
            actionView.putExtra("match_event_id", match_event_id);
            actionView.putExtra("event_type", pushBundle.getString("event_type"));
        }
    }
}
