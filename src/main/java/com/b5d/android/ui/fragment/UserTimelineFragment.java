/*
 * Shows one site user's profile as a list header, with their timeline entries listed below it,
 * loaded from the Stack Exchange API through Volley requests. Loading is a chain: fetchUserProfile
 * requests the user, and its listener fills the header and then calls fetchUserTimeline for the
 * current page. Later pages come through fetchPaginatedData. The fragment shares isLoading,
 * hasMore, page and lastFetchTime with its base class. isLoading blocks a second load and hides
 * the menu items, so loads are paired with supportInvalidateOptionsMenu calls. Every request is
 * tagged with queueIdentifier so that onStop can cancel them together.
 */
package com.b5d.android.ui.fragment;

import static com.b5d.android.util.LogUtils.LOGD;
import static com.b5d.android.util.LogUtils.LOGE;
import static com.b5d.android.util.LogUtils.LOGI;
import static com.b5d.android.util.LogUtils.makeLogTag;
import static com.b5d.android.util.TimeUtils.getCurrentTime;
import static com.b5d.android.util.TimeUtils.isFetchTimeExpired;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.b5d.android.R;
import com.b5d.android.background.api.ApiMethods;
import com.b5d.android.background.loader.GsonRequest;
import com.b5d.android.pojo.stackexchange.Timeline;
import com.b5d.android.pojo.stackexchange.TimelineResult;
import com.b5d.android.pojo.stackexchange.User;
import com.b5d.android.pojo.stackexchange.UserResult;
import com.b5d.android.ui.StackRemoteApplication;
import com.b5d.android.ui.adapter.TimelineAdapter;
import com.b5d.android.util.ErrorUtils;
import com.b5d.android.widgets.AbstractErrorListener;
import com.b5d.android.widgets.AnimateFirstDisplayListener;

import java.util.ArrayList;
import java.util.List;

public class UserTimelineFragment extends BaseListFragment{


	private TimelineAdapter adapter;
	private List<Timeline> items;
	private View header;
	private Long userId;
	private User user;
	private String user_name;
	private String api_site_parameter;
	/**
	 * Used both as the log tag and as the prefix of queueIdentifier.
	 */
	public static final String TAG=makeLogTag(UserTimelineFragment.class);

	/**
	 * The argument keys written here must match the ones onCreate reads back. _userId must be
	 * non-null because putLong unboxes it.
	 */
	public static UserTimelineFragment newInstance(Long _userId, String _username, String _api_site_parameter){
		UserTimelineFragment f=new UserTimelineFragment();
		Bundle args=new Bundle();
		args.putLong("userId", _userId);
		args.putString("api_site_parameter", _api_site_parameter);
		args.putString("userName",_username);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance keeps user, items and lastFetchTime across configuration changes,
		// so initLoadData can redraw from the cache instead of fetching again.
		setRetainInstance(true);
		items=new ArrayList<Timeline>();
		userId=getArguments().getLong("userId");
		api_site_parameter=getArguments().getString("api_site_parameter");
		user_name=getArguments().getString("userName");
		// The user name is appended so that timelines of different users get different tags, and
		// cancelling one user's timeline leaves the others alone.
		queueIdentifier=TAG+user_name;
	}
	
	@Override
	void initListView() {
		
		header=LayoutInflater.from(getActivity()).inflate(R.layout.layout_user_profile, null,false);
		// The header is not selectable and takes list position 0, so every timeline row sits one
		// position after its adapter index.
		listView.addHeaderView(header,null,false);
		listView.setDivider(null);
		listView.setFooterDividersEnabled(false);
		// The footer's error area starts hidden until showMsg or showLoading changes it.
		footer.findViewById(R.id.errorContainer).setVisibility(View.GONE);
		adapter=new TimelineAdapter(getActivity().getApplicationContext(), items);
		listView.setAdapter(adapter);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((ActionBarActivity) getActivity()).getSupportActionBar()
				.setTitle(
						Html.fromHtml(user_name)
								+ "'s timeline");
		((ActionBarActivity)getActivity()).supportInvalidateOptionsMenu();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		header=null;
		adapter=null;
	}
	
	@Override
	void initLoadData() {
		LOGI(TAG, "InitLoadData called");
		// If the cached data has expired, a new fetch starts only when none is running. Otherwise
		// a cached user is redrawn into the newly created header and the end-of-list message is
		// restored. Without a cached user, the profile is fetched.
		if(isFetchTimeExpired(lastFetchTime)){
			if(!isLoading){
				fetchUserProfile();
			}
		}else{
			if(user!=null){
				populateUser();
				checkInnerEmptyData();
			}else{
				fetchUserProfile();
			}
			
		}
		
	}

	@Override
	void fetchPaginatedData() {
		LOGD(TAG, "fetch data called");
		// Timeline pages are only requested after the profile has arrived, so paging cannot start
		// before the header is filled.
		if(user!=null){
			fetchUserTimeline();
		}
	}

	@Override
	void onListItemClick(AdapterView<?> adapterView, View view, int position,
			long l) {
		// position 0 is the profile header
		if(position > 0){
			Intent i=new Intent(Intent.ACTION_VIEW);
			// Tapping the first timeline row gives position 1, which maps to adapter item 0, and
			// its link opens in a browser.
			i.setData(Uri.parse(adapter.getItem(position-1).link));
			startActivity(i);
		}
	}

	/**
	 * Runs only after the last page (hasMore false). With no rows it shows the no-activity error.
	 * Otherwise it shows the end message together with the row count.
	 */
	private void checkInnerEmptyData() {
		if (!hasMore) {
			String msg = getString(R.string.activity_balls);
			if (adapter.getCount() <= 0) {
				msg = "There is no activity for " + user_name;
				showMsg(msg,R.drawable.error,1);
			} else {
				showMsg(msg,R.drawable.dialog_ok_icon,adapter.getCount());
			}
		}
	}


	/**
	 * A full restart: page goes back to 1 and both the list and the adapter are emptied, so a
	 * reload never appends to old entries.
	 */
	private void fetchUserProfile() {
		isLoading=true;
		page = 1;
		items.clear();
		adapter.clear();
		showLoading(true,false);
		((ActionBarActivity)getActivity()).supportInvalidateOptionsMenu();
		GsonRequest<UserResult> jsObjRequest=new GsonRequest<UserResult>(Request.Method.GET, ApiMethods.getUserProfile(getActivity(), userId,api_site_parameter), UserResult.class, null, new UserResultResponseListener(), new AbstractErrorListener("UserTimelineFragment/UserProfile") {
			
			@Override
			public void finishedError(String msg) {
				isLoading=false;
				// Clearing hasMore stops further page requests after a failure.
				hasMore=false;
				showMsg(msg, R.drawable.error, 0);
				((ActionBarActivity)getActivity()).supportInvalidateOptionsMenu();
			}
		});
		StackRemoteApplication.getInstance().addToRequestQueue(jsObjRequest,queueIdentifier);
	}
	
	private void fetchUserTimeline() {
		isLoading=true;
		showLoading(false,true);
		GsonRequest<TimelineResult> jsObjRequest=new GsonRequest<TimelineResult>(Request.Method.GET, ApiMethods.getUserTimelineList(getActivity(), userId,page,api_site_parameter), TimelineResult.class, null, new TimelineResultResponseListener(), new AbstractErrorListener("UserTimelineFragment/Usertimeline") {
			
			@Override
			public void finishedError(String msg) {
				isLoading=false;
				hasMore=false;
				showMsg(msg, R.drawable.error, 0);
				((ActionBarActivity)getActivity()).supportInvalidateOptionsMenu();
			}
		});
		StackRemoteApplication.getInstance().addToRequestQueue(jsObjRequest,queueIdentifier);
	}
	
	private class UserResultResponseListener implements Response.Listener<UserResult>{

		@Override
		public void onResponse(UserResult result) {
			LOGI(TAG, "Response : " + result);
			try {
				// The fetch time is stamped when the profile arrives, which starts the cache
				// window that initLoadData checks.
				lastFetchTime=getCurrentTime();
				// An empty result makes get(0) throw, which lands in the catch below.
				user = result.items.get(0);
				populateUser();
				// The first timeline page is requested only after the header is populated.
				fetchUserTimeline();
			} catch (Exception e) {
				// Clearing isLoading lets the reload menu item start a new attempt.
				isLoading=false;
				((ActionBarActivity)getActivity()).supportInvalidateOptionsMenu();
				showMsg("Problem connecting with Stackexchange api", R.drawable.error, 0);
				ErrorUtils.recordError(
						"UserTimelineFragment/UserResultResponseListener", e.getMessage(),
						"Something went wrong ", result);
			}
		}
		
	}
	
	private class TimelineResultResponseListener implements Response.Listener<TimelineResult>{

		@Override
		public void onResponse(TimelineResult result) {
			LOGI(TAG, "Response : " + result);
			// The spinner is hidden before parsing, so it also goes away when parsing fails.
			hideLoading(true,true);
			try {
				items.addAll(result.items);
				adapter.addAll(result.items);
				checkMoreFlags(result.has_more);
				checkInnerEmptyData();
				((ActionBarActivity)getActivity()).supportInvalidateOptionsMenu();
			} catch (Exception e) {
				showMsg("Problem connecting with Stackexchange api", R.drawable.error, 0);
				ErrorUtils.recordError(
						"UserTimelineFragment/TimelineResultResponseListener", e.getMessage(),
						"Something went wrong ", result);
			}
			// These two steps sit outside the try, so they run on both success and failure.
			lastFetchTime=getCurrentTime();
			isLoading=false;
		}
		
	}
	
	
	/**
	 * Needs a live view, because every header field is looked up through getView().
	 */
	private void populateUser(){
		StackRemoteApplication.getInstance().getUniversalImageLoader()
		.displayImage(user.profile_image, (ImageView) getView()
				.findViewById(R.id.avatar), new AnimateFirstDisplayListener());
		((TextView)getView().findViewById(R.id.username)).setText(Html.fromHtml(user.display_name));
		
		// A null location hides its view. Blank or null about_me text hides both the text and its
		// title. Non-blank about_me is rendered as HTML with clickable links.
		if(user.location!=null)
			((TextView)getView().findViewById(R.id.location)).setText(user.location);
		else
			getView().findViewById(R.id.location).setVisibility(View.GONE);
		
		if(user.about_me!=null && user.about_me.trim().length() > 0){
			((TextView)getView().findViewById(R.id.about_me)).setText(Html.fromHtml(user.about_me));
			((TextView)getView().findViewById(R.id.about_me)).setMovementMethod(LinkMovementMethod.getInstance());
		}else{
			((TextView)getView().findViewById(R.id.about_me)).setVisibility(View.GONE);
			getView().findViewById(R.id.about_me_title).setVisibility(View.GONE);
		}
		((TextView)getView().findViewById(R.id.reputation)).setText(user.accept_rate!=null ? user.accept_rate + "%" : "0");
		((TextView)getView().findViewById(R.id.question_count)).setText(String.valueOf(user.question_count));
		((TextView)getView().findViewById(R.id.answer_count)).setText(String.valueOf(user.answer_count));
		((TextView)getView().findViewById(R.id.gold)).setText(String.valueOf(user.badge_counts.gold));
		((TextView)getView().findViewById(R.id.silver)).setText(String.valueOf(user.badge_counts.silver));
		((TextView)getView().findViewById(R.id.bronze)).setText(String.valueOf(user.badge_counts.bronze));
	}
	
	 @Override
	public void onPrepareOptionsMenu(Menu menu) {
		 super.onPrepareOptionsMenu(menu);
	    	// Reload and open-in-browser stay hidden while a request is in flight.
	    	menu.findItem(R.id.menu_reload).setVisible(!isLoading);
	    	menu.findItem(R.id.menu_open_browser).setVisible(!isLoading);
	}
	 
	 @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		 super.onCreateOptionsMenu(menu, inflater);
		 inflater.inflate(R.menu.reload, menu);
		 inflater.inflate(R.menu.menu_open_browser, menu);
	}
	 
	 @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag=true;
		switch(item.getItemId()){
		case R.id.menu_open_browser:
			Intent i=new Intent(Intent.ACTION_VIEW);
			// Opens the cached user's profile link.
			i.setData(Uri.parse(user.link));
			startActivity(i);
			break;
		case R.id.menu_reload:
			// Ignores reload while a load is already running.
			if(!isLoading)
				fetchUserProfile();
			break;
		default:
			flag=super.onOptionsItemSelected(item);
			break;
		
		}
		return flag;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		LOGE(TAG, "onStop");
		// Cancelled Volley requests deliver no callback, so isLoading is reset here so that the
		// next initLoadData can fetch again.
		isLoading=false;
		StackRemoteApplication.getInstance().cancelPendingRequests(queueIdentifier);
	}

}
