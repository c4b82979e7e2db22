/*
 * Turns the argument bundle into a post list and serves it through a state-saving pager whose
 * adapter builds each page on demand. Live pages are kept in a position-keyed map so the page on
 * screen can be reached; each page change updates the static current position, tells the feed
 * which post to scroll to, stops video and makes the new page visible and loaded. Pages call back
 * through the host and page-listener methods, which lock or unlock paging around full screen and
 * closing, show or hide the toolbar, and remove this fragment when the post closes.
 */
package com.garvonor.app.posts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvonor.app.AppPreferences;
import com.garvonor.app.Application;
import com.garvonor.app.views.TogglePaginationViewPager;
import com.garvonor.data.model.dataItems.ArticleDataItem;
import com.garvonor.data.model.dataItems.PostContentItem;
import com.quantum.ftb90.R;

import java.util.ArrayList;

/**
 * The post pager: one page per post handed in (PostContentHelper's bundle), opening at "position".
 * Each page gets its own post with the shared arguments, and the page class its post's checks
 * call for. Only the page on screen loads.
 */
public class PostsContainerFragment extends Fragment implements PostPageFragmentAbstract.PostHost,
        PostPageFragment.PostPageListener {

    /** The page on screen; pages compare their position with it. */
    public static int currentPosition;

    /**
     * Indexed like the pager: page n shows posts.get(n).
     */
    protected ArrayList<PostContentItem> posts;
    protected TogglePaginationViewPager pager;
    private ViewGroup customViewContainer;
    /**
     * Filled in instantiateItem and emptied in destroyItem, so a position whose page was destroyed
     * gives null.
     */
    private final SparseArray<PostPageFragmentAbstract> pages = new SparseArray<PostPageFragmentAbstract>();
    private int initialPosition;

    /** Tells the feed about one post, e.g. to hide or show its thumbnail while the post grows out of it. */
    public static void sendPostBroadcast(String postId, String action, boolean shouldRemoveImage) {
        Intent intent = new Intent(action);
        intent.putExtra("SELECTED_POST_ID", postId);
        intent.putExtra("SHOULD_REMOVE_IMAGE", shouldRemoveImage);
        LocalBroadcastManager.getInstance(Application.getAppContext()).sendBroadcast(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required here; without them getArguments returns null and these lines
        // throw.
        posts = PostContentHelper.getPostsFromBundle(getArguments());
        initialPosition = getArguments().getInt("position", 0);
        // Set before any view exists, so pages built in the first layout already compare against
        // the start position.
        currentPosition = initialPosition;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.posts_container, container, false);
        customViewContainer = (ViewGroup) root.findViewById(R.id.custom_view_container);
        pager = (TogglePaginationViewPager) root.findViewById(R.id.posts_pager);
        pager.setAdapter(new PagesAdapter());
        // Jumps without animation and before the listener is added, so this first selection sends
        // no showPage broadcasts.
        pager.setCurrentItem(initialPosition, false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        return root;
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // Runs for every page the child manager attaches, including pages restored from saved
        // state, so each one has its host.
        if (childFragment instanceof PostPageFragmentAbstract) {
            ((PostPageFragmentAbstract) childFragment).setPostHost(this);
        }
    }

    private void showPage(int position) {
        // Updated first, so the broadcasts and the page below see the new position.
        currentPosition = position;
        sendPostBroadcast(posts.get(position).getId(), "SCROLL_FEED_TO_CORRECT_POSITION", true);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("STOP_VIDEO_PLAYING_ON_PAGINATION"));
        // Null when the selected page is not yet in the map; then no page is told to show or load.
        PostPageFragmentAbstract page = getCurrentPage();
        if (page != null) {
            page.onBecomeVisible();
            page.loadContent();
        }
    }

    protected PostPageFragmentAbstract getCurrentPage() {
        return pager == null ? null : pages.get(pager.getCurrentItem());
    }

    /** Video, pundit and native pages per the article's checks; other articles are web pages, other posts bare pages. */
    protected Fragment createPage(PostContentItem post, Bundle args) {
        // The checks run in order, so an article that qualifies both as a native video page and as
        // a native post page gets the video page.
        if (!(post instanceof ArticleDataItem)) {
            return BasicPostPageFragment.newInstance(args);
        } else if (post.isNativeVideoPostPage(AppPreferences.getInstance(getActivity()))) {
            return PostVideoFragment.newInstance(args);
        } else if (post.isNativePunditPostPage(getActivity())) {
            return PunditPostFragment.newInstance(args);
        } else if (post.isNativePostPage(getActivity())) {
            return PostPageFragment.newInstance(args);
        }
        return PostWebFragment.newInstance(args);
    }

    private Bundle pageArguments(int position) {
        // A copy, so one page's keys never reach the shared arguments; the post's own keys
        // overwrite same-named shared ones.
        Bundle args = new Bundle(getArguments());
        args.putAll(PostContentHelper.toBundle(posts.get(position)));
        args.putInt("POSITION_OF_POST_IN_LIST", position);
        args.putBoolean("SHOULD_LOAD_AFTER_CREATE", true);
        // With initialPosition 3, page 3 animates and keeps the passed scroll_down, while page 4
        // gets false for both.
        args.putBoolean("SHOULD_ANIMATE_INITAL_POST", position == initialPosition);
        args.putBoolean("scroll_down", position == initialPosition && getArguments().getBoolean("scroll_down"));
        return args;
    }

    /** Removes the posts screen; the feed shows the current post's thumbnail again. */
    public void close() {
        // An empty list with position 0 fails this test, so no broadcast is sent.
        if (currentPosition < posts.size()) {
            sendPostBroadcast(posts.get(currentPosition).getId(), "TOGGLE_FEED_IMAGES_VISIBILITY", false);
        }
        // The removal still goes through after the activity has saved its state.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public boolean isWithTopList() {
        return false;
    }

    /** No paging while a page shows its video or web video full screen. */
    @Override
    public void setFullscreen(boolean enabled) {
        // Swiping stays off for as long as full screen is on.
        pager.setPagingEnabled(!enabled);
    }

    @Override
    public ViewGroup getCustomViewContainer() {
        return customViewContainer;
    }

    @Override
    public void onPostOpened() {
        pager.setPagingEnabled(true);
    }

    @Override
    public void onCloseStarted() {
        // Paging is off from the start of closing until close() removes this fragment, so a swipe
        // cannot change the page mid-close.
        pager.setPagingEnabled(false);
    }

    @Override
    public void onPostClosed() {
        close();
    }

    @Override
    public void onCloseAnimationStarted() {
    }

    @Override
    public void onPageScrolled(int percentageProgress) {
    }

    /** The app's toolbar goes with the page's full-screen video. */
    @Override
    public void setNavigationBarVisibility(int visibility) {
        ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // INVISIBLE and GONE both hide the bar; with no action bar nothing happens.
        if (bar != null && visibility == View.VISIBLE) {
            bar.show();
        } else if (bar != null) {
            bar.hide();
        }
    }

    private class PagesAdapter extends FragmentStatePagerAdapter {

        PagesAdapter() {
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when no saved page exists for this position.
            return createPage(posts.get(position), pageArguments(position));
        }

        @Override
        public int getCount() {
            return posts.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object page = super.instantiateItem(container, position);
            // Every class createPage returns must extend PostPageFragmentAbstract, or this cast
            // throws.
            pages.put(position, (PostPageFragmentAbstract) page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropped before the page is destroyed, so the map never returns a destroyed page.
            pages.remove(position);
            super.destroyItem(container, position, object);
        }
    }
}
