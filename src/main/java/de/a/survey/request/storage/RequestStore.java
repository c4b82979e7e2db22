package de.a.survey.request.storage;

import java.util.List;

import de.a.survey.request.SurveyRequest;

/**
 * API-Beschreibung zur Kapselung des Datenzugriffs auf {@link SurveyRequest}s
 */
public interface RequestStore {

    public long insert(SurveyRequest request);
    public List<SurveyRequest> getAll();
    /**
     * id is the requestId that getAll reads back.
     */
    public void delete(long id);
}
