// Stand-in for the Facebook SDK's ShareDialog: it records each link it is asked to show (read
// with getShown()), takes it as shared by the local account, and answers the registered
// callback's onSuccess with a new post id, posted on the main looper.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ShareDialog {

    private static final List<ShareLinkContent> shown = new ArrayList<ShareLinkContent>();

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public static synchronized List<ShareLinkContent> getShown() {
        return Collections.unmodifiableList(new ArrayList<ShareLinkContent>(shown));
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        final int postNumber;
        synchronized (ShareDialog.class) {
            shown.add(content);
            postNumber = shown.size();
        }
        final FacebookCallback<Sharer.Result> callback = this.callback;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(new Sharer.Result("local_post_" + postNumber));
                }
            });
        }
    }
}
