/*
 * Hosts the main screen with a navigation drawer. onCreate applies the theme read from PrefUtils,
 * writes R.style.AppTheme back, inflates the layout and wires an ActionBarDrawerToggle. On open
 * and close, the toggle swaps the action bar title between mTitle and mDrawerTitle and invalidates
 * the options menu. A LeftMenuFragment is added to the drawer frame under its TAG, then looked up
 * by that tag to take back presses and to refresh after the stack manager returns. The fragment
 * calls back through LeftMenuFragmentListener to lock the drawer, close it, or start
 * ManageStackActivity with request code 1.
 */
package com.b5d.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.b5d.android.R;
import com.b5d.android.ui.fragment.LeftMenuFragment;
import com.b5d.android.util.LogUtils;
import com.b5d.android.util.PrefUtils;

public class HomeActivity extends ActionBarActivity implements LeftMenuFragment.LeftMenuFragmentListener {

    private static final String TAG = LogUtils.makeLogTag(HomeActivity.class);

    private DrawerLayout mDrawerLayout;
    private FrameLayout mDrawerFrame;
    private ActionBarDrawerToggle mDrawerToggle;

    private CharSequence mTitle;
    private CharSequence mDrawerTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(PrefUtils.getPrefTheme());
        // The stored theme is reset to AppTheme right after it is applied, so later reads get
        // AppTheme unless something sets it again; setTheme has to run before setContentView to
        // affect the inflated views.
        PrefUtils.setPrefTheme(R.style.AppTheme);
        setContentView(R.layout.home_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Both titles start as the activity title, but setTitle below only changes mTitle, so the
        // drawer-open title stays the original one.
        mTitle = mDrawerTitle = getTitle();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerFrame = (FrameLayout) findViewById(R.id.menu_frame);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                GravityCompat.START); // set a custom shadow

        mDrawerToggle = new ActionBarDrawerToggle(
                this, /* host Activity */
                mDrawerLayout, /* DrawerLayout object */
                R.drawable.ic_3_navigation_menu, /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open100, /* "open drawer" description for accessibility */
                R.string.drawer_close100 /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View view) {
                // Shows mTitle, which may have been changed through setTitle while the drawer was
                // open.
                getSupportActionBar().setTitle(mTitle);
                supportInvalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setTitle(mDrawerTitle);
                supportInvalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
            }
        };
        // Without this registration the onDrawerOpened/onDrawerClosed overrides would never run
        // and the indicator would not follow the drawer.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Back goes to the menu fragment first, once a press, as the key is released. Its return
        // value decides whether the key is consumed; false lets normal back handling go on.
        mDrawerLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    FragmentManager fm = getSupportFragmentManager();
                    if (fm.findFragmentByTag(LeftMenuFragment.TAG) != null) {

                        return ((LeftMenuFragment) fm.findFragmentByTag(LeftMenuFragment.TAG)).onBackPressedFromActivity();
                    }
                }
                return false;
            }

        });

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager restores the existing menu fragment, so a new one
        // is added only when the tag finds nothing; this prevents two menus stacked in menu_frame.
        if (fm.findFragmentByTag(LeftMenuFragment.TAG) == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.menu_frame, new LeftMenuFragment(), LeftMenuFragment.TAG);
            ft.commit();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // super is not called, so the action bar is not updated here; the stored title appears
        // when the drawer next closes.
        mTitle = title;
    }

    /**
     * When using the ActionBarDrawerToggle, you must call it during
     * onPostCreate() and onConfigurationChanged()...
     */

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle must get the new configuration so its indicator is redrawn for the changed
        // screen.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // If the nav drawer is open, hide action items related to the content
        // view
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerFrame);
        // Each item is looked up before use because the current menu may not contain it; items
        // hide while the drawer is open and reappear when closing the drawer invalidates the menu
        // and this runs again.
        if (menu.findItem(R.id.action_search)!=null) {
            menu.findItem(R.id.action_search).setVisible(!drawerOpen);
        }
        if (menu.findItem(R.id.action_refresh)!=null) {
            menu.findItem(R.id.action_refresh).setVisible(!drawerOpen);
        }
        if (menu.findItem(R.id.action_sort)!=null) {
            menu.findItem(R.id.action_sort).setVisible(!drawerOpen);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        LogUtils.LOGD(TAG, "clicked on " + item.getTitle().toString());

        switch (item.getItemId()) {
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one addNewStack passes; on RESULT_OK the drawer fragment reloads
        // its stack items, while a cancel is only logged.
        if (requestCode == 1) {
            LogUtils.LOGI(TAG, "onActivityResult requestCode:" + requestCode);
            if (resultCode == Activity.RESULT_OK) {
                LogUtils.LOGI(TAG, "onActivityResult resultCode:OK");

                FragmentManager manager = getSupportFragmentManager();
                LeftMenuFragment frag = (LeftMenuFragment) manager.findFragmentByTag(LeftMenuFragment.TAG);
                frag.refreshStackItems();
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                LogUtils.LOGI(TAG, "onActivityResult resultCode:CANCELLED");
            }
        }
    }

    @Override
    public void toggleLockDrawer(Boolean flag) {
        // true locks the drawer open so it cannot be swiped or toggled shut; false gives control
        // back to the user.
        if (flag) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    public void addNewStack() {
        Intent i = new Intent(this, ManageStackActivity.class);
        // The request code 1 here is the one onActivityResult checks.
        startActivityForResult(i, 1);
        // overridePendingTransition has to follow startActivityForResult to replace the default
        // transition.
        overridePendingTransition(R.anim.grow_from_top_right_to_bottom_left, R.anim.shrink_from_bottom_left_to_top_right);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void closeDrawer() {
        // Closing fires onDrawerClosed on the toggle, which restores mTitle and refreshes the
        // menu.
        mDrawerLayout.closeDrawer(mDrawerFrame);

    }
}
