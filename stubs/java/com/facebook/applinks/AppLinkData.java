// Stand-in for the Facebook SDK's AppLinkData (app links): an activity opened through an app link
// carries the link's data as the Bundle extra "al_applink_data"; its arguments (such as
// "target_url") are that bundle.
package com.facebook.applinks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class AppLinkData {

    private final Bundle arguments;

    private AppLinkData(Bundle arguments) {
        this.arguments = arguments;
    }

    public static AppLinkData createFromActivity(Activity activity) {
        Intent intent = activity.getIntent();
        Bundle data = intent == null ? null : intent.getBundleExtra("al_applink_data");
        return data == null ? null : new AppLinkData(data);
    }

    public Bundle getArgumentBundle() {
        return arguments;
    }
}
