/*
 * Holds seven on/off choices for match events as separate flags. fieldNames, the full constructor
 * and toArray all use one order: start, halftime, end, goals, red cards, subs, highlights. So
 * toArray()[i] is the value for the label fieldNames[i]. The no-argument constructor leaves every
 * flag false.
 */
package com.garvonor.data.model;

public class UAMatchTagData {
    /**
     * This order must stay aligned with toArray and the full constructor; reordering one without
     * the others pairs labels with the wrong flags.
     */
    public static String[] fieldNames = {"Match Start", "Match Halftime", "Match End", "Match Goals", "Match Red Cards", "Match Subs", "Match Highlights"};
    private boolean matchEnd;
    private boolean matchGoals;
    private boolean matchHalfTime;
    private boolean matchHighlights;
    private boolean matchRedCards;
    private boolean matchStart;
    private boolean matchSubs;

    public UAMatchTagData() {
    }

    public UAMatchTagData(boolean matchStart, boolean matchHalfTime, boolean matchEnd, boolean matchGoals, boolean matchRedCards, boolean matchSubs, boolean matchHighlights) {
        this.matchStart = matchStart;
        this.matchHalfTime = matchHalfTime;
        this.matchEnd = matchEnd;
        this.matchGoals = matchGoals;
        this.matchRedCards = matchRedCards;
        this.matchSubs = matchSubs;
        this.matchHighlights = matchHighlights;
    }

    public boolean isMatchHighlights() {
        return this.matchHighlights;
    }

    public void setMatchHighlights(boolean matchHighlights) {
        this.matchHighlights = matchHighlights;
    }

    public boolean isMatchSubs() {
        return this.matchSubs;
    }

    public void setMatchSubs(boolean matchSubs) {
        this.matchSubs = matchSubs;
    }

    public boolean isMatchRedCards() {
        return this.matchRedCards;
    }

    public void setMatchRedCards(boolean matchRedCards) {
        this.matchRedCards = matchRedCards;
    }

    public boolean isMatchGoals() {
        return this.matchGoals;
    }

    public void setMatchGoals(boolean matchGoals) {
        this.matchGoals = matchGoals;
    }

    public boolean isMatchEnd() {
        return this.matchEnd;
    }

    public void setMatchEnd(boolean matchEnd) {
        this.matchEnd = matchEnd;
    }

    public boolean isMatchHalfTime() {
        return this.matchHalfTime;
    }

    public void setMatchHalfTime(boolean matchHalfTime) {
        this.matchHalfTime = matchHalfTime;
    }

    public boolean isMatchStart() {
        return this.matchStart;
    }

    public void setMatchStart(boolean matchStart) {
        this.matchStart = matchStart;
    }

    /**
     * True only when all seven flags are false, as after the no-argument constructor; setting any
     * one of them, such as goals, makes it false.
     */
    public boolean isEmptyMatchTags() {
        return !this.matchStart && !this.matchHalfTime && !this.matchEnd && !this.matchGoals && !this.matchRedCards && !this.matchSubs && !this.matchHighlights;
    }

    /**
     * Returns a new array on each call, so writing to it does not change the flags; for example,
     * toArray()[3] is matchGoals, labeled "Match Goals".
     */
    public boolean[] toArray() {
        return new boolean[]{this.matchStart, this.matchHalfTime, this.matchEnd, this.matchGoals, this.matchRedCards, this.matchSubs, this.matchHighlights};
    }
}
