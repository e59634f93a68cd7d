/*
 * Fetches one site's stored record on a loader worker thread and delivers it as an untyped Object,
 * keyed by the API site parameter passed at construction.
 */
package com.b5d.android.background.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.b5d.android.db.DatasourceSite;
import com.b5d.android.util.LogUtils;

public class LoaderDbCurrentSite extends AsyncTaskLoader<Object> {

    private static final String TAG = LogUtils.makeLogTag(LoaderDbCurrentSite.class);

    private String api_site_parameter;

    public LoaderDbCurrentSite(Context _context, String _api_site_parameter) {
        super(_context);
        api_site_parameter = _api_site_parameter;
    }

    /* Runs on a worker thread */
    @Override
    public Object loadInBackground() {
        Object mSite = null;
        try {
            // A null parameter skips the query, so the loader delivers null without touching the
            // database; a thrown exception is logged and also leaves the result null.
            if( api_site_parameter != null ){
                mSite = DatasourceSite.getInstance(getContext()).getSite(api_site_parameter);
            }
        } catch (Exception e) {
            Log.e(TAG, "There was a zorvil exception.", e);
        }

        return mSite;
    }

}
