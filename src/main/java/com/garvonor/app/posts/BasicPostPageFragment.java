/*
 * Supplies a post page that inflates the basic layout and hands it to the parent class's
 * setupView. The paging, scroll, refresh, load and bar-visibility hooks are left as no-ops, so the
 * parent's shared flow can call them without any effect here.
 */
package com.garvonor.app.posts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quantum.ftb90.R;

/**
 * Minimal post page: it inflates the basic layout and otherwise does nothing. isFullScreen is
 * always false, no login state is appended, and the viewport offset is 0.
 */
public class BasicPostPageFragment extends PostPageFragmentAbstract {


	/**
	 * The arguments Bundle is attached unchanged, so whatever setupView reads later must already
	 * be in it.
	 */
	public static Fragment newInstance(Bundle arguments) {
		BasicPostPageFragment fragment = new BasicPostPageFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.post_page_fragment_basic, container, false);
		// setupView gets the freshly inflated tree before it is returned. Because inflate used
		// attachToRoot false, the parent container attaches the view, not this call.
		super.setupView(view);
		return view;
	}


    @Override
    protected void onPageDownRequested() {


    }


    @Override
    public boolean shouldAppendLoginState() {
        return false;
    }


    @Override
    protected int getViewportOffset() {
        return 0;
    }

    @Override
    protected void setInteractiveBarVisibility(int visibility) {

    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void loadContent() {

    }

    @Override
    public void onScrollY(int y) {

    }

    @Override
	public void refreshContent() {
    }

    @Override
    public void refreshData() {

    }

}
