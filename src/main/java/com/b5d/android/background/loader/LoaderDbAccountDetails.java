/*
 * Looks up, on a loader worker thread, the stored account for the site URL given at construction
 * and delivers it as an untyped Object.
 */
package com.b5d.android.background.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.b5d.android.db.DatasourceAccount;
import com.b5d.android.util.LogUtils;

public class LoaderDbAccountDetails extends AsyncTaskLoader<Object> {

    private static final String TAG = LogUtils.makeLogTag(LoaderDbAccountDetails.class);

    private String site_url;

    public LoaderDbAccountDetails(Context _context, String _site_url) {
        super(_context);
        site_url = _site_url;
    }

    /* Runs on a worker thread */
    @Override
    public Object loadInBackground() {
        Object mAccount = null;
        try {
            // If no row matches, null comes back; an exception from getting the datasource is
            // logged and null is still delivered.
            mAccount = DatasourceAccount.getInstance(getContext()).getAccount(site_url);
        } catch (Exception e) {
            Log.e(TAG, "There was a zorvil exception.", e);
        }

        return mAccount;
    }

}
