/*
 * Drives AccountActivity against the stub through several flows: signing in through the web view,
 * the two tabs and their lists, back navigation, a token the stub refuses, and removing the
 * account. open builds the activity with the site extras. list and listed find a tab's list view
 * among the attached fragments and count its rows.
 */
package com.b5d.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.b5d.android.R;
import com.b5d.android.StubTestBase;
import com.b5d.android.db.DatasourceAccount;
import com.b5d.android.ui.fragment.AccountInboxFragment;
import com.b5d.android.ui.fragment.AccountNotificationFragment;
import com.b5d.android.util.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class AccountActivityTest extends StubTestBase {

    /**
     * Every test here opens the account screen for the same site.
     */
    private AccountActivity open() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class);
        i.putExtra("api_site_parameter", "stackoverflow");
        i.putExtra("site_name", "Stack Overflow");
        return Robolectric.buildActivity(AccountActivity.class, i).setup().get();
    }

    private static ListView list(AccountActivity activity, Class<? extends Fragment> tab) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Skips fragments whose views don't exist yet; the result is null until the tab's view
            // has been created.
            if (tab.isInstance(fragment) && fragment.getView() != null) {
                return (ListView) fragment.getView().findViewById(R.id.lvBase);
            }
        }
        return null;
    }

    private static int listed(AccountActivity activity, Class<? extends Fragment> tab) {
        ListView list = list(activity, tab);
        // Returns -1 when the list isn't there yet, so waitFor keeps polling. Otherwise it returns
        // the count minus one, for the extra row the list carries besides its items.
        return list == null ? -1 : list.getAdapter().getCount() - 1;
    }

    @Test
    public void loginStoresTheTokenAndAccountsThenShowsTheSitesNotificationsAndInbox() throws Exception {
        AccountActivity activity = open();
        // Before sign-in only the login button shows, and the pager is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pager).getVisibility());

        activity.findViewById(R.id.login).performClick();
        WebView web = (WebView) activity.findViewById(R.id.webview);
        ShadowWebView shadow = Shadows.shadowOf(web);
        // Asks the stub for the URL the web view loaded, then hands its redirect to onPageFinished
        // as if the web view had followed it; that is the point where the token is read.
        String redirect = signIn(shadow.getLastLoadedUrl());
        shadow.getWebViewClient().onPageFinished(web, redirect);
        // The token is already stored when onPageFinished returns, so no waiting is needed.
        assertNotNull(PrefUtils.getAccessToken());

        // The tabs appear only after the accounts load off the main thread, so the test polls for
        // them.
        waitFor("the tabs", () -> activity.getSupportActionBar().getTabCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.loadprogress).getVisibility());
        assertNull(activity.findViewById(R.id.loadprogress).getAnimation());
        // The account is stored under the site's URL, with the user id 101 that the stub answers
        // for this site.
        assertEquals(Integer.valueOf(101), DatasourceAccount.getInstance(activity).getAccount("https://stackoverflow.com").user_id);
        waitFor("the notifications", () -> listed(activity, AccountNotificationFragment.class) == 3);

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Moving the pager also selects the matching action bar tab; selectTab below checks the
        // reverse direction.
        pager.setCurrentItem(1);
        assertEquals(1, activity.getSupportActionBar().getSelectedNavigationIndex());
        waitFor("the inbox", () -> listed(activity, AccountInboxFragment.class) == 2);
        ListView inbox = list(activity, AccountInboxFragment.class);
        View row = inbox.getAdapter().getView(0, null, inbox);
        // Row 1 is bound into row 0's view, so its body must come out empty rather than keep row
        // 0's text.
        assertEquals("", ((TextView) inbox.getAdapter().getView(1, row, inbox).findViewById(R.id.inbox_body)).getText().toString());
        activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(0));
        assertEquals(0, pager.getCurrentItem());

        pager.setCurrentItem(1);
        // The first back press returns the pager from the second page to the first; only the
        // second back press finishes the activity.
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRefusedTokenIsReportedWithTheApisError() {
        // A token the stub never issued.
        PrefUtils.setAccessToken("not-issued");
        AccountActivity activity = open();
        // The refusal reaches the stub's error reports under the API's error name.
        waitFor("the refusal's report", () -> stub.crashesJson().contains("invalid_access_token"));
        waitFor("the message", () -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof AccountNotificationFragment && fragment.getView() != null) {
                    return "Problem connecting with stackexchange.com".equals(
                            ((TextView) fragment.getView().findViewById(R.id.tvContainerMsg)).getText().toString());
                }
            }
            return false;
        });

        // Second part: a login whose redirect carries the same refused token.
        PrefUtils.removeAccessToken();
        AccountActivity again = open();
        again.findViewById(R.id.login).performClick();
        WebView web = (WebView) again.findViewById(R.id.webview);
        // The success URL is passed in directly without asking the stub; the part after # carries
        // the token.
        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, "https://stackexchange.com/oauth/login_success#access_token=not-issued");
        // After the refusal the login button comes back, the progress view hides and a toast shows
        // the message.
        waitFor("the login button again", () -> again.findViewById(R.id.login).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.findViewById(R.id.loadprogress).getVisibility());
        assertEquals("Problem connecting with stackexchange.com", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removingTheAccountAsksThenClearsTheTokenAndCloses() {
        // A token is stored first so there is an account to remove.
        PrefUtils.setAccessToken("some-token");
        AccountActivity activity = open();
        clickMenuItem(activity, R.id.action_removeaccount);
        confirm();
        assertNull(PrefUtils.getAccessToken());
        assertTrue(activity.isFinishing());
    }
}
