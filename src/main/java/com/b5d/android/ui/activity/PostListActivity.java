/*
 * Shows a PostListFragment for the questionId, api_site_parameter and site_url extras of the
 * starting intent. Leaving with back plays the scale_up/scale_down transition.
 */
package com.b5d.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.b5d.android.R;
import com.b5d.android.ui.fragment.PostListFragment;
import com.b5d.android.util.LogUtils;

public class PostListActivity extends BaseNoMenuActivity {

    private static final String TAG = LogUtils.makeLogTag(PostListActivity.class);
    private PostListFragment fragment;  
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.LOGI(TAG, "onCreate");

        String fragmentTag = PostListFragment.TAG;
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A restored instance is reused after recreation; a new one is built from the intent only
        // when the tag finds nothing.
        fragment = (PostListFragment) fragmentManager.findFragmentByTag(fragmentTag);

        if (fragment == null) {
        	Intent i = getIntent();               
        	
        	// getLong yields 0 when questionId is absent, while the string extras come back null.
        	fragment = PostListFragment.newInstance(i.getExtras().getLong("questionId"),
        											   i.getExtras().getString("api_site_parameter"),
        											   i.getExtras().getString("site_url")
        											   );

            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(R.anim.fade_in, 0);
            ft.replace(R.id.sub_container, fragment, fragmentTag);
            ft.commit();
        }
    }
    
    @Override
    public void onBackPressed() {   
        super.onBackPressed();
        // super.onBackPressed finishes the activity first, and the override then replaces its
        // default exit animation.
        overridePendingTransition(R.anim.scale_up, R.anim.scale_down);
    }
}
