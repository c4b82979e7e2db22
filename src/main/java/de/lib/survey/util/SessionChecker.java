package de.lib.survey.util;

import android.content.Context;

/**
 * Eine Sitzung gilt SESSION_TIMEOUT_MS lang ab ihrem Beginn als aktiv. IrlSession.endSession leert
 * den PreferenceStore und beendet sie damit vorzeitig.
 */
public final class SessionChecker {

    static final long SESSION_TIMEOUT_MS = 30 * 60 * 1000L;
    private static final String KEY_SESSION_START = "sessionStart";

    private SessionChecker() {
    }

    /**
     * True while a session started less than SESSION_TIMEOUT_MS ago. Otherwise a new session
     * begins now and false is returned, so the caller starts its survey task for it.
     */
    public static boolean isActive(Context context) {
        long now = System.currentTimeMillis();
        long start = PreferenceStore.getLong(context, KEY_SESSION_START);
        if (start > 0 && now - start < SESSION_TIMEOUT_MS) {
            return true;
        }
        PreferenceStore.put(context, KEY_SESSION_START, now);
        return false;
    }
}
