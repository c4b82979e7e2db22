// Stand-in for the app-modified astuetz CustomViewPager (com.astuetz.viewpager.extensions.CustomViewPager): a
// ViewPager that also holds the images its PagerSlidingTabStrip shows in the tabs.
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.List;

public class CustomViewPager extends ViewPager {
    private boolean withImage;
    private boolean imageAboveText;
    private List<Drawable> drawableList;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWithImage(boolean withImage) {
        this.withImage = withImage;
    }

    public void setIsImageAboveText(boolean imageAboveText) {
        this.imageAboveText = imageAboveText;
    }

    // The list is kept, not copied: images that arrive later show at the strip's next notifyDataSetChanged.
    public void setDrawableList(List<Drawable> drawableList) {
        this.drawableList = drawableList;
    }

    boolean isImageAboveText() {
        return imageAboveText;
    }

    Drawable getTabDrawable(int position) {
        if (!withImage || drawableList == null || position >= drawableList.size()) {
            return null;
        }
        return drawableList.get(position);
    }
}
