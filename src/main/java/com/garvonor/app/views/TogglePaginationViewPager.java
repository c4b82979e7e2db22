package com.garvonor.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.astuetz.viewpager.extensions.CustomViewPager;

/**
 * Custom implementation of a ViewPager so you can turn on/off the paging by
 * horizontal swipes in code
 */
public class TogglePaginationViewPager extends CustomViewPager {

	/**
	 * Starts true, so the pager swipes like a normal pager until setPagingEnabled(false) is
	 * called.
	 */
	private boolean pagingEnabled = true;

	public TogglePaginationViewPager(Context context) {
		super(context);
	}

	public TogglePaginationViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When paging is off, both touch methods return false without calling super, so horizontal
		// swipes never change the page.
		return this.pagingEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return this.pagingEnabled && super.onInterceptTouchEvent(event);
	}

	public void setPagingEnabled(boolean enabled) {
		this.pagingEnabled = enabled;
	}
}
