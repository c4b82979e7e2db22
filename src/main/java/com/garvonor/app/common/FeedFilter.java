package com.garvonor.app.common;

import android.view.View;

/**
 * The on-screen rectangle of the feed thumbnail that was tapped; the post page opens from it and
 * closes back into it. It travels between screens as text: "left,right,top,bottom".
 */
public class FeedFilter {

    private int left;
    private int right;
    private int top;
    private int bottom;
    private boolean initialized;

    public FeedFilter(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    /**
     * location is the view's top-left corner in the window, as getLocationInWindow gives it.
     */
    public FeedFilter(int[] location, View view) {
        this(location[0], location[0] + view.getWidth(), location[1], location[1] + view.getHeight());
    }

    /**
     * Parses the form toString writes; a missing or malformed text gives an empty rectangle.
     */
    public FeedFilter(String serialized) {
        if (serialized == null) {
            return;
        }
        String[] parts = serialized.split(",");
        if (parts.length != 4) {
            return;
        }
        try {
            left = Integer.parseInt(parts[0].trim());
            right = Integer.parseInt(parts[1].trim());
            top = Integer.parseInt(parts[2].trim());
            bottom = Integer.parseInt(parts[3].trim());
        } catch (NumberFormatException e) {
            left = right = top = bottom = 0;
        }
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    public int getTop() {
        return top;
    }

    public int getBottom() {
        return bottom;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    @Override
    public String toString() {
        return left + "," + right + "," + top + "," + bottom;
    }
}
