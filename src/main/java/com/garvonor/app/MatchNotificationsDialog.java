/*
 * Shows a dialog of seven notification check boxes for one match, filled from tags stored under
 * the match's start time and id, or else from the home and away teams' stored tags. onCreateDialog
 * builds the window, binds the views, resolves the tag data and shows it, then wires the confirm
 * and close buttons. Confirming builds a new tag object from the check boxes and hands it to the
 * follow store along with the map for that start time. It then notifies the hosting activity and
 * dismisses. The host context must implement OnTagsSavedListener, because onAttach casts it.
 */
package com.garvonor.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvonor.app.common.AppUtils;
import com.garvonor.data.model.UAMatchTagData;
import com.quantum.ftb90.R;

import java.util.HashMap;
import java.util.Map;

public class MatchNotificationsDialog extends DialogFragment {
	private Dialog dialog;

	private int matchId;

	private int matchTime;

	/**
	 * Stored tags keyed first by match start time, then by match id; read from the follow store in
	 * resolveTagData.
	 */
	private HashMap<Integer, HashMap<Integer, UAMatchTagData>> tagsByTime;

	/**
	 * Inner map for this match's start time, or null when none exists; kept so saveTagData can
	 * pass it to the store unchanged.
	 */
	private HashMap<Integer, UAMatchTagData> tagsForTime;

	private UAMatchTagData tagData;

	private OnTagsSavedListener listener;

	private CheckBox startCheckBox;
	private CheckBox halfTimeCheckBox;
	private CheckBox endCheckBox;
	private CheckBox goalsCheckBox;
	private CheckBox redCardsCheckBox;
	private CheckBox subsCheckBox;
	private CheckBox highlightsCheckBox;

	private TextView confirmButton;
	private ImageView closeButton;


	/**
	 * Packs the match id, start time and both team ids into the arguments; onCreateDialog reads
	 * the first two, and loadDefaultTagData reads the team ids.
	 */
	public static MatchNotificationsDialog newInstance(int matchId, int startTime, int homeId, int awayId) {
		MatchNotificationsDialog dialog = new MatchNotificationsDialog();

		Bundle args = new Bundle();
		args.putInt("match_id", matchId);
		args.putInt("key_match_time_matches", startTime);
		args.putInt("match_home_id", homeId);
		args.putInt("match_away_id", awayId);
		dialog.setArguments(args);

		return dialog;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws ClassCastException when the host does not implement OnTagsSavedListener,
		// so the failure shows at attach time rather than on confirm.
		listener = (OnTagsSavedListener) context;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		matchId = getArguments().getInt("match_id");
		matchTime = getArguments().getInt("key_match_time_matches");

		// Order matters: initDialog creates the dialog that bindViews searches, and showTagData
		// needs the bound check boxes.
		initDialog();

		bindViews();

		tagData = resolveTagData();

		showTagData(tagData);


		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveTagData();
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		return dialog;
	}


	private void initDialog() {
		dialog = new Dialog(getActivity());
		// The no-title feature has to be requested before setContentView, which Android enforces
		// by throwing otherwise.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.match_notifications_pop_over);
		View view = dialog.findViewById(R.id.match_pn_options_dialog);
		TypefaceManager.getInstance((Context) getActivity()).applyToView(view);
	}


	private void bindViews() {
		startCheckBox = (CheckBox) dialog.findViewById(R.id.start_checkbox);
		halfTimeCheckBox = (CheckBox) dialog.findViewById(R.id.halftime_checkbox);
		endCheckBox = (CheckBox) dialog.findViewById(R.id.end_checkbox);
		goalsCheckBox = (CheckBox) dialog.findViewById(R.id.goals_checkbox);
		redCardsCheckBox = (CheckBox) dialog.findViewById(R.id.red_cards_checkbox);
		subsCheckBox = (CheckBox) dialog.findViewById(R.id.subs_checkbox);
		highlightsCheckBox = (CheckBox) dialog.findViewById(R.id.highlights_checkbox);
		confirmButton = (TextView) dialog.findViewById(R.id.confirm_button);
		closeButton = (ImageView) dialog.findViewById(R.id.close_button);
	}


	// Enlarges the touchable area of the check box on all sides once its parent is laid out
	private void expandTouchArea(final CheckBox checkBox) {
		// The same dimension is used as the margin on all four sides of the check box.
		final int px = (int) getResources().getDimension(R.dimen.extra_deligate_touch);

		View parent = ((View) checkBox.getParent());

		parent.post(com.garvonor.app.adapters.TeamListAdapter.createTouchDelegate((View) checkBox.getParent(), checkBox, px, px, px, px));
	}


	private void showTagData(UAMatchTagData data) {
		// On the shown path data is never null, since the fallback always yields an object; touch
		// areas are expanded either way.
		if (data != null) {
			startCheckBox.setChecked(data.isMatchStart());
			halfTimeCheckBox.setChecked(data.isMatchHalfTime());
			endCheckBox.setChecked(data.isMatchEnd());
			goalsCheckBox.setChecked(data.isMatchGoals());
			redCardsCheckBox.setChecked(data.isMatchRedCards());
			subsCheckBox.setChecked(data.isMatchSubs());
			highlightsCheckBox.setChecked(data.isMatchHighlights());
		}

		expandTouchArea(startCheckBox);
		expandTouchArea(halfTimeCheckBox);
		expandTouchArea(endCheckBox);
		expandTouchArea(goalsCheckBox);
		expandTouchArea(redCardsCheckBox);
		expandTouchArea(subsCheckBox);
		expandTouchArea(highlightsCheckBox);
	}


	private UAMatchTagData resolveTagData() {
		tagsByTime = FollowStore.getInstance().getMatchTagsByTime();
		// matchTime is autoboxed as the key; a null result means no match at this start time has
		// saved tags.
		tagsForTime = tagsByTime.get(matchTime);
		UAMatchTagData result;

		if (tagsForTime != null) {
			result = tagsForTime.get(matchId);

			if (result != null) return result;
		}

		result = loadDefaultTagData();
		return result;
	}


	// Falls back to the teams' notification settings when the match has none of its own
	private UAMatchTagData loadDefaultTagData() {
		Map<String, UAMatchTagData> tagsByTeam = FollowStore.getInstance().getTeamMatchTags();

		// Team tags are keyed by the id as a decimal string, so team 42 is looked up as "42".
		UAMatchTagData homeTags = tagsByTeam.get(Integer.toString(getArguments().getInt("match_home_id")));
		UAMatchTagData awayTags = tagsByTeam.get(Integer.toString(getArguments().getInt("match_away_id")));

		if (homeTags == null) {
			// With neither team tagged, a default-constructed object supplies the initial check
			// box states.
			return awayTags == null ? new UAMatchTagData() : awayTags;
		} else if (awayTags == null) {
			return homeTags;
		} else {
			return mergeTagData(homeTags, awayTags);
		}
	}


	/**
	 * Combines the two teams field by field with OR, so an event is checked if either team enables
	 * it; home goals on and away goals off gives goals on.
	 */
	private UAMatchTagData mergeTagData(UAMatchTagData homeTags, UAMatchTagData awayTags) {
		UAMatchTagData result;
		result = new UAMatchTagData();
		result.setMatchStart(homeTags.isMatchStart() || awayTags.isMatchStart());
		result.setMatchHalfTime(homeTags.isMatchHalfTime() || awayTags.isMatchHalfTime());
		result.setMatchEnd(homeTags.isMatchEnd() || awayTags.isMatchEnd());
		result.setMatchGoals(homeTags.isMatchGoals() || awayTags.isMatchGoals());
		result.setMatchRedCards(homeTags.isMatchRedCards() || awayTags.isMatchRedCards());
		result.setMatchSubs(homeTags.isMatchSubs() || awayTags.isMatchSubs());
		result.setMatchHighlights(homeTags.isMatchHighlights() || awayTags.isMatchHighlights());

		return result;
	}


	private void saveTagData() {
		// Arguments follow the check box order: start, half time, end, goals, red cards, subs,
		// highlights.
		UAMatchTagData result = new UAMatchTagData(
				startCheckBox.isChecked(),
				halfTimeCheckBox.isChecked(),
				endCheckBox.isChecked(),
				goalsCheckBox.isChecked(),
				redCardsCheckBox.isChecked(),
				subsCheckBox.isChecked(),
				highlightsCheckBox.isChecked());

		// Passes the inner map resolved when the dialog opened, which is null if this start time
		// had no entries.
		FollowStore.getInstance().saveMatchTags(result, tagsForTime, matchId, matchTime);

		// The host is notified before the dialog is dismissed.
		listener.onTagsSaved();
		dismiss();
	}


	public interface OnTagsSavedListener {
		void onTagsSaved();
	}

}
