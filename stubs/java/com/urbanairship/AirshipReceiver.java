// Stand-in for Urban Airship's receiver base (com.urbanairship.AirshipReceiver): turns the push manager's
// RECEIVED and OPENED broadcasts into the onPushReceived and onNotificationOpened callbacks.
package com.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushMessage;

public class AirshipReceiver extends BroadcastReceiver {

    public static class NotificationInfo {
        private final PushMessage message;

        public NotificationInfo(PushMessage message) {
            this.message = message;
        }

        public PushMessage getMessage() {
            return message;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle pushBundle = intent.getBundleExtra(PushManager.EXTRA_PUSH_BUNDLE);
        if (pushBundle == null) {
            return;
        }
        PushMessage message = new PushMessage(pushBundle);
        if (PushManager.ACTION_PUSH_RECEIVED.equals(intent.getAction())) {
            onPushReceived(context, message, intent.getBooleanExtra(PushManager.EXTRA_NOTIFICATION_POSTED, false));
        } else if (PushManager.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // The result of onNotificationOpened is ignored here, while the Airship SDK launches
            // the app's launcher activity when it is false.
            onNotificationOpened(context, new NotificationInfo(message));
        }
    }

    protected void onPushReceived(Context context, PushMessage message, boolean notificationPosted) {
    }

    // Returns true when the receiver handled the open itself.
    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo) {
        return false;
    }
}
