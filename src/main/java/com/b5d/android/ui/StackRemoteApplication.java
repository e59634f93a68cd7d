/*
 * Keeps the app-wide state. onCreate records the instance for static access. getRequestQueue
 * builds and starts one Volley queue on first use, with a disk cache under the cache directory and
 * a URL rewriter. getUniversalImageLoader initialises the shared image loader once. Every request
 * passes through rewriteUrl, so setting the server property sends all traffic elsewhere, as the
 * tests do.
 */
package com.b5d.android.ui;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * Holds the app-wide Volley request queue and image loader.
 */
public class StackRemoteApplication extends Application {

    /**
     * How long, in seconds, fetched API results stay fresh.
     */
    public static final int CACHE_TIME = 300;

    /**
     * The one setting that points every request at another server, e.g. http://127.0.0.1:8080;
     * unset, requests go to the hosts their URLs name.
     */
    public static final String SERVER_PROPERTY = "stackremote.server";

    /**
     * Null until onCreate runs, so getInstance returns null before then.
     */
    private static StackRemoteApplication instance;

    private RequestQueue requestQueue;

    public static StackRemoteApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static String rewriteUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The queue is built on first use rather than in onCreate. The rewriter sits inside
            // HurlStack, so it applies to every request this queue sends.
            requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack(new HurlStack.UrlRewriter() {
                        @Override
                        public String rewriteUrl(String originalUrl) {
                            return StackRemoteApplication.rewriteUrl(originalUrl);
                        }
                    })));
            // Without start no dispatcher threads run, and added requests would never be sent.
            requestQueue.start();
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // The tag lets cancelPendingRequests drop these requests as a group; untagged requests
        // from the other overload are not matched.
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    public void cancelPendingRequests(String tag) {
        getRequestQueue().cancelAll(tag);
    }

    public ImageLoader getUniversalImageLoader() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The loader is shared across the process, so it is initialised only once with the default
        // configuration; later calls return the same loader.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }
        return imageLoader;
    }
}
