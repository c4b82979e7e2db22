package com.garvonor.app.common;

import java.util.Locale;

/**
 * Works out a live match's minute on the device from the start time of the half being played
 * (unix seconds) and the match status, so the minute keeps running between server updates.
 * The first minute of a half counts as 1; a half that runs over its length shows as "45+2".
 * A status with no running clock gives the minute it stands at: half time 45, finished 90.
 */
public class MatchMinuteCalculator {

    private static MatchMinuteCalculator instance;

    public static MatchMinuteCalculator getInstance() {
        if (instance == null) {
            instance = new MatchMinuteCalculator();
        }
        return instance;
    }

    public String calculateCurrentMinute(String status, String halfStartTime, int matchId) {
        String s = status.toLowerCase(Locale.US).replace('_', ' ');
        if (s.startsWith("not started")) {
            return "0";
        }
        if (s.startsWith("half")) {
            return "45";
        }
        if (s.startsWith("finished")) {
            return "90";
        }
        int offset;
        int length;
        boolean second = s.contains("2nd") || s.contains("second");
        if (s.contains("extra")) {
            offset = second ? 105 : 90;
            length = 15;
        } else {
            offset = second ? 45 : 0;
            length = 45;
        }
        long startMillis;
        try {
            startMillis = Long.parseLong(halfStartTime.trim()) * 1000L;
        } catch (NumberFormatException e) {
            return "";
        }
        long played = (System.currentTimeMillis() - startMillis) / 60000L + 1;
        if (played < 1) {
            played = 1;
        }
        if (played > length) {
            return (offset + length) + "+" + (played - length);
        }
        return String.valueOf(offset + played);
    }
}
