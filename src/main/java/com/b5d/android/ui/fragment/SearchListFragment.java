/*
 * Shows Stack Exchange search results for one text on one site, pages through them with Volley and
 * opens a tapped question in PostListActivity. loadSearch clears the lists and calls
 * fetchPaginatedData, which queues a GET tagged with queueIdentifier. ResultResponseListener
 * appends the new questions, skipping a leading overlap, then updates the paging flags and stamps
 * lastFetchTime. A query submitted from the action bar replaces search_text, cancels pending
 * requests and reloads; isLoading is cleared on response, on error and in onStop, which keeps
 * requests to one at a time.
 */
package com.b5d.android.ui.fragment;

import static com.b5d.android.util.LogUtils.LOGD;
import static com.b5d.android.util.LogUtils.LOGE;
import static com.b5d.android.util.LogUtils.LOGI;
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
import com.b5d.android.pojo.stackexchange.Question;
import com.b5d.android.pojo.stackexchange.QuestionResult;
import com.b5d.android.ui.StackRemoteApplication;
import com.b5d.android.ui.activity.PostListActivity;
import com.b5d.android.ui.adapter.QuestionAdapter;
import com.b5d.android.util.ErrorUtils;
import com.b5d.android.util.TimeUtils;
import com.b5d.android.widgets.AbstractErrorListener;

import java.util.ArrayList;
import java.util.List;

public class SearchListFragment extends BaseListFragment implements
		SearchView.OnQueryTextListener {

	public static final String TAG = makeLogTag(SearchListFragment.class);

	private QuestionAdapter adapter;
	private List<Question> items;
	/**
	 * The current query. It is replaced on each submit and shown as the action bar subtitle.
	 */
	private String search_text;
	private String api_site_parameter;
	private String site_url;
	private SearchView mSearchView;

	public static SearchListFragment newInstance(String _api_site_parameter,
			String _site_url, String _search_text) {

		SearchListFragment f = new SearchListFragment();
		Bundle args = new Bundle();

		args.putString("searchText", _search_text);
		args.putString("api_site_parameter", _api_site_parameter);
		args.putString("site_url", _site_url);
		f.setArguments(args);

		return f;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LOGI(TAG, "onCreate");
		// Retaining the instance keeps the results and query across configuration changes while
		// the view and adapter are rebuilt.
		setRetainInstance(true);

		items = new ArrayList<Question>();
		search_text = getArguments().getString("searchText");
		api_site_parameter = getArguments().getString("api_site_parameter");
		site_url = getArguments().getString("site_url");
		// Every instance shares this tag, so a cancel here drops any search request queued by this
		// class.
		queueIdentifier = TAG;
	}

	@Override
	void initListView() {
		adapter = new QuestionAdapter(getActivity().getApplicationContext(),
				items);
		listView.setAdapter(adapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The subtitle is set once the activity exists, because the support action bar is reached
		// through it.
		super.onActivityCreated(savedInstanceState);
		((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle(
				search_text);

	}

	@Override
	void initLoadData() {
		LOGE(TAG, "InitLoadData called");

		// In this class lastFetchTime only becomes the current time in onResponse, so a recent
		// response makes this branch reuse the retained results instead of searching again.
		if (TimeUtils.isFetchTimeExpired(lastFetchTime)) {
			if (!isLoading)
				loadSearch();
		} else {
			hideLoading(true, true);
			checkInnerEmptyData();
		}

	}

	@Override
	void fetchPaginatedData() {

		if (!isLoading) {
			isLoading = true;
			showLoading(page <= 1, true);
			GsonRequest<QuestionResult> jsObjRequest = new GsonRequest<QuestionResult>(
					Request.Method.GET, ApiMethods.getSearchQuestionListApi(
							getActivity(), api_site_parameter, search_text,
							page), QuestionResult.class, null,
					new ResultResponseListener(),
					new AbstractErrorListener("SearchListFragment") {

						@Override
						public void finishedError(String msg) {
							// Both flags are cleared so that refresh can retry, while no further
							// pages are requested after the error.
							isLoading = false;
							hasMore = false;
							showMsg(msg, R.drawable.img_sad, 0);
						}
					});

			StackRemoteApplication.getInstance().addToRequestQueue(
					jsObjRequest, queueIdentifier);
		}
	}

	@Override
	void onListItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {

		Intent intent = new Intent(getActivity(), PostListActivity.class);
		intent.putExtra("api_site_parameter", api_site_parameter);
		intent.putExtra("site_url", site_url);
		intent.putExtra("questionId",
				adapter.getItem(position).question_id);
		startActivity(intent);

		getActivity().overridePendingTransition(R.anim.anim_slide_in_right,
				R.anim.anim_slide_out_left);
	}

	// Skips leading new items that already appear among the last 30 loaded items
	private void checkDuplicateAndInsert(List<Question> _items) {

		List<Question> filteredItems = new ArrayList<Question>(_items);

		try {
			// For example, with 10 loaded items end stays 0 and all ten are checked. If the first
			// new item is not among them, the whole batch is kept.
			if (items.size() > 0) {

				int end = 0;

				if (items.size() > 30)
					end = items.size() - 30;

				for (int i = 0; i < _items.size(); i++) {

					Boolean isRemoved = false;
					for (int j = items.size() - 1; j >= end; j--) {
						if (_items.get(i).equals(items.get(j))) {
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
			LOGE(TAG, "e:" + e.getMessage());
		}

		items.addAll(filteredItems);

		adapter.addAll(filteredItems);
		filteredItems.clear();
	}

	private void checkInnerEmptyData() {

		if (!hasMore) {
			String msg = getString(R.string.err_nomoredata);
			if (adapter.getCount() <= 0) {

				// With no rows, the message names the query, e.g. "There are no posts for volley."
				msg = "There are no posts for " + search_text + ".";
				showMsg(msg, R.drawable.img_sad, adapter.getCount());
			} else {
				showMsg(msg, R.drawable.img_thumbsup, adapter.getCount());
			}
		}
	}

	private void loadSearch() {

		LOGD(TAG, "loadSearch");
		// page goes back to 1 and both lists are emptied, so a refresh or a new query starts from
		// the first page.
		page = 1;
		lastFetchTime = 0L;

		items.clear();
		adapter.clear();

		fetchPaginatedData();
	}

	private class ResultResponseListener implements
			Response.Listener<QuestionResult> {

		@Override
		public void onResponse(QuestionResult result) {
			LOGI(TAG, "Response : " + result);

			hideLoading(true, true);

			try {
				checkDuplicateAndInsert(result.items);
				checkMoreFlags(result.has_more);
				checkInnerEmptyData();
			} catch (Exception e) {
				showMsg("Something went wrong", R.drawable.img_sad, 0);
				ErrorUtils.recordError(
						"SearchListFragment/ResultResponseListener",
						e.getMessage(), "Something went wrong ",
						result);
			}
			// The flag is cleared even after a caught failure, so refresh is not blocked.
			isLoading = false;
			lastFetchTime = TimeUtils.getCurrentTime();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Inflate the menu items for use in the action bar
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_search, menu);
		inflater.inflate(R.menu.menu_item_refresh, menu);

		MenuItem searchItem = menu.findItem(R.id.action_search);
		mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		mSearchView.setOnQueryTextListener(this);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case R.id.action_refresh:
			// Refresh is skipped while a request is pending.
			if (!isLoading)
				loadSearch();
			return true;
		case R.id.action_search:
			mSearchView.setIconified(false);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public boolean onQueryTextSubmit(String query) {

		// The new text replaces the old one and the subtitle follows it; loadSearch below rebuilds
		// the list for it.
		search_text = query;

		((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle(
				search_text);

		mSearchView.onActionViewCollapsed();
		mSearchView.setQuery("", false);

		// A search still loading is dropped, so its results never show under the new query.
		StackRemoteApplication.getInstance().cancelPendingRequests(queueIdentifier);
		// The flag is cleared after the cancel because fetchPaginatedData does nothing while it is
		// true, and a cancelled Volley request never reaches a listener that would reset it.
		isLoading = false;
		loadSearch();

		// Returning false leaves the SearchView's default submit handling in place.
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
		// The flag is cleared together with the cancel because a dropped request never reaches the
		// response or error listener that would reset it.
		isLoading = false;
		StackRemoteApplication.getInstance()
				.cancelPendingRequests(queueIdentifier);
	}
}
