// Stand-in for Urban Airship's notification factory base (com.urbanairship.push.notifications.NotificationFactory):
// the push manager asks it for an id and a notification for each delivered push.
package com.urbanairship.push.notifications;

import android.app.Notification;
import android.content.Context;

import com.urbanairship.push.PushMessage;

public abstract class NotificationFactory {
    private final Context context;

    public NotificationFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    // Returns null when the push should show no notification.
    public abstract Notification createNotification(PushMessage message, int notificationId);

    public abstract int getNextId(PushMessage message);
}
