/*
 * Wraps android.util.Log so that every call is dropped unless the shared level field is
 * SwitchState.ON. The five methods map to info, error, debug, warn and verbose.
 */
package de.lib.survey.util;

import android.util.Log;

import de.a.survey.SwitchState;

/**
 * Log-Ausgabe der Umfragebibliothek; schreibt nur, solange level ON ist (IrlSession setzt es im
 * Entwicklungsmodus).
 */
public final class Logger {

    /**
     * Public and mutable, so one assignment switches logging for all callers at once; it starts
     * OFF.
     */
    public static SwitchState level = SwitchState.OFF;

    private Logger() {
    }

    public static void info(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        if (level == SwitchState.ON) Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        if (level == SwitchState.ON) Log.e(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        if (level == SwitchState.ON) Log.d(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        if (level == SwitchState.ON) Log.w(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        if (level == SwitchState.ON) Log.v(tag, String.valueOf(msg));
    }
}
