/*
 * Each constant's value is spelled exactly as its name, so an extra is found only when the screen
 * that writes it and the screen that reads it use the same constant.
 */
package com.garvonor.app.common;

/**
 * Keys of the intent extras and fragment arguments that several screens share.
 */
public class BundleKeys {

    public static final String ALREADY_HANDLED = "ALREADY_HANDLED";
    public static final String FROM_SPLASH = "FROM_SPLASH";
    public static final String FEED_VIEW_START_POSITION = "FEED_VIEW_START_POSITION";
    public static final String FEED_VIEW_END_POSITION = "FEED_VIEW_END_POSITION";
    public static final String KEY_POST_URL = "KEY_POST_URL";
    public static final String KEY_POST_CONTENT = "KEY_POST_CONTENT";
    public static final String KEY_POST_INFO = "KEY_POST_INFO";
    public static final String KEY_POST_POSITION = "KEY_POST_POSITION";
}
