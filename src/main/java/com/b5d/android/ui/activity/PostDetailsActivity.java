/*
 * Builds a PostDetailsFragment from the starting intent's postId, postType, api_site_parameter and
 * site_url extras and shows it in sub_container with a fade. A back press goes to the fragment
 * first, and the activity closes only when the fragment does not handle it.
 */
package com.b5d.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.b5d.android.R;
import com.b5d.android.ui.fragment.PostDetailsFragment;
import com.b5d.android.util.LogUtils;

public class PostDetailsActivity extends BaseNoMenuActivity {

    private static final String TAG = LogUtils.makeLogTag(PostDetailsActivity.class);
    private PostDetailsFragment fragment;  
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String fragmentTag = PostDetailsFragment.TAG;
        FragmentManager fragmentManager = getSupportFragmentManager();
        
        // Keeping the reference in a field lets onBackPressed reach the fragment whether it was
        // restored or newly created.
        fragment =
        		(PostDetailsFragment) fragmentManager.findFragmentByTag(fragmentTag);

        if (fragment == null) {
        	Intent i = getIntent();               
        	
        	// getExtras() is dereferenced directly, so this activity must be started with an
        	// extras bundle; an absent postId reads as 0.
        	fragment = PostDetailsFragment.newInstance(i.getExtras().getLong("postId"),
        											   i.getExtras().getString("postType"),
        											   i.getExtras().getString("api_site_parameter"),
        											   i.getExtras().getString("site_url")
        											   );
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.replace(R.id.sub_container, fragment, fragmentTag);
            ft.commit();
        }
    }
    
    @Override
    public void onBackPressed() {   
    	// backpressed() returning true means the fragment used the press itself, so the default
    	// finish is skipped.
    	if ((fragment!=null) && (!fragment.backpressed())) {
    		super.onBackPressed();
    	}
    }
}
