package com.garvonor.app.background;

import android.widget.ImageView;

import com.quantum.ftb90.R;

/**
 * The pitch picture behind the match page's event timeline.
 */
public class BackgroundHelper {

    public static void applyBackground(ImageView imageView) {
        imageView.setImageResource(R.drawable.match_page_pitch_bg);
    }
}
