package com.garvonor.app;

/**
 * The activity that shows the match page; it is told when the page closes.
 */
public interface MatchPageHost {
    void onMatchPageClosed();
}
