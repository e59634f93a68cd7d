/*
 * Shows a fixed three-row settings list (About, Feedback, Version) and turns taps into outside
 * actions. onCreate reads the app version, device model and OS release once; loadPrefs, run from
 * initLoadData, rebuilds the rows from those values, and onListItemClick puts them in the feedback
 * mail. Nothing is fetched over the network, so the paging hook only sets the loading flag.
 */
package com.b5d.android.ui.fragment;

import static com.b5d.android.util.LogUtils.LOGD;
import static com.b5d.android.util.LogUtils.LOGE;
import static com.b5d.android.util.LogUtils.makeLogTag;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.b5d.android.R;
import com.b5d.android.pojo.model.PrefPojo;
import com.b5d.android.ui.adapter.PrefAdapter;

import java.util.ArrayList;
import java.util.List;

public class PrefListFragment extends BaseListFragment {

	public static final String TAG = makeLogTag(PrefListFragment.class);

	private PrefAdapter adapter;
	private List<PrefPojo> items;
	private int prefId;
	String versionName, deviceName, androidVersion;

	public static PrefListFragment newInstance(int _prefId) {

		PrefListFragment f = new PrefListFragment();

		Bundle args = new Bundle();

		args.putInt("prefId", _prefId);
		f.setArguments(args);

		return f;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps items and the version strings across configuration changes;
		// only the view and its adapter are rebuilt.
		setRetainInstance(true);

		items = new ArrayList<PrefPojo>();
		prefId = getArguments().getInt("prefId");

		try {
			PackageManager manager = getActivity().getPackageManager();
			PackageInfo info = manager.getPackageInfo(getActivity()
					.getPackageName(), 0);
			versionName = info.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			// With no package info the version row reads "Version na" and the mail body says App
			// Version : na.
			versionName = "na";
		}
		deviceName = android.os.Build.MODEL;
		
		androidVersion = android.os.Build.VERSION.RELEASE;

	}

	@Override
	void initListView() {
		// Runs each time the view is built and replaces the adapter that onDestroyView dropped, so
		// loadPrefs, which uses the adapter, must come after this.
		adapter = new PrefAdapter(getActivity().getApplicationContext(), items);
		listView.setAdapter(adapter);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		adapter = null;

	}

	@Override
	void initLoadData() {
		LOGE(TAG, "InitLoadData called");
		loadPrefs();
	}

	@Override
	void fetchPaginatedData() {

		LOGD(TAG, "fetch data called");

		isLoading = true;

	}

	@Override
	void onListItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {

		LOGD(TAG, "postiong : " + position);
		
		// Positions match the ids given in loadPrefs: 0 is About and 1 is Feedback. The Version
		// row at 2 has no case, so tapping it does nothing.
		switch (position) {
		case 1:
            
			// The leading blank lines leave room for the user's own text above the details, which
			// follow one per line, e.g. App Version : na, then the model, then the release.
			String body = "\n\n\nApp Version : "+versionName+" \nDevice Name : "+deviceName+"\nAndroid Version : "+androidVersion;
            
			Intent mailer = new Intent(Intent.ACTION_SEND);
	        mailer.setType("text/text");
	        mailer.putExtra(Intent.EXTRA_EMAIL,
	                new String[]{"feedback@stackremote.example"});
	        mailer.putExtra(Intent.EXTRA_SUBJECT, "Stack Remote Feedback");
	        mailer.putExtra(Intent.EXTRA_TEXT, body);
	        startActivity(Intent.createChooser(mailer, "Send email..."));
			
			break;

		case 0:
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://stackapps.com/questions/3178/stack-remote-free-android-app-dedicated-towards-stack-exchange-sites"));
	        startActivity(myIntent);

			break;
		}

	}

	private void loadPrefs() {

		LOGD(TAG, "loadPref");
		isLoading = true;
		showLoading(true, false);
		page = 1;
		lastFetchTime = 0L;

		// Both lists are emptied first so that a repeated load shows three rows, not six.
		items.clear();
		adapter.clear();

		items.add(new PrefPojo(0, "About", "What is Stack Remote", R.drawable.pref_about));
		items.add(new PrefPojo(1, "Feedback", "Send a feedback", R.drawable.pref_feedback));
		items.add(new PrefPojo(2, "Version "+versionName, "Ad free release", R.drawable.pref_version));

		adapter.addAll(items);
		hideLoading(true, true);

	}

	@Override
	public void onStop() {
		super.onStop();
		LOGE(TAG, "onStop");
		// The flag set by loadPrefs and fetchPaginatedData is cleared when the fragment stops.
		isLoading = false;
	
	}

}
