/*
 * Drives a post's bottom bar of reaction, comments and share buttons for a hosting activity that
 * must implement ArticleActionListener. onCreate rebuilds the Article from the JSON in the
 * arguments, and onCreateView binds the buttons and shows or hides the reaction button. Each tap
 * computes the bar's screen position and forwards it to the listener, along with an analytics
 * event. Between onStart and onStop, a local "shouldRefreshBroadcast" rebinds the reaction image.
 * The public sizing, alpha and animation helpers are for a parent that resizes or fades the bar,
 * and they need onCreateView to have run first.
 */
package com.garvonor.app.posts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import com.garvonor.app.AnalyticsTracker;
import com.garvonor.app.AppPreferences;
import com.garvonor.app.Application;
import com.garvonor.app.TypefaceManager;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.common.BundleKeys;
import com.garvonor.app.interfaces.ArticleActionListener;
import com.garvonor.app.reactions.ReactionBubbleFragment;
import com.garvonor.app.views.MatchBettingHelper;
import com.garvonor.data.model.Article;
import com.garvonor.data.model.dataItems.ArticleDataItem;
import com.garvonor.data.model.dataItems.Reaction;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quantum.ftb90.R;

import java.lang.reflect.Type;
import java.util.List;

public class InteractiveBarFragment extends Fragment implements View.OnClickListener {

    /**
     * The hosting activity, set in onAttach; every button tap ends in a call on it.
     */
    private ArticleActionListener shareListener;
    /**
     * Stays null when the arguments carry no post content, yet the reaction tap reads its URL for
     * analytics.
     */
    protected Article article;
    private View shareButton;
    private View commentsButton;
    private LinearLayout reactionButton;
    private ImageView reactionImage;
    private String postUrl;
    private View rootView;
    /**
     * A new instance is registered in each onStart and removed in onStop, so refreshes arrive only
     * while the fragment is started.
     */
    private ShouldRefreshReceiver refreshReceiver;


    /**
     * Creates a new fragment with the given arguments.
     */
    public static InteractiveBarFragment newInstance(Bundle arguments) {
        InteractiveBarFragment fragment = new InteractiveBarFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Checking at attach time fails early with ClassCastException, rather than on the first
        // tap.
        if (!(activity instanceof ArticleActionListener)) {
            throw new ClassCastException(activity.toString() + " must implemenet ShareListner.onShareListner");
        }
        shareListener = (ArticleActionListener) activity;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Arguments are read before super.onCreate, so newInstance or the caller must have set
        // them; otherwise getArguments returns null here.
        this.postUrl = getArguments().getString(BundleKeys.KEY_POST_URL);
        String postContent = getArguments().getString(BundleKeys.KEY_POST_CONTENT);

        final Gson gson = new Gson();

        if (postContent != null) {
            // The content is always parsed as an ArticleDataItem, whatever view type the post has.
            final ArticleDataItem articleDataItem = gson.fromJson(postContent, ArticleDataItem.class);
            this.article = articleDataItem.getArticle();
        }
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.interactivebar_post_page, container, false);

        // Order matters: setClickListeners, setupReactions and the typeface pass all use the
        // fields that bindViews fills.
        bindViews(rootView);
        setClickListeners(this);
        setupReactions();
        TypefaceManager.getInstance((Context) getActivity()).applyToView(rootView);
        return rootView;
    }

    private void setupReactions() {
        // Only the presence of the key decides. A JSON empty list still shows the button and binds
        // the image.
        boolean showReactions = getArguments().getString("KEY_REACTIONS_LIST") != null;
        if (showReactions) {
            loadReactionImage();
        } else {
            this.reactionButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        this.refreshReceiver = new ShouldRefreshReceiver();
        // Registration goes through LocalBroadcastManager, so only broadcasts from this app
        // process reach the receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.refreshReceiver, new IntentFilter("shouldRefreshBroadcast"));
        super.onStart();
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.refreshReceiver);
        super.onStop();
    }

    private void bindViews(final View rootView){
        this.reactionButton = (LinearLayout) rootView.findViewById(R.id.reaction_btn);
        this.shareButton = rootView.findViewById(R.id.share_btn);
        this.commentsButton = rootView.findViewById(R.id.comments_btn);
        this.reactionImage = (ImageView) rootView.findViewById(R.id.reaction_image);
    }

    /**
     * Despite its name, the parameter is the listener; passing null clears all three buttons.
     */
    private void setClickListeners(InteractiveBarFragment context) {
        this.reactionButton.setOnClickListener(context);
        this.shareButton.setOnClickListener(context);
        this.commentsButton.setOnClickListener(context);
    }

    /**
     * Disabling removes the listeners rather than calling setEnabled, so the views stay visually
     * unchanged.
     */
    public void setClickEnabled(boolean isEnabled) {
        if (isEnabled) {
            setClickListeners(this);
        } else {
            setClickListeners(null);
        }
    }

    private void loadReactionImage() {
        ReactionBubbleFragment.bindReactionImage(this.reactionImage, this.article, getActivity(), getReactionsList());
    }

    /**
     * Returns null when the key is missing. The anonymous TypeToken keeps the generic
     * List<Reaction> type, which Gson needs to build Reaction elements.
     */
    private List<Reaction> getReactionsList() {
        String reactionsListJson = getArguments().getString("KEY_REACTIONS_LIST");
        List<Reaction> reactions = null;
        if (reactionsListJson != null) {
            Type listType = new TypeToken<List<Reaction>>() {
            }.getType();
            reactions = new Gson().fromJson(reactionsListJson, listType);
        }
        return reactions;
    }

    @Override
    public void onClick(final View view) {
        int[] locations = new int[2];
        // locations[1] is the bar's top y. For example, at density 2 with a 40px-high measured
        // reaction button, the top offset is 92-40=52 and the bar height is 96 (phone), so a top
        // of 1000 becomes 1000-52+96=1044.
        this.rootView.getLocationOnScreen(locations);
        // shift the vertical position by the top offset and the bottom bar height
        locations[1] = locations[1] - getTopOffset() + getBottomBarHeight();

        switch (view.getId()) {
            case R.id.reaction_btn:
                // KEY_IS_WITH_TOP_LIST defaults to false when absent; only the reaction tap also
                // passes the reaction button's horizontal space.
                this.shareListener.onArticleClickAt(this.article, locations, getArguments().getBoolean("KEY_IS_WITH_TOP_LIST", false), getReactionButtonSpace());
                AnalyticsTracker.getInstance().trackEventWithLabel("Post Page", "User tapped on Reactions from post", this.article.getArticleUrl());
                break;
            case R.id.comments_btn:
                openComments();
                AnalyticsTracker.getInstance().trackEventWithLabel("Post Page", "User tapped Comments", this.postUrl);
                break;
            case R.id.share_btn:
                AnalyticsTracker.getInstance().trackEventWithLabel("Post Page", "User tapped Share", this.postUrl);
                // Share records its event before notifying the listener, and reaction records its
                // event after.
                this.shareListener.onArticleClick(this.article, locations, getArguments().getBoolean("KEY_IS_WITH_TOP_LIST", false));
                break;
        }
    }

    private int getTopOffset() {
        // The result is 46dp less the measured height. Before the first layout pass the height is
        // 0, so the full 46dp is subtracted.
        return AppUtils.dpToPx(Application.getAppContext(), 46.0F) - this.reactionButton.getMeasuredHeight();
    }

    private void openComments() {
        // A comments tap only asks the listener to close; what opening comments means is left to
        // the activity.
        this.shareListener.onClose();
    }


    public void startButtonAnimation(final AlphaAnimation anim) {
        // One AlphaAnimation instance runs on all four views, so they fade in step.
        this.reactionButton.startAnimation(anim);
        this.shareButton.startAnimation(anim);
        this.commentsButton.startAnimation(anim);
        this.reactionImage.startAnimation(anim);
    }

    public void setButtonsAlpha(final float val) {

        // View.setAlpha exists only from Honeycomb on, so older devices go through the compat
        // helper.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            AppUtils.setAlphaCompat(this.reactionButton, val);
            AppUtils.setAlphaCompat(this.shareButton, val);
            AppUtils.setAlphaCompat(this.commentsButton, val);
            AppUtils.setAlphaCompat(this.reactionImage, val);
        } else {

            this.reactionButton.setAlpha(val);
            this.shareButton.setAlpha(val);
            this.commentsButton.setAlpha(val);
            this.reactionImage.setAlpha(val);
        }
    }

    /**
     * Reaction and comments take the caller's right margin, while share always gets 5 raw pixels,
     * not dp. The background is then sized from the same button size.
     */
    public void layoutButtons(final int size, final View buttonsLayoutBg, int rightMargin) {
        setButtonSize(this.reactionButton, size, rightMargin);
        setButtonSize(this.commentsButton, size, rightMargin);
        setButtonSize(this.shareButton, size, 5);
        setHeightWithPadding(buttonsLayoutBg, size);
    }

    public void setButtonSize(View view, int size, int marginRight) {
        // The cast requires each button to sit directly in a LinearLayout; any other parent throws
        // ClassCastException.
        LayoutParams buttonLayout = (LayoutParams) view.getLayoutParams();
        buttonLayout.width = size;
        buttonLayout.height = size;
        setRightMargin(view, buttonLayout, marginRight);
        buttonLayout.rightMargin = marginRight;
        view.setLayoutParams(buttonLayout);
    }

    /**
     * Mutates the given params and reapplies them, so the caller's params object changes too.
     */
    public void setRightMargin(View view, LayoutParams buttonLayout, int margin) {
        buttonLayout.rightMargin = margin;
        view.setLayoutParams(buttonLayout);
    }

    public void setHeightWithPadding(View buttonsLayoutBg, int size) {
        RelativeLayout.LayoutParams buttonsBgLayout = (RelativeLayout.LayoutParams) buttonsLayoutBg.getLayoutParams();
        // The height is the button size plus 8dp of padding; for example, size 100 at density 2
        // gives 100+16=116. The background must be a RelativeLayout child.
        buttonsBgLayout.height = size + AppUtils.dpToPx(getActivity(), 8.0F);
        buttonsLayoutBg.setLayoutParams(buttonsBgLayout);
    }

    public void applyIcons(Context context) {
        // Swaps in the scroll-style drawables, resets reaction and comments to a 5dp right margin
        // while leaving share's margin alone, and re-enables taps, undoing setClickEnabled(false).
        MatchBettingHelper.setBackgroundCompat(context.getResources().getDrawable(R.drawable.scroll_cheers_btn), this.reactionButton);
        MatchBettingHelper.setBackgroundCompat(context.getResources().getDrawable(R.drawable.scroll_comments_btn), this.commentsButton);
        MatchBettingHelper.setBackgroundCompat(context.getResources().getDrawable(R.drawable.scroll_share_btn), this.shareButton);
        setDefaultMargin(context, this.reactionButton);
        setDefaultMargin(context, this.commentsButton);
        setClickListeners(this);
    }

    public void setDefaultMargin(Context context, View view) {
        LayoutParams buttonLayout = (LayoutParams) view.getLayoutParams();
        int marginRight = AppUtils.dpToPx(context, 5.0F);
        setRightMargin(view, buttonLayout, marginRight);
    }

    public int getShareButtonSpace() {
        LayoutParams layoutParams =  (LayoutParams) this.shareButton.getLayoutParams();
        // Uses the measured width, so the result is only the margin until the button has been
        // measured; for example, margin 10 and width 80 give 90.
        return layoutParams.rightMargin + this.shareButton.getMeasuredWidth();

    }

    public int getReactionButtonSpace() {
        LayoutParams layoutParams =  (LayoutParams) this.reactionButton.getLayoutParams();
        // Adds the reaction button's margin and half its width to the share space; for example, 10
        // + 80/2 + 90 = 140 pixels.
        return layoutParams.rightMargin + (this.reactionButton.getMeasuredWidth()/2) + getShareButtonSpace();

    }

    public int getBottomBarHeight(){
        // Returns 56dp on tablets and 48dp otherwise, both converted to pixels for the current
        // density.
        return AppPreferences.getInstance(getActivity()).isFromTablet() ? dpToPx(56) : dpToPx(48);
    }

    public int dpToPx(float dp) {
        return AppUtils.dpToPx(getActivity(), dp);
    }

    /**
     * An inner class, so it reads the enclosing fragment's article and image view directly.
     */
    private class ShouldRefreshReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores the intent's contents and re-parses the reaction list from the unchanged
            // arguments on each broadcast.
            ReactionBubbleFragment.bindReactionImage(InteractiveBarFragment.this.reactionImage, InteractiveBarFragment.this.article, getActivity(), getReactionsList());
        }
    }
}
