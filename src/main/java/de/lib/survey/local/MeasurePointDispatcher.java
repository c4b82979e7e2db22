package de.lib.survey.local;

import de.a.survey.request.SurveyInvitation;

/**
 * Sends measure points and fetches the campaign of the current session.
 */
public interface MeasurePointDispatcher {

    void dispatch(SurveyInvitation invitation);

    String getResponse() throws Exception;
}
