/*
 * Shows a post whose header holds a Brightcove texture video player in place of the post image,
 * and keeps that player in step with scrolling, full screen mode and page changes. prepareUrl
 * hides the image and runs fadeInPost, which looks up the player views, sizes them, builds a
 * VideoViewObserver and routes touches on blockScrollView to the video. onStart registers two
 * local broadcast receivers and onStop pauses the player and unregisters them. wasPlaying carries
 * the playing state across a stop or a pagination broadcast so that loadContent or the restore
 * broadcast can resume playback. releaseVideo tears the player down and sets released, after which
 * onStop no longer touches it.
 */
package com.garvonor.app.posts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.view.BrightcoveTextureVideoView;
import com.garvonor.app.AppPreferences;
import com.garvonor.app.Application;
import com.garvonor.app.video.BaseVideoPlugin;
import com.garvonor.app.video.VideoTracker;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.util.FeedSource;
import com.garvonor.data.model.VideoData;
import com.garvonor.data.model.VideoObservableItem;
import com.garvonor.data.model.VideoViewObserver;
import com.garvonor.data.model.dataItems.ArticleDataItem;
import com.google.gson.Gson;
import com.quantum.ftb90.R;

public class PostVideoFragment extends PostPageFragment implements VideoViewObserver.ViewObserverListener {

    private BrightcoveTextureVideoView videoView;
    private FrameLayout playerLayout;
    private LinearLayout controllersLayout;
    /**
     * Filled from the player state in onStop and in the pagination receiver; startVideoPlayback
     * clears it once it restarts playback, so a resume happens once per pause.
     */
    private boolean wasPlaying;
    private VideoViewObserver videoObserver;
    private boolean fullScreen;
    private ImageView fullScreenButton;
    private ImageView playLargeIcon;
    /**
     * Large play icon top margin at zero scroll, (imageHeight - 95) / 2; for example imageHeight
     * 495 gives 200.
     */
    private int iconTopMargin;
    /**
     * Only loadContent sets this, to true, and nothing in this class clears it; shouldAutoPlay
     * refuses to autoplay until it is set.
     */
    private boolean pageVisible;
    /**
     * Icon top margin at the current scroll, kept by adjustVideoMargin so that updateIconLayout
     * can put the icon back when full screen ends.
     */
    private int videoTopMargin;
    /**
     * Set by releaseVideo; onStop checks it so that it does not pause a player that has already
     * been stopped.
     */
    private boolean released;
    private PaginationStopReceiver paginationReceiver;
    private PlayerRestoreReceiver playerRestoreReceiver;

    public static Fragment newInstance(Bundle params){
        PostVideoFragment fragment = new PostVideoFragment();
        fragment.setArguments(params);
        return fragment;
    }

    @Override
    public void onStart() {
        // A new receiver pair is made on each start and kept in fields, so onStop unregisters
        // exactly the instances registered here.
        super.onStart();
        paginationReceiver = new PaginationStopReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(paginationReceiver, new IntentFilter("STOP_VIDEO_PLAYING_ON_PAGINATION"));
        playerRestoreReceiver = new PlayerRestoreReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(playerRestoreReceiver, new IntentFilter("PPFHBONRBR"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // released is set by releaseVideo, which also nulls the player. wasPlaying is read before
        // pausing so that loadContent or the restore broadcast can resume playback later.
        if (!released && null != videoView && null != videoObserver) {
            wasPlaying = videoView.isPlaying();
            videoObserver.pauseVideo();
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(paginationReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(playerRestoreReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void prepareUrl() {
        super.prepareUrl();
        postImage.setVisibility(View.GONE);
        fadeInPost();

    }

    @Override
    protected void releaseVideo() {
        // Stops the observer, hides every player view and shows postImage again. Nulling
        // videoObserver and videoView makes the null checks in onStop, setInteractiveBarVisibility
        // and the receivers skip the player from now on.
        if (null != videoObserver) {
            videoObserver.stop();
        }
        if (null != playerLayout) {
            playerLayout.setVisibility(View.GONE);
        }
        if (null != controllersLayout) {
            controllersLayout.setVisibility(View.GONE);
        }
        if (null != fullScreenButton) {
            fullScreenButton.setVisibility(View.GONE);
        }
        if (null != postImage) {
            postImage.setVisibility(View.VISIBLE);
        }
        videoObserver = null;
        videoView = null;
        released = true;
        System.gc();
    }

    private void fadeInPost() {
        // The order matters: findViews must run first because each later step reads the views it
        // fills in, and createScaleOutAnimation installs its touch handlers only once
        // createTitleSlideAnimation has built videoObserver.
        findViews();
        createTranslateOut();
        createTranslateIn();
        createTitleSlideAnimation();
        createScaleOutAnimation();
        animateOpen();
    }

    private void animateOpen() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) controllersLayout.getLayoutParams();
        // Puts the controllers bar 60 dp above the bottom of the image; for example imageHeight
        // 600 px with 60 dp = 180 px at density 3 gives topMargin 420. Its width matches the
        // image.
        params.topMargin = imageHeight - AppUtils.dpToPx(getActivity(), 60.0F);
        params.width = imageWidth;
        controllersLayout.setLayoutParams(params);
    }

    private void createTitleSlideAnimation() {
        // Builds the VideoViewObserver for the article's video, deciding autoplay once at
        // creation. Controllers, pre-roll ads in ad_frame, close analytics and the completion
        // listener are attached before presentVideoOnView. loadContent and startVideoPlayback call
        // this again when the observer reports isAEmpty, which replaces the observer.
        VideoData videoData = new VideoData(((ArticleDataItem) postItem).getArticle());
        boolean shouldAutoPlay = shouldAutoPlay();
        videoObserver = new VideoViewObserver(videoData, videoView, (ProgressBar) rootView.findViewById(R.id.progressbar_video), shouldAutoPlay, this);
        videoObserver.setVideoControllers(controllersLayout, fullScreenButton, playLargeIcon);
        videoObserver.setShouldShowAds(true, (ViewGroup) rootView.findViewById(R.id.ad_frame), BaseVideoPlugin.AdPosition.PRE_ROLL);
        videoObserver.registerListenersForCloseAnalytics();
        videoObserver.setOnVideoCompletedListener(bindPostData());
        videoObserver.presentVideoOnView(videoData);

    }

    private EventListener bindPostData() {
        // Completion listener: when the video ends, createScaleInAnimation records analytics and
        // the playback position.
        return new EventListener() {
            @Override
            public void processEvent(Event e) {
                createScaleInAnimation();
            }
        };
    }

    private void createScaleInAnimation() {
        // Stops listening for player events, parses the KEY_POST_DATA_OBJECT argument from JSON
        // with Gson into a FeedSource for close analytics, and saves the current position in
        // VideoTracker under the article's video id.
        videoObserver.unregister();
        Gson gson = new Gson();
        FeedSource feedSource = gson.fromJson(getArguments().getString("KEY_POST_DATA_OBJECT"), FeedSource.class);
        videoObserver.setCloseVideoAnalytics(feedSource);
        VideoTracker.getInstance().saveVideoPosition(((ArticleDataItem) postItem).getArticle().getVideoId(), videoObserver.getVideoCurrentDuration());
    }

    private void createScaleOutAnimation() {
        // Skipped when no player view was found. Raw touches on blockScrollView are forwarded to
        // the video view and clicks go to the observer; both handlers read the fields when they
        // fire, not when they are installed.
        if (null != videoView && null != videoObserver) {
            blockScrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return videoView.dispatchTouchEvent(event);
                }
            });
            blockScrollView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoObserver.onVideoViewClicked();
                }
            });
        }
    }

    private void createTranslateIn() {
        // For example imageHeight 495 gives (495 - 95) / 2 = 200, and videoTopMargin starts at the
        // same value before any scroll.
        iconTopMargin = (imageHeight - 95) / 2;
        videoTopMargin = iconTopMargin;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playLargeIcon.getLayoutParams();
        params.topMargin = iconTopMargin;
        playLargeIcon.setLayoutParams(params);
    }

    private void createTranslateOut() {
        // Makes the player layout visible and lets the parent resizeView size it.
        playerLayout.setVisibility(View.VISIBLE);
        super.resizeView(playerLayout, true);
    }

    private void findViews() {
        playerLayout = (FrameLayout) rootView.findViewById(R.id.brightcove_player_layout);
        videoView = (BrightcoveTextureVideoView) rootView.findViewById(R.id.bc_video_view1);
        controllersLayout = (LinearLayout) rootView.findViewById(R.id.brightcove_controllers_layout);
        fullScreenButton = (ImageView) rootView.findViewById(R.id.fullscreen_button);
        playLargeIcon = (ImageView) rootView.findViewById(R.id.play_video_large_icon);
    }

    // Autoplay only when the country allows it or Wi-Fi is connected, and this page is the current one.
    private boolean shouldAutoPlay() {
        // Also refreshes the inherited userSession. getNetworkInfo may return null, which counts
        // as no Wi-Fi. The page must match the static PostsContainerFragment.currentPosition.
        userSession = AppPreferences.getInstance(getActivity());
        boolean contains = userSession.getVideoAutoplayCountries().contains(userSession.getCountryCode());
        final ConnectivityManager conManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = conManager.getNetworkInfo(conManager.TYPE_WIFI);
        return (contains || (null != wifiInfo && wifiInfo.isConnected())) && pageVisible && position == PostsContainerFragment.currentPosition;
    }

    @Override
    public void toggleFullScreenMode(boolean fullScreen) {
        // Stored first because updateIconLayout reads it through isFullScreen. Entering full
        // screen stretches the player and blockScrollLayout to MATCH_PARENT; leaving it gives both
        // back to resizeView. The icon, the controllers and the other page views then follow the
        // new state.
        this.fullScreen = fullScreen;

        if (fullScreen) {
            initViews(playerLayout);
            initViews(blockScrollLayout);
            applyFullScreenState(getActivity().getResources().getDrawable(R.drawable.minimize_icon), true, View.GONE);
        } else {
            super.resizeView(playerLayout, true);
            super.resizeView(blockScrollLayout, true);
            applyFullScreenState(getActivity().getResources().getDrawable(R.drawable.maximize_icon), false, View.VISIBLE);
        }
        updateIconLayout();
        setAnimationBackgroundVisible(fullScreen);
        setViewsVisibility(fullScreen);
    }

    /**
     * Swaps the button icon and sets the activity's full screen flag. The host and the navigation
     * bar are updated only when both host and listener exist; navbarStatus is GONE on entering and
     * VISIBLE on leaving.
     */
    private void applyFullScreenState(Drawable iconDrawable, boolean UIHidden, int navbarStatus) {
        fullScreenButton.setImageDrawable(iconDrawable);
        AppUtils.setFullscreen((android.support.v7.app.AppCompatActivity) getActivity(), UIHidden);
        if (null != host && null != listener) {
            host.setFullscreen(UIHidden);
            listener.setNavigationBarVisibility(navbarStatus);
        }
    }

    private void updateIconLayout() {
        // Centred in full screen; otherwise centred horizontally at videoTopMargin, so scroll made
        // before entering full screen is kept.
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playLargeIcon.getLayoutParams();
        if (isFullScreen()) {
            params.gravity = Gravity.CENTER;
            params.topMargin = 0;
        } else {
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.topMargin = videoTopMargin;
        }
        playLargeIcon.setLayoutParams(params);
    }

    private void initViews(View view) {
        // The cast assumes the view sits in a RelativeLayout; both player and blockScrollLayout
        // are passed here.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);

    }

    private void setAnimationBackgroundVisible(boolean visible) {
        // addRule with 0 removes ALIGN_PARENT_BOTTOM, so leaving full screen returns the bar to
        // its margin-based place at image width.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) controllersLayout.getLayoutParams();
        if (visible) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.width = imageWidth;
        }
        controllersLayout.setLayoutParams(params);
    }

    private void setViewsVisibility(boolean visible) {
        // The flag is inverted: true, meaning full screen, hides the page views so only the player
        // remains.
        int visibility = visible ? View.GONE : View.VISIBLE;
        emptyView.setVisibility(visibility);
        titleView.setVisibility(visibility);
        topTitleDivider.setVisibility(visibility);
        progressBar.setVisibility(visibility);
        webView.setVisibility(visibility);
        // customView is set only while the page's web video shows full screen.
        if (customView != null) customView.setVisibility(visibility);
    }

    @Override
    public void onErrorLoading(VideoObservableItem videoObservableItem) {
        // Uses the application context, so the toast does not need the fragment to be attached to
        // an activity.
        Context context = Application.getAppContext();
        Resources resources = context.getResources();
        CharSequence message = resources.getString(R.string.video_unavilable);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onScrollY(int scroll) {
        // Each helper moves one overlay with the scroll: the controllers shrink, the play icon
        // moves down and the full screen button follows.
        super.onScrollY(scroll);
        adjustControllersHeight(scroll);
        adjustVideoMargin(scroll);
        setIconTopMargin(scroll);
    }

    @Override
    protected void collapseTo(int scroll) {
        super.collapseTo(scroll);
        // The player's top margin follows the scroll scaled by getScrollFraction; for example
        // scroll 300 with fraction 0.5 gives 150.
        setTopMargin(playerLayout, (int) (scroll * getScrollFraction()));
    }

    @Override
    protected void expandHeader() {
        super.expandHeader();
        setTopMargin(playerLayout, imageHeight);
    }

    @Override
    protected void setTransitionProgress(float ratio) {
        super.setTransitionProgress(ratio);

        // Null check because this can run before fadeInPost has looked up the player.
        if (playerLayout != null) {
            playerLayout.setAlpha(ratio);
        }
    }

    private void setIconTopMargin(int scroll) {
        // The full screen button's top margin equals the scroll offset, pixel for pixel.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fullScreenButton.getLayoutParams();
        params.topMargin = scroll;
        fullScreenButton.setLayoutParams(params);
    }

    private void adjustVideoMargin(int scroll) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playLargeIcon.getLayoutParams();
        // For example iconTopMargin 200 and scroll 50 give 250, which is also kept in
        // videoTopMargin.
        params.topMargin = iconTopMargin + scroll;
        playLargeIcon.setLayoutParams(params);
        videoTopMargin = iconTopMargin + scroll;

    }

    private void adjustControllersHeight(int scroll) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) controllersLayout.getLayoutParams();
        // At density 3, a scroll of 15 px is 5 dp, below 10, so the height wraps its content; 90
        // px is 30 dp, giving 180 - 90 = 90 px; 180 px is 60 dp, giving 0.
        if (AppUtils.pxToDp(getActivity(), scroll) < 10.0F) {
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        } else if (AppUtils.pxToDp(getActivity(), scroll) >= 60.0F) {
            params.height = 0;
        } else {
            params.height = AppUtils.dpToPx(getActivity(), 60.0F) - scroll;
        }
        controllersLayout.setLayoutParams(params);
    }

    @Override
    public boolean isFullScreen() {
        return fullScreen;
    }

    @Override
    public void hideCustomView() {
        // While the video is full screen, hiding ends video full screen instead of running the
        // parent's custom view handling.
        if (fullScreen) {
            toggleFullScreenMode(false);
        } else {
            super.hideCustomView();
        }
    }

    @Override
    public void loadContent() {
        // Rebuilds the observer if it reports isAEmpty. A video that was playing before the pause
        // always resumes; otherwise it starts only when autoplay is allowed and the inherited
        // resumed flag is set, in which case the large play icon is hidden.
        pageVisible = true;
        if (null != videoObserver && videoObserver.isAEmpty()) {
            createTitleSlideAnimation();
        }
        if (wasPlaying) {
            startVideoPlayback();
        } else {
            if (shouldAutoPlay() && resumed) {
                videoObserver.startVideo();
                playLargeIcon.setVisibility(View.GONE);
            }
        }
    }

    private void startVideoPlayback() {
        // Cleared first so that a later loadContent does not start it again. The progress bar
        // shows until the video or its pre-roll starts, then the listener hides it; the listener
        // reads videoObserver when it fires, which matters if the observer is rebuilt just below.
        wasPlaying = false;
        videoObserver.showProgressBar();
        if (videoObserver.isAEmpty()) {
            createTitleSlideAnimation();
        }
        videoObserver.startVideo();
        videoObserver.setOnVideoOrPreRollStartPlayingListener(new EventListener() {
            @Override
            public void processEvent(Event e) {
                videoObserver.dissapearProgressBar();
            }
        });
    }

    @Override
    protected void setInteractiveBarVisibility(int visibility) {
        // The player follows the bar. The controllers are shown only while the video is playing
        // and always hidden on GONE; INVISIBLE leaves them as they are.
        super.setInteractiveBarVisibility(visibility);
        if (playerLayout != null) {
            playerLayout.setVisibility(visibility);
        }

        if (controllersLayout != null && videoView != null) {
            if (videoView.isPlaying() && visibility == View.VISIBLE) {
                controllersLayout.setVisibility(visibility);
            } else {
                if (visibility == View.GONE) {
                    controllersLayout.setVisibility(visibility);
                }
            }
        }
    }

    // Restores the full screen state and resumes playback if the video was playing before.
    private class PlayerRestoreReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Applies the stored fullScreen value again so the layout, system UI and navigation
            // bar match it, then resumes playback or just hides the progress bar.
            toggleFullScreenMode(fullScreen);
            if (null != videoObserver && wasPlaying) {
                startVideoPlayback();
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles STOP_VIDEO_PLAYING_ON_PAGINATION: records whether anything was playing, pauses each
     * page except the current one and hides the progress bar.
     */
    private class PaginationStopReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != videoObserver) {
                // Counts a playing ad as playing too. videoView is non-null here because
                // releaseVideo nulls it together with videoObserver. Only a page that is no longer
                // current is paused.
                wasPlaying = videoView.isPlaying() || videoObserver.isAdPlaying();
                if (position != PostsContainerFragment.currentPosition) {
                    videoObserver.pauseVideo();
                }
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
