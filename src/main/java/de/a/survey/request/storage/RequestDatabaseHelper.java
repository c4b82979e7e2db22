/*
 * Opens the library's SQLite database file at schema version 1 and creates its single requests
 * table the first time it is used. SqliteRequestStore does all its reads and writes through this
 * helper.
 */
package de.a.survey.request.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite-Hilfsklasse für die Datenbank der gespeicherten Anfragen.
 */
public class RequestDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Factory-Methode zur Erzeugung einer neuen Instanz.
     *
     * @param context Anwendungskontext
     */
    public static RequestDatabaseHelper getInstance(Context context) {
        // Returns a new helper on every call rather than a shared instance.
        return new RequestDatabaseHelper(context);
    }


    /**
     * Konstruktor
     *
     * @param context Anwendungskontext
     */
    private RequestDatabaseHelper(Context context) {
        super(context, "interrogare_survey_lib.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // kind holds the SurveyRequest.Kind code (0, 1 or 2) and timestamp holds milliseconds. _id
        // autoincrements and becomes the request id that readRequest and delete use.
        db.execSQL("CREATE TABLE requests (_id integer primary key autoincrement, " +
                "kind integer not null, " +
                "timestamp integer not null, " +
                "postParams text not null);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
