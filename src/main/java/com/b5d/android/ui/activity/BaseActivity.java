/*
 * Inflates the question detail menu and handles no items, returning false so selection processing
 * carries on elsewhere.
 */
package com.b5d.android.ui.activity;

import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.b5d.android.R;

public class BaseActivity extends ActionBarActivity {


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
            getMenuInflater().inflate(R.menu.activity_question_detail_menu, menu);

        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            default:
                return false;
        }
    }



}
