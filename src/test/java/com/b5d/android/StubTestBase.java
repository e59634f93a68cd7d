/*
 * Gives each test its own stub server and sets the server property to its URL before the test
 * runs, so the app's requests reach it through rewriteUrl. After the test the stub stops and the
 * shared database helper closes. The helpers drive the UI as a user would. waitFor pumps the main
 * looper until a condition holds, and on timeout it fails with the stub's collected error reports.
 */
package com.b5d.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.b5d.android.db.DatabaseHelper;
import com.b5d.android.db.DatasourceSite;
import com.b5d.android.pojo.stackexchange.Site;
import com.b5d.android.ui.StackRemoteApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.StackExchangeStub;

/**
 * Runs each test against a fresh stub of the app's servers, to which the app's one setting
 * points it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTestBase {
    protected StackExchangeStub stub;

    @Before
    public void startStub() throws Exception {
        stub = new StackExchangeStub(0);
        // Set before any activity is built, so the app's very first request already goes to the
        // stub.
        System.setProperty(StackRemoteApplication.SERVER_PROPERTY, stub.getUrl());
    }

    @After
    public void stopStub() {
        stub.stop();
        // The datasources keep their handles across tests; closed, they reopen on the next
        // test's own database.
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).close();
    }

    /** Stores a site as tapping it in ManageStackActivity does. */
    protected static void storeSite(String param, String name, int order) {
        Site site = new Site();
        site.api_site_parameter = param;
        site.name = name;
        site.audience = name + " users";
        // Builds the site URL from the parameter, so "stackoverflow" gives the URL that
        // AccountActivityTest looks the account up by.
        site.site_url = "https://" + param + ".com";
        DatasourceSite.getInstance(RuntimeEnvironment.getApplication()).insertSite(site, order);
    }

    /** The first text shown in a view tree, or null. */
    protected static String firstText(View view) {
        if (view instanceof TextView) {
            // Searches depth-first. A TextView counts even when its text is empty, and visibility
            // is ignored, unlike printTexts in AppLauncher.
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String found = firstText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks an options menu item, as a tap on the action bar does. */
    protected static void clickMenuItem(Activity activity, int id) {
        RoboMenuItem item = new RoboMenuItem(id);
        item.setTitle("item");
        // Goes through onMenuItemSelected with the options panel feature, the same route the
        // framework takes, so the activity's onOptionsItemSelected handles the item.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
    }

    /** Answers the dialog on screen with its positive button. */
    protected static void confirm() {
        // Fails with a NullPointerException if no dialog has been shown. The idle afterwards runs
        // the work the click posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the sign-in page's part: the URL it redirects to, with the token it issued. */
    protected static String signIn(String dialogUrl) throws IOException {
        // Rewrites the URL as the app's own requests are, so the sign-in page is fetched from the
        // stub.
        HttpURLConnection connection = (HttpURLConnection) new URL(StackRemoteApplication.rewriteUrl(dialogUrl)).openConnection();
        // Redirects are not followed, so the Location header carrying the token can be read;
        // getHeaderField sends the request and returns null when there is no such header.
        connection.setInstanceFollowRedirects(false);
        return connection.getHeaderField("Location");
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive. */
    protected void waitFor(String what, BooleanSupplier condition) {
        // Waits at most 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Advances the looper clock by 20 ms so delayed posts run too. The sleep that follows
            // gives background threads, such as network responses, time to post their results.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag. The loop then keeps going until the deadline, and
                // each later sleep returns at once.
                Thread.currentThread().interrupt();
            }
        }
        // Checks the condition one last time after the deadline; on failure the message includes
        // the stub's error reports to show what the app hit.
        assertTrue("timed out waiting for " + what + "; error reports: " + stub.crashesJson(),
                condition.getAsBoolean());
    }
}
