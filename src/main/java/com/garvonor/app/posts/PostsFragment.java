package com.garvonor.app.posts;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;

import com.garvonor.app.common.BundleKeys;
import com.garvonor.app.reactions.ReactionBubbleFragment;
import com.garvonor.app.reactions.ShareFragment;
import com.garvonor.data.model.Article;
import com.garvonor.data.model.dataItems.Reaction;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quantum.ftb90.R;

import java.util.List;

/**
 * MainActivity's "posts" screen: the post pager with back handling, the post page's bar actions
 * (reactions bubble, share sheet, comments) and follow-state refreshes.
 */
public class PostsFragment extends PostsContainerFragment {

    public interface PostsListener {
        /** The posts screen closed over the feed, which may now reload. */
        void onFeedLoaded();
    }

    @Override
    public void close() {
        super.close();
        if (getActivity() instanceof PostsListener) {
            ((PostsListener) getActivity()).onFeedLoaded();
        }
    }

    public void onStateRestored() {
        currentPosition = pager.getCurrentItem();
    }

    /** Back first leaves a page's full-screen video. */
    public boolean canHandleBack() {
        PostPageFragmentAbstract page = getCurrentPage();
        return page != null && (page.isFullScreen() || getCustomViewContainer().getVisibility() == View.VISIBLE);
    }

    public void handleBack() {
        getCurrentPage().hideCustomView();
    }

    public WebView getWebView() {
        PostPageFragmentAbstract page = getCurrentPage();
        return page == null ? null : page.getWebView();
    }

    public void goBackInWebView() {
        getWebView().goBack();
    }

    /** A follow saved elsewhere shows on the pages' match panels. */
    public void refreshNotifications() {
        for (Fragment page : getChildFragmentManager().getFragments()) {
            if (page instanceof PostPageFragmentAbstract) {
                ((PostPageFragmentAbstract) page).refreshData();
            }
        }
    }

    /** The reactions bubble over the bar's reaction button. */
    public void onArticleClickAt(Article article, int[] position, boolean isWithTopList, int order) {
        List<Reaction> reactions = new Gson().fromJson(getArguments().getString("KEY_REACTIONS_LIST"),
                new TypeToken<List<Reaction>>() {
                }.getType());
        showBubble(ReactionBubbleFragment.newInstance(article, reactions, position[1], position[0], isWithTopList, order));
    }

    /** The comments button: the current page scrolls down to its comments. */
    public void onArticleClosed() {
        Intent intent = new Intent("PERFORM_PAGE_DOWN");
        intent.putExtra(BundleKeys.KEY_POST_POSITION, currentPosition);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /** The share sheet over the bar's share button. */
    public void onArticleClick(Article article, int[] position, boolean isWithTopList) {
        showBubble(ShareFragment.newInstance(article, position[1], isWithTopList));
    }

    private void showBubble(Fragment bubble) {
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.content, bubble).commitAllowingStateLoss();
    }
}
