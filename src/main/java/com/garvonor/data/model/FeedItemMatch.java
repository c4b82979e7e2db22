/*
 * Wraps the previous and next match for a feed, and each getter hides a match that is missing or
 * has no away side. size counts how many of the two pass that test.
 */
package com.garvonor.data.model;

import com.google.gson.annotations.SerializedName;

public class FeedItemMatch {

	@SerializedName("next_match")
	private Match nextMatch;

	@SerializedName("prev_match")
	private Match prevMatch;

	public Match getPrevMatch() {

		if(prevMatch != null && prevMatch.getAway() != null) {
			// Marks the returned match as the earlier one every time it is read, including each
			// read that size makes.
			prevMatch.setPreviousMatch(true);
			return prevMatch;
		} return null;
	}

	public Match getNextMatch() {

		if(nextMatch != null && nextMatch.getAway() != null) {
			return nextMatch;
		} return null;
	}

	public int size() {
		int size = 0;
		if(getPrevMatch() != null) {
			size++;
		}
		if(getNextMatch() != null) {
			size++;
		}
		return size;
	}

	public void setPreviousMatch(Match m) {
		this.prevMatch = m;
	}

	public void setNextMatch(Match m) {
		this.nextMatch= m;
	}
}
