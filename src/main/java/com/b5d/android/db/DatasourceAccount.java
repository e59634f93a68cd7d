/*
 * Stores and reads per-site user accounts in the network_account SQLite table. getInstance lazily
 * creates one shared instance and opens writable and readable handles held in static fields, which
 * initWSD and initRSD reopen if they are closed before use. insertAccounts replaces the whole
 * table with a new list, stamping rows with the time of the latest getInstance call, and
 * getAccount reads back the first row for a site URL. onCreate and onUpgrade are static schema
 * hooks that take the database directly.
 */
package com.b5d.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.b5d.android.pojo.stackexchange.NetworkUser;
import com.b5d.android.util.ErrorUtils;
import com.b5d.android.util.LogUtils;
import com.google.gson.JsonSyntaxException;

import java.util.List;

public class DatasourceAccount {

    private static final String TAG = LogUtils.makeLogTag(DatasourceAccount.class);

    private static DatasourceAccount singleton           = null;
    private static DatabaseHelper databaseHelper    = null;
    private static SQLiteDatabase wsd                   = null;
    private static SQLiteDatabase rsd                   = null;
    private static long currentTimestamp                        = 0;


    public static DatasourceAccount getInstance(Context context) {

        // Integer division drops the milliseconds, so 1234567 ms becomes 1234 seconds; this runs
        // on every call.
        currentTimestamp = System.currentTimeMillis() / 1000;

        // The helper reference is refreshed on each call, but the handles are opened only when the
        // singleton is first created.
        databaseHelper = DatabaseHelper.getInstance(context);
        if (singleton == null) {
            singleton = new DatasourceAccount();
            wsd = databaseHelper.getWritableDatabase();
            rsd = databaseHelper.getReadableDatabase();
        }
        return singleton;
    }

    /**
     * Reopens the writable handle if it was never opened or has been closed; both write paths call
     * this first.
     */
    public static void initWSD() {
        if (wsd == null || !wsd.isOpen()) {
            wsd = databaseHelper.getWritableDatabase();
        }
    }
    public static void initRSD() {
        if (rsd == null || !rsd.isOpen()) {
            rsd = databaseHelper.getReadableDatabase();
        }
    }

    public NetworkUser getAccount(String site_url) {
        Cursor cursor = null;
        NetworkUser mAccount = null;
        String sql;

        try {

            sql = "SELECT * FROM network_account WHERE site_url=?";

            initRSD();
            cursor = rsd.rawQuery(sql, new String[] { site_url });

            // Only the first matching row is read; with no match the cursor is empty and null is
            // returned.
            if ( cursor.getCount() > 0) {
                cursor.moveToFirst();

                try {
                    mAccount = new NetworkUser();
                    mAccount.site_name = cursor.getString(cursor.getColumnIndex("site_name"));
                    mAccount.site_url = cursor.getString(cursor.getColumnIndex("site_url"));
                    mAccount.user_type = cursor.getString(cursor.getColumnIndex("user_type"));
                    mAccount.account_id = cursor.getInt(cursor.getColumnIndex("account_id"));
                    mAccount.user_id = cursor.getInt(cursor.getColumnIndex("user_id"));

                } catch (JsonSyntaxException e) {
                    // JSON formatting error
                }
            }

        } catch(Exception e) {
            // On failure the error is recorded and whatever was built so far, possibly null, is
            // returned; finally closes the cursor on every path.
            ErrorUtils.recordError("DatasourceAccount/getAccount", e.getMessage(), null, mAccount);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return mAccount;
    }

    /**
     * Insert a list of items into the datasource.
     * @param _oResultList
     */
    public void insertAccounts ( List<NetworkUser> _oResultList ) {

        try {
            // Existing rows are deleted first, outside the transaction, so the table holds only
            // the new list afterwards.
            deleteAccounts();

            LogUtils.LOGD(TAG, "insertAccounts");

            initWSD();

            ContentValues initialValues;

            // The rows commit only if setTransactionSuccessful is reached, so a failure partway
            // through rolls back every row inserted in this loop.
            wsd.beginTransaction();
            try {
                for (NetworkUser resultItem : _oResultList) {
                    initialValues = new ContentValues();

                    initialValues.put("account_id", resultItem.account_id);
                    initialValues.put("user_id", resultItem.user_id);
                    initialValues.put("site_name", resultItem.site_name);
                    initialValues.put("site_url", resultItem.site_url);
                    initialValues.put("user_type", resultItem.user_type);
                    // Every row in one call gets the same timestamp, taken at the last getInstance
                    // call rather than at insert time.
                    initialValues.put("timestamp", currentTimestamp);
                    boolean insertId = wsd.insert("network_account", null, initialValues) > 0;
                }
                wsd.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                // Closing the transaction in finally ends it whether or not the loop completed.
                wsd.endTransaction();
            }

        } catch(Exception e) {
            ErrorUtils.recordError("DatasourceAccount/insertAccounts", e.getMessage(), null, _oResultList);
        }
    }


    /**
     * Delete all accounts.
     */
    private void deleteAccounts() {
        String sql = "delete from network_account";
        initWSD();
        // No WHERE clause, so every row is removed.
        wsd.execSQL( sql );
    }


    public static void onCreate(SQLiteDatabase db) {

        LogUtils.LOGI(TAG, "CREATE TABLE IF NOT EXISTS 'network_account' (id INTEGER PRIMARY KEY AUTOINCREMENT,site_name TEXT NOT NULL,site_url TEXT NOT NULL,user_id TEXT NOT NULL,account_id TEXT NOT NULL,user_type TEXT NOT NULL,timestamp NUMERIC NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS 'network_account' (id INTEGER PRIMARY KEY AUTOINCREMENT,site_name TEXT NOT NULL,site_url TEXT NOT NULL,user_id TEXT NOT NULL,account_id TEXT NOT NULL,user_type TEXT NOT NULL,timestamp NUMERIC NOT NULL)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.LOGI(TAG, "Upgrading DATASOURCE ACCOUNT from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // Dropping the table discards every stored account before onCreate rebuilds it empty.
        db.execSQL("DROP TABLE IF EXISTS network_account");
        onCreate(db);
    }

}
