package de.a.survey;

import android.app.Activity;
import android.content.Context;

import de.lib.survey.local.LocalRequestStore;
import de.ir.task.LocalRequestRetryTask;
import de.ir.task.SurveyTask;
import de.lib.survey.util.Logger;
import de.lib.survey.util.PreferenceStore;
import de.lib.survey.util.SessionChecker;

/**
 * Hält den Anwendungskontext und startet bzw. beendet Umfrage-Sessions.
 */
public class IrlSession {

    private static final String logTag = IrlSession.class.getCanonicalName();
    /**
     * Static, so every caller shares it. Only initSession sets it (to the Activity passed in), and
     * endSession resets it to null.
     */
    protected static Context appContext;

    
    private IrlSession() {
        super();
    }

    /**
     * Initialisiert IRL
     *
     * @param activity           Activity, die als Kontext gespeichert wird
     * @param applicationId      App-Identifier
     * @param isAppInDevelopMode setzt den Log-Level auf ON, sonst OFF
     */
    public static void initSession(Activity activity, String applicationId, boolean isAppInDevelopMode) {
        // Both checks run before the try block, so these exceptions reach the caller instead of
        // only being logged.
        if(activity == null) {
            throw new IllegalArgumentException("Activity must not be null.");
        }
       
        if(applicationId == null) {
            throw new IllegalArgumentException("ApplicationIdentifier must not be null.");
        }

        try {

            // The level is set before the first log call, so those calls already use it.
            if(isAppInDevelopMode) {

                Logger.level = SwitchState.ON;

            } else {

                Logger.level = SwitchState.OFF;

            }

            Logger.info(logTag, "IRLSession Version Number: 1.3.2");
            Logger.info(logTag, "run initIRLSession");

            // The Activity itself is stored as context and stays referenced until endSession.
            appContext = activity;
            Logger.info(logTag, "save app identifier: " + applicationId);
            PreferenceStore.put(appContext, "appIdentifier", applicationId);

        } catch (Exception e) {
            Logger.error(logTag, e.getMessage());
        }
    }

    /**
     * Startet eine neue Session sofern keine aktive Session vorliegt.
     *
     * @return True, falls die Session erfolgreich gestartet wurde.
     */
    public static boolean startSession() {

        // Stays false if the context is missing, a session is already active, or an exception
        // occurs.
        boolean successfullyStarted = false;

        // Without a prior initSession, or after endSession, nothing runs and false is returned.
        if(appContext == null) {

            Logger.info(logTag, "Missing ApplicationContext.");

        } else {

            try {
                // Starte den Retry-Task für gespeicherte Anfragen (unabhängig davon, ob eine Session aktiv ist)
                Logger.info(logTag, "start Session");
                // Runs on every call, even when a session is already active.
                LocalRequestRetryTask retryTask = new LocalRequestRetryTask();
                retryTask.execute(appContext);

                // Wenn aktuell keine aktive Session besteht, starte eine neue Session
                if(!SessionChecker.isActive(appContext)) {

                    SurveyTask surveyTask = new SurveyTask(appContext, new LocalRequestStore(appContext));
                    surveyTask.execute();
                    successfullyStarted = true;
                }

            } catch (Exception e) {
                Logger.error(logTag, e.getMessage());
            }
        }

        return successfullyStarted;
    }

    /**
     * Beendet die aktuelle Session und entfernt temporär gespeicherte Daten.
     *
     * @return true
     */
    public static boolean endSession() {
       
        Logger.info(logTag, "terminating Session");

        try {

            // Failures are only logged, and endSession returns true regardless.
            clearStoredData();

        } catch (Exception e) {

            Logger.warn(logTag, "DataStorage couldn't be cleared");
        }

        Logger.info(logTag, "Session terminated");

        return true;
    }

    /**
     * Entfernt die gespeicherten Daten und verwirft den appContext
     */
    private static void clearStoredData() {

        // The store is cleared only if a context exists. The context is dropped either way, so
        // startSession needs initSession again.
        if(null != appContext) {

            PreferenceStore.clear(appContext);
        }
        appContext = null;
    }
}
