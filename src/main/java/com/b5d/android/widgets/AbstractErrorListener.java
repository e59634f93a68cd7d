/*
 * Turns a failed Volley request into an error record and a user-facing message. The response body
 * is read as UTF-8 JSON into a stackexchange Error object and passed to ErrorUtils. If that read
 * or parse throws, the exception message and any raw JSON are recorded instead. The subclass's
 * finishedError always runs last, with the chosen message.
 */
package com.b5d.android.widgets;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.b5d.android.util.ErrorUtils;
import com.b5d.android.util.LogUtils;
import com.google.gson.Gson;

public abstract class AbstractErrorListener implements Response.ErrorListener {
    private static final String TAG = LogUtils.makeLogTag(AbstractErrorListener.class);

    /**
     * Caller-supplied label that is passed to every ErrorUtils.recordError call.
     */
    private String place;

    public AbstractErrorListener(String _place) {
        place = _place;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        String json = null;
        String message = "Problem connecting with stackexchange.com";
        try {
            // The message is chosen before parsing, so a connection failure keeps this text even
            // when the body read below throws.
            if (error.toString().contains("NoConnectionError")) {
                message = "Please check your internet connection";
            }
            json = new String(error.networkResponse.data, "utf-8");
            com.b5d.android.pojo.stackexchange.Error se_error = new Gson()
                    .fromJson(json, com.b5d.android.pojo.stackexchange.Error.class);
            ErrorUtils.recordError(place, "Error Reporting", se_error, null);
        } catch (Exception e) {
            // When the error carries no network response, the read above throws before json is
            // set, so null is recorded here.
            ErrorUtils.recordError(place, e.getMessage(), null, json);
        }
        finishedError(message);
    }

    public abstract void finishedError(String message);
}
