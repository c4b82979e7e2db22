/*
 * Shows a bubble of five reactions for one article, records the user's pick and displays vote
 * percentages, leaving placement, images and animation to subclasses through abstract hooks.
 * Arguments packed by putFragmentArguments are decoded in onCreate. A subclass's view creation
 * then calls initViews, which binds the views, restores any earlier pick from the shared
 * selectedReactions map and, if there is one, starts LoadReactionsTask in read-only mode. A tap on
 * a reaction stores pendingReactionId, saves the pick and runs LoadReactionsTask in voting mode.
 * That task fetches counts from the network, then the cache, adds the vote locally and, once the
 * results are shown, hands the id to SendReactionTask; onStop sends any vote still pending.
 */
package com.garvonor.app.reactions;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.garvonor.app.AnalyticsTracker;
import com.garvonor.app.Application;
import com.garvonor.app.CoolaDataAnalytics;
import com.garvonor.app.TypefaceManager;
import com.garvonor.app.common.AppUtils;
import com.garvonor.data.ApiClient;
import com.garvonor.data.ApiException;
import com.garvonor.data.model.Account;
import com.garvonor.data.model.Article;
import com.garvonor.data.model.dataItems.Reaction;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quantum.ftb90.R;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public abstract class ReactionsBaseFragment extends BaseReactionFragment implements View.OnClickListener{
    protected  Article article;
    protected  List<Reaction> reactions;
    private String articleUrl;
    protected  ViewGroup animatedLayout;
    private RelativeLayout progressBar;
    protected View shareButtonsLayout;
    /**
     * Holds the latest LoadReactionsTask so onStop can cancel it while it is running.
     */
    private AsyncTask<String, Void, Hashtable<String, Integer>> loadTask;
    protected ReactionListener reactionListener;
    /**
     * Static, so every instance shares one map from article id to chosen reaction index; onCreate
     * replaces it with the stored map each time, and saveSelection writes it back.
     */
    private static HashMap<String,Integer> selectedReactions;
    /**
     * The three view arrays are sized 5 in onCreate and filled by findViews, in the same order as
     * the first five entries of reactions.
     */
    protected  TextView[] reactionTexts;
    protected TextView[] percentageTexts;
    protected LinearLayout[] reactionLayouts;
    /**
     * Index of the user's reaction, or null while none has been chosen for this article; null
     * keeps the images enabled and skips the initial results load.
     */
    protected Integer selectedIndex;
    /**
     * Reaction id voted in this fragment but not yet handed to SendReactionTask; showResults
     * clears it after sending, and onStop sends it if it is still set.
     */
    private String pendingReactionId;
    private String selectedReactionText;
    protected  ImageView arrowImage;

    /**
     * Packs what onCreate and adjustLayout later read. A negative yCoordinate stores no
     * coordinates and sets the post-page flag instead, so anything reading the coordinates gets
     * the Bundle default of 0. The article and the reaction list travel as Gson JSON strings.
     */
    protected static void putFragmentArguments(ReactionsBaseFragment fragment, Article article, List<Reaction> reactions, int yCoordinate, int xCoordinate, boolean isWithTopList, int rightMargin) {
        Bundle args = new Bundle(4);
        if(yCoordinate >= 0) {
            args.putInt("y_coordination_to_open_bubblr", yCoordinate);
            args.putInt("x_coordination_to_open_bubblr", xCoordinate);
        } else {
            args.putBoolean("is from post page", true);
        }
        args.putString("article", new Gson().toJson(article));
        args.putString("REACTIONS", new Gson().toJson(reactions));
        args.putBoolean("KEY_IS_WITH_TOP_LIST", isWithTopList);
        args.putInt("ARROW_MARGIN_TO_RIGHT_KEY", rightMargin);
        fragment.setArguments(args);
    }

    /**
     * Lets a subclass widen the area isTouchInside accepts beyond the bubble itself.
     */
    protected abstract boolean isInsideAnchor(int y, int x);

    protected abstract void loadReactionImages(ImageView[] reactionImagesViews, AQuery aQuery);

    protected abstract void showReactionsPanel();

    protected abstract void setArrowMargin(int rightMargin);

    /**
     * When true, an existing pick makes setReactionImages show every reaction's disabled image.
     */
    protected abstract boolean usesDisabledImages();

    protected abstract void setupShareListeners(View rootView);

    /**
     * Fails fast unless the hosting activity implements ReactionListener, since onClick calls it
     * on every reaction tap.
     */
    public void onAttach(Context activity) {
        super.onAttach(activity);

        if(!(activity instanceof ReactionListener)) {
            throw new ClassCastException(activity.toString() + " must implemenet CheerDialogFragment.cheerDialogOpenListener");
        }
        this.reactionListener = (ReactionListener)activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Type reactionType = (new TypeToken<List<Reaction>>() {
        }).getType();
        this.selectedReactions = adSettings.getReactions();
        Gson gson = new Gson();
        Bundle arguments = this.getArguments();
        this.selectedReactionText = "";
        this.article = (Article)gson.fromJson(arguments.getString("article"), Article.class);
        // The list must hold at least five entries, because updateReactionTexts, setReactionImages
        // and computePercentages index positions 0 to 4.
        this.reactions = (List)gson.fromJson(arguments.getString("REACTIONS"), reactionType);
        this.articleUrl = this.article.getArticleUrl();
        this.reactionTexts = new TextView[5];
        this.percentageTexts = new TextView[5];
        this.reactionLayouts = new LinearLayout[5];
    }

    /**
     * Order matters: findViews fills the arrays used by every later step, and selectedIndex must
     * be read before setReactionImages, which uses it to pick disabled images and to turn clicks
     * off.
     */
    protected void initViews(View view) {
        this.findViews(view);
        this.setArrowMargin(this.getArguments().getInt("ARROW_MARGIN_TO_RIGHT_KEY"));
        this.adjustLayout(view.findViewById(R.id.cheer_layout_to_animate));
        this.selectedIndex = (Integer)this.selectedReactions.get(this.article.getId());
        this.setReactionImages(view);
        this.updateReactionTexts();
        this.animateIn();
        // An earlier pick only shows results: the task runs with isVoting false, so no count is
        // added and nothing is sent.
        if(this.selectedIndex!=null) {
            this.loadTask = (new ReactionsBaseFragment.LoadReactionsTask(false)).execute(new String[]{""});
        }

        TypefaceManager.getInstance(this.getActivity()).applyToView(view);
    }

    /**
     * A running load is cancelled and the fragment is removed with state loss allowed. A vote
     * whose task never reached showResults is still sent here, so the tap is not lost.
     */
    public void onStop() {
        if(this.loadTask != null && this.loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.loadTask.cancel(true);
            this.getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }

        if(this.pendingReactionId != null) {
            (new ReactionsBaseFragment.SendReactionTask()).execute(new String[]{this.pendingReactionId});
        }

        super.onStop();
    }

    /**
     * Closes the bubble through onCloseRequested before passing the change on; the coordinates it
     * was placed from are not recomputed.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        this.onCloseRequested(true, -1, -1);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Labels come from the first five reactions, in list order.
     */
    private void updateReactionTexts() {
        for(int i = 0; i < this.reactionTexts.length; ++i) {
            this.reactionTexts[i].setText(((Reaction)this.reactions.get(i)).getText());
        }

    }

    // A touch counts as inside when it lies in the bubble (less a 20dp edge) or on the anchor.
    @Override
    protected boolean isTouchInside(int y, int x) {
        boolean result = false;
        View rootView = this.getView();
        if(rootView != null) {
            int[] cheerViewCoordinates = new int[2];
            this.animatedLayout.getLocationOnScreen(cheerViewCoordinates);
           // Inside the bubble means strictly below its top and right of its left edge, and above
           // the bottom and right edges once both are pulled in by 20dp; the right edge uses the
           // root view's width. Example: with a bubble at (0, 100), height 300 and 20dp = 40px, y
           // from 101 to 359 counts, while y = 360 falls through to the anchor check.
           if(y <= cheerViewCoordinates[1] || y >= cheerViewCoordinates[1] + this.animatedLayout.getHeight() - AppUtils.dpToPx(this.getActivity(), 20.0F) || x <= cheerViewCoordinates[0] || x >= cheerViewCoordinates[0] + rootView.getWidth() - AppUtils.dpToPx(this.getActivity(), 20.0F)) {
                if(!this.isInsideAnchor(y, x)) {
                    return result;
                }
            }


            result = true;
        }


        return result;
    }

    /**
     * Each reaction gets two drawables, loaded through a throwaway ImageView: one from the pressed
     * URL and one from the idle URL. If a pick exists and the subclass uses disabled images, every
     * slot shows its disabled image. Otherwise the slot gets its idle image and, when both
     * drawables were obtained, a StateListDrawable that swaps in the pressed one.
     */
    protected void setReactionImages(View rootView) {
        if(rootView != null) {
            AQuery aQuery = new AQuery(this.getActivity());
            ImageView[] reactionImagesViews = new ImageView[]{(ImageView)rootView.findViewById(R.id.reaction_image_0), (ImageView)rootView.findViewById(R.id.reaction_image_1), (ImageView)rootView.findViewById(R.id.reaction_image_2), (ImageView)rootView.findViewById(R.id.reaction_image_3), (ImageView)rootView.findViewById(R.id.reaction_image_4)};

                for(int i = 0; i < reactionImagesViews.length; ++i) {
                    Drawable pressedDrawable;
                    ImageView imgView = new ImageView(this.getActivity());
                    ((AQuery)aQuery.id(imgView)).image(((Reaction)this.reactions.get(i)).getImagePressedUrl());
                    pressedDrawable = imgView.getDrawable();
                    ((AQuery)aQuery.id(imgView)).image(((Reaction)this.reactions.get(i)).getImageIdleUrl());
                    Drawable normalDrawable = imgView.getDrawable();
                        if(this.usesDisabledImages() && this.selectedIndex != null) {
                            ((AQuery)aQuery.id(imgView)).image(((Reaction)this.reactions.get(i)).getImageDisabledUrl());
                            reactionImagesViews[i].setImageDrawable(imgView.getDrawable());
                        } else {
                            ((AQuery)aQuery.id(reactionImagesViews[i])).image(((Reaction)this.reactions.get(i)).getImageIdleUrl());
                            if(pressedDrawable != null && normalDrawable != null) {
                                StateListDrawable sld = new StateListDrawable();
                                // The empty state set matches any state, so it has to be added
                                // after the specific one or it would always be chosen.
                                sld.addState(new int[]{16842919}, pressedDrawable);
                                sld.addState(new int[0], normalDrawable);
                                reactionImagesViews[i].setImageDrawable(sld);
                            }
                        }

                    }

                // After a pick, the subclass overrides the chosen slot's image, and all reaction
                // taps are turned off.
                if(this.selectedIndex != null) {
                    this.loadReactionImages(reactionImagesViews, aQuery);
                    this.disableReactionClicks();
                }
        }

    }

    private void findViews(View rootView) {
        this.animatedLayout = (ViewGroup)rootView.findViewById(R.id.cheer_layout_to_animate);
        this.progressBar = (RelativeLayout)rootView.findViewById(R.id.cheer_progressbar);
        this.shareButtonsLayout = rootView.findViewById(R.id.share_btns_layout);
        this.setupShareButtons(rootView);
        this.arrowImage = (ImageView)rootView.findViewById(R.id.arrow_up_image);
        this.reactionLayouts[0] = (LinearLayout)rootView.findViewById(R.id.reaction_0);
        this.reactionLayouts[1] = (LinearLayout)rootView.findViewById(R.id.reaction_1);
        this.reactionLayouts[2] = (LinearLayout)rootView.findViewById(R.id.reaction_2);
        this.reactionLayouts[3] = (LinearLayout)rootView.findViewById(R.id.reaction_3);
        this.reactionLayouts[4] = (LinearLayout)rootView.findViewById(R.id.reaction_4);
        this.reactionTexts[0] = (TextView)rootView.findViewById(R.id.reaction_text_0);
        this.reactionTexts[1] = (TextView)rootView.findViewById(R.id.reaction_text_1);
        this.reactionTexts[2] = (TextView)rootView.findViewById(R.id.reaction_text_2);
        this.reactionTexts[3] = (TextView)rootView.findViewById(R.id.reaction_text_3);
        this.reactionTexts[4] = (TextView)rootView.findViewById(R.id.reaction_text_4);
        this.percentageTexts[0] = (TextView)rootView.findViewById(R.id.reaction_precentage_0);
        this.percentageTexts[1] = (TextView)rootView.findViewById(R.id.reaction_precentage_1);
        this.percentageTexts[2] = (TextView)rootView.findViewById(R.id.reaction_precentage_2);
        this.percentageTexts[3] = (TextView)rootView.findViewById(R.id.reaction_precentage_3);
        this.percentageTexts[4] = (TextView)rootView.findViewById(R.id.reaction_precentage_4);

        // Every reaction row routes to onClick, which maps the view id back to an index.
        for(LinearLayout l:reactionLayouts){
                l.setOnClickListener(this);
            }

        }


    /**
     * The default share button is wired here; subclasses wire any other share buttons they show.
     */
    private void setupShareButtons(View rootView) {
        rootView.findViewById(R.id.default_share).setOnClickListener(this);
        setupShareListeners(rootView);
    }

    /**
     * The local selectedIndex shadows the field and stays -1 for share buttons and any other id;
     * those clicks only log a screen view, with an empty label for an unmatched id. The share
     * buttons read the field selectedIndex instead, which was set by an earlier tap or a restored
     * pick.
     */
    public void onClick(View view) {
        int selectedIndex = -1;
            String screenLabel = "";
            switch(view.getId()) {
            case R.id.default_share:
                // The second onShare argument picks the channel: 0 here, 2 for Facebook, 1 for
                // Twitter.
                this.listener.onShare(this.article, 0, (String)this.reactionTexts[this.selectedIndex].getText());
                AnalyticsTracker.getInstance().trackEventWithLabel("reactions", "User shared reaction on: Default Share", this.articleUrl);
                screenLabel = "share_pannel";

                break;
            case R.id.facebook_share:
                this.listener.onShare(this.article, 2, (String)this.reactionTexts[this.selectedIndex].getText());
                AnalyticsTracker.getInstance().trackEventWithLabel("reactions", "User pressed share reaction to: Facebook", this.articleUrl);
                screenLabel = "fb_share";
                break;
            case R.id.twitter_share:
                this.listener.onShare(this.article, 1, (String)this.reactionTexts[this.selectedIndex].getText());
                AnalyticsTracker.getInstance().trackEventWithLabel("reactions", "User shared reaction on: Twitter", this.articleUrl);
                screenLabel = "tweet";
                break;

            case R.id.reaction_0:
                selectedIndex = 0;
                break;
            case R.id.reaction_1:
                selectedIndex = 1;

                break;
            case R.id.reaction_2:
                selectedIndex = 2;


                break;
            case R.id.reaction_3:
                selectedIndex = 3;


                break;
            case R.id.reaction_4:
                selectedIndex = 4;
                break;
        }
        if(selectedIndex != -1) {
            selectedReactionText = (String) reactionTexts[selectedIndex].getText();

            this.selectedIndex = Integer.valueOf(selectedIndex);

            // A vote is recorded before the task starts so onStop can still send it if the task
            // is cancelled.
            this.pendingReactionId = ((Reaction) this.reactions.get(selectedIndex)).getId();
            this.loadTask = (new ReactionsBaseFragment.LoadReactionsTask(true)).execute(new String[]{((Reaction) this.reactions.get(selectedIndex)).getId()});

            // The analytics title is the idle image's file name between the last '/' and the last
            // '_'; for example, a path ending in /love_idle.png gives love. When no '_' follows
            // the last '/', substring throws and the reaction text is used instead.
            String reactionTitle = "";
            String imageUrl = ((Reaction) this.reactions.get(selectedIndex)).getImageIdleUrl();
            try {
                reactionTitle = imageUrl.substring(imageUrl.lastIndexOf('/') + 1, imageUrl.lastIndexOf('_'));
            } catch (Exception e) {
                reactionTitle = selectedReactionText;
            }
            // Persists the index, so a later instance for the same article restores it in
            // initViews.
            this.saveSelection(this.selectedIndex.intValue());
            this.reactionListener.onReactionSelected(this.article.getId());
            AnalyticsTracker.getInstance().trackEventWithLabel("reactions", "User tapped on reaction: " + reactionTitle, this.articleUrl);
            CoolaDataAnalytics.trackCheers(article.getId(), selectedReactionText);

        }else {
            CoolaDataAnalytics.trackScreenView(screenLabel,article.getId(),"reactions");
        }
    }


    /**
     * The bubble container is made unclickable as well as each row.
     */
    protected void disableReactionClicks() {
        for(LinearLayout l:reactionLayouts){
            l.setClickable(false);
        }
        this.animatedLayout.setClickable(false);
    }

    /**
     * Writes the whole shared map back through adSettings and saves it; a second pick for the same
     * article overwrites the first index.
     */
    private void saveSelection(int selectedIndex) {
        this.selectedReactions.put(this.article.getId(), Integer.valueOf(selectedIndex));
        adSettings.setReactions(this.selectedReactions);
        adSettings.saveAll();
    }

    @Override
    protected abstract void animateIn();

    /**
     * Implemented by the hosting activity, as checked in onAttach, and given the article id after
     * each new pick.
     */
    public interface ReactionListener {
        void onReactionSelected(String articleId);
    }

    /**
     * Loads vote counts keyed by "answer_" plus the reaction id. isVoting marks a load started by
     * a fresh tap; fromNetwork and fromCache record which source answered and decide what
     * showResults does.
     */
    private class LoadReactionsTask extends AsyncTask<String, Void, Hashtable<String, Integer>> {
        private boolean isVoting;
        private boolean fromNetwork;
        private boolean fromCache;

        public LoadReactionsTask(boolean isVoting) {
            this.isVoting = isVoting;
        }

        /**
         * Reactions are locked as soon as a load starts, so a second tap cannot start another
         * vote.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            ReactionsBaseFragment.this.progressBar.setVisibility(0);
            ReactionsBaseFragment.this.disableReactionClicks();
        }

        protected Hashtable<String, Integer> doInBackground(String... params) {
            Hashtable result = new Hashtable();

            // The network is tried first, and on any exception the cache is tried. When both fail,
            // the empty table is returned and both flags stay false.
            try {
                result = Application.getTeamManager().getReactions(ReactionsBaseFragment.this.article.getId(), ApiClient.FetchSource.FROM_NETWORK);
                this.fromNetwork = true;
            } catch (Exception networkException) {
                this.fromNetwork = false;

                try {
                    networkException.printStackTrace();
                    result = Application.getTeamManager().getReactions(ReactionsBaseFragment.this.article.getId(), ApiClient.FetchSource.FROM_CACHE);
                    this.fromCache = true;
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                    this.fromCache = false;
                } catch (ApiException apiException) {
                    apiException.printStackTrace();
                    this.fromCache = false;
                }
            }

            // The user's vote is added to the fetched counts locally, creating the entry at 1 if
            // it is absent, so the percentages include it before SendReactionTask posts it.
            if(this.isVoting) {
                if(((Hashtable) result).containsKey("answer_" + ReactionsBaseFragment.this.pendingReactionId)) {
                    ((Hashtable) result).put("answer_" + ReactionsBaseFragment.this.pendingReactionId, ((Integer) ((Hashtable) result).get("answer_" + ReactionsBaseFragment.this.pendingReactionId)).intValue() + 1);
                } else {
                    ((Hashtable) result).put("answer_" + ReactionsBaseFragment.this.pendingReactionId, Integer.valueOf(1));
                }
            }

            return (Hashtable) result;
        }

        protected void onPostExecute(Hashtable<String, Integer> result) {
            this.showResults(result);
        }

        /**
         * With no data at all, the bubble is closed through a broadcast. Otherwise percentages
         * fill the five labels, images are refreshed for the now-set selection and the panel is
         * revealed. A fresh vote is sent here and pendingReactionId is cleared, so onStop does not
         * send it again. Any result not from the network, cache hits included, also shows the
         * connection error toast.
         */
        protected void showResults(Hashtable<String, Integer> result) {
            if(!this.fromNetwork && !this.fromCache) {
                sendCloseBroadcast(ReactionsBaseFragment.this.getActivity(), true, 0, 0);
            } else {
                String[] percentages = this.computePercentages(result);
                if(this.isVoting) {
                    (new ReactionsBaseFragment.SendReactionTask()).execute(new String[]{ReactionsBaseFragment.this.pendingReactionId});
                    ReactionsBaseFragment.this.pendingReactionId = null;
                } else {
                    AnalyticsTracker.getInstance().trackEventWithLabel("reactions", "User pressed on a filled reaction", ReactionsBaseFragment.this.articleUrl);
                }

                for(int i = 0; i < ReactionsBaseFragment.this.percentageTexts.length; ++i) {
                    ReactionsBaseFragment.this.percentageTexts[i].setText(percentages[i]);
                }

                ReactionsBaseFragment.this.setReactionImages(ReactionsBaseFragment.this.getView());
                ReactionsBaseFragment.this.showReactionsPanel();
            }

            if(!this.fromNetwork) {
                String errorMessage = String.format(ReactionsBaseFragment.this.getResources().getString(R.string.cant_connect_to_server), new Object[]{"112"});
                Toast.makeText(ReactionsBaseFragment.this.getActivity(), errorMessage, 1).show();
            }

            ReactionsBaseFragment.this.progressBar.setVisibility(8);
        }

        /**
         * Each share is the truncated integer of count times 100 over the total of every value in
         * the table, including keys for reactions outside the first five. Because the comparison
         * is >=, a tie for the biggest share goes to the later index.
         */
        private String[] computePercentages(Hashtable<String, Integer> result) {
            String[] percentages = new String[5];
            Integer total = Integer.valueOf(0);

        for(Integer value : result.values()) {
            total = Integer.valueOf(total.intValue() + value.intValue());
        }
            int biggestPercentage = 0;
            // sumOverHundred starts at -100, so after the loop it equals the sum minus 100.
            // Example: counts 1,1,1,0,0 give 33,33,33,0,0; the sum of 99 leaves -1, and index 2,
            // the last tied maximum, becomes 33 - (-1) = 34%.
            int sumOverHundred = -100;
            int biggestIndex = 0;
            for(int i = 0; i < percentages.length; ++i) {
                if(result.containsKey("answer_" + ReactionsBaseFragment.this.reactions.get(i).getId())) {
                    percentages[i] = Integer.toString((int)(100.0 * (Double.parseDouble(result.get("answer_"
                            + ReactionsBaseFragment.this.reactions.get(i).getId()).toString()) / total.intValue()))) + "%";
                } else {
                    percentages[i] = "0%";
                }
                // The number is parsed back from the label just built, with the trailing '%'
                // dropped.
                int percentage = Integer.parseInt(percentages[i].substring(0, percentages[i].length() - 1));
                if(percentage >= biggestPercentage) {
                    biggestIndex = i;
                    biggestPercentage = percentage;
                }
                sumOverHundred += percentage;
            }
            // The biggest share absorbs the rounding difference so the shares add up to 100%.
            percentages[biggestIndex] = Integer.toString(biggestPercentage - sumOverHundred) + "%";
            return percentages;
        }
    }

    /**
     * Posts one reaction id together with the article and author ids; the user id is the signed-in
     * account's, or an empty string when there is no account.
     */
    private class SendReactionTask extends AsyncTask<String, Void, Void> {
        private String reactionId;

        private SendReactionTask() {
        }

        protected Void doInBackground(String... params) {
            return sendReaction(params);
        }

        protected Void sendReaction(String... params) {
            this.reactionId = params[0];
            Account acc = Application.getTeamManager().getAccount();
            if(acc != null) {
                Application.getTeamManager().sendReaction(acc.getUser().getId(), ReactionsBaseFragment.this.article.getId(), ReactionsBaseFragment.this.article.getAuthor().getId(), this.reactionId);
            } else {
                Application.getTeamManager().sendReaction("", ReactionsBaseFragment.this.article.getId(), ReactionsBaseFragment.this.article.getAuthor().getId(), this.reactionId);
            }

            return null;
        }
    }
}
