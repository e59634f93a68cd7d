/*
 * Reads the full site list through the DatasourceSite instance on a loader worker thread and
 * delivers it as an untyped Object, or null if the read throws.
 */
package com.b5d.android.background.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.b5d.android.db.DatasourceSite;
import com.b5d.android.util.LogUtils;

public class LoaderDbAllSites extends AsyncTaskLoader<Object> {

    private static final String TAG = LogUtils.makeLogTag(LoaderDbAllSites.class);

    public LoaderDbAllSites(Context _context) {
        super(_context);
    }

 
    /* Runs on a worker thread */
    @Override
    public Object loadInBackground() {
    	Object mSites = null;
        try {
            // The result is whatever getSiteList returns, typed as Object, so callers must cast
            // it.
            mSites = DatasourceSite.getInstance(getContext()).getSiteList();
        } catch (Exception e) {
            Log.e(TAG, "There was a zorvil exception.", e);
        }

        return mSites;
    }

}
