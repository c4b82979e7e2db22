package com.garvonor.app.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view of a tweet, whose links the feed makes clickable.
 */
public class LinkifiedTextView extends TextView {

    public LinkifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
