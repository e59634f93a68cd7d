/*
 * Shows one site's account notifications as a paged list. Pages are requested as Volley
 * GsonRequests built from ApiMethods, and each response is appended to the items list and the
 * adapter; checkMoreFlags then decides whether another page exists. When lastFetchTime has
 * expired, initLoadData requests the current page without clearing what is already shown. The
 * refresh menu item goes through clearAndLoad instead and starts again at page 1. isLoading keeps
 * at most one request running and is cleared by the response, the error callback and onStop. Taps
 * on rows do nothing.
 */
package com.b5d.android.ui.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.b5d.android.R;
import com.b5d.android.background.api.ApiMethods;
import com.b5d.android.background.loader.GsonRequest;
import com.b5d.android.pojo.stackexchange.Notification;
import com.b5d.android.pojo.stackexchange.NotificationResult;
import com.b5d.android.ui.StackRemoteApplication;
import com.b5d.android.ui.adapter.NotificationAdapter;
import com.b5d.android.util.ErrorUtils;
import com.b5d.android.util.LogUtils;
import com.b5d.android.util.TimeUtils;
import com.b5d.android.widgets.AbstractErrorListener;

import java.util.ArrayList;
import java.util.List;

public class AccountNotificationFragment extends BaseListFragment {

	private static final String TAG = LogUtils
			.makeLogTag(AccountNotificationFragment.class);

	private String api_site_parameter;
	private String site_name;
	private NotificationAdapter adapter;
	private List<Notification> items;

	public static AccountNotificationFragment newInstance(String _api_site_parameter,
			String _site_name) {

		AccountNotificationFragment f = new AccountNotificationFragment();

		Bundle args = new Bundle();
		args.putString("api_site_parameter", _api_site_parameter);
		args.putString("site_name", _site_name);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.LOGI(TAG, "onCreate");
		// Retaining the instance keeps the loaded notifications, page and lastFetchTime when the
		// activity is recreated.
		setRetainInstance(true);
		items = new ArrayList<Notification>();
		api_site_parameter = getArguments().getString("api_site_parameter");
		site_name = getArguments().getString("site_name");
		// Request tag combining the site and the class tag; onStop cancels pending requests by it.
		queueIdentifier = api_site_parameter+TAG;

	}

	@Override
	void initListView() {
		listView.setDivider(null);
		adapter = new NotificationAdapter(getActivity().getApplicationContext(), items);
		listView.setAdapter(adapter);
	}

	@Override
	void initLoadData() {
		LogUtils.LOGI(TAG, "InitLoadData called");

		// Unlike a refresh, an expired window does not reset page or clear rows. The next page is
		// fetched and appended to the current list.
		if (TimeUtils.isFetchTimeExpired(lastFetchTime)) {
			if (!isLoading) {
				fetchNotification();
			}
		} else {
			checkInnerEmptyData();
		}
	}

	@Override
	void fetchPaginatedData() {
		LogUtils.LOGD(TAG, "fetch data called");
		if (!isLoading) {
			fetchNotification();
		}
	}

	@Override
	void onListItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// No actions yet
	}

	private void checkInnerEmptyData() {

		// Only reached with hasMore false. Zero rows put the registration hint, rendered as HTML,
		// in the main container; any rows get the thumbs-up message in the footer.
		if (hasMore == false) {
			String msg = getString(R.string.err_nomoredata);
			if (adapter.getCount() <= 0) {
				msg = "Please check if your account has been registered with this site [<b>"
						+ site_name + "</b>]";
				showMsg(msg, R.drawable.img_sad, adapter.getCount());
			} else {
				showMsg(msg, R.drawable.img_thumbsup, adapter.getCount());
			}
		}
	}

	private void fetchNotification() {

		isLoading = true;
		// The full-area spinner is used only for the first page; the footer spinner is always
		// started.
		showLoading((page <= 1), true);

		GsonRequest<NotificationResult> jsObjRequest = new GsonRequest<NotificationResult>(
				Method.GET, ApiMethods.getAccountNotifications(getActivity()
						.getApplicationContext(), api_site_parameter, page),
				NotificationResult.class, null, new NotificationResultResponseListener(),
				new AbstractErrorListener("AccountNotificationFragment") {
					public void finishedError(String msg) {
						isLoading = false;
						// A failed request marks the list finished, so scrolling to the footer
						// triggers no retry; only the refresh item starts over.
						hasMore = false;
						showMsg(msg, R.drawable.img_sad, 0);
					}
				});

		StackRemoteApplication.getInstance().addToRequestQueue(jsObjRequest,
				queueIdentifier);
	}

	private class NotificationResultResponseListener implements
			Response.Listener<NotificationResult> {

		@Override
		public void onResponse(NotificationResult result) {
			LogUtils.LOGI(TAG, "Response : " + result);
			hideLoading(true, true);
			try {
				// A missing result or items list throws and is caught below, and a generic
				// connection message is shown in the main container.
				items.addAll(result.items);
				adapter.addAll(result.items);
				// For example, page 1 with has_more true moves to page 2, which the scroll
				// listener then requests.
				checkMoreFlags(result.has_more);
				checkInnerEmptyData();
			} catch (Exception e) {
				showMsg("Problem connecting with Stackexchange api",
						R.drawable.img_sad, 0);
				ErrorUtils.recordError("AccountNotificationFragment/NotificationResultResponseListener",
						e.getMessage(), "Something went wrong ", result);
			}
			// Cleared whether the try block succeeded or not; the fetch time is stamped in both
			// cases, which starts a new freshness window.
			isLoading = false;
			lastFetchTime = TimeUtils.getCurrentTime();
		}
	}

	/**
	 * Resets paging and both collections before the request, so the adapter starts empty and the
	 * first page shows the full-area spinner.
	 */
	private void clearAndLoad() {
		isLoading = true;
		page = 1;
		items.clear();
		adapter.clear();
		fetchNotification();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_refresh, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A refresh tap while a request is running is consumed but does nothing.
			if (!isLoading) {
				clearAndLoad();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtils.LOGE(TAG, "onStop");
		// Cancelled Volley requests never reach their listeners, so the flag is reset here so that
		// the next onResume can load again.
		isLoading = false;
		StackRemoteApplication.getInstance().cancelPendingRequests(
				queueIdentifier);
	}
}
