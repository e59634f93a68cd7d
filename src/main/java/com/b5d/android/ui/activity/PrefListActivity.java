/*
 * Shows a PrefListFragment chosen by the int prefId extra of the starting intent. Leaving with
 * back plays the scale_up/scale_down transition.
 */
package com.b5d.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.b5d.android.R;
import com.b5d.android.ui.fragment.PrefListFragment;
import com.b5d.android.util.LogUtils;

public class PrefListActivity extends BaseNoMenuActivity {

	private static final String TAG = LogUtils.makeLogTag(PrefListActivity.class);
	private PrefListFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.LOGI(TAG, "onCreate");

		String fragmentTag = PrefListFragment.TAG;
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Finding the fragment by tag reuses the restored instance after rotation instead of
		// adding a duplicate.
		fragment = (PrefListFragment) fragmentManager.findFragmentByTag(fragmentTag);

		if (fragment == null) {
			Intent i = getIntent();
			
			// getInt returns 0 when prefId is missing, so the fragment is then built for id 0.
			fragment = PrefListFragment.newInstance(i.getExtras().getInt("prefId"));

			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.setCustomAnimations(R.anim.fade_in, 0);
			ft.replace(R.id.sub_container, fragment, fragmentTag);
			ft.commit();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The animation override comes after super.onBackPressed so it applies to the finishing
		// transition.
		overridePendingTransition(R.anim.scale_up, R.anim.scale_down);
	}
}
