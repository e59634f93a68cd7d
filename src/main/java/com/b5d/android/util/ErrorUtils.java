/*
 * Builds a crash report from a caller's place, type, error and server data plus device details,
 * then posts it as JSON to a remote document collection. Device details nest inside the error
 * record, which becomes the document of the request body. The POST is queued on the application's
 * shared Volley queue, so the caller never sees its outcome.
 */
package com.b5d.android.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.b5d.android.pojo.model.DevicePojo;
import com.b5d.android.pojo.model.MongoError;
import com.b5d.android.pojo.model.MongoPojo;
import com.b5d.android.ui.StackRemoteApplication;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorUtils {
    private static final String TAG = LogUtils.makeLogTag(ErrorUtils.class);

    /**
     * Returns nothing and reports no failure: each error path either stores a placeholder value or
     * drops the report without sending it.
     */
    public static void recordError(String place, final String type, Object apiError, Object data){
        DevicePojo devicePojo = new DevicePojo();
        // Day-month-year with 24-hour time, in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        devicePojo.reportTime = sdf.format(new Date(System.currentTimeMillis()));

        try {
            PackageManager manager = StackRemoteApplication.getInstance().getPackageManager();
            PackageInfo info = manager.getPackageInfo(StackRemoteApplication.getInstance().getPackageName(), 0);
            devicePojo.AppVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e){
            devicePojo.AppVersion = "na";
        } catch (Exception e){
            devicePojo.AppVersion = "na";
        }

        devicePojo.DeviceName = Build.MODEL;
        devicePojo.AndroidVersion = Build.VERSION.RELEASE;

        MongoPojo mongoPojo = new MongoPojo();

        MongoError mongoError = new MongoError();
        mongoError.place = place;
        mongoError.type = type;
        mongoError.error = apiError;
        mongoError.dataFromServer = data;
        mongoError.deviceInfo = devicePojo;

        mongoPojo.document = mongoError;


        JSONObject jObject;
        try {
            // Gson writes the nested objects to a string, and org.json parses it back because
            // JsonObjectRequest takes a JSONObject body; a parse failure ends the call with
            // nothing sent.
            String json = new Gson().toJson(mongoPojo);
            jObject = new JSONObject(json);
        } catch (JSONException e){
            //ignore
            return;
        }

        String url = "https://api.mongohq.com/databases/stackremote/collections/crashes/documents?_apikey=YOUR_API_KEY";
        RequestQueue requestQueue = StackRemoteApplication.getInstance().getRequestQueue();
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, jObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.LOGW(TAG, response.toString());
                    }
                }, new Response.ErrorListener() {
                    // A failed upload is dropped, so a report can be lost without any sign.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //ignore
                    }
                }
        );

        // Only enqueues the request; Volley sends it on its own threads and the listeners above
        // run later.
        requestQueue.add(req);
    }
    
}
