/*
 * Shows a match page for when no further match details exist: an optional betting row plus a
 * "follow match" reminder panel. newInstance packs the match id, start time, both team ids and the
 * Stream (as JSON) into the arguments. onCreateView decodes the Stream first and then builds the
 * betting row from it. On tablets the reminder panel is hidden. Elsewhere, tapping the panel sends
 * the stored ids to the hosting context's ScrollBoundsListener and then dismisses the panel.
 * onAttach requires the context to implement both MatchPageHost and ScrollBoundsListener.
 */
package com.garvonor.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvonor.app.interfaces.ScrollBoundsListener;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.views.MatchBettingHelper;
import com.garvonor.data.model.LiveMatchDetails.Stream;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quantum.ftb90.R;

public class MatchNoInfoFragment extends Fragment {

	private MatchPageHost host;
	/**
	 * Receives the reminder tap. It is the attached context cast in onAttach.
	 */
	private ScrollBoundsListener actionListener;
	/**
	 * Stays null until parseStream runs. bindNoInfoView reads it, so parseStream must come first.
	 */
	private Stream stream;

	public static MatchNoInfoFragment newInstance(int matchId,
			int MatchUnixStartTime, Stream stream) {

		MatchNoInfoFragment instance = new MatchNoInfoFragment();
		Bundle args = new Bundle(1);

		args.putInt("match_id", matchId);
		args.putInt("MATCH_UNIX_START_TIME", MatchUnixStartTime);
		// The team ids are held as strings on the Stream and stored as ints. A non-numeric id
		// makes Integer.parseInt throw NumberFormatException here, before the fragment exists.
		args.putInt("match_home_id", Integer.parseInt(stream.getHome().getId()));
		args.putInt("match_away_id", Integer.parseInt(stream.getAway().getId()));

		// The Stream goes into the Bundle as a JSON string and parseStream turns it back into an
		// object.
		args.putString("match_overview", new Gson().toJson(stream));

		instance.setArguments(args);
		return instance;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Either cast throws ClassCastException if the context lacks that interface, so attaching
		// fails early.
		this.host = (MatchPageHost) context;
		this.actionListener = (ScrollBoundsListener) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_matches_no_info_for_view_pager, container,
				false);

		// This must run before bindNoInfoView, because the betting row is built from the decoded
		// stream.
		parseStream();
		bindNoInfoView(view, getActivity());

		FrameLayout pnSetReminder = (FrameLayout) view
				.findViewById(R.id.pn_settings_reminder);
		View subTitle = view.findViewById(R.id.subtitle);
		subTitle.setVisibility(View.GONE);

		// On tablets the panel is only hidden and setupReminder is skipped, so no click listeners
		// are set.
		if (AppPreferences.getInstance(getActivity()).isFromTablet()) {
			pnSetReminder.setVisibility(View.GONE);
		} else {
			setupReminder(view, pnSetReminder);
		}

		TypefaceManager.getInstance(getActivity()).applyToView(view);
		AppUtils.logViewCreated();
		return view;
	}

	private void parseStream() {
		String streamJson = getArguments().getString("match_overview");
		// The anonymous subclass lets Gson read the Stream type at runtime. Gson returns null for
		// a null string.
		TypeToken<Stream> tokenType = new TypeToken<Stream>() {
		};

		Gson gson = new Gson();
		stream = gson.fromJson(streamJson, tokenType.getType());
	}

	public View bindNoInfoView(View rootView, Context context) {

		// If betting is on, the row is filled and the layout spacing is adjusted to make room. If
		// not, the betting placeholder is hidden and the margins keep their layout defaults.
		if (AppUtils.isBettingEnabled()) {

			MatchBettingHelper.addBettingRow(null, rootView, null,
					"match_without_info", stream,
					getArguments().getInt("match_id"), getActivity(), true);
			adjustLayoutMargins(rootView, context);
		} else {

			View bettingView = rootView
					.findViewById(R.id.item_feed_match_row_betting_id);
			bettingView.setVisibility(View.GONE);
		}
		return rootView;
	}

	private void adjustLayoutMargins(View view, Context context) {
		TextView noLineUPText = (TextView) view
				.findViewById(R.id.textView_no_line_up_yet);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) noLineUPText
				.getLayoutParams();
		params.setMargins(0, AppUtils.dpToPx(context, 20), 0, 0);
		noLineUPText.setLayoutParams(params);

		FrameLayout reminderLayout = (FrameLayout) view
				.findViewById(R.id.pn_settings_reminder);
		FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) reminderLayout
				.getLayoutParams();
		// Setting gravity to 0 clears any gravity from the layout, so the panel is placed by its
		// margins (55dp top, 20dp bottom) rather than by alignment.
		params1.gravity = 0;
		params1.setMargins(0, AppUtils.dpToPx(context, 55), 0,
				AppUtils.dpToPx(context, 20));
		reminderLayout.setLayoutParams(params1);

		View fragmentMatchesNoInfoForViewPagerLayout = view
				.findViewById(R.id.no_lineups_90min);
		fragmentMatchesNoInfoForViewPagerLayout
				.setBackgroundColor(context.getResources().getColor(
						R.color.team_match_date));
	}

	private void setupReminder(View rootView,
			final FrameLayout pnSetReminderLayout) {

		TextView reminderText = (TextView) rootView
				.findViewById(R.id.title);
		reminderText.setText(getActivity().getResources().getText(
				R.string.follow_match));

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) reminderText
				.getLayoutParams();
		// Centers the title inside its RelativeLayout parent, replacing its position from the
		// layout file.
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		reminderText.setLayoutParams(params);

		final ImageView closeButton = (ImageView) rootView
				.findViewById(R.id.close_button);

		pnSetReminderLayout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
												// The ids are read from the arguments at tap time. A
												// missing key gives 0, the default of Bundle.getInt.
												int matchId = getArguments().getInt("match_id");
						int MatchUnixStartTime = getArguments().getInt(
								"MATCH_UNIX_START_TIME");
						int homeTeamID = getArguments().getInt(
								"match_home_id");
						int awayTeamID = getArguments().getInt(
								"match_away_id");
						
						actionListener.onBoundsChanged(matchId,
								MatchUnixStartTime, homeTeamID, awayTeamID);
						// Reuses the close button's handler, so the panel and button are hidden
						// after the reminder request is sent.
						closeButton.performClick();
					}

				});

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides only the views. The listeners stay attached, but a gone panel receives no
				// taps.
				pnSetReminderLayout.setVisibility(View.GONE);
				closeButton.setVisibility(View.GONE);

			}
		});
	}

}
