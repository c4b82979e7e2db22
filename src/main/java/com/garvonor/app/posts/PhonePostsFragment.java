/*
 * Builds the phone posts screen: newInstance attaches the given bundle as arguments, which the
 * inherited pager reads in onCreate for its posts and start position.
 */
package com.garvonor.app.posts;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * The posts screen on phones.
 */
public class PhonePostsFragment extends PostsFragment {

    public static Fragment newInstance(Bundle args) {
        PhonePostsFragment fragment = new PhonePostsFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
