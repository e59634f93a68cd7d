/*
 * Opens the app's one SQLite file and hands table creation and upgrades to the site datasource and
 * then the account datasource. getInstance returns one helper per application context.
 */
package com.b5d.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database; each datasource creates and upgrades its own tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "stackremote.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the old and new numbers the
     * next time the database opens.
     */
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance;

    private final Context context;

    /**
     * One helper for the application; a new application (as each Robolectric test starts) gets
     * its own.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        // Compares the application contexts by identity, so a different application replaces the
        // cached helper; the old helper is not closed here.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs this inside a transaction, so a failure in either datasource
        // leaves no tables behind.
        DatasourceSite.onCreate(db);
        DatasourceAccount.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DatasourceSite.onUpgrade(db, oldVersion, newVersion);
        DatasourceAccount.onUpgrade(db, oldVersion, newVersion);
    }
}
