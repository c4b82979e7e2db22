/*
 * Shows a logged-in user's past match predictions followed by upcoming matches they can predict,
 * all in one list with a pinned top header. onCreateView starts two background loads, one for the
 * user's predictions and one for upcoming matches. Each load stores its result, sets its own
 * loaded flag and calls tryShowList, which builds the list only once both flags are set; it first
 * fills the hit and rate counters and drops upcoming matches that already have a prediction.
 * VbetsListAdapter maps each list position to one of five row types using the two list sizes and
 * upcomingHeaderPosition, and the get/bind helpers refill recycled rows through holder objects.
 * Tapping a vote button highlights the choice, starts a vote-stats load and stores the vote in app
 * preferences keyed by match id; a logged-out user instead sees a Facebook login button, and a
 * successful login restarts both loads.
 */
package com.garvonor.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.login.widget.LoginButton;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.common.FacebookLoginHelper;
import com.garvonor.app.common.ImageLoader;
import com.garvonor.app.common.PinnedSectionListView;
import com.garvonor.app.views.MatchBettingHelper;
import com.garvonor.app.views.MatchFeedRenderer;
import com.garvonor.data.ApiException;
import com.garvonor.data.ApiClient;
import com.garvonor.data.model.Account;
import com.garvonor.data.model.Match;
import com.garvonor.data.model.UpcomingMatches;
import com.garvonor.data.model.Vbets;
import com.quantum.ftb90.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Locale;

public class VbetsFragment extends BaseFragment implements FacebookLoginHelper.LoginListener {

	/**
	 * Position of the "predict now" header. tryShowList sets it to max(N,1)+1, where N is the
	 * prediction count, e.g. 4 for three predictions. Before that it is 0, the same as the top
	 * header.
	 */
	private int upcomingHeaderPosition;
	/**
	 * tryShowList builds the list only when both flags are true. Each load task sets its own flag
	 * only on success, so a failed load leaves the list unbuilt.
	 */
	private boolean upcomingLoaded;
	private boolean userVbetsLoaded;
	/**
	 * Sorted by match start time, earliest first, by VbetsLoadTask before it is stored; it stays
	 * null on the logged-out path.
	 */
	private ArrayList<Vbets.Vbet> userVbets;
	private VbetsListAdapter adapter;
	/**
	 * Matches offered for voting. When predictions exist, tryShowList removes in place any match
	 * whose id already appears in userVbets.
	 */
	private ArrayList<Match> upcomingMatches;
	private PredictionTabListener predictionTabListener;
	/**
	 * Scroll analytics flags. Each starts true and is cleared after its event is sent, so each
	 * event goes out at most once per fragment instance.
	 */
	private boolean loginHintShown = true;
	private boolean endHintShown = true;
	private FacebookLoginHelper loginHelper;
	/**
	 * Handed to the login helper. It is null after the no-argument constructor until
	 * showLoggedOutView takes it from the activity.
	 */
	private CallbackManager callbackManager;	
	private TextView predictionCountText;
	private TextView successRateText;
	private ListView listView;
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement PredictionTabListener.
		// Prediction row taps and the footer call through this reference.
		predictionTabListener = (PredictionTabListener) activity;
	}
	
	public interface PredictionTabListener {
		void openMatch(Match match);

		void openFollowTeams();
	}
	
	/**
	 * The system recreates fragments through a public no-argument constructor, so this constructor
	 * must remain.
	 */
	public VbetsFragment() {
		super();
	}

	public VbetsFragment(CallbackManager manager) {
		super();
		this.callbackManager = manager;
	}

	static public Fragment newInstance(CallbackManager manager) {
		return new VbetsFragment(manager);
	}

	private boolean isLoggedIn() {
		// Logged-in state comes from the shared team manager's account and is read afresh on each
		// call, so rows bound after a login see the new state.
		return Application.getTeamManager().hasAccount();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inflateView(inflater, container, R.layout.vbets_fragment, "prediction_tab");
		adapter = new VbetsListAdapter();
		listView = (ListView) getRootView().findViewById(R.id.pinned_list_view);
		// Logged in: the counter views are bound before the loads start, because bindStats writes
		// to them once both loads finish. Logged out: the prediction load counts as done since
		// there is nothing to fetch, and only the login view is shown.
		if (isLoggedIn()) {
			bindCountViews();
			new VbetsLoadTask().execute();
			new UpcomingMatchesLoadTask().execute();
		} else {
			showLoggedOutView();
			userVbetsLoaded = true;
		}
		TypefaceManager.getInstance(getActivity()).applyToView(getRootView());
		return getRootView();
	}
	
	/**
	 * These views exist only in the logged-in header; bindStats depends on them being non-null.
	 */
	private void bindCountViews() {
		predictionCountText = (TextView) getRootView().findViewById(R.id.prediction_count);
		successRateText = (TextView) getRootView().findViewById(R.id.success_rate);
	}

	/**
	 * Shows the login header, hides the progress bar and builds the login helper with this
	 * fragment, which implements its LoginListener, so a login reaches onLoginSuccess.
	 */
	private void showLoggedOutView() {
		getRootView().findViewById(R.id.sticky_not_logged_in).setVisibility(View.VISIBLE);
		getRootView().findViewById(R.id.progress_bar).setVisibility(View.GONE);
		getRootView().findViewById(R.id.sticky_logged_in).setVisibility(View.GONE);
		LoginButton button = (LoginButton) getRootView().findViewById(R.id.fb_button_connect);
		loginHelper = new FacebookLoginHelper(VbetsFragment.this);
		if (callbackManager == null && getActivity() instanceof MainActivity) {
			// A fragment the system rebuilt through the no-argument constructor uses the activity's manager.
			callbackManager = ((MainActivity) getActivity()).getCallbackManager();
		}
		loginHelper.bindLoginButton(getActivity(), button,
				Application.getTeamManager().getTeam(), getRootView().findViewById(R.id.progress_bar), false, callbackManager);
	}

	@Override
	public void onResume() {
		super.onResume();
		// loginHelper exists only on the logged-out path. The helper is enabled while the fragment
		// is resumed and disabled in onPause.
		if (loginHelper != null) {
			loginHelper.setEnabled(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (loginHelper != null) {
			loginHelper.setEnabled(false);
		}
	}

	/**
	 * Rows are computed from positions rather than stored items. For N predictions and M upcoming
	 * matches the layout is: position 0 header, then N prediction rows (or one text row when N is
	 * 0), then a header, M upcoming rows and a footer.
	 */
	protected class VbetsListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedAdapter {

		@Override
		public int getCount() {
			// The total is max(N,1) + M + 3. For example, N=3 and M=2 give 8 rows, and N=0 with
			// M=2 gives 6.
			int count = 0;
			int userBetsCount = 0;
			if (userVbets != null && !userVbets.isEmpty()) {
				userBetsCount = userVbets.size();
			}
			else {
				userBetsCount = 1;
			}
			count += userBetsCount;
			int upcomingCount = 0;
			if (upcomingMatches != null) {
				upcomingCount = upcomingMatches.size();
			}
			// header and footer
			count += 2;
			// upcoming
			count += upcomingCount;
			// next prediction header
			count += 1;

			return count;
		}

		@Override
		public Object getItem(int position) {
			// getView builds each row from the fragment's lists, so no item object or id is
			// supplied.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Types are 0 header, 1 prediction, 2 text, 3 upcoming and 4 footer, checked in this
			// order. With N=3 and M=2: positions 0 and 4 are headers, 1 to 3 fall through to type
			// 1, 5 and 6 are type 3, and 7 is the footer. With N=0, position 1 is type 2 because
			// the header sits at 2.
			int type = 1;
			if (position == 0 || position == upcomingHeaderPosition) {
				type = 0;
			}
			else if (position == 1 &&
					(!isLoggedIn() || userVbets == null || userVbets.isEmpty())) {
				// not logged in or a user with no prediction
				type = 2;
			}

			else if (position >= upcomingHeaderPosition) {
				if (position == getCount() -1) {
					type = 4;
				} else {
					type = 3;
				}
			}
			
			return type;
		}
		
		@Override
		public int getViewTypeCount() {
			// This must match the five types above. ListView then hands each get*View helper a
			// convertView of its own kind only, which keeps the tag casts valid.
			return 5;
		}
		
		@Override
		public boolean isItemPinned(int position) {
			// Only the "latest predictions" header at the top stays pinned; the second header
			// scrolls with the list.
			return position == 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = null;
			switch (getItemViewType(position)) {
			case 0:
				row = getHeaderView(convertView, position);
				break;
			case 1:
				// Prediction rows start at position 1, so position 1 maps to userVbets index 0.
				row = getBetRowView(convertView, position - 1);
				break;
			case 2: 
				row = getSimpleTextView(convertView);		
				break;
				//upcoming
			case 3:
				row = getUpcomingView(convertView, position);
				break;
			case 4:
				row = getFooterView(convertView);
			}
			TypefaceManager.getInstance(getActivity()).applyToView(row);
			return row;
		}
		
	}

	/**
	 * Reuses a recycled row's holder or inflates a new row, then rebinds every field and replaces
	 * the click listener, so nothing from the previous prediction remains.
	 */
	private View getBetRowView(View convertView, int position) {
		BetRowHolder holder;
		if (convertView == null) {
			holder = new BetRowHolder();
			convertView = inflateBetRow(holder);
			convertView.setTag(holder);
		} else {
			holder = (BetRowHolder) convertView.getTag();	
		}
		final Vbets.Vbet vbet = userVbets.get(position);
		bindBetRow(holder, vbet);
		setRowClickListener(convertView, vbet);
		return convertView;
	}

	private void setRowClickListener(View convertView, final Vbets.Vbet vbet) {
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AnalyticsTracker.getInstance().trackEvent("prediction_tab", "open_match");
				// Opening the match is left to the host activity through the listener captured in
				// onAttach.
				predictionTabListener.openMatch(vbet.getVbetMatch());
			}
		});
	}

	private void bindBetRow(BetRowHolder holder, Vbets.Vbet vbet) {
		bindPredictionIcon(holder, vbet);
		bindPredictionText(holder, vbet);
		holder.matchDate.setText(MatchFeedRenderer.formatMatchDate(vbet.getVbetMatch()));
		// A match with status "not_started" shows the "vs" string instead of a score.
		if (vbet.getVbetMatch().getStatus().equals("not_started")) {
			holder.score.setText(getActivity().getResources().getString(R.string.vs));
		}
		else {
			holder.score.setText(vbet.getVbetMatch().getScore());
		}
		holder.homeTeam.setText(vbet.getVbetMatch().getHomeNick());
		holder.awayTeam.setText(vbet.getVbetMatch().getAwayNick());
	}

	private void bindPredictionText(BetRowHolder holder, Vbets.Vbet vbet) {
		// A prediction of "1" names the home side, "2" the away side, and any other value shows
		// the draw string.
		if (vbet.getPrediction().equals("1")) {
			holder.predictedTeam.setText(vbet.getVbetMatch().getHomeNick());
		}
		else if (vbet.getPrediction().equals("2")) {
			holder.predictedTeam.setText(vbet.getVbetMatch().getAwayNick());
		}
		else {
			holder.predictedTeam.setText(getActivity().getResources().getString(R.string.vbets_draw));
		}
	}

	private void bindPredictionIcon(BetRowHolder holder, Vbets.Vbet vbet) {
		// With no betting result yet the row shows timer_icon. A result equal to the prediction
		// string shows v_icon; any other result shows x_icon.
		if (vbet.getVbetMatch().getBettingResult() == null) {
			holder.icon.setImageResource(R.drawable.timer_icon);
		}
		else if (vbet.getVbetMatch().getBettingResult().equals(vbet.getPrediction())) {
			holder.icon.setImageResource(R.drawable.v_icon);
		}
		else {
			holder.icon.setImageResource(R.drawable.x_icon);
		}
	}

	private View inflateBetRow(BetRowHolder holder) {
		LayoutInflater inflater =
				(LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);

		View row = inflater.inflate(R.layout.vbets_latest_bet_row, null);

		holder.icon = (ImageView) row.findViewById(R.id.prediction_icon);
		holder.predictedTeam = (TextView) row.findViewById(R.id.predicted_team);
		holder.matchDate = (TextView) row.findViewById(R.id.match_date);
		holder.homeTeam = (TextView) row.findViewById(R.id.home_team);
		holder.score = (TextView) row.findViewById(R.id.score);
		holder.awayTeam = (TextView) row.findViewById(R.id.away_team);
		return row;
	}
	
	private View getSimpleTextView(View convertView) {
		SimpleTextHolder holder;
		if (convertView == null) {
			holder = new SimpleTextHolder();
			LayoutInflater inflater =
					(LayoutInflater) getActivity().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);

			View row = inflater.inflate(R.layout.vbets_simple_text_row, null);

			holder.text = (TextView) row.findViewById(R.id.row_text);		
			convertView = row;
			convertView.setTag(holder);
		} else {
			holder = (SimpleTextHolder) convertView.getTag();
		}		
		bindSimpleText(holder);
		return convertView;
	}
	
	private void bindSimpleText(SimpleTextHolder holder) {
		// This row appears only when there are no predictions to list. Logged-in users get the
		// "none made yet" text; others get the logged-in-only notice.
		if (isLoggedIn()) {
			holder.text.setText(getActivity().getResources().getString(
					R.string.you_havent_made_any_predictions));
		}
		else {
			holder.text.setText(getActivity().getResources().getString(
					R.string.predictions_served_for_logged_in_users));
		}
	}

	private View getHeaderView(View convertView, int position) {
		HeaderHolder holder;
		if (convertView == null) {
			holder = new HeaderHolder();
			LayoutInflater inflater =
					(LayoutInflater) getActivity().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);

			View row = inflater.inflate(R.layout.vbets_header_row, null);

			holder.headerText = (TextView) row.findViewById(R.id.vbets_header_tv);			
			convertView = row;
			convertView.setTag(holder);
		} else {
			holder = (HeaderHolder) convertView.getTag();	
		}
		bindHeader(position, holder);

		return convertView;
	}

	private void bindHeader(int position, HeaderHolder holder) {
		// Both headers share this holder type. Position 0 gets the latest-predictions title; the
		// header at upcomingHeaderPosition gets the predict-now title.
		if (position == 0) {
			holder.headerText.setText(getActivity().getResources().getString(R.string.latest_predictions));
		} else {
			holder.headerText.setText(getActivity().getResources().getString(R.string.predict_now));
		}
	}

	private View getFooterView(View convertView) {
		FooterHolder holder;
		if (convertView == null) {
			holder = new FooterHolder();
			LayoutInflater inflater =
					(LayoutInflater) getActivity().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);

			View row = inflater.inflate(R.layout.vbets_footer_row, null);

			holder.followText = (TextView) row.findViewById(R.id.follow_team_tv);			
			convertView = row;
			convertView.setTag(holder);
		} else {
			holder = (FooterHolder) convertView.getTag();	
		}
		bindFooter(holder);
		return convertView;
	}

	private void bindFooter(FooterHolder holder) {
		// bind click listener
		holder.followText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				predictionTabListener.openFollowTeams();
			}
		});
	}

	private View getUpcomingView(View convertView, int position) {
		final UpcomingRowHolder holder;
		if (convertView == null) {
			holder = new UpcomingRowHolder();
			convertView = inflateUpcomingRow(holder);
			convertView.setTag(holder);
		} else {
			holder = (UpcomingRowHolder)convertView.getTag();
		}
		// look for the right position
		int userVbetSize = adapter.getCount() - upcomingMatches.size();
		int updatedPos = position - (userVbetSize - 1);
		final Match match = upcomingMatches.get(updatedPos);
		bindMatchTeams(holder, match);

		bindMatchVotes(holder, match);
		return convertView;
	}

	private void bindMatchTeams(UpcomingRowHolder holder, final Match match) {
		// Names and the draw label are reset on every bind, because bindCachedVote may have
		// replaced them with vote-stats text on a recycled row.
		holder.homeName.setText(match.getHomeNick());
		holder.awayName.setText(match.getAwayNick());
		holder.vsText.setText(getActivity().getResources().getString(R.string.vbets_draw));
		holder.matchDate.setText(MatchFeedRenderer.formatMatchDate(match));
	}

	private void bindMatchVotes(final UpcomingRowHolder holder, final Match match) {
		// Stored votes are read from the preferences table keyed by match id. A stored vote locks
		// the row to that choice; otherwise the three buttons are armed. The bet-via image and
		// link are bound in both cases.
		final String vote = (String) AppPreferences.getInstance(getActivity()).getFtb90UserBets().get(match.getMatchId());
		if (vote != null) {
			applyVote(holder, match, vote, true);
		}
		else {
			bindVoteButtons(holder, match);
		}
		bindBetVia(holder);
		setBetViaClick(holder);
	}

	private void setBetViaClick(final UpcomingRowHolder holder) {
		holder.betVia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the provider link from preferences in whichever app handles ACTION_VIEW
				// for that URI.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppPreferences.getInstance(getActivity()).getBettingProviderUrl()));
				startActivity(browserIntent);	
			}
		});
	}

	private void bindBetVia(UpcomingRowHolder holder) {
		// When no provider image URL is set, the row's existing end drawable is left as it is.
		if (AppPreferences.getInstance(getActivity()).getBettingProviderImageUrl() != null) {
			final ImageView image = new ImageView(getActivity());
			ImageLoader.getInstance(getActivity()).loadImage(AppPreferences.getInstance(getActivity()).getBettingProviderImageUrl(),
					image, getActivity().getAssets());
			Drawable drawable = image.getDrawable();

			holder.betVia.setCompoundDrawablePadding(AppUtils.dpToPx(getActivity(),6));
			// The provider image is shown at 26dp square with 6dp padding, at the end of the
			// bet-via text, when the loader has it at once (a shipped logo or a cached one).
			if (drawable != null) drawable.setBounds(0, 0, AppUtils.dpToPx(getActivity(),26), AppUtils.dpToPx(getActivity(),26));
			
			// A null drawable here clears any end drawable a recycled row still had.
			holder.betVia.setCompoundDrawables(null, null, drawable, null);
		}
	}

	private void bindVoteButtons(final UpcomingRowHolder holder,
			final Match match) {
		// Clearing the activated state and colours undoes a highlighted choice left on a recycled
		// row. setOnClickListener also makes each button clickable again after highlightChoice
		// disabled it.
		holder.homeButton.setActivated(false);
		holder.drawButton.setActivated(false);
		holder.awayButton.setActivated(false);

		// Each listener lists its own button first, so the tapped button becomes the highlighted
		// one and the other two are dimmed.
		holder.homeButton.setOnClickListener(createVoteListener(holder,holder.homeButton, holder.drawButton, 
				holder.awayButton, match));
		holder.drawButton.setOnClickListener(createVoteListener(holder,holder.drawButton, holder.homeButton, 
				holder.awayButton, match));
		holder.awayButton.setOnClickListener(createVoteListener(holder,holder.awayButton, holder.homeButton, 
				holder.drawButton, match));

		// The bet-via strip stays hidden until the match has a stored vote.
		holder.betViaLayout.setVisibility(View.GONE);

		setChoiceColors(holder.homeName, holder.homeButton, holder.vsText,
				holder.drawButton, holder.awayName, holder.awayButton, false);
	}

	private void applyVote(UpcomingRowHolder holder, Match match, String voted, boolean hasBetBefore) {
		// "x" highlights the draw pair, "1" the home pair, and any other value the away pair.
		// hasBetBefore is true for a vote read from preferences, which also applies cached vote
		// labels and the bet-via strip. A fresh tap passes false, so only the highlight changes
		// here.
		if (voted.equals("x")) {
			highlightChoice(holder.vsText, holder.drawButton, 
					holder.homeName, holder.homeButton,
					holder.awayName, holder.awayButton);
		}
		else if (voted.equals("1")) {
			highlightChoice(holder.homeName, holder.homeButton, 
					holder.vsText, holder.drawButton, 
					holder.awayName, holder.awayButton);
		}
		else {
			highlightChoice(holder.awayName, holder.awayButton, 
					holder.homeName, holder.homeButton,
					holder.vsText, holder.drawButton);
		}
		if (hasBetBefore) {
			bindVoteState(holder, match);
		}
	}

	private void bindVoteState(UpcomingRowHolder holder,
			Match match) {
		bindCachedVote(holder, match);

		// The strip is shown only when a betting provider URL is set.
		if (AppPreferences.getInstance(getActivity()).getBettingProviderUrl() != null)
			holder.betViaLayout.setVisibility(View.VISIBLE);
		else
			holder.betViaLayout.setVisibility(View.GONE);
	}

	private void bindCachedVote(UpcomingRowHolder holder, Match match) {
		// voteCache is a static map shared across rows, from match id to label texts. With no
		// entry, the plain team names and draw label stay.
		MatchBettingHelper.VoteLabels stats = MatchBettingHelper.voteCache.get(match.getMatchId());
		if (stats != null) {
			holder.homeName.setText(stats.getHomeText());
			holder.awayName.setText(stats.getAwayText());
			holder.vsText.setText(stats.getDrawText());
		}
	}

	private View.OnClickListener createVoteListener(final UpcomingRowHolder holder, final Button button, 
			final Button alternative1,
			final Button alternative2, final Match match) {
		return new View.OnClickListener() {

			@Override 
			public void onClick(View v) {	
				// The order is: highlight and lock the buttons; put a new empty VoteLabels entry
				// for the match; start the stats load with the row holder, match id and the tapped
				// button's text; then write the vote into the preferences table so later binds
				// find it. The button text itself is the vote value that applyVote compares.
				AnalyticsTracker.getInstance().trackEvent("prediction_tab", "vote");

				applyVote(holder, match, (String) button.getText(), false);
				MatchBettingHelper.voteCache.put(match.getMatchId(), new MatchBettingHelper.VoteLabels());
				new MatchBettingHelper.VoteStatsLoader(AppPreferences.getInstance(getActivity()),
						holder, match.getMatchId(), true).execute(Integer.toString(match.getMatchId()),(String) button.getText());

				Hashtable<Integer, String> votes = AppPreferences.getInstance(getActivity()).getFtb90UserBets();
				votes.put(match.getMatchId(), (String) button.getText());
				AppPreferences.getInstance(getActivity()).setFtb90UserBets(votes);
			}
		};
	}
	
	private void highlightChoice(TextView textView1, Button button1, 
			TextView textView2, Button button2,
			TextView textView3, Button button3) {
		// The first pair becomes the chosen one. All three buttons turn unclickable, so no further
		// vote can be tapped in this row until bindVoteButtons rebinds it.
		button1.setActivated(true);
		button2.setActivated(false);
		button3.setActivated(false);

		button1.setClickable(false);
		button2.setClickable(false);
		button3.setClickable(false);

		setChoiceColors(textView1, button1, textView2, button2, textView3, button3, true);
	}

	private void setChoiceColors(TextView textView1, Button button1,
			TextView textView2, Button button2, TextView textView3, Button button3,
			boolean activatedButton1) {

		// The first pair gets text_active when activatedButton1 is true and white otherwise; the
		// other two pairs are always white.
		if (activatedButton1) {
			textView1.setTextColor(getActivity().getResources().getColor(R.color.text_active));	
			button1.setTextColor(getActivity().getResources().getColor(R.color.text_active));
		}
		else {
			textView1.setTextColor(getActivity().getResources().getColor(R.color.white));	
			button1.setTextColor(getActivity().getResources().getColor(R.color.white));
		}

		textView2.setTextColor(getActivity().getResources().getColor(R.color.white));	
		button2.setTextColor(getActivity().getResources().getColor(R.color.white));

		textView3.setTextColor(getActivity().getResources().getColor(R.color.white));	
		button3.setTextColor(getActivity().getResources().getColor(R.color.white));

	}

	private View inflateUpcomingRow(UpcomingRowHolder holder) {
		LayoutInflater inflater =
				(LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);

		View row = inflater.inflate(R.layout.vbets_predict_now_row, null);

		holder.awayButton = (Button) row.findViewById(R.id.away_team_bet);		
		holder.drawButton = (Button) row.findViewById(R.id.draw_bet);		
		holder.homeButton = (Button) row.findViewById(R.id.home_team_bet);
		holder.awayName = (TextView) row.findViewById(R.id.away_team_name);
		holder.homeName = (TextView) row.findViewById(R.id.home_team_name);
		holder.vsText = (TextView) row.findViewById(R.id.vs);
		holder.matchDate = (TextView) row.findViewById(R.id.match_date);

		holder.progressLayout = (FrameLayout) row.findViewById(R.id.progress_bar_row_layout);
		holder.betViaLayout = (FrameLayout) row.findViewById(R.id.bet_via_layout);
		holder.betVia = (TextView) row.findViewById(R.id.bet_via);
		return row;
	}

	private void showError(String errorCode) {
		// Returns early when the fragment is detached, since a load can finish after that. The
		// message is formatted with the code under Locale.US, e.g. "302" for a failed prediction
		// load, and the progress bar is hidden.
		if (getActivity() == null) {
			return;
		}
		String originalMessage = getActivity().getResources().getString(R.string.cant_connect_to_server);
		String message = String.format(Locale.US, originalMessage, errorCode);
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
		getRootView().findViewById(R.id.progress_bar).setVisibility(View.GONE);
	}

	private void tryShowList() {
		// Runs only after both loads have succeeded. Stats and duplicate removal need at least one
		// prediction, because bindStats reads the first one. The header lands at max(N,1)+1, e.g.
		// 2 with no predictions and 4 with three. The adapter is attached only after that, since
		// getCount and getItemViewType read both the header position and the filtered list.
		if (upcomingLoaded && userVbetsLoaded) {
			if (userVbets != null && !userVbets.isEmpty()) {
				bindStats();
				removeDuplicateUpcoming();
			}
			// set header position
			int headerPos = 0;
			if (userVbets != null && !userVbets.isEmpty()) {
				headerPos = userVbets.size();
			}
			else {
				headerPos = 1;
			}		
			headerPos += 1;	
			upcomingHeaderPosition = headerPos;
			// set adapter
			listView.setAdapter(adapter);
			listView.setSelection(getScrollPosition());
			setScrollListener();
			getRootView().findViewById(R.id.not_logged_in_and_progress_bar_layout).setVisibility(View.GONE);
		}
	}
	
	private void setScrollListener() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// The first callback with row 0 visible sends the log_in event and the top scroll
				// event. The end event fires once when the visible range reaches one row short of
				// the end, e.g. first 0 and 7 visible out of 8 rows.
				if (loginHintShown && firstVisibleItem == 0) {
					AnalyticsTracker.getInstance().trackEvent("prediction_tab", "log_in");
					loginHintShown = false;
					trackScroll("prediction_tab_top");
				}
				else if (endHintShown && ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1))) {
					trackScroll("prediction_tab_end");
					endHintShown = false;
				}			
			}

			private void trackScroll(String label) {
				AnalyticsTracker.getInstance().trackEventWithLabel("Scroll", "Reached", label);

			}
		});
	}

	public int getScrollPosition() {
		// With fewer than three predictions the list starts at the top. Otherwise it selects N-2;
		// for N=5 that is position 3, the third-from-last prediction, because the list is sorted
		// oldest first.
		if (userVbets == null || userVbets.isEmpty() || userVbets.size() < 3) {
			return 0;
		}
		return userVbets.size() - 2;
	}

	private void bindStats() {
		// All-time stats are read from the first prediction. When the predictions count is zero
		// the counters keep their layout text rather than show 0/0. For example, 7 hits out of 10
		// at a rate of 70.0 shows "7/10" and "70%".
		Vbets.Vbet.UserVbetsStatsAllTime stats = userVbets.get(0).getUserVbetsStatsAllTime();
		if (stats.getPredictionsCount() != 0) {
			predictionCountText.setText(stats.getHitsCount() + "/" + stats.getPredictionsCount());
		    successRateText.setText(formatPercent(stats.getSuccessRate()) + "%");
		}
	}
	
	public String formatPercent(float number) {
		String formatNumber = null;
		// Whole numbers print without decimals. Other values round half-up to one place from the
		// float's decimal string, e.g. 66.666664f gives "66.7" and 50.0f gives "50".
		if (Math.ceil(number) == Math.floor(number)) {
			formatNumber = Integer.toString((int) number);
		}
		else {
			formatNumber = new BigDecimal(Float.toString(number)).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
		}
		return formatNumber;
	}

	private void removeDuplicateUpcoming() {
		// The loop runs over a copy because removeUpcomingMatch removes from upcomingMatches.
		// Removing from the list being iterated would throw ConcurrentModificationException.
		ArrayList<Match> upcomingMatchesCopy = new ArrayList<>(upcomingMatches);
		for(Match upcomingMatch : upcomingMatchesCopy) {
			removeUpcomingMatch(upcomingMatch);
		}
	}

	private void removeUpcomingMatch(Match upcomingMatch) {
		// Removes the upcoming match as soon as any prediction has the same match id; the full
		// pass costs N times M comparisons.
		for (Vbets.Vbet vbet : userVbets) {
			if (vbet.getVbetMatch().getMatchId() == upcomingMatch.getMatchId()) {
				upcomingMatches.remove(upcomingMatch);
				break;
			}
		}	
	}

	private class VbetsLoadTask extends AsyncTask<Void, Void, ArrayList<Vbets.Vbet>> {

		private String errorCode;

		@Override
		protected ArrayList<Vbets.Vbet> doInBackground(Void... arg0) {
			ArrayList<Vbets.Vbet> vbets = null;
			// Fetched from the network for the current account's user id. An ApiException becomes
			// error code "302", and the loaded flag then stays false.
			try {
				vbets = Application.getTeamManager().getUserVbets(ApiClient.FetchSource.FROM_NETWORK,
						Application.getTeamManager().getAccount().getUser().getId());
			} catch (ApiException e) {
				errorCode = "302";
			}
			return vbets;
		}
		
		protected void onPostExecute(ArrayList<Vbets.Vbet> vbets) {	 
			onVbetsLoaded(vbets);
		}

		protected void onVbetsLoaded(ArrayList<Vbets.Vbet> vbets) {
			// super.onPostExecute is AsyncTask's empty default. Sorting happens before the list is
			// stored, so prediction rows and getScrollPosition see earliest-first order.
			super.onPostExecute(vbets);
			if (errorCode != null) {
				showError(errorCode);
			} else {
				Collections.sort(vbets, new VbetTimeComparator());
				userVbets = vbets;
				userVbetsLoaded = true;
				tryShowList();
			}
		}
	}

	/**
	 * Raw Comparator that orders predictions ascending by their match's start Calendar.
	 */
	public class VbetTimeComparator implements Comparator{
	    @Override
	    public int compare(Object vbetOne, Object vbetTwo) {
	        return compareStartTimes((Vbets.Vbet)vbetOne, (Vbets.Vbet)vbetTwo);
	    }

	    public int compareStartTimes(Vbets.Vbet one, Vbets.Vbet two) {
	        return one.getVbetMatch().getStartTimeCalander().compareTo(two.getVbetMatch().getStartTimeCalander());
	    }
	}

	private class UpcomingMatchesLoadTask extends AsyncTask<Void, Void, UpcomingMatches> {
		private String errorCode;

		@Override
		protected UpcomingMatches doInBackground(Void... arg0) {
			UpcomingMatches upcomingMatches = null;
			// Same pattern as VbetsLoadTask. A failure is reported as code "301" and leaves
			// upcomingLoaded false.
			try {
				upcomingMatches = Application.getTeamManager().getUpcomingMatches(ApiClient.FetchSource.FROM_NETWORK);
			} catch (ApiException e) {
				errorCode = "301";
			}
			return upcomingMatches;
		}

		protected void onPostExecute(UpcomingMatches upcomingMatches) {
			onUpcomingLoaded(upcomingMatches);
		}

		protected void onUpcomingLoaded(UpcomingMatches upcomingMatches) {
			super.onPostExecute(upcomingMatches);
			if (errorCode != null) {
				showError(errorCode);
			} else {
				// Stores the fetched list itself; removeDuplicateUpcoming later edits this same
				// list in place.
				VbetsFragment.this.upcomingMatches = upcomingMatches.getUpcomingMatchesList();
				upcomingLoaded = true;
				tryShowList();
			}
		}
	}

	@Override
	public void onLoginSuccess(Account account) {
		// Re-arms the prediction flag that the logged-out path had set, shows the progress layout
		// and starts both loads. Their results arrive on the main thread after this method
		// returns, so the counter views bound below are ready for bindStats.
		userVbetsLoaded = false;
		getRootView().findViewById(R.id.not_logged_in_and_progress_bar_layout).setVisibility(View.VISIBLE);
		new VbetsLoadTask().execute();
		new UpcomingMatchesLoadTask().execute();
		getRootView().findViewById(R.id.sticky_not_logged_in).setVisibility(View.GONE);
		getRootView().findViewById(R.id.sticky_logged_in).setVisibility(View.VISIBLE);
		bindCountViews();
		AnalyticsTracker.getInstance().trackEvent("prediction_tab", "log_in");	
	}

	/**
	 * Public because it is passed to MatchBettingHelper.VoteStatsLoader, which is in another
	 * package.
	 */
	public class UpcomingRowHolder {
		public Button awayButton;
		public Button drawButton;
		public Button homeButton;
		public TextView awayName;
		public TextView homeName;
		public TextView vsText;
		public TextView matchDate;
		public FrameLayout progressLayout;
		public TextView betVia;
		public FrameLayout betViaLayout;
	}	

	private class HeaderHolder {
		TextView headerText;
	}

	private class SimpleTextHolder {
		TextView text;
	}
	
	private class FooterHolder {
		TextView followText;
	}

	private class BetRowHolder {
		ImageView icon;
		TextView predictedTeam;
		TextView matchDate;
		TextView homeTeam;
		TextView score;
		TextView awayTeam;
	}

}
