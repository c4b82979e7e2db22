package com.garvonor.data.model.dataItems;

import android.content.Context;

import com.garvonor.data.model.Match;

/**
 * Feed item for a single match. It is always pinned to the feed top, with an empty title and
 * creation date and no image.
 */
public class MatchDataItem extends FeedDataItem{

	private final Match match;

	public MatchDataItem(Match match) {
		this.match = match;
	}

	public Match getMatch() {
		return match;
	}

	@Override
	public String getTitle() {
		return "";
	}

	@Override
	public String getCreatedAt() {
		return "";
	}

	/**
	 * The id is the match id as text; for example, match id 123 gives "123".
	 */
	@Override
	public String getId() {
		return String.valueOf(match.getMatchId());
	}

	@Override
	public String getImageUrl() {
		return null;
	}

	@Override
	public ViewType getType() {
		return ViewType.MATCH_FEED_ITEM_VIEW;
	}

	@Override
	public void sendClickFromFeedAnalytics(Context context, String screenName) {
	}

	@Override
	public boolean isPinnedToFeedTop() {
		return true;
	}

}
