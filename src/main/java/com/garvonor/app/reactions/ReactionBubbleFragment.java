/*
 * Shows the reactions panel for an article as a bubble, anchored at a vertical position passed in
 * its arguments. It fills in the display hooks of ReactionsBaseFragment: entry and exit
 * animations, hit testing, highlighting of the selected reaction and layout margins. Margins come
 * from the stored position, the orientation and whether the bubble was opened from the top list.
 * The bubble closes on any configuration change and animates out when paused. The static
 * bindReactionImage separately draws an article's stored reaction into a small icon.
 */
package com.garvonor.app.reactions;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.garvonor.app.AppPreferences;
import com.garvonor.app.Application;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.views.MatchBettingHelper;
import com.garvonor.data.model.Article;
import com.garvonor.data.model.dataItems.Reaction;
import com.quantum.ftb90.R;

import java.util.List;
import java.util.Map;

public class ReactionBubbleFragment extends ReactionsBaseFragment {

    public static ReactionBubbleFragment newInstance(Article article, List<Reaction> reactions, int positionY, int count, boolean isWithTopList, int padding) {
        ReactionBubbleFragment animatedReactionsLayout = new ReactionBubbleFragment();
        putFragmentArguments(animatedReactionsLayout, article, reactions, positionY, count, isWithTopList, padding);
        return animatedReactionsLayout;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change, such as a rotation, closes the bubble instead of recomputing
        // its orientation-dependent margins.
        onCloseRequested(true, -1,-1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reactions_layout_post, container, false);
        initViews(view);
        return view;
    }

    public static boolean bindReactionImage(ImageView reactionImage, final Article article, final Context context, List<Reaction> reactions) {
        // The stored map links article ids to the index of the chosen reaction. Its value must be
        // an Integer and a valid index into reactions.
        Map<?, ?> clickedArticleReaction = AppPreferences.getInstance(context).getReactions();
        Integer indexReactionParameterSelected = (Integer) clickedArticleReaction.get(article.getId());
        if (indexReactionParameterSelected != null) {
            reactionImage.setScaleType(ImageView.ScaleType.FIT_XY);
            // The cast requires the image to sit inside a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) reactionImage.getLayoutParams();
            layoutParams.width = AppUtils.dpToPx(context, 22);
            layoutParams.height = AppUtils.dpToPx(context, 15);
            reactionImage.setLayoutParams(layoutParams);
            AQuery aQueryImage = new AQuery(context);
            aQueryImage.id(reactionImage).image(reactions.get(indexReactionParameterSelected).getImagePressedUrl());
            return true;
        } else {
            reactionImage.setImageDrawable(context.getResources().getDrawable(R.drawable.lovei_it));
            return false;
        }
    }

    @Override
    protected void animateIn() {
        ReactionAnimations.animateIn(animatedLayout, listener, false);
    }

    @Override
    protected void animateOut() {
        // The panel is hidden at once, while only animatedLayout is animated out.
        shareButtonsLayout.setVisibility(View.GONE);
        ReactionAnimations.animateOut(this, animatedLayout, false);
    }

    @Override
    protected boolean isInsideAnchor(int rawY, int rawX) {
        final int[] textLocation = new int[2];
        shareButtonsLayout.getLocationOnScreen(textLocation);
        // The hit area is the panel's screen bounds minus 20 dp at the bottom and right, with the
        // width taken from the fragment's root view, and edges count as outside. For example, a
        // panel at y 500 that is 300 px high at density 3 accepts rawY from 501 to 739.
        return rawY > textLocation[1] && rawY < textLocation[1] + shareButtonsLayout.getHeight() - AppUtils.dpToPx(getActivity(), 20)
                && rawX > textLocation[0] && rawX < textLocation[0] + getView().getWidth() - AppUtils.dpToPx(getActivity(), 20);
    }

    @Override
    protected void loadReactionImages(ImageView[] reactionImages, AQuery aqImage) {
        // Only the entry at selectedIndex is restyled. Its texts turn active, its icon grows and
        // gets the pressed drawable as background, and its layout and label move down.
        percentageTexts[selectedIndex].setTextColor(getActivity().getResources().getColor(R.color.text_active));
        reactionTexts[selectedIndex].setTextColor(getActivity().getResources().getColor(R.color.text_active));
        resizeIcons(reactionImages);
        MatchBettingHelper.setBackgroundCompat(getActivity().getResources().getDrawable(saveSelection(selectedIndex)), reactionImages[selectedIndex]);
        setTopMargin(reactionLayouts[selectedIndex], 10);
        setTopMargin(reactionTexts[selectedIndex], 6);

    }

    protected int saveSelection(int selectedIndex) {
        int selectedImageId;
        // Indexes 0 to 3 map to their own pressed drawables. Default falls through into case 4, so
        // any other index, such as -1 or 7, yields the shocked drawable.
        switch (selectedIndex) {
            case 0:
                selectedImageId = R.drawable.love_it_btn_pressed;
                break;
            case 1:
                selectedImageId = R.drawable.must_read_pressed;
                break;
            case 2:
                selectedImageId = R.drawable.lol_btn_pressed;
                break;
            case 3:
                selectedImageId = R.drawable.no_way_btn_pressed;
                break;
            default:
            case 4:
                selectedImageId = R.drawable.shocked_btn_pressed;
                break;
        }
        return selectedImageId;
    }

    protected void resizeIcons(ImageView[] reactionImages) {
        // Sizes are in dp and converted to pixels below; tablets get 49 instead of 38.
        float size = 38;
        if (AppPreferences.getInstance(getActivity()).isFromTablet()) {
            size = 49;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) reactionImages[selectedIndex].getLayoutParams();
        layoutParams.width = AppUtils.dpToPx(getActivity(), size);
        layoutParams.height = AppUtils.dpToPx(getActivity(), size);
        reactionImages[selectedIndex].setLayoutParams(layoutParams);
    }

    public void setTopMargin (View view, float margin){
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        // Left, right and bottom margins are reset to zero, not kept.
        lp.setMargins(0, AppUtils.dpToPx(getActivity(), margin), 0, 0);
        view.setLayoutParams(lp);
    }

    @Override
    protected boolean usesDisabledImages() {
        return false;
    }

    @Override
    protected void setArrowMargin(int margin) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) arrowImage.getLayoutParams();
        // The current width value plus 19 is converted as dp. For example, margin 300 px, width 10
        // and density 2 give 300 - 58 = 242 px.
        layoutParams.rightMargin = margin - AppUtils.dpToPx(Application.getAppContext(), layoutParams.width + 19);
        arrowImage.setLayoutParams(layoutParams);
    }

    @Override
    public void onPause() {
        // The exit animation starts before the base class pauses.
        animateOut();
        super.onPause();
    }

    @Override
    protected void adjustLayout(View animatedLayout) {
        // The bubble gets a bottom offset of -15 dp, against -80 dp for the share panel in
        // showReactionsPanel.
        animatedLayout.setLayoutParams(buildLayoutParams(animatedLayout, -15));
    }

    /**
     * The left margin is always 13 dp. The right margin is 273 dp only in landscape on a tablet
     * opened from the top list; otherwise it is 13 dp. The bottom margin is
     * computeBottomOffset(positionY, -90), truncated to int, plus the given offset in dp, which may be
     * negative.
     */
    private FrameLayout.LayoutParams buildLayoutParams(View animatedLayout, int topMarginForNonTablet) {
        final int positionY = getArguments().getInt("y_coordination_to_open_bubblr");
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) animatedLayout.getLayoutParams();
        boolean isPortrait = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean isByTopList = getArguments().getBoolean("KEY_IS_WITH_TOP_LIST", false);

        float paddingLeft;

        if (isPortrait) {
            if (adSettings.isFromTablet() && isByTopList) {
                paddingLeft = 273;
            } else {
                paddingLeft = 13;
            }
        } else {
            paddingLeft = 13;
        }
        // Example: an offset of 120.7 px with -15 dp at density 2 gives 120 - 30 = 90 px of bottom
        // margin.
        lp.setMargins(AppUtils.dpToPx(getActivity(), 13), 0, AppUtils.dpToPx(getActivity(), paddingLeft),
                (int) computeBottomOffset(positionY, -90) + AppUtils.dpToPx(getActivity(), topMarginForNonTablet));
        return lp;
    }

    @Override
    protected void showReactionsPanel() {
        shareButtonsLayout.setVisibility(View.VISIBLE);
        shareButtonsLayout.setLayoutParams(buildLayoutParams(shareButtonsLayout, -80));
        // Height scales from 0 to full with the pivot on the top edge, so the panel unrolls
        // downward over 200 ms. The width stays unscaled.
        ScaleAnimation scale = new ScaleAnimation(1f, 1f, 0, 1f, Animation.RELATIVE_TO_SELF,
                1f, Animation.RELATIVE_TO_SELF, 0);
        scale.setDuration(200);
        scale.setInterpolator(new DecelerateInterpolator());
        shareButtonsLayout.startAnimation(scale);
    }

    @Override
    protected void setupShareListeners(View reactionsLayout) {

    }
}
