/*
 * Feed variant of the reaction bubble: it places the bubble near a tapped point in an article
 * list, reveals the percentages and share buttons with a scale-and-slide animation, and shows the
 * chosen reaction's pressed image over disabled ones. newInstance shifts the tap's y by the action
 * bar height before packing the arguments, and adjustLayout turns those coordinates into margins
 * once onCreateView runs initViews. The static applyReactionImage serves list rows outside the
 * bubble, drawing the saved reaction or a default selector.
 */
package com.garvonor.app.reactions;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.androidquery.AQuery;
import com.garvonor.app.AppPreferences;
import com.garvonor.app.Application;
import com.garvonor.app.common.AppUtils;
import com.garvonor.data.model.Article;
import com.garvonor.data.model.dataItems.Reaction;
import com.quantum.ftb90.R;

import java.util.HashMap;
import java.util.List;

public class ReactionsFeedFragment extends ReactionsBaseFragment
{
    private LinearLayout percentageLayout;
    private ViewGroup buttonsLayout;

    public ReactionsFeedFragment()
    {
    }

    public static ReactionsFeedFragment newInstance(Article card, List<Reaction> reactions, int y, int x)
    {
        ReactionsFeedFragment fragment = new ReactionsFeedFragment();
        // Theme action bar height in pixels, or 0 if the theme does not define it.
        int actionBarSize = getActionBarSize();
        // isWithTopList is false and the arrow margin is 0, since setArrowMargin here does
        // nothing.
        putFragmentArguments(fragment, card, reactions, y + actionBarSize, x, false, 0);
        return fragment;
    }

    private static int getActionBarSize()
    {
        int actionBarSize;
        TypedArray styledAttributes = Application.getAppContext().getTheme().obtainStyledAttributes(new int[]{
            android.R.attr.actionBarSize
        });
        actionBarSize = (int)styledAttributes.getDimension(0, 0.0F);
        styledAttributes.recycle();
        return actionBarSize;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View rootView = null;
        // Both layouts are looked up before initViews, so they are set before any results load can
        // reveal them.
        rootView = inflater.inflate(R.layout.reactions_layout_feed, container, false);
        this.percentageLayout = (LinearLayout)rootView.findViewById(R.id.reactions_precentage_layout);
        this.buttonsLayout = (ViewGroup)rootView.findViewById(R.id.reations_btn_layout);
        this.initViews(rootView);
        return rootView;
    }

    @Override
    protected void animateIn()
    {
        ReactionAnimations.animateIn(animatedLayout, listener, true);
    }

    @Override
    protected void animateOut()
    {
        ReactionAnimations.animateOut(this, animatedLayout, true);
    }

    @Override
    protected void setupShareListeners(View rootView)
    {
        rootView.findViewById(R.id.facebook_share).setOnClickListener(this);
        rootView.findViewById(R.id.twitter_share).setOnClickListener(this);
    }

    /**
     * Only the bubble itself counts as inside; there is no separate anchor area.
     */
    @Override
    protected boolean isInsideAnchor(int y, int x)
    {
        return false;
    }

    @Override
    protected boolean usesDisabledImages()
    {
        return true;
    }

    @Override
    protected void showReactionsPanel()
    {
        // The dimension is rounded to whole pixels, with one extra pixel when it rounds up: 10.4
        // gives 10, while 10.6 becomes 11.6 and then 12. That value is both the scale pivot and
        // the buttons' starting offset, so the bar grows while the buttons slide up by that many
        // pixels into place, over 200 ms.
        float px = getResources().getDimension(R.dimen.reactions_precentage_and_share_btns_height);
        if(px < Math.round(px))
            px++;
        float dp = Math.round(px);
        percentageLayout.setVisibility(View.VISIBLE);
        com.nineoldandroids.view.ViewHelper.setPivotY(percentageLayout, dp);
        ObjectAnimator anim = ObjectAnimator.ofFloat(percentageLayout, "scaleY", new float[] {
            0.0F, 1.0F
        });
        ObjectAnimator share = ObjectAnimator.ofFloat(buttonsLayout, "translationY", new float[] {
            dp, 0.0F
        });
        com.nineoldandroids.animation.AnimatorSet animSet = new com.nineoldandroids.animation.AnimatorSet();
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.setDuration(200L);
        animSet.playTogether(share, anim);
        animSet.start();
    }

    /**
     * Only the chosen slot gets its pressed image; the rest keep the disabled images set just
     * before.
     */
    @Override
    protected void loadReactionImages(ImageView reactionImagesViews[], AQuery aQuery)
    {
        ((AQuery)aQuery.id(reactionImagesViews[selectedIndex.intValue()])).image(((Reaction)reactions.get(selectedIndex.intValue())).getImagePressedUrl());
    }

    /**
     * The x argument is moved 20dp left, and for orientation value 2 the screen height stands in
     * for the width. On tablets within 350dp of the right edge, the middle background is used and
     * x moves 158dp left instead. A y of 0, which is also the Bundle default when no coordinates
     * were stored, leaves the layout params untouched; otherwise the bottom margin comes from
     * computeBottomOffset, and only tablets get the left margin x.
     */
    @Override
    protected void adjustLayout(View rootView)
    {
        int y = getArguments().getInt("y_coordination_to_open_bubblr");
        int rawX = getArguments().getInt("x_coordination_to_open_bubblr");
        int x = rawX - AppUtils.dpToPx(getActivity(), 20.0F);
        int width;
        if(getResources().getConfiguration().orientation == 2)
            width = adSettings.getScreenHeight();
        else
            width = adSettings.getScreenWidth();
        if(width - rawX < AppUtils.dpToPx(getActivity(), 350.0F) && adSettings.isFromTablet())
        {
            ImageView img = (ImageView)rootView.findViewById(R.id.imageView2);
            img.setImageDrawable(getResources().getDrawable(R.drawable.reactions_bar_bottom_bg_middle));
            x = rawX - AppUtils.dpToPx(getActivity(), 158.0F);
        }
        if(y != 0)
        {
            android.view.ViewGroup.LayoutParams params = rootView.getLayoutParams();
            float margin = computeBottomOffset(y, 45);
            if(adSettings.isFromTablet())
                ((android.view.ViewGroup.MarginLayoutParams)params).setMargins(x, 0, 0, (int)margin);
            else
                ((android.view.ViewGroup.MarginLayoutParams)params).setMargins(0, 0, 0, (int)margin);
            rootView.setLayoutParams(params);
        }
    }

    /**
     * Reads the card's saved index from AppPreferences. A pick shows that reaction's pressed image
     * at 19dp high; otherwise the default selector is shown at 37dp. Returns whether a pick
     * exists; the image's layout params must be LinearLayout params.
     */
    public static boolean applyReactionImage(ImageView img, Article card, Context context, List<Reaction> reactions)
    {
        android.widget.LinearLayout.LayoutParams p;
        boolean isClicked;
        HashMap cheers = AppPreferences.getInstance(context).getReactions();
        Integer selectedReaction = (Integer)cheers.get(card.getId());
        p = (android.widget.LinearLayout.LayoutParams)img.getLayoutParams();
        if(selectedReaction != null)
        {
            isClicked = true;
            p.height = AppUtils.dpToPx(context, 19.0F);
            AQuery aQuery = new AQuery(context);
            ((AQuery)aQuery.id(img)).image(((Reaction)reactions.get(selectedReaction.intValue())).getImagePressedUrl());
        } else
        {
            isClicked = false;
            p.height = AppUtils.dpToPx(context, 37.0F);
            img.setImageDrawable(context.getResources().getDrawable(R.drawable.selector_count_cheer));
        }
        img.setLayoutParams(p);
        return isClicked;
    }

    @Override
    protected void setArrowMargin(int rightMarginArrow)
    {

    }
}
