// Stand-in for Urban Airship's push manager (com.urbanairship.push.PushManager): channel id, tags, quiet time
// and the user-notifications switch, kept on this device. With no push service here, deliver() stands for an
// incoming push: the registered factory builds the notification, it is posted (without sound or vibration in
// quiet time), and the app's receiver gets the RECEIVED broadcast; tapping the notification sends OPENED.
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.urbanairship.push.notifications.NotificationFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {
    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
    public static final String EXTRA_PUSH_BUNDLE = "com.urbanairship.push.PUSH_BUNDLE";
    public static final String EXTRA_NOTIFICATION_POSTED = "com.urbanairship.push.NOTIFICATION_POSTED";

    private static final String PREFS = "com.urbanairship.push";

    private final Context context;
    private final SharedPreferences prefs;
    private NotificationFactory notificationFactory;
    private boolean userNotificationsEnabled;
    private boolean quietTimeEnabled;
    private Date quietTimeStart;
    private Date quietTimeEnd;

    public PushManager(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The channel is made once per install and kept.
        if (prefs.getString("channel_id", null) == null) {
            prefs.edit().putString("channel_id", UUID.randomUUID().toString()).apply();
        }
    }

    public String getChannelId() {
        return prefs.getString("channel_id", null);
    }

    public Set<String> getTags() {
        return new HashSet<String>(prefs.getStringSet("tags", new HashSet<String>()));
    }

    public void setTags(Set<String> tags) {
        prefs.edit().putStringSet("tags", new HashSet<String>(tags)).apply();
    }

    public void setNotificationFactory(NotificationFactory factory) {
        notificationFactory = factory;
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public void setQuietTimeEnabled(boolean enabled) {
        quietTimeEnabled = enabled;
    }

    public void setQuietTimeInterval(Date startTime, Date endTime) {
        quietTimeStart = startTime;
        quietTimeEnd = endTime;
    }

    // Only the time of day of the interval counts; an interval that ends before it starts runs past midnight.
    public boolean isInQuietTime() {
        if (!quietTimeEnabled || quietTimeStart == null || quietTimeEnd == null) {
            return false;
        }
        int now = minuteOfDay(new Date());
        int start = minuteOfDay(quietTimeStart);
        int end = minuteOfDay(quietTimeEnd);
        return start <= end ? now >= start && now < end : now >= start || now < end;
    }

    /**
     * Delivers a push as the push service would. Returns whether a notification was posted: none is
     * when user notifications are off, no factory is set or the factory returns null.
     */
    public boolean deliver(PushMessage message) {
        boolean posted = false;
        if (userNotificationsEnabled && notificationFactory != null) {
            int id = notificationFactory.getNextId(message);
            Notification notification = notificationFactory.createNotification(message, id);
            if (notification != null) {
                if (isInQuietTime()) {
                    notification.sound = null;
                    notification.vibrate = null;
                    notification.defaults &= ~(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                }
                if (notification.contentIntent == null) {
                    notification.contentIntent = PendingIntent.getBroadcast(context, id, broadcast(ACTION_NOTIFICATION_OPENED, message),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
                posted = true;
            }
        }
        context.sendBroadcast(broadcast(ACTION_PUSH_RECEIVED, message).putExtra(EXTRA_NOTIFICATION_POSTED, posted));
        return posted;
    }

    private Intent broadcast(String action, PushMessage message) {
        return new Intent(action)
                .addCategory(context.getPackageName())
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_PUSH_BUNDLE, message.getPushBundle());
    }

    private static int minuteOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }
}
