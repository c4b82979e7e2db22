/*
 * Implements RequestStore on the requests table. insert turns a SurveyRequest's kind into an
 * integer code and stores it with the timestamp and post params. getAll reads every row back into
 * SurveyRequests, and delete removes one row by _id. Each method opens the writable database, does
 * its work and closes it again, so no connection stays open between calls.
 */
package de.a.survey.request.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import de.a.survey.request.SurveyRequest;

/**
 * Datenzugriffskapselung einer SQLite-Datenbank zur Verwaltung von {@link SurveyRequest}s
 */
public class SqliteRequestStore implements RequestStore {

    private final RequestDatabaseHelper database;


    public SqliteRequestStore(RequestDatabaseHelper database) {
        super();
        this.database = database;
    }

    @Override
    public List<SurveyRequest> getAll() {

        List<SurveyRequest> requests = new ArrayList<SurveyRequest>();

        SQLiteDatabase db = this.database.getWritableDatabase();
        // Columns are requested in the order _id, kind, postParams, timestamp, and readRequest
        // reads them by that index. No ordering is given, so rows come back in whatever order
        // SQLite returns them.
        Cursor cursor = db.query("requests",
                new String[]{"_id", "kind", "postParams", "timestamp"}, null, null, null, null, null);

        // On an empty table the cursor is already after the last row, so the loop is skipped and
        // an empty list is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            SurveyRequest request = readRequest(cursor);
            requests.add(request);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return requests;
    }

    @Override
    public long insert(SurveyRequest request) {

        ContentValues values = new ContentValues();
        int kind = 0;

        // Maps OPTIN to 2 and OPTOUT to 1, while MEASUREPOINT keeps the default 0, matching
        // readRequest. A null kind throws NullPointerException in this switch.
        switch (request.getKind()) {
            case OPTIN:
                kind = 2;
                break;
            case OPTOUT:
                kind = 1;
                break;
        }

        // A timestamp of 0 is replaced by the current time, so the not-null column always gets a
        // real value.
        values.put("timestamp", request.getTimestamp() == 0 ? System.currentTimeMillis() : request.getTimestamp());
        values.put("kind", kind);
        values.put("postParams", request.getPostParams());

        SQLiteDatabase db = this.database.getWritableDatabase();
        db.insert("requests", null, values);

        db.close();

        // gibt immer 0 zurück
        return 0;
    }

    @Override
    public void delete(long id) {

        SQLiteDatabase db = this.database.getWritableDatabase();
        // The numeric id is concatenated into the where clause, so at most the single row with
        // that _id matches.
        db.delete("requests", "_id = " + id, null);
        db.close();
    }

    /**
     * Interpretiert einen {@link Cursor} und erzeugt darauf eine Anfrage
     *
     * @param cursor Datenzeiger
     * @return Anfrage auf Grundlage der gegebenen Daten
     */
    private SurveyRequest readRequest(Cursor cursor) {

        SurveyRequest request = new SurveyRequest();
        // Indexes follow the query's column order: 0 _id, 1 kind, 2 postParams, 3 timestamp.
        request.setRequestId(cursor.getLong(0));
        int kind = cursor.getInt(1);
        SurveyRequest.Kind kindE = null;

        // Reverses the kind mapping in insert, so a stored 1 becomes OPTOUT. An unknown code
        // leaves kind null.
        switch (kind) {
            case 0:
                kindE = SurveyRequest.Kind.MEASUREPOINT;
                break;
            case 1:
                kindE = SurveyRequest.Kind.OPTOUT;
                break;
            case 2:
                kindE = SurveyRequest.Kind.OPTIN;
                break;
        }

        request.setTimestamp(cursor.getLong(3));
        request.setKind(kindE);
        request.setPostParams(cursor.getString(2));

        return request;
    }
}
