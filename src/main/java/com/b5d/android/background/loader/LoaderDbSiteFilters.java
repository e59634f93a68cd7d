/*
 * Loads the filter list stored for one site on a loader worker thread and delivers it as an
 * untyped Object, keyed by the API site parameter given at construction.
 */
package com.b5d.android.background.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.b5d.android.db.DatasourceSite;
import com.b5d.android.util.LogUtils;

public class LoaderDbSiteFilters extends AsyncTaskLoader<Object> {

    private static final String TAG = LogUtils.makeLogTag(LoaderDbSiteFilters.class);

    private String api_site_parameter;

    public LoaderDbSiteFilters(Context _context, String _api_site_parameter) {
        super(_context);
        api_site_parameter = _api_site_parameter;
    }

    /* Runs on a worker thread */
    @Override
    public Object loadInBackground() {
        Object mFilters = null;
        try {
            // With a null parameter no lookup runs and null is delivered; a thrown exception is
            // logged and likewise leaves the result null.
            if( api_site_parameter != null ){
                mFilters = DatasourceSite.getInstance(getContext()).getFilterList(api_site_parameter);
            }
        } catch (Exception e) {
            Log.e(TAG, "There was a zorvil exception.", e);
        }

        return mFilters;
    }

}
