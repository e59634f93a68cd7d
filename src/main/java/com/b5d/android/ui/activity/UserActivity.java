/*
 * Shows a user's timeline when the intent has a positive userId and a non-null userName. Otherwise
 * it shows an EmptyFragment with a not-available message and an image. An exception while reading
 * the extras or building the timeline also falls back to the empty screen. Both fragments go into
 * sub_container under their own tags and are added only if not already restored.
 */
package com.b5d.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.b5d.android.R;
import com.b5d.android.ui.fragment.EmptyFragment;
import com.b5d.android.ui.fragment.UserTimelineFragment;
import com.b5d.android.util.LogUtils;

public class UserActivity extends BaseNoMenuActivity {

    private static final String TAG = LogUtils.makeLogTag(UserActivity.class);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
	        Intent i = getIntent();
	        
	        // getLong returns 0 for an absent userId, which fails the > 0 test; a null getExtras()
	        // throws and is handled by the catch.
	        if ((i.getExtras().getLong("userId") > 0 )
		            && (i.getExtras().getString("userName") != null )) {
		        String fragmentTag = UserTimelineFragment.TAG;
		        FragmentManager fragmentManager = getSupportFragmentManager();
		        UserTimelineFragment fragment =
		                (UserTimelineFragment) fragmentManager.findFragmentByTag(fragmentTag);
	
		        if (fragment == null) {
		           	
		        	// The third value is api_site_parameter; no site_url is passed to the
		        	// timeline.
		        	fragment = UserTimelineFragment.newInstance(i.getExtras().getLong("userId"),
		        											   i.getExtras().getString("userName"),
		        											   i.getExtras().getString("api_site_parameter")
		        											   );
		            FragmentTransaction ft = fragmentManager.beginTransaction();
		            ft.setCustomAnimations(R.anim.fade_in, 0);
		            ft.replace(R.id.sub_container, fragment, fragmentTag);
		            ft.commit();
		        }
	        } else {
	        	showEmptyFragment();
	        }
        }
        catch (Exception e) {
        	// Every Exception lands here, so an incomplete intent shows the empty view instead of
        	// crashing.
        	showEmptyFragment();
        }
    }
    
    private void showEmptyFragment() {
    	String fragmentTag = EmptyFragment.TAG;
        FragmentManager fragmentManager = getSupportFragmentManager();
        EmptyFragment fragment =
                (EmptyFragment) fragmentManager.findFragmentByTag(fragmentTag);

        // Looking the fragment up by tag keeps the fallback from being added twice when the
        // activity is recreated.
        if (fragment == null) {
        	 // The message and image are fixed, so each fallback case looks the same to the user.
        	 fragment = EmptyFragment.newInstance(getString(R.string.user_info_not_available),R.drawable.re_your_account_profile_hero_logo_45);

             FragmentTransaction ft = fragmentManager.beginTransaction();
             ft.setCustomAnimations(R.anim.fade_in, 0);
             ft.replace(R.id.sub_container, fragment, fragmentTag);
             ft.commit();        	
        }
    }
}
