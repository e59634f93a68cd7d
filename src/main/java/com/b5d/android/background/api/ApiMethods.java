package com.b5d.android.background.api;

import android.content.Context;
import android.net.Uri;

import com.b5d.android.pojo.navmenu.Filter;
import com.b5d.android.util.LogUtils;
import com.b5d.android.util.PrefUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Builds URL strings for version 2.1 of the Stack Exchange API. Nothing is fetched here; every
 * method only assembles and returns the URL.
 */
public class ApiMethods {

    private static final String TAG = LogUtils.makeLogTag(ApiMethods.class);

    /**
     * This method generate the string that will be called to the API in order to fetch the data.
     * @param context The context of the caller
     * @param page Page of data you are requesting.
     * @return String of the URL to access
     */
    public static String getTagListApi(final Context context, String inname, final int page) {
        LogUtils.LOGI(TAG, "getTagListApi");
        final List<NameValuePair> params = new LinkedList<NameValuePair>();

        //Generating the url
        final String method = String.format("tags");

        // Setting parameters
        params.add(new BasicNameValuePair("page", String.valueOf(page)));

        // inname is passed through unchanged.
        params.add(new BasicNameValuePair("inname", inname));

        params.add(new BasicNameValuePair("filter", "!-.CabxYX9_Dx"));

        // This is the only caller that passes true. The site comes from the current site
        // preference, not from an argument.
        String url = formatUrl(method, params, context,true);
        return url;
    }

    /**
     * This method generate the string that will be called to the API in order to post a comment.
     *
     * @param postId ID of the post we want to comment to
     * @return String of the URL to access
     */
    public static String getCommentsPostApi(Long postId) {
        final Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https")
                .authority("api.stackexchange.com")
                .appendPath("2.1");

        //Generating the url
        final String method = String.format("posts/%s/comments/add", postId);
        return uriBuilder.toString() + "/" + method;
    }

    /**
     * This method generate the string that will be called to the API in order to delete a comment.
     *
     * @param commentId ID of the comment we want to delete
     * @return String of the URL to access
     */
    public static String getCommentsDeleteApi(Integer commentId) {
        final Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https")
                .authority("api.stackexchange.com")
                .appendPath("2.1");

        //Generating the url
        final String method = String.format("comments/%s/delete", commentId);
        return uriBuilder.toString() + "/" + method;
    }

    /**
     * This method generate the string that will be called to the API in order to fetch the associated accounts.
     *
     * @param context
     * @param page    Page of data you are requesting.
     * @return String of the URL to access
     */
    public static String getAssociatedAccounts(final Context context, final int page) {
        LogUtils.LOGI(TAG, "getAccountInbox");
        final List<NameValuePair> params = new LinkedList<NameValuePair>();

        //Generating the url
        final String method = String.format("me/associated");

        // Setting parameters
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        // The access token ends up in the query string. formatUrl therefore logs only the path.
        params.add(new BasicNameValuePair("access_token", PrefUtils.getAccessToken()));

        params.add(new BasicNameValuePair("filter", "!*L5bqSS0v(Lv.(op"));

        // No site is sent, neither here nor by formatUrl, because the flag is false.
        String url = formatUrl(method, params, context, false);
        return url;
    }


    /**
     * This method generate the string that will be called to the API in order to fetch the data.
     *
     * @param context
     * @param api_site_parameter Name of the site we want to access to.
     * @param page               Page of data you are requesting.
     * @return String of the URL to access
     */
    public static String getAccountInbox(final Context context, String api_site_parameter, final int page) {
        LogUtils.LOGI(TAG, "getAccountInbox");
        final List<NameValuePair> params = new LinkedList<NameValuePair>();

        //Generating the url
        final String method = String.format("me/inbox");
        // Setting parameters
        params.add(new BasicNameValuePair("site", api_site_parameter));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        // The site is set explicitly above, so the flag stays false to avoid a second "site" pair.
        params.add(new BasicNameValuePair("access_token", PrefUtils.getAccessToken()));

        params.add(new BasicNameValuePair("filter", "!)Qk.*8Znsalq0YzDQqy-4pQ8"));
        String url = formatUrl(method, params, context, false);
        return url;
    }


    /**
     * This method generate the string that will be called to the API in order to fetch the data.
     *
     * @param context
     * @param api_site_parameter Name of the site we want to access to.
     * @param page               Page of data you are requesting.
     * @return String of the URL to access
     */
    public static String getAccountNotifications(final Context context, String api_site_parameter, final int page) {
        LogUtils.LOGI(TAG, "getAccountNotifications");
        final List<NameValuePair> params = new LinkedList<NameValuePair>();

        //Generating the url
        final String method = String.format("me/notifications");
        // Setting parameters
        params.add(new BasicNameValuePair("site", api_site_parameter));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        // The site is set explicitly above, so the flag stays false to avoid a second "site" pair.
        params.add(new BasicNameValuePair("access_token", PrefUtils.getAccessToken()));

        params.add(new BasicNameValuePair("filter", "!SkVorD7zJ0IXc*b-sp"));
        String url = formatUrl(method, params, context, false);
        return url;
    }

    /**
     * This method generate the string that will be called to the API in order to fetch the data.
     *
     * @param context
     * @param api_site_parameter Name of the site we want to access to.
     * @param searchText         Text to be found
     * @param page               Page of data you are requesting.
     * @return String of the URL to access
     */
    public static String getSearchQuestionListApi(final Context context, String api_site_parameter, String searchText, final int page) {
        LogUtils.LOGI(TAG, "getSearchQuestionListApi : " + searchText + " page " + page);
        final List<NameValuePair> params = new LinkedList<NameValuePair>();

        // Setting parameters

        params.add(new BasicNameValuePair("intitle", searchText));
        params.add(new BasicNameValuePair("site", api_site_parameter));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));

        // This uses the same filter value as getQuestionListFromFilterApi.
        params.add(new BasicNameValuePair("filter", "!)Ed((oBxRPi3_XC9cQt5VEoD(vRD_Edc7FWgvKYk)1vBSWDc4"));

        String url = formatUrl("search", params, context, false);
        return url;
    }

    /**
     * This method generate the string that will be called to the API in order to fetch the data.
     *
     * @param context
     * @param userId             ID of the user you are requesting
     * @param api_site_parameter Name of the site we want to access to.
     * @return String of the URL to access
     */
    public static String getUserProfile(final Context context, Long userId, String api_site_parameter) {
        LogUtils.LOGI(TAG, "getUserProfile");

        final List<NameValuePair> params = new LinkedList<NameValuePair>();

        //Generating the url
        final String method = String.format("users/%s", userId);
        // Setting parameters
        params.add(new BasicNameValuePair("site", api_site_parameter));

        // Using a filter to limit what is fetched from API
        params.add(new BasicNameValuePair("filter", "!-.CabxGrIrCW"));
        // The profile is looked up on the site given by api_site_parameter, not on the current
        // site preference.
        String url = formatUrl(method, params, context, false);
        return url;
    }


    /**
     * This method generate the string that will be called to the API in order to fetch the data.
     *
     * @param context
     * @param userId             ID of the user you are requesting
     * @param page               Page of data you are requesting.
     * @param api_site_parameter Name of the site we want to access to.
     * @return String of the URL to access
     */
    public static String getUserTimelineList(final Context context, Long userId, final int page, String api_site_parameter) {
        LogUtils.LOGI(TAG, "getUserTimelineList");
        final List<NameValuePair> params = new LinkedList<NameValuePair>();

        //Generating the url
        final String method = String.format("users/%s/timeline", userId);
        // Setting parameters

        params.add(new BasicNameValuePair("site", api_site_parameter));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));

        params.add(new BasicNameValuePair("filter", "!9f*CwS8A8"));

        String url = formatUrl(method, params, context, false);
        return url;
    }


    /**
     * This method generate the string that will be called to the API in order to fetch the data.
     *
     * @param context
     * @param api_site_parameter Name of the site we want to access to.
     * @param postId             ID of the post we want the comments of
     * @param page               Page of data you are requesting.
     * @return String of the URL to access
     */
    public static String getCommentListApi(final Context context, String api_site_parameter, Long postId, final int page) {
        LogUtils.LOGI(TAG, "getCommentListApi");
        final List<NameValuePair> params = new LinkedList<NameValuePair>();


        // Setting parameters
        params.add(new BasicNameValuePair("pagesize", String.valueOf(50)));
        // Pages hold 50 comments in the order they were posted. Page 1 covers comments 1–50 and
        // page 2 covers 51–100.
        params.add(new BasicNameValuePair("sort", "creation"));
        params.add(new BasicNameValuePair("order", "asc"));
        params.add(new BasicNameValuePair("site", api_site_parameter));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));

        // Using a filter to limit what is fetched from API
        params.add(new BasicNameValuePair("filter", "!40ulJuy)IwhJFqOv8"));

        //Generating the url
        final String method = String.format("posts/%s/comments", postId);

        // The method is built after the parameters. Order does not matter here, because formatUrl
        // writes the path before the query.
        String url = formatUrl(method, params, context, false);
        return url;
    }


    /**
     * This method generate the string that will be called to the API in order to fetch the data.
     *
     * @param context
     * @param api_site_parameter Name of the site we want to access to.
     * @param answerId           ID of the answer we want to get the detail
     * @return String of the URL to access
     */
    public static String getAnswerDetailsApi(final Context context, String api_site_parameter, Long answerId) {
        LogUtils.LOGI(TAG, "getAnswerDetailsApi");
        final List<NameValuePair> params = new LinkedList<NameValuePair>();


        // Setting parameters
        params.add(new BasicNameValuePair("site", api_site_parameter));

        // Using a filters to limit what is fetched from API
        params.add(new BasicNameValuePair("filter", "!Llm4YD(1HY.zBcY1f2Ttv7"));
        //Generating the url
        final String method = String.format("answers/%s", answerId);
        // A single answer is requested by id, so no page parameter is sent.
        String url = formatUrl(method, params, context, false);
        return url;
    }

    /**
     * This method generate the string that will be called to the API in order to fetch the data.
     *
     * @param context
     * @param api_site_parameter Name of the site we want to access to.
     * @param questionId         ID of the question we want to get the answers for
     * @param page               Page of data you are requesting.
     * @return String of the URL to access
     */
    public static String getAnswerListApi(final Context context, String api_site_parameter, Long questionId, final int page) {
        LogUtils.LOGI(TAG, "getAnswerListApi : " + questionId + " page " + page);
        final List<NameValuePair> params = new LinkedList<NameValuePair>();


        // Setting parameters
        params.add(new BasicNameValuePair("site", api_site_parameter));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));

        // Using a filters to limit what is fetched from API
        params.add(new BasicNameValuePair("filter", "!-OlWqUmdZntisbMzSDKkE2yAZpHE(b_5R"));

        // Answers come highest-voted first, so paging moves toward lower scores.
        params.add(new BasicNameValuePair("sort", "votes"));
        params.add(new BasicNameValuePair("order", "desc"));

        //Generating the url
        final String method = String.format("questions/%s/answers", questionId);
        String url = formatUrl(method, params, context, false);
        return url;
    }

    /**
     * This method generate the string that will be called to the API in order to fetch the data.
     *
     * @param context
     * @param api_site_parameter Name of the site we want to access to.
     * @param questionId         ID of the question we want to get the details for
     * @return String of the URL to access
     */
    public static String getQuestionDetailsApi(final Context context, String api_site_parameter, Long questionId) {
        LogUtils.LOGI(TAG, "getQuestionDetailsApi");
        final List<NameValuePair> params = new LinkedList<NameValuePair>();


        // Setting parameters
        params.add(new BasicNameValuePair("site", api_site_parameter));

        // Using a filters to limit what is fetched from API
        params.add(new BasicNameValuePair("filter", "!17YzgJRvabU.k3l-xMulKl)ZGksyga.ev1ZS7gl6K(HK2d"));
        //Generating the url
        final String method = String.format("questions/%s", questionId);
        // A single question is requested by id, so no page parameter is sent.
        String url = formatUrl(method, params, context, false);
        return url;
    }

    /**
     * This method generate the string that will be called to the API in order to fetch the data.
     *
     * @param context
     * @param filter
     * @param page    Page of data you are requesting.
     * @return String of the URL to access
     */
    public static String getQuestionListFromFilterApi(final Context context, Filter filter, final int page) {
        LogUtils.LOGI(TAG, "getQuestionListFromFilterApi");
        final List<NameValuePair> params = new LinkedList<NameValuePair>();
        // Setting parameters
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        params.add(new BasicNameValuePair("site", filter.api_site_parameter));
        // tagged and intitle are sent only for USER filters. Null or empty values are left out so
        // that no empty parameter reaches the API.
        if (filter.getType() == Filter.FilterType.USER) {
            if (filter.filterTagged != null && (filter.filterTagged.length() > 0)) {
                params.add(new BasicNameValuePair("tagged", filter.filterTagged));
            }
            if (filter.filterInTitle != null && (filter.filterInTitle.length() > 0)) {
                params.add(new BasicNameValuePair("intitle", filter.filterInTitle));
            }
        }
        // sort and order are always sent and are taken from the filter unchanged.
        params.add(new BasicNameValuePair("sort", filter.filterSortName));
        params.add(new BasicNameValuePair("order", filter.filterSortType));

        // Using a filters to limit what is fetched from API
        // !)Ed((oBxRPi3_XC9cQt5VEoD(vRD_Edc7FWgvKYk)1vBSWDc4
        params.add(new BasicNameValuePair("filter", "!)Ed((oBxRPi3_XC9cQt5VEoD(vRD_Edc7FWgvKYk)1vBSWDc4"));
        // filterMethod serves as the path and may contain slashes, which formatUrl splits into
        // segments.
        String url = formatUrl(filter.filterMethod, params, context, false);
        return url;
    }

    /**
     * This method generate the string that will be called to the API in order to fetch the data.
     *
     * @param context
     * @param page    Page of data you are requesting.
     * @return String of the URL to access
     */
    public static String getSiteListApi(final Context context, final int page) {
        final List<NameValuePair> params = new LinkedList<NameValuePair>();

        // Setting parameters
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        params.add(new BasicNameValuePair("filter", "!)Qk)J5cEu4EIJK5owUz9-8ix"));

        // No site parameter is sent for the sites list.
        String url = formatUrl("sites", params, context, false);
        return url;
    }


    /**
     * This method generate the string that will be called to the API in order to fetch the data.
     *
     * @param method      Name of the method to be called.
     * @param params      parameters for the method to be called
     * @param context     Context of the caller
     * @param addSiteFlag To add the current site parameter.
     * @return String of the URL to access
     */
    private static String formatUrl(String method, List<NameValuePair> params, final Context context, Boolean addSiteFlag) {
        // This adds to the caller's own list, so each call needs a fresh list. Caller parameters
        // come first in the query, followed by key and then the optional site.
        params.add(new BasicNameValuePair("key", "YOUR_API_KEY"));

        // Pass true only when the caller has not added "site" itself. appendQueryParameter does
        // not replace, so a second "site" pair would be appended.
        if (addSiteFlag)
            params.add(new BasicNameValuePair("site", PrefUtils.getCurrentSitePrefs()));

        // URL generation

        final Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https")
                .authority("api.stackexchange.com")
                .appendPath("2.1");

        // Add split to handle /parameter/method
        final String[] methodArray = method.split("/");
        // Each piece of the method is appended as its own path segment, so the slashes stay as
        // separators instead of being encoded inside one segment. For example, "users/42/timeline"
        // becomes /2.1/users/42/timeline.
        for (final String mMethod : methodArray) {
            if (mMethod != null)
                uriBuilder.appendPath(mMethod);
        }
        // Names and values are appended in list order and encoded by Uri.Builder. Callers do not
        // need to escape search text or tags.
        for (final NameValuePair nameValuePair : params) {
            uriBuilder.appendQueryParameter(nameValuePair.getName(), nameValuePair.getValue());
        }

        // Build the URL and return it; only the path is logged, the query may hold the access token
        final Uri uri = uriBuilder.build();
        LogUtils.LOGD(TAG, "url : " + uri.getPath());
        return uri.toString();
    }
}
