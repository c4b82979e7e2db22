/*
 * Wraps a VerticalViewPager in the pull-to-refresh base view, so pulling from the start is offered
 * only on the first page and pulling from the end only on the last. The base class calls
 * createRefreshableView to obtain the pager and the isReadyFor checks to decide when a pull may
 * begin. setIsRefreshing lets the owner make subsequent touches end a running refresh.
 */
package com.garvonor.app.util;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quantum.ftb90.R;

public class PullToRefreshViewPager extends com.handmark.pulltorefresh.library.PullToRefreshBase {
    private boolean isRefreshing = false;

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        // createPager is protected, so a subclass can supply a differently configured pager here.
        return createPager(context, attrs);
    }

    public PullToRefreshViewPager(Context context) {
        super(context);
    }

    public PullToRefreshViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    protected VerticalViewPager createPager(Context context, AttributeSet attrs) {
        VerticalViewPager viewPager = new VerticalViewPager(context, attrs);
        // Every instance's pager gets the same fixed id R.id.viewpager.
        viewPager.setId(R.id.viewpager);
        return viewPager;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // Without an adapter, neither pull direction is allowed.
        VerticalViewPager getRefreshableView = (VerticalViewPager) this.getRefreshableView();
        PagerAdapter adapter = getRefreshableView.getAdapter();
        boolean isItemAtStart;

        // With 5 pages, for example, pull start is allowed only on page 0 and pull end only on
        // page 4.
        if(adapter != null)
            isItemAtStart = getRefreshableView.getCurrentItem() == 0;
        else
            isItemAtStart = false;
        return isItemAtStart;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        VerticalViewPager viewPager = (VerticalViewPager) this.getRefreshableView();
        PagerAdapter adapter = viewPager.getAdapter();
        boolean isItemAtEnd;

        if(adapter != null)
            isItemAtEnd = viewPager.getCurrentItem() == adapter.getCount() - 1;
        else
            isItemAtEnd = false;
        return isItemAtEnd;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While refreshing, every touch first calls onRefreshComplete() and then dispatches normally.
        if(isRefreshing)
            onRefreshComplete();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only the owner resets this flag; dispatchTouchEvent reads it but never clears it.
     */
    public void setIsRefreshing(boolean isRefreshing) {
        this.isRefreshing = isRefreshing;
    }
}
