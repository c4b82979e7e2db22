package com.garvonor.app.external;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's two-way list, the horizontal top list of tablet feed pages. It is Lucas Rocha's
 * TwoWayView (org.lucasr.twowayview), whose LayoutParams it also hands on.
 */
public class TwoWayView extends org.lucasr.twowayview.TwoWayView {

    public TwoWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
