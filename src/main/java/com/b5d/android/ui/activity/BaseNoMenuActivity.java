/*
 * Requests the window progress feature, sets a shared layout and shows the home-up arrow in
 * onCreate. onOptionsItemSelected handles two items: home finishes with a slide animation, and
 * manage_mystack slides ManageStackFragment over framelayout_main; anything else goes to the
 * superclass.
 */
package com.b5d.android.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.Window;

import com.b5d.android.R;
import com.b5d.android.ui.fragment.ManageStackFragment;
import com.b5d.android.util.LogUtils;

public class BaseNoMenuActivity extends ActionBarActivity {
    private static final String TAG = LogUtils.makeLogTag(BaseNoMenuActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; it is what lets subclasses such as AccountActivity
        // drive setSupportProgress.
        supportRequestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_layoutmanager_one);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Called right after finish so the closing transition uses these slides instead of
                // the default.
                overridePendingTransition( R.anim.slide_in_top, R.anim.slide_out_bottom );
                return true;
            case R.id.manage_mystack:
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_bottom, 0);
                // Adds the fragment on top of what framelayout_main already holds, with no
                // back-stack entry, so Back does not remove it by itself.
                ft.add(R.id.framelayout_main, new ManageStackFragment());
                ft.commit();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }

    }
}
