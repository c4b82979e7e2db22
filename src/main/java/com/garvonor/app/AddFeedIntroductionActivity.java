/*
 * Shows a coaching overlay that points the user toward the add-feed entry points. It sizes the
 * text, pushes the button block below the action bar, and draws orange arrows whose end points
 * come from measured layout sizes and the screen width. onCreate runs these steps in a fixed order
 * because the arrow maths reads the button block's top margin after applyButtonTopMargin has
 * changed it. Every exit (back, "got it", tapping the button block or the action-bar add icon)
 * goes through finishWithResult, which records that the intro was shown and returns RESULT_OK; the
 * two add-feed taps also set the public static addFeedOpened flag.
 */
package com.garvonor.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.comscore.analytics.comScore;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.util.ArrowView;
import com.quantum.ftb90.R;

public class AddFeedIntroductionActivity extends Activity {

    /**
     * Only the two add-feed click handlers set this, and only to true; nothing in this class sets
     * it back to false.
     */
    public static boolean addFeedOpened = false;

    private TextView introductionText;
    private ArrowView horizontalArrow;
    private LinearLayout buttonLayout;
    private LinearLayout textAndButtonLayout;
    private ArrowView verticalBottomArrow;
    private ArrowView verticalTopArrow;
    /**
     * Pixel coordinates filled in by measureLayout and read by the draw methods; they stay 0 until
     * drawArrows runs.
     */
    private int topArrowX;
    private int horizontalLineX;
    private int verticalLineBottomY;
    private Button gotItButton;
    private int horizontalLineY;
    private ImageView addMenuButtonImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.introduction_add_feed);
        TypefaceManager.getInstance((Context) this).applyToActivity(this);

        findViews();

        resizeIntroductionText();

        // Must run before drawArrows, because computeHorizontalLineY reads the top margin that
        // applyButtonTopMargin adds to.
        setupLayout();

        setupAddMenu();

        drawArrows();

        setGotItListener();

        AnalyticsTracker.getInstance().registerListener(AudienceMeasurementTracker.TrackingPlacement.SIDE_SCREEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        comScore.onEnterForeground();
    }

    @Override
    protected void onPause() {
        super.onPause();
        comScore.onExitForeground();
    }

    /**
     * Makes the text 90dp narrower than the screen width stored in AppPreferences, and lets its
     * height follow its content. For example, a 1080 px screen at 3x density gives 1080 - 270 =
     * 810 px. The cast assumes the text's parent is a LinearLayout.
     */
    private void resizeIntroductionText() {
        android.widget.LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) introductionText.getLayoutParams();
        linearParams.width = AppPreferences.getInstance(this).getScreenWidth() - AppUtils.dpToPx(this, 90);
        linearParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        introductionText.setLayoutParams(linearParams);
    }

    @Override
    public void onBackPressed() {
        AnalyticsTracker.getInstance().trackEventWithLabel("Add Feed Introduction",
                AppPreferences.getInstance(this).getNewOrReturningUser(), "User pressed on the phone's back button");
        finishWithResult();
    }

    private void findViews() {
        introductionText = (TextView) findViewById(R.id.introduction_text);
        buttonLayout = (LinearLayout) findViewById(R.id.button_layout);
        textAndButtonLayout = (LinearLayout) findViewById(R.id.text_and_button_layout);
        verticalBottomArrow = (ArrowView) findViewById(R.id.vertical_line_bottom);
        horizontalArrow = (ArrowView) findViewById(R.id.horizontal_line_bottom);
        verticalTopArrow = (ArrowView) findViewById(R.id.vertical_line_top);
        addMenuButtonImage = (ImageView) findViewById(R.id.add_menu_ab);
        gotItButton = (Button) findViewById(R.id.got_it);
    }

    private void setupLayout() {
        applyButtonTopMargin();
        setButtonClickListener();
    }

    /**
     * Adds the padded action bar height and a possibly negative tablet offset to the margin set in
     * the layout file. It adds to the margin rather than replacing it, so each call pushes the
     * block further down.
     */
    private void applyButtonTopMargin() {
        FrameLayout.LayoutParams buttonLayoutParams = (FrameLayout.LayoutParams) buttonLayout.getLayoutParams();
        buttonLayoutParams.topMargin = buttonLayoutParams.topMargin + getActionBarHeight() + getTopMarginOffset();

        buttonLayout.setLayoutParams(buttonLayoutParams);
    }

    private void setButtonClickListener() {
        buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().trackEventWithLabel("Add Feed Introduction",
                        AppPreferences.getInstance(AddFeedIntroductionActivity.this).getNewOrReturningUser(),
                        "User Opened add feed through left menu");
                addFeedOpened = true;
                finishWithResult();
            }
        });
    }

    /**
     * Reads the theme's actionBarSize in pixels, with 0 if the theme lacks it, then adds 8dp. For
     * example, a 56dp bar at 2x density gives 112 + 16 = 128 px. recycle releases the TypedArray
     * and must come after getDimension.
     */
    private int getActionBarHeight() {
        int[] idArray = new int[] { android.R.attr.actionBarSize };
        TypedArray typedArray = getTheme().obtainStyledAttributes(idArray);
        int actionBarHeight = (int) typedArray.getDimension(0, 0);
        typedArray.recycle();

        actionBarHeight += AppUtils.dpToPx(this, 8);
        return actionBarHeight;
    }

    /**
     * Action-bar user type 0 gets a sized, clickable add icon; any other stored value hides the
     * icon.
     */
    private void setupAddMenu() {
        int abTestUserType = AppPreferences.getInstance(this).getActionBarUserType();
        if (abTestUserType == 0) {
            sizeAddMenuButton();
            setAddMenuClickListener();
        } else {
            addMenuButtonImage.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the square icon inside the bar by taking 12dp off the padded bar height. For example,
     * a 128 px bar at 2x density gives 128 - 24 = 104 px per side.
     */
    private void sizeAddMenuButton() {
        int actionBarHeight = getActionBarHeight();
        int actionBarMargins = AppUtils.dpToPx(this, 12);
        int addIconSize = actionBarHeight - actionBarMargins;

        FrameLayout.LayoutParams addMenuButtonLayoutParams = (FrameLayout.LayoutParams) addMenuButtonImage.getLayoutParams();
        addMenuButtonLayoutParams.height = addIconSize;
        addMenuButtonLayoutParams.width = addIconSize;
        addMenuButtonImage.setLayoutParams(addMenuButtonLayoutParams);
    }

    private void setAddMenuClickListener() {
        addMenuButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().trackEventWithLabel("Add Feed Introduction",
                        AppPreferences.getInstance(AddFeedIntroductionActivity.this).getNewOrReturningUser(),
                        "User Opened add feed through action bar");
                addFeedOpened = true;
                finishWithResult();
            }
        });
    }

    /**
     * The top arrow is drawn only for type 0, the same check setupAddMenu uses, so it appears only
     * when the add icon is visible.
     */
    private void drawArrows() {
        measureLayout();
        drawVerticalBottomLine();
        drawHorizontalLine();
        int abTestUserType = AppPreferences.getInstance(this).getActionBarUserType();
        if (abTestUserType == 0) {
            drawTopLine();
        }
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs, so the block reports its natural size before any
     * layout pass. The compute steps below read that measured width and height.
     */
    private void measureLayout() {
        textAndButtonLayout.measure(0, 0);
        int screenWidth = getScreenWidth();

        setTopArrowX(screenWidth);
        computeVerticalLineBottomY();
        computeHorizontalLineX(screenWidth);
        computeHorizontalLineY();
    }

    /**
     * Puts the top arrow 70dp left of the right edge of the screen.
     */
    private void setTopArrowX(int screenWidth) {
        topArrowX = screenWidth - AppUtils.dpToPx(this, 70);
    }

    /**
     * Uses the live display width, whereas resizeIntroductionText uses the width stored in
     * AppPreferences.
     */
    private int getScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * The bottom arrow starts 175dp below the measured height of the text-and-button block.
     */
    private void computeVerticalLineBottomY() {
        verticalLineBottomY = textAndButtonLayout.getMeasuredHeight() + AppUtils.dpToPx(this, 175);
    }

    /**
     * Subtracts half of (10dp plus the block's measured width) from the screen width. For example,
     * a 1080 px screen with 20 px and a 600 px block gives 1080 - 310 = 770.
     */
    private void computeHorizontalLineX(int screenWidth) {
        horizontalLineX = screenWidth
                - (int) ((AppUtils.dpToPx(this, 10) + textAndButtonLayout.getMeasuredWidth()) / 2f);
    }

    private void computeHorizontalLineY() {
        FrameLayout.LayoutParams buttonLayoutParams = (FrameLayout.LayoutParams) buttonLayout.getLayoutParams();

        View content = this.getWindow().getDecorView().findViewById(android.R.id.content);
        content.measure(0, 0);

        horizontalLineY = buttonLayoutParams.topMargin + AppUtils.dpToPx(this, 38);
    }

    /**
     * Runs from the bottom point up to 2dp below the horizontal line, in the same column where
     * that line ends, so the two arrows meet.
     */
    private void drawVerticalBottomLine() {
        int[][] verticalLineBottomArrowPoints = {
                { horizontalLineX, verticalLineBottomY },
                { horizontalLineX, horizontalLineY + AppUtils.dpToPx(this, 2) } };

        verticalBottomArrow.drawArrow(verticalLineBottomArrowPoints, getResources().getColor(R.color.orange_bg),
                AppUtils.dpToPx(this, 4), AppUtils.dpToPx(this, 10), -1);
    }

    private void drawHorizontalLine() {
        // On tablets the line starts at 168dp from the left edge instead of 84dp. It ends at
        // horizontalLineX, the column of the vertical arrow.
        int startXValue = AppPreferences.getInstance(this).isFromTablet() ? 168 : 84;
        int[][] horizontalLineArrowPoints = {
                { AppUtils.dpToPx(this, startXValue), horizontalLineY }, { horizontalLineX, horizontalLineY } };

        horizontalArrow.drawArrow(horizontalLineArrowPoints, getResources().getColor(R.color.orange_bg),
                AppUtils.dpToPx(this, 4), AppUtils.dpToPx(this, 10), 2);
    }

    /**
     * Runs in the topArrowX column from 138dp down the screen up to 12dp below the padded action
     * bar height.
     */
    private void drawTopLine() {
        int[][] verticalLineTopArrowPoints = {
                { topArrowX, AppUtils.dpToPx(this, 138) },
                { topArrowX, getActionBarHeight() + AppUtils.dpToPx(this, 12) } };

        verticalTopArrow.drawArrow(verticalLineTopArrowPoints, getResources().getColor(R.color.orange_bg),
                AppUtils.dpToPx(this, 4), AppUtils.dpToPx(this, 10), 0);
    }

    private void setGotItListener() {
        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().trackEventWithLabel("Add Feed Introduction",
                        AppPreferences.getInstance(AddFeedIntroductionActivity.this).getNewOrReturningUser(),
                        "User clicked on the \"got it\" button ");
                finishWithResult();
            }
        });
    }

    /**
     * Stores the shown flag before finishing, so every exit path persists it. When the activity is
     * embedded in a parent, the result is set on the parent instead of on this activity.
     */
    private void finishWithResult() {
        AppPreferences.getInstance(this).setWasAddFeedIntroShown(true);
        if (getParent() == null) {
            setResult(RESULT_OK, new Intent());
        } else {
            getParent().setResult(RESULT_OK, new Intent());
        }
        finish();
    }

    /**
     * Pulls the button block up by 75dp only when AppUtils reports that an offset is needed, the
     * layout is not the phone layout and the device was not flagged as a tablet; otherwise the
     * offset is 0.
     */
    private int getTopMarginOffset() {
        if (AppUtils.isTopOffsetNeeded() && !AppUtils.isPhoneLayout()
                && !AppPreferences.getInstance(Application.getAppContext()).isFromTablet())
            return -AppUtils.dpToPx(Application.getAppContext(), 75);
        return 0;
    }
}
