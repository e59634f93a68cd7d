/*
 * Lists questions for one saved filter on a site, pages through Stack Exchange API results with
 * Volley and opens a tapped question. loadFilter looks the filter up by id, sets the title and
 * calls fetchPaginatedData, which queues a GET under queueIdentifier. ResultResponseListener
 * appends new results without a leading overlap, updates the paging flags, shows the end or empty
 * message and stamps lastFetchTime. isLoading prevents overlapping requests and is cleared on
 * response, on error and in onStop, which also cancels pending requests. The action bar adds
 * search (sent on to SearchListActivity), refresh and settings.
 */
package com.b5d.android.ui.fragment;

import static com.b5d.android.util.LogUtils.LOGD;
import static com.b5d.android.util.LogUtils.LOGE;
import static com.b5d.android.util.LogUtils.LOGI;
import static com.b5d.android.util.LogUtils.LOGW;
import static com.b5d.android.util.LogUtils.makeLogTag;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.b5d.android.R;
import com.b5d.android.background.api.ApiMethods;
import com.b5d.android.background.loader.GsonRequest;
import com.b5d.android.db.DatasourceSite;
import com.b5d.android.pojo.navmenu.Filter;
import com.b5d.android.pojo.stackexchange.Question;
import com.b5d.android.pojo.stackexchange.QuestionResult;
import com.b5d.android.ui.StackRemoteApplication;
import com.b5d.android.ui.activity.PostListActivity;
import com.b5d.android.ui.activity.PrefListActivity;
import com.b5d.android.ui.activity.SearchListActivity;
import com.b5d.android.ui.adapter.QuestionAdapter;
import com.b5d.android.util.ErrorUtils;
import com.b5d.android.util.TimeUtils;
import com.b5d.android.widgets.AbstractErrorListener;

import java.util.ArrayList;
import java.util.List;

public class QuestionListFragment extends BaseListFragment implements
		SearchView.OnQueryTextListener {

	public static final String TAG = makeLogTag(QuestionListFragment.class);

	private QuestionAdapter adapter;
	private List<Question> items;
	/**
	 * Id of the filter row that loadFilter reads from the local database; it is also part of the
	 * request queue tag.
	 */
	private Long filterId;
	private String site_url;
	/**
	 * Null until loadFilter has run. fetchPaginatedData returns early while it is null, but the
	 * click, search and message code read it without a check.
	 */
	private Filter filter;
	private SearchView mSearchView;

	public static QuestionListFragment newInstance(Long _filterId,
			String _site_url) {

		QuestionListFragment f = new QuestionListFragment();
		Bundle args = new Bundle();

		args.putLong("filterId", _filterId);
		args.putString("site_url", _site_url);
		f.setArguments(args);

		return f;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);

		items = new ArrayList<Question>();
		filterId = getArguments().getLong("filterId");
		site_url = getArguments().getString("site_url");
		// Each filter gets its own request tag, e.g. TAG followed by 7 for filter id 7, so onStop
		// cancels only this filter's pending requests.
		queueIdentifier = TAG + filterId;

	}

	@Override
	void initListView() {
		adapter = new QuestionAdapter(getActivity().getApplicationContext(),
				items);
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
		LOGW(TAG, "filterId : " + filterId);
		// A recent fetch reuses the retained items and filter instead of reloading. In this class
		// lastFetchTime only gets the current time in onResponse, and that follows a request made
		// after filter was set.
		if (TimeUtils.isFetchTimeExpired(lastFetchTime)) {
			if (!isLoading)
				loadFilter();
		} else {
			getActivity().setTitle(filter.filterName);
			((ActionBarActivity) getActivity()).getSupportActionBar()
					.setTitle(filter.filterName);
			hideLoading(true, true);
			checkInnerEmptyData();
		}

	}

	@Override
	void fetchPaginatedData() {

		LOGD(TAG, "fetch data called");

		if (filter == null) {
			return;
		}

		if (!isLoading) {
			isLoading = true;
			// The first argument is true only for page 1, so the first load is shown differently
			// from later pages.
			showLoading(page <= 1, true);
			GsonRequest<QuestionResult> jsObjRequest = new GsonRequest<QuestionResult>(
					Request.Method.GET, ApiMethods.getQuestionListFromFilterApi(
							getActivity(), filter, page),
					QuestionResult.class, null, new ResultResponseListener(),
					new AbstractErrorListener("QuestionsListFragment") {

						@Override
						public void finishedError(String msg) {
							// Both flags are cleared so that refresh can start a new load, while
							// no further pages are requested after the error.
							isLoading = false;
							hasMore = false;
							showMsg(msg, R.drawable.img_sad, 0);
						}
					});

			// The queue tag ties this request to the cancelPendingRequests call in onStop.
			StackRemoteApplication.getInstance().addToRequestQueue(
					jsObjRequest, queueIdentifier);
		}
	}

	@Override
	void onListItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {

		Intent intent = new Intent(getActivity(), PostListActivity.class);
		intent.putExtra("api_site_parameter", filter.api_site_parameter);
		intent.putExtra("site_url", site_url);
		intent.putExtra("questionId",
				adapter.getItem(position).question_id);
		startActivity(intent);

		getActivity().overridePendingTransition(R.anim.anim_slide_in_right,
				R.anim.anim_slide_out_left);
	}

	private class ResultResponseListener implements
			Response.Listener<QuestionResult> {

		@Override
		public void onResponse(QuestionResult result) {
			LOGI(TAG, "Response : " + result);

			hideLoading(true, true);
			// A failure while inserting or updating flags shows a generic error and records it
			// with the raw result. lastFetchTime and isLoading are still reset below, so the list
			// does not stay stuck loading.
			try {
				checkDuplicateAndInsert(result.items);
				checkMoreFlags(result.has_more);
				checkInnerEmptyData();

			} catch (Exception e) {
				showMsg(getString(R.string.error_something_wrong_happened),
						R.drawable.img_sad, 0);
				ErrorUtils.recordError(
						"QuestionListFragment/ResultResponseListener",
						e.getMessage(), "Something went wrong ",
						result);
			}
			// The time is stamped after a success and after a caught failure alike, so
			// initLoadData will not refetch until it expires.
			lastFetchTime = TimeUtils.getCurrentTime();
			isLoading = false;
		}
	}

	// Skips leading new items that already appear among the last 30 loaded items
	private void checkDuplicateAndInsert(List<Question> _items) {

		List<Question> filteredItems = new ArrayList<Question>(_items);

		try {
			// Only the front of the new batch is compared, and the scan stops at the first item
			// that is not found. For example, with 45 loaded items end is 15, so indices 44 down
			// to 15 are searched; if new items 0 and 1 match but 2 does not, two items are dropped
			// from the front and the rest are kept even if they repeat.
			if (items.size() > 0) {

				int end = 0;

				if (items.size() > 30)
					end = items.size() - 30;

				for (int i = 0; i < _items.size(); i++) {

					Boolean isRemoved = false;
					for (int j = items.size() - 1; j >= end; j--) {
						if (_items.get(i).equals(items.get(j))) {
							// Removing index 0 works because only a leading run of items is ever
							// dropped.
							filteredItems.remove(0);
							isRemoved = true;
							break;
						}
					}
					if (isRemoved)
						continue;
					else
						break;
				}
			}
		} catch (Exception e) {
			// A failure here is only logged, and whatever remains in filteredItems is still
			// appended.
			LOGE(TAG, "e:" + e.getMessage());
		}

		// items and the adapter are kept in step by giving both the same filtered list.
		items.addAll(filteredItems);

		adapter.addAll(filteredItems);
		filteredItems.clear();
	}

	private void checkInnerEmptyData() {

		// Messages show only once paging has ended. An empty adapter gets a sad message worded by
		// filter type; otherwise the end-of-data text is shown with a thumbs-up.
		if (!hasMore) {
			String msg = getString(R.string.err_nomoredata);
			if (adapter.getCount() <= 0) {

				if (filter.getType() == Filter.FilterType.SYSTEM)
					msg = "There are no posts for " + filter.filterName;
				if (filter.getType() == Filter.FilterType.USER)
					msg = "There are no posts for "
							+ filter.filterName
							+ ". Please check your filter settings.";
				showMsg(msg, R.drawable.img_sad, adapter.getCount());
			} else {
				showMsg(msg, R.drawable.img_thumbsup, adapter.getCount());
			}
		}
	}

	private void loadFilter() {

		LOGD(TAG, "loadFilter");
		// Resetting page and lastFetchTime and clearing both lists makes the next response start a
		// fresh first page.
		page = 1;
		lastFetchTime = 0L;

		items.clear();
		adapter.clear();

		showLoading(true, false);

		Thread thread = new Thread(new Runnable() {
			public void run() {

				// The filter has to be loaded before fetchPaginatedData, which builds the request
				// URL from it.
				filter = DatasourceSite.getInstance(
						getActivity().getApplicationContext()).getFilter(
						filterId);
				getActivity().setTitle(filter.filterName);
				((ActionBarActivity) getActivity()).getSupportActionBar()
						.setTitle(filter.filterName);
				fetchPaginatedData();

			}
		});

		thread.run();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Inflate the menu items for use in the action bar
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_search, menu);
		inflater.inflate(R.menu.menu_item_refresh, menu);
		inflater.inflate(R.menu.menu_settings, menu);

		MenuItem searchItem = menu.findItem(R.id.action_search);
		mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		mSearchView.setOnQueryTextListener(this);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case R.id.action_refresh:
			// Refresh is ignored while a request is in flight, so two first-page loads cannot
			// interleave.
			if (!isLoading)
				loadFilter();
			return true;
		case R.id.action_search:
			mSearchView.setIconified(false);
			return true;
		case R.id.action_settings:
			Intent i = new Intent(getActivity(), PrefListActivity.class);
			// PrefListFragment receives this value as its prefId argument.
			i.putExtra("prefId", 0);
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.anim_slide_in_right,
					R.anim.anim_slide_out_left);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public boolean onQueryTextSubmit(String query) {

		Intent intent = new Intent(getActivity(), SearchListActivity.class);
		intent.putExtra("api_site_parameter", filter.api_site_parameter);
		intent.putExtra("site_url", site_url);
		intent.putExtra("searchText", query);
		startActivity(intent);

		getActivity().overridePendingTransition(R.anim.anim_slide_in_right,
				R.anim.anim_slide_out_left);

		// Collapsing and clearing without submitting leaves the view ready for the next search.
		// Returning false lets the SearchView also apply its default handling.
		mSearchView.onActionViewCollapsed();
		mSearchView.setQuery("", false);

		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {

		return false;
	}

	@Override
	public void onStop() {
		super.onStop();
		LOGE(TAG, "onStop");
		// Clearing the flag together with the cancel matters because Volley delivers no callback
		// for a cancelled request, so nothing else would reset it.
		isLoading = false;
		StackRemoteApplication.getInstance()
				.cancelPendingRequests(queueIdentifier);
	}

}
