package com.garvonor.app.posts;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * The posts screen on tablets. It shows no side panel (top list) beside the posts.
 */
public class DeviceChecks extends PostsFragment {

    public static Fragment newInstance(Bundle args) {
        DeviceChecks fragment = new DeviceChecks();
        fragment.setArguments(args);
        return fragment;
    }

    public static boolean isSidePanelVisible() {
        return false;
    }
}
