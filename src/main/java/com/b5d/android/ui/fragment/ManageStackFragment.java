/*
 * Shows the full list of sites fetched page by page from the remote API and lets the user mark
 * sites as added, keeping those choices in a local database. Loading runs in two stages: a loader
 * first reads the saved sites into dbSites, and only then does fetchPaginatedData request remote
 * pages, flagging each returned site whose api_site_parameter is already saved. Tapping a row
 * flips that site's flag at once and writes the change in a background task. The inherited fields
 * isLoading, page, lastFetchTime and hasMore gate each stage and are reset on reload and refresh.
 */
package com.b5d.android.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.b5d.android.R;
import com.b5d.android.background.api.ApiMethods;
import com.b5d.android.background.loader.GsonRequest;
import com.b5d.android.background.loader.LoaderDbAllSites;
import com.b5d.android.db.DatasourceSite;
import com.b5d.android.pojo.stackexchange.Site;
import com.b5d.android.pojo.stackexchange.SiteResult;
import com.b5d.android.ui.StackRemoteApplication;
import com.b5d.android.ui.adapter.ManageStackAdapter;
import com.b5d.android.util.ErrorUtils;
import com.b5d.android.util.LogUtils;
import com.b5d.android.util.TimeUtils;
import com.b5d.android.widgets.AbstractErrorListener;

import java.util.ArrayList;
import java.util.List;

public class ManageStackFragment extends BaseListFragment implements
		LoaderManager.LoaderCallbacks<Object> {
	public static final String TAG = LogUtils.makeLogTag(ManageStackFragment.class);

	/**
	 * Holds the api_site_parameter of each saved site in saved order; its size gives the order
	 * value for the next added site.
	 */
	private List<String> dbSites;
	/**
	 * The remote sites on screen, also handed to the adapter; it is cleared together with the
	 * adapter whenever paging restarts at page 1.
	 */
	private List<Site> items;
	private ManageStackAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// trying to retain the data so far
		setRetainInstance(true);
		
		dbSites = new ArrayList<String>();
		items = new ArrayList<Site>();
		// Setup request with queue identifier for cancelling when necessary
		queueIdentifier = TAG;
	}

	@Override
	void initListView() {
		// Set a new Adapter for the ListView
		adapter = new ManageStackAdapter(getActivity().getApplication(), this, items);
		listView.setAdapter(adapter);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		adapter = null;
	}

	@Override
	void initLoadData() {
		// While the last fetch is still fresh, the retained items are shown again without any
		// request; otherwise the database stage starts, unless a load is already running.
		if (TimeUtils.isFetchTimeExpired(lastFetchTime)) {
			if (!isLoading) {
				loadLoaderDbAllSites();
			}
		} else {
			hideLoading(true, true);
			checkEmptyData(adapter.getCount());
		}
	}

	@Override
	void fetchPaginatedData() {
		// this request should be made only when dbSites is loaded
		if (dbSites != null && !isLoading) {
			isLoading = true;
			showLoading(page <= 1, true);

			GsonRequest<SiteResult> jsObjRequest = new GsonRequest<SiteResult>(
					Method.GET, ApiMethods.getSiteListApi(getActivity(), page),
					SiteResult.class, null, new ResultResponseListener(),
					new AbstractErrorListener("ManageStackFragment") {
						@Override
						public void finishedError(String msg) {
							// A network error ends paging by clearing hasMore, and releases
							// isLoading so a refresh can start again.
							isLoading = false;
							hasMore = false;
							showMsg(msg, R.drawable.ic_error_red, 0);
						}
					});
			// Adding request to request queue
			StackRemoteApplication.getInstance().addToRequestQueue(jsObjRequest,
					queueIdentifier);
		}
	}

	@Override
	void onListItemClick(AdapterView<?> l, View v, int position, long id) {
		siteClicked(adapter.getItem(position));
	}

	public void siteClicked(Site site) {
		new AsyncTaskUpdateDbSite(site).execute();
	}

	private class AsyncTaskUpdateDbSite extends AsyncTask<Void, Void, Void> {
		Site site;
		DatasourceSite datasource;
		/**
		 * The constructor runs on the calling thread, so the flag flips and the row redraws before
		 * the database write in doInBackground finishes. The datasource is taken here too, while
		 * the fragment is still attached.
		 */
		AsyncTaskUpdateDbSite(Site _site) {
			site = _site;
			datasource = DatasourceSite.getInstance(getActivity().getApplicationContext());
			site.isAdded = !site.isAdded;
			// update ui with doing delayed updation
			adapter.notifyDataSetChanged();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Adding appends the site at the end: with 3 saved sites its order becomes 3 and it is
			// inserted at index dbSites.size() - 1 = 3. If it was already listed, order is left as
			// is and the insert uses the last index.
			if (site.isAdded) {
				if (!dbSites.contains(site.api_site_parameter)) {
					site.order = dbSites.size();
					dbSites.add(site.api_site_parameter);
				}
				datasource.insertSite(site, dbSites.size() - 1);
			} else {
				// Removing drops the site by api_site_parameter from the in-memory list, and the
				// database delete runs whether or not the list held it.
				if (dbSites.contains(site.api_site_parameter)) {
					dbSites.remove(site.api_site_parameter);
				}
				datasource.deleteSite(site.api_site_parameter);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	/****************************************************************
	 * Fetch site list from the database :: start
	 ********************************************************************************************************/

	private void loadLoaderDbAllSites() {
		// start the loader
		isLoading = true;
		showLoading(true, true);
		// Loader id 0 is created the first time and restarted afterwards, so each call reads the
		// database again; forceLoad then starts the read.
		if (getActivity().getSupportLoaderManager().getLoader(0) == null) {
			getActivity().getSupportLoaderManager().initLoader(0, null, this);
		} else {
			getActivity().getSupportLoaderManager().restartLoader(0, null, this);
		}
		getActivity().getSupportLoaderManager().getLoader(0).forceLoad();
	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		Loader<Object> loader = null;
		switch (id) {
		case 0:
			loader = new LoaderDbAllSites(getActivity());
			break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		switch (loader.getId()) {
		case 0:
			try {
				// A wrong data type or a null result lands in the catch block, which releases
				// isLoading and shows an error instead of paging.
				List<Site> results = (List<Site>) data;
				// Rebuilds dbSites from the database rows so the flags on the next remote pages
				// match what is stored.
				dbSites = new ArrayList<String>();
				for (Site item : results) {
					dbSites.add(item.api_site_parameter);
				}
				// re-initialize page starter values here
				page = 1;
				adapter.clear();
				items.clear();
				// isLoading must be cleared first, because fetchPaginatedData does nothing while
				// it is set.
				isLoading = false;
				fetchPaginatedData();
			} catch (Exception e) {
				isLoading = false;
				showMsg("Something went wrong", R.drawable.ic_error_red,
						Toast.LENGTH_SHORT);
				ErrorUtils
						.recordError(
								"ManageStackFragment/"
										+ "onLoadFinished",
								e.getMessage(),
								"Something went wrong processing data from datasource",
								null);
			}
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
	}

	/****************************************************************
	 * Fetch site list from the database :: end
	 **********************************************************************************************************/

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_list_site, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case R.id.menu_item_refresh:
			// Refresh skips the database stage, keeps the current dbSites, and restarts remote
			// paging from page 1 with an empty list.
			if (!isLoading) {
				lastFetchTime = 0L;
				page = 1;
				items.clear();
				adapter.clear();
				fetchPaginatedData();
			}
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	/****************************************************************
	 * Response Listeners for StackExchange data :: start
	 ********************************************************************************************************/

	private class ResultResponseListener implements Response.Listener<SiteResult> {
		@Override
		public void onResponse(SiteResult result) {
			LogUtils.LOGI(TAG, "Response : " + result);

			try {
				for (Site siteItem : result.items) {
					// Saved sites come back from the API without the flag, so it is set here to
					// show the row as added.
					if (dbSites.contains(siteItem.api_site_parameter)) {
						siteItem.isAdded = true;
					}
					items.add(siteItem);
					adapter.addOnly(siteItem);
				}
				// The list is redrawn once after the whole page has been appended, not once per
				// site.
				adapter.notifyDataSetChanged();
				hideLoading(true, true);
				checkMoreFlags(result.has_more);
				checkEmptyData(adapter.getCount());
			} catch (Exception e) {
				showMsg(getString(R.string.error_something_wrong_happened),
						R.drawable.ic_error_red, Toast.LENGTH_SHORT);
				ErrorUtils.recordError("ManageStackFragment"
						+ "/ResultResponseListener", e.getMessage(),
						"Something went wrong", result);
			}
			// Runs after success or failure, so the data counts as fresh and the next page or
			// refresh is no longer blocked.
			lastFetchTime = TimeUtils.getCurrentTime();
			isLoading = false;
		}
	}

	/****************************************************************
	 * Response Listeners for StackExchange data :: end
	 **********************************************************************************************************/

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtils.LOGI(TAG, "onStop");
		// Pending requests tagged with queueIdentifier are cancelled, so isLoading is cleared here
		// as well; otherwise a cancelled load would keep initLoadData from starting a new one.
		isLoading = false;
		// Cancel to prevent updating observable state
		StackRemoteApplication.getInstance().cancelPendingRequests(
				queueIdentifier);
	}
}
