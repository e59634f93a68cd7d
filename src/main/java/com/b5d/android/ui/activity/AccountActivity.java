/*
 * Signs the user in through an OAuth page in a WebView, then shows their notifications and inbox
 * as two swipeable tabs. onCreate wires the pager and WebView, and loadFragment picks the screen:
 * with no stored access token it shows the login button, otherwise it builds the tabs once. The
 * login button or add-account menu item runs loadWebView; when the WebView reaches the callback
 * page, MyWebViewClient stores the token and fetchUserAccounts requests the linked accounts.
 * ResultResponseListener saves them and calls loadFragment again. Requests share queueIdentifier
 * so onStop can cancel them and onRestart can resend.
 */
package com.b5d.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.b5d.android.R;
import com.b5d.android.background.api.ApiMethods;
import com.b5d.android.background.loader.GsonRequest;
import com.b5d.android.db.DatasourceAccount;
import com.b5d.android.pojo.stackexchange.NetworkAccountResult;
import com.b5d.android.ui.StackRemoteApplication;
import com.b5d.android.ui.fragment.AccountInboxFragment;
import com.b5d.android.ui.fragment.AccountNotificationFragment;
import com.b5d.android.util.ErrorUtils;
import com.b5d.android.util.PrefUtils;
import com.b5d.android.widgets.AbstractErrorListener;
import com.nineoldandroids.view.animation.AnimatorProxy;

import static com.b5d.android.util.LogUtils.LOGD;
import static com.b5d.android.util.LogUtils.LOGE;
import static com.b5d.android.util.LogUtils.LOGI;
import static com.b5d.android.util.LogUtils.LOGW;
import static com.b5d.android.util.LogUtils.makeLogTag;

public class AccountActivity extends BaseNoMenuActivity implements View.OnClickListener{

    private static final String TAG = makeLogTag(AccountActivity.class);
    /**
     * Sent as client_id in the authorization URL that loadWebView builds.
     */
    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    /**
     * Redirect target in the authorization URL; onPageFinished watches for its login_success# form
     * to pull out the token.
     */
    private static final String CALLBACK_URL = "https://stackexchange.com/oauth/login_success";
    private WebView myWebView;
    /**
     * Guards loadTabs so the adapter and tabs are built only once per instance: false in onCreate,
     * true once loadTabs starts.
     */
    private Boolean isInitTabs;
    private ViewPager viewPager;
    /**
     * Page number passed to getAssociatedAccounts; set to 1 in onCreate and not changed elsewhere
     * in this class.
     */
    private int page;
    /**
     * Read from the launching intent and passed to both tab fragments by MyAdapter.
     */
    private String api_site_parameter,site_name;
    /**
     * Tag for requests on the shared queue, set to TAG, so onStop can cancel just this activity's
     * requests.
     */
    private String queueIdentifier;
    private MyAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account);

         viewPager= (ViewPager) findViewById(R.id.pager);
       // Passing true draws pages in reverse order, so ZoomOutPageTransformer's scaled pages
       // overlap correctly.
       viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        myWebView = (WebView) findViewById(R.id.webview);
        myWebView.getSettings().setJavaScriptEnabled(true);
        // MyWebViewClient keeps every redirect inside this WebView and catches the callback URL
        // that carries the token.
        myWebView.setWebViewClient(new MyWebViewClient());
        isInitTabs = false;
        page = 1;

        findViewById(R.id.login).setOnClickListener(this);

        // getExtras() must not be null, so the starting intent has to carry these extras or
        // onCreate throws.
        api_site_parameter = getIntent().getExtras().getString("api_site_parameter");
        site_name = getIntent().getExtras().getString("site_name");

        queueIdentifier=TAG;
        loadFragment();
    }

    /**
     * Called from onCreate and again after accounts are saved; a token already stored at launch
     * goes straight to the tabs.
     */
    private void loadFragment() {

        if (PrefUtils.getAccessToken() == null) {
            //display button
            LOGW(TAG, "username null. creating webviewfragment");
          findViewById(R.id.login).setVisibility(View.VISIBLE);
        }

        else if (!isInitTabs)
        {
            loadTabs();
        }
    }

    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.login:
                loadWebView();
                break;

        }
    }


    /**
     * Hides the spinner and WebView, shows the pager, and links it with action bar tabs both ways:
     * a swipe selects the tab, a tab tap moves the pager. Tab order Notification, Inbox must match
     * positions 0 and 1 in MyAdapter.getItem.
     */
    private void loadTabs() {

        isInitTabs = true;
        // Stops the rotation started in fetchUserAccounts before the spinner is hidden.
        findViewById(R.id.loadprogress).clearAnimation();
        findViewById(R.id.loadprogress).setVisibility(View.GONE);
        findViewById(R.id.webview).setVisibility(View.GONE);
        findViewById(R.id.pager).setVisibility(View.VISIBLE);
        mAdapter = new MyAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);

        //Keep the selected tab in sync with the pager
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                getSupportActionBar().setSelectedNavigationItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

        });

        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        ActionBar.TabListener tabListener = new ActionBar.TabListener() {

            @Override
            public void onTabSelected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {

            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {

            }
        };

        getSupportActionBar().addTab(getSupportActionBar().newTab().setText("Notification")
                .setTabListener(tabListener));
        getSupportActionBar().addTab(getSupportActionBar().newTab().setText("Inbox")
                .setTabListener(tabListener));
    }



    /**
     * Swaps the login button for the WebView and opens the authorization dialog, asking for
     * no_expiry, read_inbox and write_access with CALLBACK_URL as the redirect.
     */
    private void loadWebView() {


        findViewById(R.id.login).setVisibility(View.GONE);
        findViewById(R.id.webview).setVisibility(View.VISIBLE);

        String url = String.format("https://stackexchange.com/oauth/dialog?client_id=%s" +
                "&redirect_uri=%s&scope=no_expiry,read_inbox,write_access", CLIENT_ID, CALLBACK_URL);
        myWebView.loadUrl(url);
        myWebView.requestFocus(View.FOCUS_DOWN);
        // Taking focus on press or release lets the page get keyboard input; returning false
        // leaves the touch for the WebView to handle normally.
        myWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        myWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {

                // WebView progress runs 0 to 100, while the window progress bar runs to 10000, so
                // 45 becomes 4500.
                setSupportProgress(progress * 100);
                // At 100 both indicators go off again, undoing what shouldOverrideUrlLoading
                // turned on.
                if (progress == 100) {
                    setProgressBarIndeterminateVisibility(false);
                    setProgressBarVisibility(false); // Return the app progress icon to its original state
                }

            }
        });


    }

    /**
     * Shows a rotating spinner in place of the login button and WebView, then queues a GET for the
     * user's linked accounts on page. Success goes to ResultResponseListener; an error stops the
     * spinner, brings back the login button and shows the message in a toast.
     */
    private void fetchUserAccounts() {

        findViewById(R.id.login).setVisibility(View.GONE);
        findViewById(R.id.loadprogress).setVisibility(View.VISIBLE);
        Animation aa = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotatefull);
        aa.setInterpolator(new LinearInterpolator());
        findViewById(R.id.loadprogress).startAnimation(aa);

        myWebView.setVisibility(View.GONE);


        GsonRequest<NetworkAccountResult> jsObjRequest = new GsonRequest<NetworkAccountResult>(
                Request.Method.GET,
                ApiMethods.getAssociatedAccounts(getApplicationContext(),page),
                NetworkAccountResult.class,
                null,
                new ResultResponseListener(),
                new AbstractErrorListener("AccountActivity") {

                    @Override
                    public void finishedError(String errorMsg) {
                        // The spinner stops and the login button returns, so the user can retry.
                        findViewById(R.id.loadprogress).clearAnimation();
                        findViewById(R.id.loadprogress).setVisibility(View.GONE);
                        findViewById(R.id.login).setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                });
        // add request to queue
        StackRemoteApplication.getInstance().addToRequestQueue(jsObjRequest, queueIdentifier);

    }

    /**
     * Stores the returned accounts through DatasourceAccount, then calls loadFragment, which now
     * finds the token and builds the tabs. Any exception is logged with ErrorUtils together with
     * the response, and the tabs are not built.
     */
    private class ResultResponseListener implements Response.Listener<NetworkAccountResult>  {

        @Override
        public void onResponse(NetworkAccountResult response) {
            LOGI(TAG, "Response : " + response);
                try {
                    DatasourceAccount.getInstance(getApplicationContext()).insertAccounts(response.items);
                    loadFragment();
                } catch (Exception e) {
                    ErrorUtils.recordError("AccountActivity/ResultResponseListener", e.getMessage(), "Something went wrong ", response);
                }
        }
    }
    /**
     * Loads every followed link in this same WebView, showing the progress indicators; returning
     * true marks the URL as handled here.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            setSupportProgressBarIndeterminateVisibility(true);
            setSupportProgressBarVisibility(true);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LOGD(TAG, "Finished loading URL: " + url);
            // The token arrives after '#', which Uri does not read as a query; replacing
            // login_success# with login_success? makes it one, so login_success#access_token=abc
            // yields abc.
            if (url.contains("login_success#")) {

                Uri uri = Uri.parse(url.replace("login_success#", "login_success?"));
                String accessToken = uri.getQueryParameter("access_token");
                LOGW(TAG, "Access token received");
                PrefUtils.setAccessToken(accessToken);
                // Rebuilds the menu so onPrepareOptionsMenu swaps add-account for remove-account
                // now that a token is stored.
                supportInvalidateOptionsMenu();
                fetchUserAccounts();
            }
        }
    }

    /**
     * Back moves the pager one page left and leaves the activity only from page 0; before loadTabs
     * the pager has no adapter, so it reports 0 and back leaves.
     */
    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        }
        else
        {
           viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
        }
    }

    /**
     * Shows exactly one of add-account and remove-account, depending on whether a token is stored;
     * both come from the menu inflated in onCreateOptionsMenu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if(PrefUtils.getAccessToken()!=null)
        {
            menu.findItem(R.id.action_addtoaccount).setVisible(false);
            menu.findItem(R.id.action_removeaccount).setVisible(true);
        }
        else
        {
            menu.findItem(R.id.action_addtoaccount).setVisible(true);
            menu.findItem(R.id.action_removeaccount).setVisible(false);

        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_question_list, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Add-account opens the login page; remove-account asks first. Other items go to
     * BaseNoMenuActivity, which handles home and manage_mystack.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_addtoaccount:
                loadWebView();

                return true;


            case R.id.action_removeaccount:

               AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                // set title
                alertDialogBuilder.setTitle("Please confirm");

                // set dialog message
                alertDialogBuilder
                        .setMessage("Click yes to remove your account!")
                        .setCancelable(true)
                        .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {

                            // Clears the stored token and closes the screen, so the next launch
                            // starts at the login button again.
                            PrefUtils.removeAccessToken();
                            finish();

                            }
                        })
                        .setNegativeButton("No",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();


                return true;

            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);

        }

    }


    /**
     * Cancels pending requests tagged queueIdentifier, such as an accounts fetch; the spinner
     * stays visible, which onRestart reads as the sign to retry.
     */
    @Override
    public void onStop() {
        super.onStop();
        LOGE(TAG,"onStop");
        StackRemoteApplication.getInstance().cancelPendingRequests(queueIdentifier);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The spinner still shows while an accounts request is in flight, so the one that onStop
        // cancelled is sent again.
        if (findViewById(R.id.loadprogress).getVisibility() == View.VISIBLE) {
            fetchUserAccounts();
        }
    }


    /**
     * Two fixed pages, Notification at 0 and Inbox at 1, each built for the site and name taken
     * from the intent.
     */
    public class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment=AccountNotificationFragment.newInstance(api_site_parameter,site_name);
                    break;
                case 1:
                    fragment=AccountInboxFragment.newInstance(api_site_parameter,site_name);
                    break;

            }
           return fragment;
        }
    }

    /**
     * Shrinks and fades pages as they leave centre; position is the offset from the current page,
     * 0 centred, -1 one page left, 1 one page right. AnimatorProxy sets scale, alpha and
     * translation through NineOldAndroids.
     */
    public static class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static float MIN_SCALE = 0.85f;
        private static float MIN_ALPHA = 0.5f;

        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();
            AnimatorProxy proxy = AnimatorProxy.wrap(view);
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                proxy.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // Worked example: position 0.1 gives scale 0.9 and alpha 0.5 + (0.05 / 0.15) *
                // 0.5, about 0.67; any position at or past ±0.15 bottoms out at scale 0.85 and
                // alpha 0.5.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                if (position < 0) {
                    // Translating by the margins pulls the shrunken page back toward the centre,
                    // leftward pages right and rightward pages left.
                    proxy.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    proxy.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                proxy.setScaleX(scaleFactor);
                proxy.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                proxy.setAlpha(MIN_ALPHA +
                        (scaleFactor - MIN_SCALE) /
                                (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                proxy.setAlpha(0);
            }
        }
    }
}
