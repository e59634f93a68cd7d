/*
 * Reads and writes four settings through the application singleton: the current site, the access
 * token, the theme style and a full-text flag. Each setter and its getter share one key. Each
 * remove method deletes its key, so the matching getter falls back to its default again.
 */
package com.b5d.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.b5d.android.R;
import com.b5d.android.ui.StackRemoteApplication;

/**
 * All settings live in the private "sr_prefs" file. Every write uses commit(), which stores
 * synchronously and blocks the calling thread until done.
 */
public class PrefUtils {

    /**
     * Overwrites any site stored earlier under the same key.
     */
    public static void setCurrentSitePrefs(String api_site_parameter) {
        SharedPreferences sp = StackRemoteApplication.getInstance().getSharedPreferences("sr_prefs", Context.MODE_PRIVATE);
        sp.edit().putString("pref_current_site", api_site_parameter).commit();
    }

    public static String getCurrentSitePrefs() {
        SharedPreferences sp = StackRemoteApplication.getInstance().getSharedPreferences("sr_prefs", Context.MODE_PRIVATE);

        // Null when no site has been stored, or after removeCurrentSite has run.
        return sp.getString("pref_current_site", null);
    }

    public static void removeCurrentSite() {
        SharedPreferences sp = StackRemoteApplication.getInstance().getSharedPreferences("sr_prefs", Context.MODE_PRIVATE);

        sp.edit().remove("pref_current_site").commit();
    }

    public static String getAccessToken(){
        SharedPreferences sp = StackRemoteApplication.getInstance().getSharedPreferences("sr_prefs", Context.MODE_PRIVATE);

        // Null until setAccessToken has stored a token, and null again after removeAccessToken.
        return sp.getString("pref_access_token", null);
    }

    /**
     * Replaces any token stored earlier; there is one token slot, not one per site.
     */
    public static void setAccessToken(String _access_token){
        SharedPreferences sp = StackRemoteApplication.getInstance().getSharedPreferences("sr_prefs", Context.MODE_PRIVATE);

        sp.edit().putString("pref_access_token", _access_token).commit();
    }

    public static void removeAccessToken(){
        SharedPreferences sp = StackRemoteApplication.getInstance().getSharedPreferences("sr_prefs", Context.MODE_PRIVATE);

        sp.edit().remove("pref_access_token").commit();
    }

    /**
     * Stores a style resource id; getPrefTheme hands back whatever int was saved here.
     */
    public static void setPrefTheme(int _value){
        SharedPreferences sp = StackRemoteApplication.getInstance().getSharedPreferences("sr_prefs", Context.MODE_PRIVATE);

        sp.edit().putInt("pref_current_theme", _value).commit();
    }

    public static int getPrefTheme(){
        SharedPreferences sp = StackRemoteApplication.getInstance().getSharedPreferences("sr_prefs", Context.MODE_PRIVATE);

        // default theme style resource
        return sp.getInt("pref_current_theme", R.style.AppTheme);
    }

    /**
     * Unboxing a null _value for putBoolean throws NullPointerException before anything is
     * written.
     */
    public static void setFullText(Boolean _value){
        SharedPreferences sp = StackRemoteApplication.getInstance().getSharedPreferences("sr_prefs", Context.MODE_PRIVATE);

        sp.edit().putBoolean("pref_full_text", _value).commit();
    }

    public static Boolean getFullText(){
        SharedPreferences sp = StackRemoteApplication.getInstance().getSharedPreferences("sr_prefs", Context.MODE_PRIVATE);

        // An unset flag reads as false, and the result is boxed into a Boolean.
        return sp.getBoolean("pref_full_text", false);
    }
}
