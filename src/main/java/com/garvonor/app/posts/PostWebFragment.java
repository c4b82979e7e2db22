/*
 * Shows a post as a web page under a title and divider, with no header image or video. onCreate
 * works out a scroll threshold, and onResume and onScrollY feed the scroll offset to
 * updateScrollAlpha, which fades the title, divider and interactive bar buttons in across that
 * range. The loading and refresh hooks do nothing here.
 */
package com.garvonor.app.posts;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvonor.app.common.AppUtils;
import com.quantum.ftb90.R;

public class PostWebFragment extends PostPageFragmentAbstract {

    private View topTitleDivider;
    private TextView titleView;
    private float collapseThreshold;
    private boolean collapsed;

    public static Fragment newInstance(Bundle params) {
        PostWebFragment fragment = new PostWebFragment();
        fragment.setArguments(params);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Halfway between 50 dp and a 16:9 height of the screen width; for example width 1080 px
        // at density 3 gives (150 + 607.5) / 2 = 378.75 px.
        collapseThreshold = (AppUtils.dpToPx(getActivity(), 50.0F) + userSession.getScreenWidth() * 9.0F / 16.0F) / 2.0F;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.post_page_fragment_web, container, false);
        emptyView = root.findViewById(R.id.interactive_bar_container);
        titleView = (TextView) root.findViewById(R.id.title_view);
        titleView.setText(postItem.getTitle());
        topTitleDivider = root.findViewById(R.id.top_title_divider);
        setupView(root);

        return root;
    }

    @Override
    public void onResume() {
        // Starts the title fully transparent, as at scroll 0, before the parent resumes.
        updateScrollAlpha(0);
        // Posts off the app's domain have no interactive bar.
        if (interactiveBarFragment != null) interactiveBarFragment.applyIcons(getActivity());
        super.onResume();
    }

    @Override
    protected void onPageDownRequested() {
    }

    @Override
    protected int getViewportOffset() {
        return 0;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void loadContent() {
    }

    @Override
    public void refreshContent() {
    }

    @Override
    public void refreshData() {
    }

    @Override
    public void onScrollY(int scrollY) {
        super.onScrollY(scrollY);
        updateScrollAlpha(scrollY);
    }

    // Fades the title and the bar buttons in while scrolling through the header area.
    private void updateScrollAlpha(int scrollY) {
        // At threshold 378.75, scroll 0 gives alpha 0 and no clicks, scroll 189 gives about 0.5;
        // clicks turn on above 0.25, that is past about 94.7 px. collapsed makes the reset to full
        // opacity run once each time the scroll moves past the threshold.
        if (scrollY <= collapseThreshold) {
            collapsed = true;
            float alpha = scrollY / collapseThreshold;
            setTitleAlpha(alpha);
            if (interactiveBarFragment == null) return;
            interactiveBarFragment.setButtonsAlpha(alpha);

            if (alpha > 0.25) {
                interactiveBarFragment.setClickEnabled(true);
            } else {
                interactiveBarFragment.setClickEnabled(false);
            }
        } else if (collapsed) {
            collapsed = false;
            setTitleAlpha(1);
            if (interactiveBarFragment != null) {
                interactiveBarFragment.setButtonsAlpha(1f);
                interactiveBarFragment.setClickEnabled(true);
            }
        }
    }

    private void setTitleAlpha(float alpha) {
        // Below API 11 View.setAlpha does not exist, so AppUtils.setAlphaCompat is used.
        if (Build.VERSION.SDK_INT < 11) {
            AppUtils.setAlphaCompat(titleView, alpha);
            AppUtils.setAlphaCompat(topTitleDivider, alpha);
        } else {
            titleView.setAlpha(alpha);
            topTitleDivider.setAlpha(alpha);
        }
    }

    @Override
    protected void setInteractiveBarVisibility(int visibility) {
        // Does not call the parent. Each view is checked for null because this can run before
        // onCreateView has looked them up.
        if (null != emptyView) {
            emptyView.setVisibility(visibility);
        }
        if (null != titleView) {
            titleView.setVisibility(visibility);
            setDividerVisibility(visibility);
        }
    }

    protected void setDividerVisibility(int visibility) {
        if (null != topTitleDivider) {
            topTitleDivider.setVisibility(visibility);
        }
    }

    @Override
    public boolean shouldAppendLoginState() {
        return false;
    }
}
