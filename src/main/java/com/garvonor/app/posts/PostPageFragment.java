/*
 * Shows one post as a native header (image, title, author, time and reaction counts) stacked over
 * a web view, and animates it open from, and closed back to, the feed image it was tapped on. The
 * feed image's on-screen rectangle comes from the arguments or the shared feed state, and a local
 * broadcast can replace it while the fragment is started. When opening animates, onResume runs the
 * scale and translate animation and the page load waits for its end; otherwise data is bound and
 * the page loads at once. Web view scroll callbacks then shift the toolbar, header and image with
 * negative top margins, using topOffset from getViewportOffset and a cached parallax fraction. A
 * background task fetches the read count on each start, merges it into the feed's shared reaction
 * map, and is cancelled on pause if still running.
 */
package com.garvonor.app.posts;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;
import com.garvonor.app.Application;
import com.garvonor.app.AppPreferences;
import com.garvonor.app.FeedFragment;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.common.FeedFilter;
import com.quantum.ftb90.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Post page with a collapsing native header; emptyView, inherited from the parent class, is the
 * interactive bar container.
 */
public class PostPageFragment extends PostPageFragmentAbstract {

    /**
     * Host callbacks, assigned in setPostHost; every call site logs to Crashlytics instead of
     * calling when it is null.
     */
    protected PostPageListener listener;
    protected boolean isInitialized = false;
    /**
     * Header image size in pixels, set in bindPostData from the stored screen width at a 16:9
     * ratio; resizeView and the scroll math read them.
     */
    protected int imageWidth;
    protected int imageHeight;
    protected int imageXOffset;
    /**
     * Maximum header scroll in pixels, stored by getViewportOffset; remainingScroll and
     * expandHeader read it, so it is 0 until that runs.
     */
    protected int topOffset;
    protected LinearLayout postNativeLayout;
    private View postImageContainer;
    protected ImageView postImage;
    private TextView postTitle;
    protected View topTitleDivider;
    private TextView authorName;
    private TextView createdAt;
    private TextView shareCount;
    private TextView commentsCount;
    protected FrameLayout blockScrollLayout;
    protected View blockScrollView;
    protected TextView titleView;
    private View postDataView;
    private TextView readsCount;
    protected View animationBackground;
    private ReadsCountTask readsCountTask;
    /**
     * -1 until collapseTo runs; while it is -1, bindPostData places the toolbar at the image
     * bottom.
     */
    private float lastScrollOffset = -1;
    /**
     * Half of the 46dp toolbar height in pixels, so at density 2 it is 46px; the toolbar is
     * centred on the image bottom by subtracting it.
     */
    private int halfActionBarHeight;
    /**
     * Cached parallax rate; -1 means it is recomputed on the next getScrollFraction call, which is
     * why configuration changes reset it.
     */
    protected float scrollFraction = -1;
    /**
     * Width available to the post in pixels, which is narrower than the display on tablets in
     * landscape; createTranslateIn uses it to shift the start point.
     */
    private int contentWidth;
    private ViewPositionReceiver viewPositionReceiver;
    /**
     * Feed image rectangle that the open and close animations start from and return to.
     */
    private FeedFilter postPosition;
    /**
     * Per instance, set by this instance's initArguments call.
     */
    protected boolean shouldAnimateInitialPost;
    /**
     * Set by collapseTo and cleared by expandHeader, so expandHeader runs only once after
     * scrolling past topOffset.
     */
    private boolean isCollapsed;
    /**
     * Makes onPullToClose run only once; nothing in this class clears it.
     */
    private boolean isClosing;

    /**
     * Fetches reaction counts for one post off the main thread and shows its read count; it runs
     * on each onStart.
     */
    private class ReadsCountTask extends AsyncTask<Void, Void, HashMap<String, String>> {

        /**
         * Written in the background step and read in onPostExecute; when it is false the empty map
         * is ignored and the text is left as is.
         */
        private boolean success;
        String postId;

        public ReadsCountTask(String postId) {
            this.postId = postId;
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... voids) {
            return fetchReads(voids);
        }

        /**
         * Any exception from the team manager is caught and reported through success, so the task
         * returns an empty map instead of failing.
         */
        protected HashMap<String, String> fetchReads(Void... voids) {
            HashMap<String, String> readsAndShares = new HashMap<String, String>();
            try {
                ArrayList<String> postIds = new ArrayList<String>();
                postIds.add(postId);
                readsAndShares = Application.getTeamManager().getReactionCounts(postIds);
                success = true;
            } catch (Exception e) {
                success = false;
            }
            return readsAndShares;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            onReadsLoaded(result);
        }

        /**
         * Skips all view work once the fragment is detached or before views exist. On success it
         * merges the result into the shared feed map, so other pages see it too, and shows "1"
         * when no reads entry exists for this id.
         */
        protected void onReadsLoaded(HashMap<String, String> readsAndShares) {
            if (getActivity() != null && readsCount != null) {
                if (success) {
                    FeedFragment.postReactions.putAll(readsAndShares);
                    String readsCountString = FeedFragment.postReactions.get("reads" + postItem.getId());
                    if (readsCountString == null) {
                        readsCountString = "1";
                    }
                    readsCount.setText(formatCount(Float.parseFloat(readsCountString)));
                }
            }
            super.onPostExecute(readsAndShares);
        }
    }

    // Receives the on-screen position of the feed image this post was opened from
    private class ViewPositionReceiver extends BroadcastReceiver {

        /**
         * Broadcasts for other posts are ignored; only a matching id replaces the rectangle the
         * close animation returns to.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (postItem.getId().equals(intent.getStringExtra("SELECTED_POST_ID"))) {
                postPosition = new FeedFilter(intent.getStringExtra("VIEW_POSITOIN_ON_SCREEN"));
            }
        }
    }

    /**
     * Resizes the web view for the new orientation. Height is the display height minus the
     * interactive bar, and on tablets in landscape the width loses 260dp only while the side panel
     * is visible.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (getActivity().getTheme()
                .resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources()
                    .getDisplayMetrics());
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels - interactiveBarFragment.getView().getHeight();
        contentWidth = displayMetrics.widthPixels;
        if (AppUtils.isTablet()) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (DeviceChecks.isSidePanelVisible()) {
                    contentWidth -= AppUtils.dpToPx(getActivity(), 260.f);
                }
            }
        }
        webView.setLayoutParams(new RelativeLayout.LayoutParams(contentWidth, height));
        // Forces the parallax fraction to be recomputed against the new layout.
        scrollFraction = -1;

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        halfActionBarHeight = AppUtils.dpToPx(getActivity(), 46.0f) / 2;
    }

    @Override
    protected void initArguments() {
        super.initArguments();

        String stringExtra = getArguments().getString("positions of image", null);

        shouldAnimateInitialPost = stringExtra != null && getArguments().getBoolean("SHOULD_ANIMATE_INITAL_POST") && !this.resumed && !this.postItem.isFromPN();

        // An empty string still counts as present for the animate flag above, but its position
        // falls back to the shared feed state.
        if (stringExtra != null && !stringExtra.isEmpty()) {
            postPosition = new FeedFilter(stringExtra);
        } else {
            postPosition = FeedFragment.sharedState;
        }
    }

    /**
     * Creates the page with its arguments; PostPageFragmentAbstract reads them later through
     * initArguments.
     */
    public static Fragment newInstance(Bundle args) {
        Fragment fragment = new PostPageFragment();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.post_page_fragment_hybrid, container, false);
        emptyView = rootView.findViewById(R.id.interactive_bar_container);

        setupView(rootView);
        initViews(rootView);

        webView.setScrollListener(this);

        // Returns false, so the root does not consume touches.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        return rootView;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onStart() {
        super.onStart();
        readsCountTask = new ReadsCountTask(postItem.getId());
        readsCountTask.execute();

        viewPositionReceiver = new ViewPositionReceiver();

        LocalBroadcastManager.getInstance(Application.getAppContext())
                .registerReceiver(viewPositionReceiver, new IntentFilter(
                        "UPDATE_VIEW_POSITION_ON_SCREEN"));
    }

    @Override
    public void onResume() {
        super.onResume();

        if (shouldAnimateInitialPost) {
            fadeInPost();
        } else {
            bindPostData();
            emptyView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            if (AppUtils.isTablet()) {
                if (listener != null) {
                    listener.onPostOpened();
                } else {
                    Crashlytics.logException(new Throwable("listener is null"));
                }
            }
            prepareUrl();
        }
    }


    @Override
    protected void loadIfNeeded() {
        if (!shouldAnimateInitialPost) {
            super.loadIfNeeded();
        }
    }

    /**
     * Calls the parent's load directly and skips the animation guard; animateOpen depends on this
     * to load before clearing the flag.
     */
    protected void prepareUrl() {
        super.loadIfNeeded();
    }

    @Override
    public void onPause() {
        if (readsCountTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            readsCountTask.cancel(true);
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(Application.getAppContext())
                .unregisterReceiver(viewPositionReceiver);
    }

    /**
     * contentWidth here subtracts 260dp on any tablet in landscape; unlike onConfigurationChanged,
     * it does not check the side panel.
     */
    private void initViews(View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        contentWidth = displayMetrics.widthPixels;
        if (AppUtils.isTablet()) {
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                contentWidth -= AppUtils.dpToPx(getActivity(), 260.f);
            }
        }

        postImageContainer = view.findViewById(R.id.post_image);
        postImage = (ImageView) view.findViewById(R.id.post_image_after_animation);
        blockScrollLayout = (FrameLayout) view.findViewById(R.id.block_scroll_view_layout);
        postTitle = (TextView) view.findViewById(R.id.post_title);
        authorName = (TextView) view.findViewById(R.id.author_name);
        createdAt = (TextView) view.findViewById(R.id.created_at);
        postNativeLayout = (LinearLayout) view.findViewById(R.id.post_native_layout);
        titleView = (TextView) view.findViewById(R.id.title_view);
        topTitleDivider = view.findViewById(R.id.top_title_divider);
        blockScrollView = view.findViewById(R.id.block_scroll_view);
        postDataView = view.findViewById(R.id.post_data_view);
        readsCount = (TextView) view.findViewById(R.id.reads_count);
        shareCount = (TextView) view.findViewById(R.id.share_count);
        commentsCount = (TextView) view.findViewById(R.id.comments_count);
        animationBackground = view.findViewById(R.id.animation_bg);

        updateInteractiveBar(view);
    }

    /**
     * Share and comment icons and counts are made visible only for the tablet preference;
     * otherwise they keep their layout visibility.
     */
    public void updateInteractiveBar(View currentView) {
        if (AppPreferences.getInstance(Application.getAppContext())
                .isFromTablet()) {
            currentView.findViewById(R.id.share_image)
                    .setVisibility(View.VISIBLE);
            currentView.findViewById(R.id.share_count)
                    .setVisibility(View.VISIBLE);
            currentView.findViewById(R.id.comments_image)
                    .setVisibility(View.VISIBLE);
            currentView.findViewById(R.id.comments_count)
                    .setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the web view and fades the header pieces in over 600ms while animateOpen runs its move
     * animation.
     */
    private void fadeInPost() {
        webView.setVisibility(View.GONE);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(600);

        // startAnimation replaces a view's running animation, so animateOpen's set takes over on
        // postNativeLayout.
        postNativeLayout.startAnimation(alphaAnimation);
        postDataView.startAnimation(alphaAnimation);
        animationBackground.startAnimation(alphaAnimation);
        postTitle.startAnimation(alphaAnimation);

        animateOpen();
    }

    /**
     * Binds data, then grows the header from the feed image rectangle to full size over 600ms with
     * a shared decelerate curve. The listener is attached before the next frame, so
     * onAnimationStart still fires.
     */
    private void animateOpen() {
        bindPostData();

        // false makes the animation background VISIBLE; true makes it INVISIBLE.
        setAnimationBackgroundVisible(false);

        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new DecelerateInterpolator());
        set.addAnimation(createTranslateIn());
        set.addAnimation(createScaleInAnimation());

        postNativeLayout.startAnimation(set);
        postImage.startAnimation(set);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Tells the feed about this post id so it can toggle the visibility of its images
                // while the page covers them.
                PostsContainerFragment.sendPostBroadcast(postItem.getId(), "TOGGLE_FEED_IMAGES_VISIBILITY", true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the animation background 100ms after the move ends.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setAnimationBackgroundVisible(true);
                    }
                }, 100);
                webView.setVisibility(View.VISIBLE);
                rootView.setBackgroundColor(getActivity().getResources()
                        .getColor(R.color.black));
                if (listener != null) {
                    listener.onPostOpened();
                } else {
                    Crashlytics.logException(new Throwable("listener is null"));
                }
                emptyView.setVisibility(View.VISIBLE);
                emptyView.startAnimation(createTitleSlideAnimation());
                // Both load calls run here. loadIfNeeded adds nothing while the flag is
                // still set.
                prepareUrl();
                loadIfNeeded();
                shouldAnimateInitialPost = false;
            }
        });
    }

    private Animation createTitleSlideAnimation() {
        // Slides in from 134dp to the right over 400ms, with no vertical movement.
        TranslateAnimation translateAnimation = new TranslateAnimation(AppUtils.dpToPx(getActivity(), 134.0f), 0, 0, 0);
        translateAnimation.setDuration(400);
        return translateAnimation;
    }

    /**
     * The flag is inverted: true sets the background INVISIBLE and false sets it VISIBLE.
     */
    private void setAnimationBackgroundVisible(boolean shouldShow) {
        if (shouldShow) {
            animationBackground.setVisibility(View.INVISIBLE);
        } else {
            animationBackground.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sizes the header from the stored screen size. For example, width 1080 gives image height
     * 607, and height 1920 gives imageXOffset (1920 - 1080) / 2 = 420. It then shows the cached
     * counts, the image, titles, padded author name and time.
     */
    private void bindPostData() {
        imageWidth = AppPreferences.getInstance(getActivity())
                .getScreenWidth();
        imageHeight = (int) (AppPreferences.getInstance(getActivity())
                .getScreenWidth() * .5625);
        imageXOffset = (int) (AppPreferences.getInstance(getActivity())
                .getScreenHeight() - imageWidth) / 2;
        resizeView(postImageContainer, true);
        resizeView(postImage, true);
        resizeView(blockScrollLayout, true);

        showInteractiveBar();

        Picasso.with(getActivity())
                .load(postItem.getImageUrl())
                .into(postImage);
        titleView.setText(postItem.getTitle());
        postTitle.setText(postItem.getTitle());

        authorName.setText(" " + postItem.getAuthorName() + "   ");
        createdAt.setText(AppUtils.formatTime(getActivity(), postItem.getCreatedAt(), false));

        if (lastScrollOffset == -1) {
            updateToolbarPosition((float) imageHeight);
        }
    }

    /**
     * Reads cached counts from the shared feed map under "shares", "reads" and "Post_" keys plus
     * the post id. Reads default to "1"; shares and comments default to "0" and are set only for
     * the tablet preference.
     */
    protected void showInteractiveBar() {
        String shares = FeedFragment.postReactions.get("shares" + postItem.getId());
        String reads = FeedFragment.postReactions.get("reads" + postItem.getId());
        String comments = FeedFragment.postReactions.get("Post_" + postItem.getId());

        setCountText(readsCount, reads, "1");
        if (AppPreferences.getInstance(Application.getAppContext())
                .isFromTablet()) {
            setCountText(shareCount, shares, "0");
            setCountText(commentsCount, comments, "0");
        }
    }

    private void setCountText(TextView countTextView, String countString, String defaultCount) {
        if (countString == null) {
            countTextView.setText(defaultCount);
        } else {
            countTextView.setText(formatCount(Float.parseFloat(countString)));
        }
    }

    /**
     * Abbreviates counts of 1000 or more as K, M or B, and truncates smaller counts to whole
     * numbers. For example, 1234 becomes 1.234, is trimmed to "1.2" and then gives "1.2K". 25600
     * gives 25.6, rounds to 26, and "26.0" becomes "26K".
     */
    private String formatCount(float count) {
        String formattedCount = null;
        if (count >= 1000) {
            final String[] units = new String[] { "K", "M", "B" };
            // Units are tried from largest to smallest, 10^9 down to 10^3, and the loop does not
            // stop at the first match.
            for (int i = units.length - 1; i >= 0; i--) {
                int unit = (int) Math.pow(10, (i + 1) * 3);
                if (unit <= count) {
                    count = count / unit;
                    if (count >= 10) {
                        //round number to not have decimal
                        count = Math.round(count);
                    }
                    String formattedCountString = Float.toString(count);
                    formattedCountString = isVoteUrl(formattedCountString);
                    formattedCount = formattedCountString + units[i];
                }
            }
        } else {
            // 999.0 prints as "999.0" and is cut at the point to "999".
            String formattedCountString = Float.toString(count);
            if (formattedCountString.indexOf(".") != -1) {
                formattedCountString = Float.toString(count).substring(0, Float.toString(count).indexOf("."));
            }
            formattedCount = formattedCountString;
        }
        return formattedCount;
    }

    /**
     * Drops the fraction when the string contains ".0" anywhere, so "26.0" and "1.05" become "26"
     * and "1". Otherwise it keeps one digit after the point, so "1.234" becomes "1.2". It expects
     * a point followed by at least one digit.
     */
    private String isVoteUrl(String formattedCountString) {
        boolean containsSinglePoint = formattedCountString.indexOf(".") != -1;
        //check if number should not have decimal point
        boolean containsDecimalMark = formattedCountString.indexOf(".0") != -1;
        if (containsDecimalMark) {
            //strip decimal point
            formattedCountString = formattedCountString.substring(0, formattedCountString.indexOf("."));
        } else if (containsSinglePoint) {
            //keep a single decimal digit
            formattedCountString = formattedCountString.substring(0, formattedCountString.indexOf(".") + 2);
        }
        return formattedCountString;
    }

    /**
     * Mutates the view's existing layout params, so the view must already be attached to a layout
     * that supplied them.
     */
    protected void resizeView(View view, boolean shouldResizeWidth) {
        ViewGroup.LayoutParams viewLayoutParams = view.getLayoutParams();

        if (shouldResizeWidth) {
            viewLayoutParams.width = imageWidth;
        }
        viewLayoutParams.height = imageHeight;

        view.setLayoutParams(viewLayoutParams);
    }

    /**
     * Scales from the feed image's size to full header size, pivoting on the feed image's place
     * within the visible window frame.
     */
    private Animation createScaleInAnimation() {
        float xDestSize = postPosition.getRight() - postPosition.getLeft();
        float yDestSize = postPosition.getBottom() - postPosition.getTop();

        Rect window = new Rect();
        getActivity().getWindow()
                .getDecorView()
                .getWindowVisibleDisplayFrame(window);
        ScaleAnimation scale = buildScaleIn(xDestSize, yDestSize, window.bottom - window.top);

        scale.setDuration(600);
        return scale;
    }

    /**
     * Start scale is the feed image size over the full header size. For example, a 540x304 feed
     * image on a 1080-wide screen starts at 0.5 by 304/607.5 = 0.5. With left 0, top 400 and a
     * frame height of 1800, the pivot sits at 0 and 400/1800 = 0.22 of the parent.
     */
    private ScaleAnimation buildScaleIn(float xDestSize, float yDestSize, int contentViewTop) {
        float fromX = xDestSize / AppPreferences.getInstance(getActivity())
                .getScreenWidth();
        float fromY = yDestSize / (AppPreferences.getInstance(getActivity())
                .getScreenWidth() * .5625f);
        float toX = (float) postPosition.getLeft() / AppPreferences.getInstance(getActivity()).getScreenWidth();
        float toY = (float) (postPosition.getTop()) / contentViewTop;

        return new ScaleAnimation(fromX, 1, fromY, 1, Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, toY);
    }

    /**
     * A missing position becomes a zero rectangle, so the header shrinks to nothing at the top
     * left.
     */
    private Animation createScaleOutAnimation() {
        if (postPosition == null) {
            postPosition = new FeedFilter(0, 0, 0, 0);
        }
        float xDestSize = postPosition.getRight() - postPosition.getLeft();
        float yDestSize = postPosition.getBottom() - postPosition.getTop();

        Rect window = new Rect();
        getActivity().getWindow()
                .getDecorView()
                .getWindowVisibleDisplayFrame(window);
        ScaleAnimation scaleAnimation = buildScaleOut(xDestSize, yDestSize, window.bottom - window.top);
        scaleAnimation.setDuration(600);

        return scaleAnimation;
    }

    /**
     * Same factors and pivot as buildScaleIn, with start and end swapped, so the header shrinks
     * back onto the feed image.
     */
    private ScaleAnimation buildScaleOut(float xDestSize, float yDestSize, int contentViewHeight) {
        float fromX = xDestSize / AppPreferences.getInstance(getActivity())
                .getScreenWidth();
        float fromY = yDestSize / (AppPreferences.getInstance(getActivity())
                .getScreenWidth() * .5625f);
        float toX = (float) postPosition.getLeft() / AppPreferences.getInstance(getActivity()).getScreenWidth();
        float toY = (float) postPosition.getTop() / contentViewHeight;

        return new ScaleAnimation(1, fromX, 1, fromY, Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, toY);
    }

    /**
     * padding is negative when the content is narrower than the stored screen width. For example,
     * contentWidth 1400 and screen width 1920 give -520, so the slide starts 520px further right
     * than the feed image's left edge.
     */
    private Animation createTranslateIn() {
        int padding = contentWidth - AppPreferences.getInstance(getActivity())
                .getScreenWidth();
        TranslateAnimation translate = new TranslateAnimation(postPosition.getLeft() - padding, 0, postPosition.getTop(), 0);
        translate.setDuration(600);
        return translate;
    }

    /**
     * Moves the header toward the feed image's top left corner, or does not move it when no
     * position is known.
     */
    private Animation createTranslateOut() {
        TranslateAnimation translateAnimation;
        if (postPosition == null) {
            translateAnimation = new TranslateAnimation(0, 0, 0, 0);
        } else {
            translateAnimation = new TranslateAnimation(0, postPosition.getLeft(), 0, postPosition.getTop());
        }
        translateAnimation.setDuration(600);
        return translateAnimation;
    }

    /**
     * Marks the web view as closing and pages it up.
     */
    public void hasPunditVote() {
        webView.setIsClosingPostPage(true);
        webView.pageUp(true);
    }

    /**
     * Runs the closing animation. The set does not share an interpolator, so each child keeps its
     * default curve. Backgrounds turn transparent at the start so the feed shows through, and the
     * host is told at the start and at the end.
     */
    protected void configureWebView() {
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(createTranslateOut());
        set.addAnimation(createScaleOutAnimation());

        postNativeLayout.startAnimation(set);
        emptyView.startAnimation(set);
        postImage.startAnimation(set);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rootView.setBackgroundColor(getActivity().getResources()
                        .getColor(R.color.transparent));
                postNativeLayout.setBackgroundColor(getActivity().getResources()
                        .getColor(R.color.transparent));
                if (listener != null) {
                    listener.onCloseStarted();
                    listener.onCloseAnimationStarted();
                } else {
                    Crashlytics.logException(new Throwable("listener is null"));
                }
                releaseVideo();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                postNativeLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onPostClosed();
                } else {
                    Crashlytics.logException(new Throwable("listener is null"));
                }
            }
        });
    }

    /**
     * Empty hook called when the close animation starts.
     */
    protected void releaseVideo() {
    }

    @Override
    public void setPostHost(PostsContainerFragment postsContainerFragment) {
        if (postsContainerFragment == null) {
            Crashlytics.logException(new Throwable("postsContainerFragment is null"));
        }
        super.setPostHost(postsContainerFragment);
        listener = postsContainerFragment;
    }

    @Override
    public void refreshContent() {
        postPosition = FeedFragment.sharedState;
    }

    /**
     * Places the toolbar centred on y, the header image bottom, and cross-fades image and title by
     * how far y is from the top. With half height 46: y 20 pins it at 0 with progress 0; y 69
     * gives margin 23 and progress 0.5; y above 92 gives progress 1 and disables title clicks.
     */
    private void updateToolbarPosition(float y) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
        if (y - halfActionBarHeight < 0) {
            layoutParams.topMargin = 0;
            setTransitionProgress(0f);
            titleView.setClickable(true);
        } else {
            layoutParams.topMargin = (int) y - halfActionBarHeight;
            if (y <= (halfActionBarHeight * 2)) {
                float fraction = (y - halfActionBarHeight) / (float) (halfActionBarHeight);
                setTransitionProgress(fraction);
                titleView.setClickable(true);
            } else {
                setTransitionProgress(1f);
                titleView.setClickable(false);
            }
        }

        emptyView.setLayoutParams(layoutParams);
    }

    /**
     * At 0 the image is transparent and the title and divider are opaque, and at 1 the reverse;
     * the bar buttons are laid out for the same progress.
     */
    protected void setTransitionProgress(float fraction) {
        postImage.setAlpha(fraction);
        titleView.setAlpha(1f - fraction);
        topTitleDivider.setAlpha(1f - fraction);
        interactiveBarFragment.layoutButtons(getTopMarginForProgress(fraction), emptyView, getOffsetForProgress(fraction));
    }

    /**
     * Bar top margin grows from 38dp at progress 0 to 46dp at progress 1.
     */
    protected int getTopMarginForProgress(float fraction) {
        return AppUtils.dpToPx(getActivity(), 46 - ((1f - fraction) * 8));
    }

    /**
     * Button offset grows from 5dp at progress 0 to 10dp at progress 1.
     */
    protected int getOffsetForProgress(float fraction) {
        return AppUtils.dpToPx(getActivity(), 10 - (5 * (1 - fraction)));
    }

    /**
     * Pulls the blocking header up by the scroll offset, less 7dp. It is fully opaque when the
     * toolbar is at 0 and transparent when it is at the image bottom, with alpha applied on API 16
     * and later.
     */
    private void updateHeaderLayout(float toolbarY, int offset) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) blockScrollLayout.getLayoutParams();
        layoutParams.topMargin = -offset + AppUtils.dpToPx(getActivity(), 7);
        blockScrollLayout.setLayoutParams(layoutParams);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            blockScrollView.setAlpha(1 - (toolbarY / imageHeight));
        }
    }


    @Override
    protected void onPageDownRequested() {
        webView.pageDown(true);
    }

    @Override
    protected int getViewportOffset() {
        topOffset = computeMaxScroll();
        int returnVal = AppUtils.pxToDp(getActivity(), topOffset);

        if (returnVal < 100) {
            Crashlytics.getInstance();
            Crashlytics.logException(new Throwable("failed to return margin margin was " + returnVal));
        }
        return returnVal;
    }

    /**
     * Native layout height minus the animation background height, plus 24dp.
     */
    protected int computeMaxScroll() {
        return postNativeLayout.getHeight() - (animationBackground.getHeight()) + AppUtils.dpToPx(getActivity(), 24);
    }

    protected int getTitleBlockHeight() {
        return postDataView.getHeight() + postTitle.getHeight();
    }

    @Override
    public void onScrollY(int yOffsetInPx) {
        super.onScrollY(yOffsetInPx);

        int pxToTopTitleContent = remainingScroll(yOffsetInPx);

        if (pxToTopTitleContent > 0) {
            //collapse
            collapseTo(yOffsetInPx);
        } else if (isCollapsed) {
            //expand
            expandHeader();
        }
    }

    /**
     * The image moves slower than the content for parallax. For example, offset 100 with fraction
     * 0.8 moves the image 80px while the native layout moves 100px.
     */
    protected void collapseTo(int offset) {
        isCollapsed = true;

        int pxToTopTitleContent = remainingScroll(offset);
        int imageY = (int) (offset * getScrollFraction());

        updateToolbarPosition((float)(imageHeight - offset));
        updateHeaderLayout((float)(imageHeight - offset), offset);

        setTopMargin(postImage, imageY);

        setTopMargin(postNativeLayout, offset);
        // Always positive on the onScrollY path, so bindPostData stops resetting the toolbar after
        // the first collapse.
        lastScrollOffset = pxToTopTitleContent;
    }

    /**
     * Computed lazily after layout. For example, a 200px title block over a 600px image gives 1 -
     * 200/1200 = 0.83; a title block as tall as the image or taller gives 0.5. The result stays
     * between 0.5 and 1.
     */
    protected float getScrollFraction() {
        if (scrollFraction == -1) {
            if (getTitleBlockHeight() < postImage.getHeight()) {
                scrollFraction = 1 - getTitleBlockHeight() / (2f * postImage.getHeight());
            } else {
                scrollFraction = 0.5f;
            }
        }
        return scrollFraction;
    }

    /**
     * Fixes the layout in its fully scrolled state: toolbar at the top, native layout shifted by
     * topOffset and image shifted up by its full height.
     */
    protected void expandHeader() {
        isCollapsed = false;

        updateToolbarPosition(0);
        updateHeaderLayout(0,topOffset);

        setTopMargin(postNativeLayout, topOffset);
        setTopMargin(postImage, imageHeight);
    }

    /**
     * Tells the parent class that this page is never full screen.
     */
    @Override
    public boolean isFullScreen() {
        return false;
    }

    /**
     * Empty override; content arrives through bindPostData and the parent's load.
     */
    @Override
    public void loadContent() {

    }

    @Override
    public boolean shouldAppendLoginState() {
        return false;
    }

    @Override
    public void refreshData() {

    }

    /**
     * Applies a negative top margin, so a positive value shifts the view upward by that many
     * pixels.
     */
    protected void setTopMargin(View view, int topMargin) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.topMargin = -topMargin;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Pixels left before the header is fully scrolled, for example 500 - 120 = 380; zero or less
     * means at or past the limit.
     */
    protected int remainingScroll(int offset) {
        return topOffset - offset;
    }

    @Override
    public void onScrolledToTop() {
        updateToolbarPosition(imageHeight);
        updateHeaderLayout(imageHeight,0);

        setTopMargin(postNativeLayout, 0);
    }

    @Override
    public void onPullToClose() {
        if (!isClosing) {
            isClosing = true;

            setAnimationBackgroundVisible(false);
            webView.setVisibility(View.GONE);
            postImageContainer.setVisibility(View.VISIBLE);

            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(600);

            postDataView.startAnimation(alphaAnimation);
            animationBackground.startAnimation(alphaAnimation);
            postTitle.startAnimation(alphaAnimation);
            interactiveBarFragment.startButtonAnimation(alphaAnimation);

            configureWebView();
        }
    }

    @Override
    protected void setInteractiveBarVisibility(int visibility) {
        if (emptyView != null)
            emptyView.setVisibility(visibility);

        if (blockScrollLayout != null)
            blockScrollLayout.setVisibility(visibility);

        if (titleView != null) {
            titleView.setVisibility(visibility);
            setTitleDividerVisibility(visibility);
        }

        if (postImage != null)
            postImage.setVisibility(visibility);

        if (postNativeLayout != null)
            postNativeLayout.setVisibility(visibility);

    }

    /**
     * Hook through which subclasses can change how the divider follows the bar visibility.
     */
    protected void setTitleDividerVisibility(int visibility){
        if (topTitleDivider != null)
            topTitleDivider.setVisibility(visibility);
    }

    /**
     * Callbacks to the post container, which setPostHost installs as the listener.
     */
    public interface PostPageListener {

        public void onPostOpened();

        public void onCloseStarted();

        public void onPostClosed();

        public void onCloseAnimationStarted();

        public void onPageScrolled(int percentageProgress);

        public void setNavigationBarVisibility(int visibility);

    }
}
