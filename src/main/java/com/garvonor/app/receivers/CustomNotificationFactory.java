/*
 * Builds the Android notification for each incoming Airship push, or returns null to suppress it.
 * createNotification first runs shouldShow. Its checks run in order: a non-empty bundle, a url or
 * match_id, a push_time that is not too old, and a favorite team set. Only after all of these pass
 * is the push recorded in FollowStore, so duplicates are dropped. An accepted push gets a builder
 * with the alert text and a large icon, which is either an article image downloaded by Picasso or
 * a bundled drawable picked by event_type. The user's sound, vibration and LED choices from
 * FollowStore are then OR-ed into the built notification's defaults.
 */
package com.garvonor.app.receivers;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;
import com.garvonor.app.Application;
import com.garvonor.app.FollowStore;
import com.quantum.ftb90.R;
import com.urbanairship.push.PushMessage;
import com.urbanairship.push.notifications.NotificationFactory;

import java.io.IOException;
import java.util.LinkedList;

public class CustomNotificationFactory extends NotificationFactory {

    public CustomNotificationFactory(Context context) {
        super(context);
    }

    @Override
    public Notification createNotification(PushMessage pushMessage, int notificationId) {
        Notification notification = null;
        // Index 0 is sound, 1 vibration and 2 LED lights; the flags are read even when the push
        // ends up suppressed.
        boolean[] soundFlags = FollowStore.getInstance().getSoundFlags();
        boolean enableSound = soundFlags[0];
        boolean enableVibrate = soundFlags[1];
        boolean enableLights = soundFlags[2];
        // When this check fails nothing is built and the method returns null.
        if(shouldShow(pushMessage.getPushBundle())) {
            NotificationCompat.Builder builder = createBuilder(pushMessage);
            notification = builder.build();
            // The defaults are applied to the built Notification rather than the builder, so they
            // are added on top of whatever the builder already set.
            applySoundFlags(notification, enableSound, enableVibrate, enableLights);
        }
        return notification;
    }

    private NotificationCompat.Builder createBuilder(PushMessage pushMessage) {
        // The app name is the title, and the push alert serves as content text, ticker and
        // expanded big text. The large icon is loaded while the builder is assembled, so a network
        // image delays the return.
        return (NotificationCompat.Builder) new NotificationCompat.Builder(getContext())
                .setContentTitle((CharSequence) getContext().getResources().getString(R.string.app_name))
                .setContentText(pushMessage.getAlert())
                .setSmallIcon(R.drawable.notification_icon)
                .setLargeIcon(loadLargeIcon(pushMessage.getAlert(), pushMessage))
                .setColor(getContext().getResources().getColor(R.color.orange_bg))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(pushMessage.getAlert()))
                .setTicker(pushMessage.getAlert())
                .setAutoCancel(true);
    }

    @Override
    public int getNextId(PushMessage pushMessage) {
        // Ids come from Airship's NotificationIDGenerator rather than being derived from the push
        // contents.
        return com.urbanairship.util.NotificationIDGenerator.nextID();
    }

    /**
     * Adds FLAG_AUTO_CANCEL again and ORs each enabled default into the bitmask; a disabled choice
     * leaves that bit as the builder left it rather than clearing it.
     */
    private Notification applySoundFlags(Notification notification, boolean soundOn, boolean vibrationOn, boolean ledOn) {
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        if (soundOn) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        if(vibrationOn) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        if(ledOn) {
            notification.defaults |= Notification.DEFAULT_LIGHTS;
        }
        return notification;
    }

    /**
     * An image_url wins over event_type. If the URL is present but the download fails, the result
     * is null, with no fallback to the event drawable. A push with neither key yields no large
     * icon.
     */
    private Bitmap loadLargeIcon(String notificationTitle, PushMessage pushMessage) {
        Bitmap bitmap = null;
        String postID = pushMessage.getPushBundle().getString("post_id");
        String imageUrl = pushMessage.getPushBundle().getString("image_url");
        if (imageUrl != null)
            bitmap = downloadImage(imageUrl, notificationTitle, postID);
        else {
            String eventType = pushMessage.getPushBundle().getString("event_type");
            bitmap = loadEventIcon(eventType, bitmap);
        }
        return bitmap;
    }

    /**
     * Returns the incoming bitmap unchanged when eventType is null or maps to no drawable
     * (getEventIconRes returns 0).
     */
    private Bitmap loadEventIcon(String eventType, Bitmap bitmap) {
        if(eventType != null) {
            int eventIconRes =getEventIconRes(eventType);
            if(eventIconRes > 0) {
                bitmap = BitmapFactory.decodeResource(Application.getAppContext().getResources(), eventIconRes);
                // From API 21 the decoded drawable is scaled to the platform's large-icon size;
                // older versions use it at its native size.
                if(Build.VERSION.SDK_INT >= 21) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, getLargeIconWidth(), getLargeIconHeight(), false);
                }
            }
        }
        return bitmap;
    }

    private Bitmap downloadImage(String imageUrl, String notificationTitle, String postID) {
        Bitmap bitmap =null;
        try {
            // Picasso's get() blocks until the image arrives, and resize plus centerCrop fill the
            // large-icon box, cropping any overflow.
            bitmap = Picasso.with(Application.getAppContext()).load(imageUrl).resize(getLargeIconWidth(), getLargeIconHeight()).centerCrop().get();
        } catch (IOException e) {
            // The alert text, not the post id, goes into the log line, and the method returns
            // null.
            Crashlytics.log("CustomNotificationFactory: Unable to load article image, " + notificationTitle );
            Crashlytics.logException(e);
        }
        return bitmap;
    }

    private int getLargeIconHeight() {
        // getDimension returns pixels as a float and the cast truncates, e.g. 64.5 becomes 64.
        return (int) (Application.getAppContext().getResources().getDimension(android.R.dimen.notification_large_icon_height));
    }

    private int getLargeIconWidth() {
        return (int) (Application.getAppContext().getResources().getDimension(android.R.dimen.notification_large_icon_width));
    }

    /**
     * Several event types share one icon, e.g. red_card and second_yellow_card both use card_icon.
     * Unknown types return 0, which callers treat as no icon.
     */
    private int getEventIconRes(String eventType) {
        if (eventType.equals("red_card") || eventType.equals("second_yellow_card")) {
            return R.drawable.card_icon;
        } else if (eventType.equals("match_ended")) {
            return R.drawable.full_time_icon;
        } else if (eventType.equals("match_started")) {
            return R.drawable.game_start_icon;
        } else if (eventType.equals("goal") || eventType.equals("own_goal") || eventType.equals("penalty_goal")) {
            return R.drawable.goal_icon;
        } else if (eventType.equals("half_time_started")) {
            return R.drawable.half_time_icon;
        }else if (eventType.equals("substitution")) {
            return R.drawable.sub_icon;
        }
        return 0;
    }

    private boolean shouldShow(Bundle pushBundle) {
        boolean shouldShow = false;
        // && short-circuits, so markNotified, which writes to FollowStore, runs only for a push
        // that passed every other check; a rejected push is never recorded as seen.
        if (!pushBundle.isEmpty() && hasUrlOrMatch(pushBundle) && isPushTimeValid(pushBundle) && !hasNoFavoriteTeam()) {
            shouldShow = markNotified(pushBundle);
        }
        return shouldShow;
    }

    // Remembers the push so a duplicate is not shown again; keeps at most 50 entries.
    private boolean markNotified(Bundle pushBundle) {
        boolean showNotification = true;
        LinkedList<String> notifiedPushes = FollowStore.getInstance().getNotifiedPushes();
        String urlPush = pushBundle.getString("url");
        String matchIdPush = pushBundle.getString("match_id");
        // The url key is tried first. If a url is present but already seen, the else-if still
        // tries the match key, so a push with both keys can pass on its match key. The match key
        // is match_id concatenated with match_event_id, e.g. "88" and "5" give "885"; a missing
        // event id appends "null".
        if(urlPush != null && !notifiedPushes.contains(urlPush))
            notifiedPushes.add(urlPush);
        else if(matchIdPush != null && !notifiedPushes.contains(matchIdPush + pushBundle.getString("match_event_id")))
            notifiedPushes.add(matchIdPush + pushBundle.getString("match_event_id"));
        else
            showNotification = false;

        if (showNotification) {
            // Trimming happens after the add: a list of 49 grows to 50 and then drops its oldest
            // entry, leaving 49 stored.
            if(notifiedPushes.size()==50)
                notifiedPushes.remove(0);
            // The list is written back to FollowStore only when the push is shown.
            FollowStore.getInstance().setNotifiedPushes(notifiedPushes);
        } else {
            Crashlytics.log("CustomNotificationFactory: Already received PN: " + pushBundle.getString("com.urbanairship.push.ALERT"));
            // The new Throwable makes Crashlytics record the duplicate as a non-fatal event
            // alongside the logged alert text.
            Crashlytics.logException(new Throwable());
        }
        return showNotification;
    }

    /**
     * Returns true, which suppresses the push, when the team manager, its team or the team id is
     * null; each case logs which link was missing and records a non-fatal.
     */
    private boolean hasNoFavoriteTeam() {
        boolean noFavortieTeam = true;
        if(Application.getTeamManager() == null) {
            Crashlytics.log("isFirstPnAccournce couldnt be checked Application.getGarvonorClient() is null");
            Crashlytics.logException(new Throwable());
        } else if(Application.getTeamManager().getTeam() == null) {
            Crashlytics.log("isFirstPnAccournce couldnt be checked Application.getGarvonorClient().getFavoriteTeam() is null");
            Crashlytics.logException(new Throwable());
        } else if(Application.getTeamManager().getTeam().getId() == null) {
            Crashlytics.log("isFirstPnAccournce couldnt be checked Application.getGarvonorClient().getFavoriteTeam().getId() is null");
            Crashlytics.logException(new Throwable());
        } else {
            noFavortieTeam = false;
        }
        return noFavortieTeam;
    }

    private boolean hasUrlOrMatch(Bundle pushBundle) {
        String url = pushBundle.getString("url");
        String match = pushBundle.getString("match_id");
        // Either key is enough; these are the same two keys markNotified uses to build its
        // duplicate key.
        return (url != null) || (match != null);
    }

    private boolean isPushTimeValid(Bundle pushBundle) {
        String pushTimeKey  = pushBundle.getString("push_time");
        if (pushTimeKey != null) {
            return isNotTooLate(pushBundle, pushTimeKey);
        }
        // A push without push_time is always accepted.
        return true;
    }

    private boolean isNotTooLate(Bundle pushBundle, String pushTimeKey) {
        boolean notTooLate = false;
        // push_time is taken as whole seconds since the epoch, matching currentTimeMillis divided
        // by 1000.
        long pushTime = Long.parseLong(pushTimeKey);
        long timeDifference = (System.currentTimeMillis())/1000 - pushTime;

        // The limit is 300000 seconds, about 83 hours. A push sent 100 seconds ago gives 100 and
        // is shown; a push_time in the future gives a negative delay and is also shown.
        if (timeDifference < 300000L) {
            notTooLate = true;
        } else {
            Crashlytics.log("CustomNotificationFactory: PUSH_ARRIVED_TOO_LATE: Delay = " + Long.toString(timeDifference) + ", Match ID = " + pushBundle.getString("match_id"));
            Crashlytics.logException(new Throwable());
        }
        return notTooLate;
    }
}
