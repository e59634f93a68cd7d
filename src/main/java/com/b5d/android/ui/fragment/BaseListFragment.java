/*
 * Abstract list screen that builds a ListView with a footer row and drives subclasses through four
 * hooks. initListView sets the adapter, initLoadData starts loading, fetchPaginatedData loads the
 * next page and onListItemClick handles taps. initLoadData runs from onActivityCreated and again
 * from every onResume; both subclasses shown guard it with isLoading, so a second call while a
 * request is running does nothing. A scroll listener asks for the next page once the footer is
 * reached.
 */
package com.b5d.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.b5d.android.R;
import com.b5d.android.util.LogUtils;

public abstract class BaseListFragment extends BaseFragment {

	private static final String TAG = LogUtils
			.makeLogTag(BaseListFragment.class);
	protected ListView listView;
	private View rootView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		initLoadData();
	}

	abstract void initListView();

	abstract void fetchPaginatedData();

	abstract void onListItemClick(AdapterView<?> adapterView, View view,
			int position, long id);

	abstract void initLoadData();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_base_list_container,
				container, false);
		listView = (ListView) rootView.findViewById(R.id.lvBase);
		footer = inflater.inflate(R.layout.footer_base, null, false);
		// The footer is added as not selectable, so taps on it are not passed to onListItemClick.
		listView.addFooterView(footer, null, false);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		rootView = null;
		listView.setOnItemClickListener(null);
		listView.setOnScrollListener(null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initListView();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				onListItemClick(adapterView, view, position, id);
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView absListView, int i) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// list fully scrolled: load the next page
				if (listView.getLastVisiblePosition() == listView.getAdapter()
						.getCount() - 1
						&& (listView.getChildAt(listView.getChildCount() - 1)
								.getBottom() / 2) <= listView.getHeight()
						&& !isLoading && hasMore && page != 1) {
					fetchPaginatedData();
				}
			}
		});
		initLoadData();
	}
}
