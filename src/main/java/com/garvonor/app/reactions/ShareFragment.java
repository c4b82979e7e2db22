/*
 * Share pop-up for one article, placed relative to a tapped y coordinate and animated from its
 * top-right pivot. newInstance serialises the article to JSON with Gson and stores it in the
 * arguments with the opening y coordinate and a top-list flag. onCreate restores the article.
 * onCreateView inflates the layout, wires the four share buttons, sets the container's margins and
 * starts the entry animation. Each share tap logs an analytics event, passes the article and a
 * numeric share type to the host's listener, and records a screen view. A configuration change
 * closes the pop-up unconditionally, and pausing plays the exit animation that removes it.
 */
package com.garvonor.app.reactions;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garvonor.app.AnalyticsTracker;
import com.garvonor.app.CoolaDataAnalytics;
import com.garvonor.app.common.AppUtils;
import com.garvonor.data.model.Article;
import com.google.gson.Gson;
import com.quantum.ftb90.R;

public class ShareFragment extends BaseReactionFragment implements View.OnClickListener {

    private Article article;
    private ViewGroup animatedLayout;
    private View rootView;

    public static ShareFragment newInstance(Article article, int yCoordinationToOpenAt, boolean isWithTopList) {
        ShareFragment fragment = new ShareFragment();
        // The constructor argument is only a capacity hint; the bundle still holds all three
        // entries put into it.
        Bundle bundle = new Bundle(2);
        Gson gson = new Gson();
        bundle.putString("article", gson.toJson(article));
        bundle.putInt("y_coordination_to_open_bubblr", yCoordinationToOpenAt);
        bundle.putBoolean("KEY_IS_WITH_TOP_LIST", isWithTopList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String articleJson = getArguments().getString("article");
        Gson gson = new Gson();
        // Without the JSON argument, article stays null.
        if (articleJson != null) {
            article = gson.fromJson(articleJson, Article.class);
        }

        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.share_layout_post, container, false);
        setupViews(rootView);
        // Must run after setupViews, which assigns animatedLayout.
        adjustLayout(animatedLayout);
        animateIn();
        return rootView;
    }

    private void setupViews(View layout) {
        animatedLayout = (ViewGroup) layout.findViewById(R.id.share_layout_to_animate);
        ImageView twitterButton = (ImageView) layout.findViewById(R.id.share_twitter);
        ImageView facebookButton = (ImageView) layout.findViewById(R.id.share_facebook);
        ImageView whatsAppButton = (ImageView) layout.findViewById(R.id.share_whatsapp);
        ImageView emailButton = (ImageView) layout.findViewById(R.id.share_gmail);
        twitterButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        whatsAppButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
    }

    @Override
    protected void animateIn() {
        ReactionAnimations.animateIn(animatedLayout, listener, false);
    }

    @Override
    protected void animateOut() {
        ReactionAnimations.animateOut(this, animatedLayout, false);
    }

    @Override
    protected void adjustLayout(View layoutToScroll) {
        int yCoordinationToOpenAt = getArguments().getInt("y_coordination_to_open_bubblr", 0);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layoutToScroll.getLayoutParams();
        Configuration config = getActivity().getResources().getConfiguration();
        boolean isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean isWithTopList = getArguments().getBoolean("KEY_IS_WITH_TOP_LIST", false);
        // The 260 dp right margin applies only on a tablet in landscape when the top list is
        // present; every other case gets 0.
        float rightMargin = (isLandscape && adSettings.isFromTablet() && isWithTopList) ? 260f : 0;
        int bottomMargin = adSettings.isFromTablet() ? 0 : AppUtils.dpToPx(getActivity(),10f);
        // Bottom margin is computeBottomOffset with -180 dp, minus 10 dp on phones. Example:
        // content height 1800 px and y 1200, with -180 dp converting to -540 px and 10 dp to 30
        // px, gives 1800 - 1200 - 540 - 30 = 30 px.
        layoutParams.setMargins(0, 0, AppUtils.dpToPx(getActivity(),rightMargin), ((int) computeBottomOffset(yCoordinationToOpenAt, -180))-bottomMargin);
        layoutToScroll.setLayoutParams(layoutParams);

    }

    @Override
    protected boolean isTouchInside(int pointerCoordinateY, int pointerCoordinateX) {

        boolean isInside = false;

        if (animatedLayout != null) {
            int topLocation[] = new int[2];
            animatedLayout.getLocationOnScreen(topLocation);
            // The hit box starts below the close view's measured height and ends 20 dp short of
            // the bottom and right edges. Touches on the close strip or near those edges therefore
            // count as outside and close the pop-up.
            isInside = (pointerCoordinateY > topLocation[1] + rootView.findViewById(R.id.share_close).getMeasuredHeight() &&
                    pointerCoordinateY < topLocation[1] + animatedLayout.getHeight() - AppUtils.dpToPx(getActivity(), 20f) &&
                    pointerCoordinateX > topLocation[0] &&
                    pointerCoordinateX < topLocation[0] + animatedLayout.getWidth() - AppUtils.dpToPx(getActivity(), 20f));
        }
        return isInside;
    }

    @Override
    public void onClick(View v) {
        String coolaEvent = null;
        switch (v.getId()) {
            case R.id.share_twitter:
                trackShare("to Twitter", 1);
                coolaEvent = "tweet";
                break;
            case R.id.share_facebook:
                trackShare("to FB", 2);
                coolaEvent = "fb_share";
                break;
            case R.id.share_gmail:
                // The email label is empty, so the event text ends at "User tapped Share ". Share
                // types run 1 to 4: Twitter, Facebook, WhatsApp and email.
                trackShare("", 4);
                coolaEvent = "mail_share";
                break;
            case R.id.share_whatsapp:
                trackShare("to WhatsApp", 3);
                coolaEvent = "whatsapp";
                break;
            default:
                break;

        }
        // Only a tap on one of the four buttons sets an event name, so other ids send nothing.
        if (coolaEvent != null) {
            CoolaDataAnalytics.trackScreenView(coolaEvent, article.getId(), "post");
        }
    }


    private void trackShare(String shareType, int buttonShare) {
        AnalyticsTracker.getInstance().trackEventWithLabel("Post Page", "User tapped Share " + shareType, article.getArticleUrl());
        if (buttonShare != -1) {
            listener.onShare(article, buttonShare, "");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // With closeAnywhere true, the -1 coordinates are never hit-tested.
        onCloseRequested(true, -1, -1);
    }

    @Override
    public void onPause() {
        // The exit animation starts before the pause completes, and removal waits for it to
        // finish.
        animateOut();
        super.onPause();
    }
}
