// Stand-in for the app-modified astuetz PagerSlidingTabStrip (com.astuetz.viewpager.extensions.PagerSlidingTabStrip):
// a horizontal strip with one tab per page of its ViewPager, titled from the adapter's getPageTitle and, on a
// CustomViewPager with images, showing that page's image. Tapping a tab selects its page; the indicator and
// the selected tab follow the pager, and the strip scrolls to keep the current tab in view.
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout tabsContainer;
    private final PageListener pageListener = new PageListener();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private int pageCount;
    private int currentPosition;
    private float currentPositionOffset;

    private int indicatorColor = 0xFF666666;
    private int indicatorHeight;
    private int dividerColor = 0x1A000000;
    private int dividerPadding;
    private int tabPadding;
    private int tabWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int textSize;
    private int textColor = 0xFF666666;
    private Typeface typeface;
    private int typefaceStyle = Typeface.BOLD;
    private boolean shouldExpand;
    private boolean shouldForceTextSize;
    private boolean smoothScrollOnTabPress;
    private float positionOffsetFromUser = -1;
    private int screenWidth;
    private boolean fromTablet;
    private boolean fromTabletMainFragment;
    private String addFeedString;
    private int chosenTab = -1;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (4 * density);
        dividerPadding = (int) (12 * density);
        tabPadding = (int) (24 * density);
        textSize = (int) (12 * getResources().getDisplayMetrics().scaledDensity);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        // The astuetz strip registers with setOnPageChangeListener, replacing any listener already
        // on the pager; this stub adds its listener alongside the others and first removes it from
        // the previous pager.
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    // Rebuilds the tabs from the pager's adapter; on the tablet main screen an "add feed" tab follows the pages.
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        // A pager without an adapter just gives an empty strip here, whereas the astuetz
        // PagerSlidingTabStrip throws IllegalStateException from setViewPager when the pager has
        // no adapter.
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        pageCount = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < pageCount; i++) {
            final int position = i;
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = addTab(title == null ? "" : title);
            if (pager instanceof CustomViewPager) {
                Drawable image = ((CustomViewPager) pager).getTabDrawable(i);
                boolean above = ((CustomViewPager) pager).isImageAboveText();
                tab.setCompoundDrawablesWithIntrinsicBounds(above ? null : image, above ? image : null, null, null);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position, smoothScrollOnTabPress);
                }
            });
        }
        if (fromTabletMainFragment && addFeedString != null) {
            addTab(addFeedString);
        }
        currentPosition = pager == null ? 0 : pager.getCurrentItem();
        currentPositionOffset = 0;
        updateTabStyles();
        post(new Runnable() {
            @Override
            public void run() {
                scrollToChild(currentPosition, 0);
            }
        });
    }

    private TextView addTab(CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        // Titles are shown exactly as the adapter gives them; the astuetz strip upper-cases tab
        // text by default (textAllCaps).
        tab.setSingleLine();
        tab.setFocusable(true);
        tabsContainer.addView(tab);
        return tab;
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setLayoutParams(shouldExpand
                    ? new LinearLayout.LayoutParams(Math.max(tabWidth, 0), LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(tabWidth, LayoutParams.MATCH_PARENT));
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setTypeface(typeface, typefaceStyle);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, fittedTextSize(tab.getText()));
            boolean chosen = fromTablet && chosenTab >= 0;
            tab.setTextColor(chosen && i != chosenTab ? Color.argb(0x99, Color.red(textColor), Color.green(textColor), Color.blue(textColor)) : textColor);
            tab.setSelected(i == currentPosition);
        }
        invalidate();
    }

    // Unless the size is forced, a title wider than its fixed-width tab gets a smaller text size to fit.
    private float fittedTextSize(CharSequence title) {
        float available = tabWidth - 2 * tabPadding;
        if (shouldForceTextSize || tabWidth <= 0 || available <= 0) {
            return textSize;
        }
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
        float needed = paint.measureText(title, 0, title.length());
        return needed > available ? textSize * available / needed : textSize;
    }

    // A negative offset from the user centres the tab in the strip; otherwise the tab sits that far from its left.
    private void scrollToChild(int position, int offset) {
        if (position < 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        View tab = tabsContainer.getChildAt(position);
        int width = screenWidth > 0 ? screenWidth : getWidth();
        int x = tab.getLeft() + offset;
        x -= positionOffsetFromUser < 0 ? (width - tab.getWidth()) / 2 : (int) positionOffsetFromUser;
        scrollTo(Math.max(0, x), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount == 0 || currentPosition >= tabsContainer.getChildCount()) {
            return;
        }
        int height = getHeight();
        View current = tabsContainer.getChildAt(currentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        if (currentPositionOffset > 0 && currentPosition < pageCount - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left += currentPositionOffset * (next.getLeft() - left);
            right += currentPositionOffset * (next.getRight() - right);
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
        paint.setColor(dividerColor);
        for (int i = 0; i < tabsContainer.getChildCount() - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, paint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position < tabsContainer.getChildCount()) {
                currentPosition = position;
                currentPositionOffset = positionOffset;
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
                invalidate();
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            currentPositionOffset = 0;
            updateTabStyles();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }

    public void setIndicatorColorResource(int resId) {
        indicatorColor = getResources().getColor(resId);
        invalidate();
    }

    public void setIndicatorHeight(int indicatorLineHeightPx) {
        indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    public void setDividerColorResource(int resId) {
        dividerColor = getResources().getColor(resId);
        invalidate();
    }

    public void setDividerPadding(int dividerPaddingPx) {
        dividerPadding = dividerPaddingPx;
        invalidate();
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        tabPadding = paddingPx;
        updateTabStyles();
    }

    // WRAP_CONTENT (-2) lets each tab take its title's width.
    public void setTabWidthInPx(int widthPx) {
        tabWidth = widthPx;
        updateTabStyles();
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        updateTabStyles();
    }

    public void setTextSize(int textSizePx) {
        textSize = textSizePx;
        updateTabStyles();
    }

    public void setShouldForceTextSize(boolean force) {
        shouldForceTextSize = force;
        updateTabStyles();
    }

    public void setTextColor(int color) {
        textColor = color;
        updateTabStyles();
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        typefaceStyle = style;
        updateTabStyles();
    }

    public void setShoudSmoothAnimteWhenTabPressed(boolean smooth) {
        smoothScrollOnTabPress = smooth;
    }

    public void setCurrentPositionOffsetFromUser(float offsetPx) {
        positionOffsetFromUser = offsetPx;
    }

    public void setScreenWidth(int widthPx) {
        screenWidth = widthPx;
    }

    public void setFromTablet(boolean fromTablet) {
        this.fromTablet = fromTablet;
        updateTabStyles();
    }

    public void setFromTabletMainFragment(boolean fromTabletMainFragment) {
        this.fromTabletMainFragment = fromTabletMainFragment;
    }

    public void setAddFeedString(String addFeedString) {
        this.addFeedString = addFeedString;
    }

    // On tablets the chosen tab keeps the full text colour and the others are dimmed.
    public void setChoosenTabColor(int position) {
        chosenTab = position;
        updateTabStyles();
    }
}
