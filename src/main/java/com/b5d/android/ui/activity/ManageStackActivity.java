/*
 * Shows a ManageStackFragment and reports back to its caller. Both the action bar home button and
 * the back key end the screen through sendResult, which sets RESULT_OK with an intent carrying a
 * string extra and an empty bundle. So HomeActivity's onActivityResult sees OK from either exit
 * and refreshes its stack list.
 */
package com.b5d.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.b5d.android.R;
import com.b5d.android.ui.fragment.ManageStackFragment;
import com.b5d.android.util.LogUtils;

public class ManageStackActivity extends BaseNoMenuActivity {

    private static final String TAG = LogUtils.makeLogTag(ManageStackActivity.class);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String fragmentTag = ManageStackFragment.TAG;
        FragmentManager fragmentManager = getSupportFragmentManager();
        ManageStackFragment fragment =
                (ManageStackFragment) fragmentManager.findFragmentByTag(fragmentTag);

        // The fragment is created only if none was restored under its tag, so a rotation does not
        // add a second copy.
        if (fragment == null) {
            fragment = new ManageStackFragment();

            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(R.anim.fade_in, 0);
            ft.replace(R.id.sub_container, fragment, fragmentTag);
            ft.commit();
        }
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating anything keeps the menu present but empty.
		return true;
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean res;
    	switch (item.getItemId()) {
	    case android.R.id.home:
	    	sendResult();
	    	res =true;
	    break;
	    default:
	    	res = super.onOptionsItemSelected(item);
	    break;
    	}
    	return res;
    }
    
    @Override
    public void onBackPressed() {
    	// super.onBackPressed is skipped, so back returns RESULT_OK through sendResult instead of
    	// the default cancel.
    	sendResult();
    	return;
    }
    	
    private void sendResult() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result","jahahahahhaha");
		Bundle bndlanimation = new Bundle();		
		
		returnIntent.putExtra("result.bundle",bndlanimation);
		setResult(RESULT_OK,returnIntent);     
		
		finish();
		// Called right after finish so the scale animations replace this activity's default exit
		// transition.
		overridePendingTransition(R.anim.scale_up, R.anim.scale_down);
    }
}
