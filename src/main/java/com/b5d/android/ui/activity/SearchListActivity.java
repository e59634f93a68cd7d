/*
 * Shows a SearchListFragment built from the api_site_parameter, site_url and searchText extras of
 * the starting intent, in sub_container with a fade. The back key keeps the behavior inherited
 * from BaseNoMenuActivity.
 */
package com.b5d.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.b5d.android.R;
import com.b5d.android.ui.fragment.SearchListFragment;
import com.b5d.android.util.LogUtils;

public class SearchListActivity extends BaseNoMenuActivity {

    private static final String TAG = LogUtils.makeLogTag(SearchListActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        String fragmentTag = SearchListFragment.TAG;
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A fragment restored under this tag is kept as is, so the extras are read only on the
        // first creation.
        SearchListFragment fragment =
                (SearchListFragment) fragmentManager.findFragmentByTag(fragmentTag);

        if (fragment == null) {
        	Intent i = getIntent();               
        	
        	// The argument order is site parameter, site URL, then search text, which differs from
        	// the order of the other list screens' factories.
        	fragment = SearchListFragment.newInstance(i.getExtras().getString("api_site_parameter"),
				   										i.getExtras().getString("site_url"),
				   										i.getExtras().getString("searchText")
        											   );
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // A standard fade transition is used here rather than the fade_in resource the sibling
            // screens set.
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.replace(R.id.sub_container, fragment, fragmentTag);
            ft.commit();
        }
    }    
}
