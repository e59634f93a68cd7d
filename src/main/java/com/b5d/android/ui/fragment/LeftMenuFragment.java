/*
 * Runs a navigation drawer with two drag-reorderable lists: the saved sites, on a sliding-up
 * panel, and the filters of the current site. Loaders 0, 1 and 2 read all sites, the current
 * site's filters and the current site from the database. onLoadFinished chains their results: the
 * site list starts the current-site load, a loaded site starts the filter load, and the filter
 * result selects the first filter through innerHandler. Selecting a filter swaps a
 * QuestionListFragment into the activity's content container. The activity receives lock, close
 * and add-stack requests through LeftMenuFragmentListener, and new list orders are saved to
 * DatasourceSite on background tasks when edit mode is switched off.
 */
package com.b5d.android.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.b5d.android.R;
import com.b5d.android.background.loader.LoaderDbAllSites;
import com.b5d.android.background.loader.LoaderDbCurrentSite;
import com.b5d.android.background.loader.LoaderDbSiteFilters;
import com.b5d.android.db.DatasourceSite;
import com.b5d.android.pojo.navmenu.Filter;
import com.b5d.android.pojo.stackexchange.Site;
import com.b5d.android.ui.StackRemoteApplication;
import com.b5d.android.ui.activity.AccountActivity;
import com.b5d.android.ui.adapter.NavFilterAdapter;
import com.b5d.android.ui.adapter.NavStackAdapter;
import com.b5d.android.ui.communication.FilterAddedListener;
import com.b5d.android.ui.fragment.dialog.AddFilterDialog;
import com.b5d.android.ui.fragment.dialog.EditFilterDialog;
import com.b5d.android.util.LogUtils;
import com.b5d.android.util.PrefUtils;
import com.b5d.android.widgets.AnimateFirstDisplayListener;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.b5d.android.widgets.sliding.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LeftMenuFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<Object>, View.OnClickListener {

	public static final String TAG = LogUtils.makeLogTag(LeftMenuFragment.class);

	/**
	 * Set by the cast in onAttach and cleared in onDetach; the panel and click callbacks call it
	 * without a null check, so they must only run while the fragment is attached.
	 */
	LeftMenuFragmentListener mCallbackLeftMenu;

	/**
	 * These lists are given to the adapters in initListViews and later reassigned from the
	 * adapters' getAllItems after loads, edits and reorders.
	 */
	private List<Site> siteItems;
	private List<Filter> filterItems;

	private DragSortListView listviewStack;
	private DragSortListView listviewFilter;

	private NavStackAdapter adapterStack;
	private NavFilterAdapter adapterFilter;

	/**
	 * Set by a stack-item click or by loader 2 and cleared by checkCurrentSiteRemoved; null puts
	 * the header into the "Select a site" state and makes the footer and header clicks do nothing.
	 */
	private Site currentSite;
	/**
	 * Set on a filter click; checkFilterRemoved resets it to null and then reselects the first
	 * filter.
	 */
	private Long currentFilterId;

	/**
	 * Mirrors the last lock state sent to the activity, so onPanelSlide sends the lock once per
	 * slide rather than on every offset change.
	 */
	private Boolean isLockSet;

	private SlidingUpPanelLayout slidingUpPanellayout;

	/**
	 * The host activity must implement this; onAttach throws ClassCastException otherwise.
	 */
	public interface LeftMenuFragmentListener {
		public void addNewStack();

		public void closeDrawer();

		public void toggleLockDrawer(Boolean isLocked);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps this instance, its lists and its currentSite across configuration changes, which
		// is what lets onActivityCreated skip the database reload.
		setRetainInstance(true);

		isLockSet = false;

		siteItems = new ArrayList<Site>();
		filterItems = new ArrayList<Filter>();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_left, container, false);
		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Views and adapters must exist before any loader is started, because the loader callbacks
		// write into adapterStack, adapterFilter and the loading card.
		initSlidingPanel();

		initListViews();

		// On the first creation the full chain starts from the site list; after a recreation the
		// retained currentSite is only redrawn, and filters are not reloaded.
		if (!fragmentLoaded) {
			fragmentLoaded = true;
			loadLoaderDbAllSites();
		} else {
			initCurrentSite(false);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			mCallbackLeftMenu = (LeftMenuFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement LeftMenuFragmentListener");
		}

	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbackLeftMenu = null;
	}

	private void initSlidingPanel() {

		slidingUpPanellayout = (SlidingUpPanelLayout) getView().findViewById(
				R.id.slidingup_panel_layout);

		// Only the header layout starts a panel drag.
		slidingUpPanellayout
				.setDragView(getView().findViewById(
						R.id.header_layout));

		slidingUpPanellayout.setShadowDrawable(getResources().getDrawable(
				R.drawable.above_shadow));

		slidingUpPanellayout.setAnchorPoint(0f);

		// Keeps the activity's drawer lock in step with the panel: sliding or expanding locks it,
		// collapsing unlocks it, and anchoring changes nothing.
		slidingUpPanellayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

			@Override
			public void onPanelSlide(View panel, float slideOffset) {

				if (!isLockSet) {
					isLockSet = true;
					mCallbackLeftMenu.toggleLockDrawer(isLockSet);
				}

			}

			@Override
			public void onPanelExpanded(View panel) {
				isLockSet = true;
				mCallbackLeftMenu.toggleLockDrawer(isLockSet);
			}

			@Override
			public void onPanelCollapsed(View panel) {
				isLockSet = false;
				mCallbackLeftMenu.toggleLockDrawer(isLockSet);

			}

			@Override
			public void onPanelAnchored(View panel) {

			}
		});

	}

	/**
	 * Returns true when back was used up by collapsing an expanded panel, which also unlocks the
	 * drawer; false tells the caller to handle back itself.
	 */
	public Boolean onBackPressedFromActivity() {
		Boolean flag = false;

		if (slidingUpPanellayout.isExpanded()) {
			slidingUpPanellayout.collapsePane();
			flag = true;
			isLockSet = false;
			mCallbackLeftMenu.toggleLockDrawer(isLockSet);
		}

		return flag;
	}

	/**
	 * Equal positions are ignored; otherwise only the adapter order changes, and
	 * AsyncTaskSaveStackOrder saves it when edit mode is turned off.
	 */
	private DragSortListView.DropListener onStackDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				adapterStack.reorder(from, to);
			}
		}
	};

	/**
	 * Same as onStackDrop but for the filter list; the order is saved by AsyncTaskSaveFilterOrder.
	 */
	private DragSortListView.DropListener onFilterDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				adapterFilter.reorder(from, to);
			}
		}
	};

	private void initListViews() {

		listviewStack = (DragSortListView) getView().findViewById(
				R.id.listViewStack);
		listviewFilter = (DragSortListView) getView().findViewById(
				R.id.listViewFilter);

		listviewStack.setOnItemClickListener(new StackItemClickListener());
		listviewFilter.setOnItemClickListener(new FilterItemClickListener());

		// One controller acts as both float-view manager and touch listener; dragging starts
		// disabled and is enabled only by the footer edit button.
		DragSortController dragStackcontroller = new DragStackController(
				listviewStack);

		listviewStack.setFloatViewManager(dragStackcontroller);
		listviewStack.setOnTouchListener(dragStackcontroller);
		listviewStack.setDragEnabled(false);
		listviewStack.setDropListener(onStackDrop);

		DragSortController dragFiltercontroller = new DragFilterController(
				listviewFilter);

		listviewFilter.setFloatViewManager(dragFiltercontroller);
		listviewFilter.setOnTouchListener(dragFiltercontroller);
		listviewFilter.setDragEnabled(false);
		listviewFilter.setDropListener(onFilterDrop);

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Both lists use the nav_listview_add footer with an add button and an edit button; only
		// the add button's label differs.
		View footerview = inflater.inflate(R.layout.nav_listview_add, null,
				false);
		listviewFilter.addFooterView(footerview, null, true);
		((Button) footerview.findViewById(R.id.nav_listview_button_add))
				.setText("Add Filter");
		footerview.findViewById(R.id.nav_listview_button_add)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// With no site selected the button does nothing; otherwise the dialog gets
						// the site's api_site_parameter and the current filter count.
						if (currentSite != null) {
							FragmentManager fm = getActivity()
									.getSupportFragmentManager();
							AddFilterDialog filterEditDialog = new AddFilterDialog(
									currentSite.api_site_parameter,
									adapterFilter.getCount());

							filterEditDialog.show(fm, "afDialog");
							filterEditDialog
									.setFilterAddedListener(new FilterAddedListener() {

										@Override
										public void onFilterAdded(
												Filter newFilter) {
											LogUtils.LOGD(TAG,
													"Filter has beed added notification received");
											// A new filter is appended to the adapter in memory;
											// its database order is written only by a later
											// AsyncTaskSaveFilterOrder.
											adapterFilter.add(newFilter);
										}

										@Override
										public void onFilterUpdated(
												Filter newFilter, int pos) {
											LogUtils.LOGD(TAG,
													"Filter has beed updated notification received");
										}

									});
						}

					}
				});

		footerview.findViewById(R.id.nav_listview_button_edit)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// toggleActionButtons' result becomes the drag state, so edit mode and
						// dragging switch together; leaving edit mode saves the new order.
						listviewFilter.setDragEnabled(adapterFilter
								.toggleActionButtons());
						// do filter re-indexing if we are switching between
						// modes
						if (!listviewFilter.isDragEnabled()) {
							new AsyncTaskSaveFilterOrder().execute();
						}

					}
				});

		View footerviewstack = inflater.inflate(R.layout.nav_listview_add,
				null, false);
		listviewStack.addFooterView(footerviewstack, null, true);
		((Button) footerviewstack.findViewById(R.id.nav_listview_button_add))
				.setText("Add Stack");

		footerviewstack.findViewById(R.id.nav_listview_button_add)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Adding a site is left to the activity; its result comes back through
						// addItemsToStack or refreshStackItems.
						mCallbackLeftMenu.addNewStack();
					}
				});

		footerviewstack.findViewById(R.id.nav_listview_button_edit)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						listviewStack.setDragEnabled(adapterStack
								.toggleActionButtons());

						if (!listviewStack.isDragEnabled()) {
							new AsyncTaskSaveStackOrder().execute();
						}

					}
				});

		// The adapters wrap siteItems and filterItems and get a reference to this fragment.
		adapterStack = new NavStackAdapter(getActivity()
				.getApplicationContext(), this, siteItems);

		adapterFilter = new NavFilterAdapter(getActivity()
				.getApplicationContext(), this, filterItems);

		listviewStack.setAdapter(adapterStack);
		listviewFilter.setAdapter(adapterFilter);

		// The drag state follows each adapter's action-button state so that the two stay
		// consistent.
		listviewFilter.setDragEnabled(adapterFilter.isActionButtons());
		listviewStack.setDragEnabled(adapterStack.isActionButtons());

		// A click on the header container goes to onClick, which opens AccountActivity.
		getView().findViewById(R.id.fragment_left_layout_cp_container)
				.setOnClickListener(this);

	}

	/**
	 * Opens EditFilterDialog for filterId; on update the row at pos is replaced. Add notifications
	 * are only logged here.
	 */
	public void editFilter(Long filterId, int pos) {

		FragmentManager fm = getActivity().getSupportFragmentManager();

		EditFilterDialog editNameDialog = new EditFilterDialog(filterId, pos);

		editNameDialog.show(fm, "efDialog");
		editNameDialog.setFilterAddedListener(new FilterAddedListener() {

			@Override
			public void onFilterAdded(Filter newFilter) {
				LogUtils.LOGD(TAG, "Filter has beed added notification received");
			}

			@Override
			public void onFilterUpdated(Filter newFilter, int pos) {
				LogUtils.LOGD(TAG, "Filter has beed updated notification received");
				adapterFilter.set(pos, newFilter);
				// filterItems takes a copy of the adapter's items after an entry is replaced.
				filterItems = adapterFilter.getAllItems();
			}

		});

	}

	/**
	 * With a site set, the header shows its name and audience parsed as HTML and the
	 * high-resolution icon, falling back to icon_url. refreshFilters true starts loader 1, and the
	 * loading card then stays up until addItemsToFilter hides it; false hides the card right away.
	 */
	private void initCurrentSite(Boolean refreshFilters) {

		if (currentSite != null) {
			((TextView) getView().findViewById(R.id.left_header_title))
					.setText(Html.fromHtml(currentSite.name));
			((TextView) getView().findViewById(R.id.left_header_subtitle))
					.setText(Html.fromHtml(currentSite.audience));

			String imageUrl = (currentSite.high_resolution_icon_url != null) ? currentSite.high_resolution_icon_url
					: currentSite.icon_url;
			StackRemoteApplication
					.getInstance()
					.getUniversalImageLoader()
					.displayImage(imageUrl,
							((ImageView) (getView()
									.findViewById(R.id.left_header_icon))),
							new AnimateFirstDisplayListener());

			if (refreshFilters) {
				loadLoaderDbSiteFilters();
			} else {
				getView().findViewById(R.id.loading_card_layout).setVisibility(
						View.GONE);
			}

		} else {
			// Without a site, message 5 shows EmptyFragment once the current call returns, and the
			// loading card turns into a "Select a site" prompt.
			innerHandler.sendEmptyMessage(5);

			getView().findViewById(R.id.loading_card_layout).setVisibility(
					View.VISIBLE);

			getView().findViewById(R.id.loading_card_layout)
					.findViewById(R.id.card_progress_bar)
					.setVisibility(View.GONE);
			getView().findViewById(R.id.loading_card_layout)
					.findViewById(R.id.loading_card_text_image)
					.setVisibility(View.VISIBLE);
			((TextView) getView()
					.findViewById(R.id.loading_card_layout)
					.findViewById(R.id.loading_card_text_add_msg))
					.setText("Select a site from below");

		}

	}

	/**
	 * Maps message codes 0, 1, 3 and 5 to the all-sites load, the current-site load, first-filter
	 * selection and the empty screen.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				loadLoaderDbAllSites();
				break;

			case 1:
				loadLoaderDbCurrentSite();
				break;

			case 3:
				/* Show filter list frag */
				selectFilter(0, false);
				break;

			case 5:
				showEmptyFragment();
				break;
			}

		}
	};

	MyInnerHandler innerHandler = new MyInnerHandler(this);

	/**
	 * Static and holding only a WeakReference, so queued messages keep no strong reference to the
	 * fragment.
	 */
	static class MyInnerHandler extends Handler {
		WeakReference<LeftMenuFragment> mFrag;

		MyInnerHandler(LeftMenuFragment aFragment) {
			mFrag = new WeakReference<LeftMenuFragment>(aFragment);
		}

		@Override
		public void handleMessage(Message msg) {
			LeftMenuFragment theFrag = mFrag.get();

			switch (msg.what) {
			case 0:
				theFrag.loadLoaderDbAllSites();
				break;

			case 1:
				theFrag.loadLoaderDbCurrentSite();
				break;

			case 3:
				/* Show filter list frag, when the site has a filter */
				if (theFrag.adapterFilter.getCount() > 0)
					theFrag.selectFilter(0, false);
				break;

			case 5:
				theFrag.showEmptyFragment();
				break;
			}

		}
	}

	/**
	 * Replaces the content area with EmptyFragment using a fade-in enter animation and no exit
	 * animation.
	 */
	private void showEmptyFragment() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.fade_in, 0);
		ft.replace(R.id.content_container,
				EmptyFragment.newInstance(getString(R.string.error_show),
						R.drawable.error_icon));
		ft.commit();
	}

	/**
	 * The tag is QuestionListFragment.TAG followed by the filterId; with id 42 that is TAG + "42".
	 * If a fragment with that tag is already added, no transaction runs. A new fragment needs
	 * currentSite for site_url.
	 */
	private void selectFilter(int position, Boolean closeDrawer) {
		String fragmentTag = QuestionListFragment.TAG
				+ adapterFilter.getItem(position).filterId;

		FragmentManager fm = getActivity().getSupportFragmentManager();
		QuestionListFragment fragment = (QuestionListFragment) fm
				.findFragmentByTag(fragmentTag);

		if (fragment == null) {
			fragment = QuestionListFragment.newInstance(
					adapterFilter.getItem(position).filterId,
					currentSite.site_url);

			FragmentTransaction ft = fm.beginTransaction();
			ft.setCustomAnimations(R.anim.fade_in, 0);
			ft.replace(R.id.content_container, fragment, fragmentTag);
			ft.commit();
		}

		if (closeDrawer) {
			mCallbackLeftMenu.closeDrawer();
		}

	}

	/**
	 * Replaces the adapter contents with the loaded sites, then drops the current site if it is no
	 * longer among them.
	 */
	public void addItemsToStack(List<Site> items) {
		adapterStack.clear();
		adapterStack.addAll(items);
		siteItems = adapterStack.getAllItems();

		// check if current site has been removed.
		checkCurrentSiteRemoved();
	}

	/**
	 * Reads the site list again on a background thread and applies it in onPostExecute.
	 */
	public void refreshStackItems() {
		new AsyncTaskRefreshStacks().execute();
	}

	/**
	 * Matching is by api_site_parameter, ignoring case. When no match is found, the stored
	 * preference, the filters and currentSite are cleared, and initCurrentSite(false) shows the
	 * empty state.
	 */
	public void checkCurrentSiteRemoved() {
		// check if current site has been removed.
		if (currentSite != null) {
			Boolean isPresent = false;

			for (Site site : adapterStack.getAllItems()) {

				if (site.api_site_parameter
						.equalsIgnoreCase(currentSite.api_site_parameter)) {
					isPresent = true;
					break;
				}
			}
			if (!isPresent) {
				PrefUtils.removeCurrentSite();
				// remove filters as well
				filterItems.clear();
				adapterFilter.clear();
				currentSite = null;

				initCurrentSite(false);
			}
		}
	}

	/**
	 * Removes the site from siteItems with List.remove(Object), which matches by equals.
	 */
	public void removeSiteFromItems(Site site) {
		siteItems.remove(site);
	}

	public void removeFilterFromItems(Filter filter) {
		filterItems.remove(filter);
	}

	/**
	 * Only acts when a filter had been selected: it forgets that filter and uses message 3 to
	 * select the first remaining one, if any.
	 */
	public void checkFilterRemoved() {
		if (currentFilterId != null) {
			currentFilterId = null;
			innerHandler.sendEmptyMessage(3);
		}
	}

	/**
	 * Called with loader 1 results. It hides the loading card, leaves edit mode with dragging off,
	 * replaces the rows and then selects the first filter through message 3.
	 */
	public void addItemsToFilter(List<Filter> items) {
		getView().findViewById(R.id.loading_card_layout).setVisibility(
				View.GONE);
		adapterFilter.hideActionButtons();
		adapterFilter.clear();
		adapterFilter.addAll(items);
		filterItems = adapterFilter.getAllItems();
		listviewFilter.setDragEnabled(false);
		innerHandler.sendEmptyMessage(3);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// Without a current site the click is ignored; otherwise AccountActivity gets the site's
		// api_site_parameter and name as extras.
		case R.id.fragment_left_layout_cp_container:
			if (currentSite == null)
				break;
			Intent intent = new Intent(getActivity(), AccountActivity.class);
			intent.putExtra("api_site_parameter",
					currentSite.api_site_parameter);
			intent.putExtra("site_name", currentSite.name);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slidefromright,
					R.anim.slidetoleft);
			break;

		default:
			break;
		}

	}

	private class StackItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {

			// Clicks are ignored in edit mode. Otherwise the site is stored in prefs before loader
			// 2 runs, because that loader reads the site from PrefUtils; its result then loads the
			// filters through initCurrentSite(true).
			if (!listviewStack.isDragEnabled()) {
				currentSite = adapterStack.getItem(pos);
				PrefUtils.setCurrentSitePrefs(currentSite.api_site_parameter);
				loadLoaderDbCurrentSite();
				slidingUpPanellayout.collapsePane();
			}

		}

	}

	private class FilterItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {

			// Logs the filter list's drag state on each item click.
			LogUtils.LOGE(TAG, "Drag enabled : " + listviewFilter.isDragEnabled());

			if (!listviewFilter.isDragEnabled()) {
				// Clicks are ignored in edit mode; otherwise the filter is remembered for
				// checkFilterRemoved and shown, and the drawer closes.
				currentFilterId = adapterFilter.getItem(pos).filterId;
				selectFilter(pos, true);
			}

		}

	}

	/**
	 * Called when a new Loader needs to be created *
	 */
	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {

		// Ids 0, 1 and 2 create the all-sites, site-filters and current-site loaders; id 1 reads
		// currentSite, so it must be non-null then. Any other id returns null.
		Loader<Object> loader = null;

		switch (id) {

		case 0:

			loader = new LoaderDbAllSites(getActivity());
			break;

		case 1:

			loader = new LoaderDbSiteFilters(getActivity(),
					currentSite.api_site_parameter);
			break;

		case 2:
			loader = new LoaderDbCurrentSite(getActivity(),
					PrefUtils.getCurrentSitePrefs());
			break;
		}

		return loader;
	}

	/**
	 * Called when a Loader has finished loading its data *
	 */
	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {

		switch (loader.getId()) {

		// The current-site load starts even when data is null, so the chain continues with an
		// empty site list.
		case 0:
			if (data != null) {
				addItemsToStack((List<Site>) data);
			}

			loadLoaderDbCurrentSite();

			break;

		case 1:

			if (data != null) {
				addItemsToFilter((List<Filter>) data);
			}
			break;

		case 2:

			// Null data keeps the previous currentSite; initCurrentSite(true) then either loads
			// that site's filters or shows the empty state.
			if (data != null) {
				currentSite = (Site) data;
			}
			initCurrentSite(true);

			break;

		}

	}

	/**
	 * Called when a previously created loader is being reset, and thus making
	 * its data unavailable *
	 */
	@Override
	public void onLoaderReset(Loader<Object> loader) {

	}

	/**
	 * initLoader is used the first time and restartLoader afterwards; forceLoad then asks the
	 * loader to load straight away.
	 */
	private void loadLoaderDbAllSites() {

		if (getActivity().getSupportLoaderManager().getLoader(0) == null) {
			getActivity().getSupportLoaderManager().initLoader(0, null, this);
		} else {
			getActivity().getSupportLoaderManager().restartLoader(0, null, this);
		}

		getActivity().getSupportLoaderManager().getLoader(0).forceLoad();

	}

	private void loadLoaderDbSiteFilters() {

		if (getActivity().getSupportLoaderManager().getLoader(1) == null) {
			getActivity().getSupportLoaderManager().initLoader(1, null, this);
		} else {
			getActivity().getSupportLoaderManager().restartLoader(1, null, this);
		}

		getActivity().getSupportLoaderManager().getLoader(1).forceLoad();

	}

	/**
	 * Before the load the loading card shows its progress bar and hides the text image that
	 * initCurrentSite shows for the empty state.
	 */
	private void loadLoaderDbCurrentSite() {

		getView().findViewById(R.id.loading_card_layout).setVisibility(
				View.VISIBLE);

		getView().findViewById(R.id.loading_card_layout)
				.findViewById(R.id.card_progress_bar)
				.setVisibility(View.VISIBLE);
		getView().findViewById(R.id.loading_card_layout)
				.findViewById(R.id.loading_card_text_image)
				.setVisibility(View.GONE);

		if (getActivity().getSupportLoaderManager().getLoader(2) == null) {
			getActivity().getSupportLoaderManager().initLoader(2, null, this);
		} else {
			getActivity().getSupportLoaderManager().restartLoader(2, null, this);
		}

		getActivity().getSupportLoaderManager().getLoader(2).forceLoad();

	}

	/**
	 * Maps each site's api_site_parameter to its list index, so [a, b, c] becomes {a=0, b=1, c=2},
	 * and writes it with updateReorderStack off the main thread.
	 */
	private class AsyncTaskSaveStackOrder extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			HashMap<String, Integer> items = new HashMap<String, Integer>();
			int index = 0;

			for (Site site : adapterStack.getAllItems()) {
				items.put(site.api_site_parameter, index);
				index++;
			}

			DatasourceSite.getInstance(getActivity().getApplicationContext())
					.updateReorderStack(items);

			siteItems = adapterStack.getAllItems();

			return null;
		}

	}

	/**
	 * Same as AsyncTaskSaveStackOrder, but keyed by filterId and written with updateReorderFilter.
	 */
	private class AsyncTaskSaveFilterOrder extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			HashMap<Long, Integer> items = new HashMap<Long, Integer>();
			int index = 0;

			for (Filter filter : adapterFilter.getAllItems()) {
				items.put(filter.filterId, index);
				index++;
			}

			DatasourceSite.getInstance(getActivity().getApplicationContext())
					.updateReorderFilter(items);

			filterItems = adapterFilter.getAllItems();

			return null;
		}

	}

	/**
	 * The database is read in doInBackground and the adapter is changed only in onPostExecute,
	 * which runs on the main thread.
	 */
	private class AsyncTaskRefreshStacks extends AsyncTask<Void, Void, Void> {

		List<Site> items;

		@Override
		protected Void doInBackground(Void... params) {

			items = DatasourceSite.getInstance(
					getActivity().getApplicationContext()).getSiteList();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			adapterStack.clear();
			adapterStack.addAll(items);
			siteItems = adapterStack.getAllItems();

			// check if current site has been removed.
			checkCurrentSiteRemoved();
		}

	}

	private class DragStackController extends DragSortController {
		DragSortListView mDslv;

		public DragStackController(DragSortListView dslv) {
			super(dslv);
			mDslv = dslv;
		}

		@Override
		public View onCreateFloatView(int position) {
			// The dragged row is a new adapter view with the highlight colour; setLevel(10000) is
			// the largest drawable level.
			View v = adapterStack.getView(position, null, mDslv);
			v.setBackgroundResource(R.color.drag_drop_highlight);
			v.getBackground().setLevel(10000);
			return v;
		}

		@Override
		public void onDestroyFloatView(View floatView) {
		}

		@Override
		public int startDragPosition(MotionEvent ev) {
			// Uses the drag-handle hit position unless the touch x is at or past the list width,
			// in which case it returns INVALID_POINTER_ID (-1) and no drag starts.
			int res = super.dragHandleHitPosition(ev);
			int width = mDslv.getWidth();

			if ((int) ev.getX() >= width) {
				res = MotionEvent.INVALID_POINTER_ID;
			}
			return res;
		}
	}

	private class DragFilterController extends DragSortController {
		DragSortListView mDslv;

		public DragFilterController(DragSortListView dslv) {
			super(dslv);
			mDslv = dslv;
		}

		@Override
		public View onCreateFloatView(int position) {
			// Builds the floating filter row the same way DragStackController builds a site row.
			View v = adapterFilter.getView(position, null, mDslv);
			v.setBackgroundResource(R.color.drag_drop_highlight);
			v.getBackground().setLevel(10000);
			return v;
		}

		@Override
		public void onDestroyFloatView(View floatView) {

		}

		@Override
		public int startDragPosition(MotionEvent ev) {
			// Same x-bound rule as DragStackController.startDragPosition.
			int res = super.dragHandleHitPosition(ev);
			int width = mDslv.getWidth();

			if ((int) ev.getX() >= width) {
				res = MotionEvent.INVALID_POINTER_ID;
			}
			return res;
		}
	}

}
