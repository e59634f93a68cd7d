/*
 * Dialog for building a saved filter for one site. A filter has a name, optional in-title search
 * text, up to five tags picked from API suggestions, a colour index, and sort and order choices.
 * loadTags sends a tag-search request or reuses the last suggestions. ResultResponseListener fills
 * the AutoCompleteTextView's dropdown, and picking a suggestion calls createTagHolder, which
 * records the tag in tagList and adds a removable row. createFilter checks the inputs, stores the
 * filter through DatasourceSite and passes the result to the listener the caller set. The instance
 * is retained, so tagList, the colour choice and previous_tag_search survive configuration
 * changes.
 */
package com.b5d.android.ui.fragment.dialog;

import static com.b5d.android.util.LogUtils.LOGI;
import static com.b5d.android.util.LogUtils.makeLogTag;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.b5d.android.R;
import com.b5d.android.background.api.ApiMethods;
import com.b5d.android.background.loader.GsonRequest;
import com.b5d.android.db.DatasourceSite;
import com.b5d.android.pojo.navmenu.Filter;
import com.b5d.android.pojo.stackexchange.Tag;
import com.b5d.android.pojo.stackexchange.TagResult;
import com.b5d.android.ui.StackRemoteApplication;
import com.b5d.android.ui.communication.FilterAddedListener;
import com.b5d.android.util.ErrorUtils;
import com.b5d.android.widgets.AbstractErrorListener;
import com.b5d.android.widgets.viewgroup.FilterCircleViewGroup;

import java.util.ArrayList;
import java.util.List;

public class AddFilterDialog extends DialogFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Colour drawables from a resource array. A filter's colour is stored as an index into this
	 * array.
	 */
	private TypedArray icons;
	private Resources res;
	/**
	 * Index into icons. It starts at 0, matching the drawable createColorCircles puts on the
	 * selector button.
	 */
	private int currentFilterColor;
	private AutoCompleteTextView autoCompView;
	private Spinner spinnerSort;
	private Spinner spinnerOrder;
	private String api_site_parameter;
	/**
	 * Only stored so it can be passed on to insertFilter.
	 */
	private int count;
	private List<String> items;
	/**
	 * Stays 1, so each tag search asks for the first page only.
	 */
	private int page;
	private static final String TAG = makeLogTag(AddFilterDialog.class);

	/**
	 * The no-argument form leaves api_site_parameter and count at their defaults. The retained
	 * instance keeps the values given to the two-argument form across configuration changes.
	 */
	public AddFilterDialog() {

	}

	public AddFilterDialog(String _api_site_parameter, int _count) {
		api_site_parameter = _api_site_parameter;
		count = _count;
		LOGI(TAG, "Api site para : " + api_site_parameter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.filterDialog);
		tagList = new ArrayList<String>();
		currentFilterColor = 0;
		page = 1;
		items = new ArrayList<String>();
		previous_tag_search = "";
		res = getResources();
		// This TypedArray is recycled in onDestroy, so it must not be used after that.
		icons = res.obtainTypedArray(R.array.filter_colors);
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.add_filter_dialog, container);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		autoCompView = ((AutoCompleteTextView) getView().findViewById(
				R.id.filterTagSelect));
		autoCompView.setOnItemClickListener(this);
		getView().findViewById(R.id.createFilterBtn).setOnClickListener(this);
		getView().findViewById(R.id.cancelBtn).setOnClickListener(this);
		getView().findViewById(R.id.filterColorSelect).setOnClickListener(this);
		getView().findViewById(R.id.addTagBtn).setOnClickListener(this);
		spinnerSort = ((Spinner) getView().findViewById(R.id.spinnerSort));
		spinnerOrder = ((Spinner) getView().findViewById(R.id.spinnerOrder));

		spinnerSort.setAdapter(new ArrayAdapter<String>(getActivity(),
				R.layout.simple_list_item, res.getStringArray(R.array.sort)));
		spinnerOrder.setAdapter(new ArrayAdapter<String>(getActivity(),
				R.layout.simple_list_item, res.getStringArray(R.array.order)));

		// Builds the colour picker once the view exists, because the picker needs the inflated
		// layout.
		createColorCircles();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// The chosen suggestion string becomes a tag immediately.
		String str = (String) adapterView.getItemAtPosition(position);
		createTagHolder(str);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		// There is no dialog when the fragment is shown embedded, so the animation is only set
		// when a dialog exists.
		if (getDialog() != null) {
			getDialog().getWindow().setWindowAnimations(
					R.style.Animation_Filter_Dialog);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		icons.recycle();
		StackRemoteApplication.getInstance().cancelPendingRequests(TAG);
	}

	@Override
	public void onDestroyView() {
		// With a retained instance, clearing the dismiss listener stops the view teardown during a
		// configuration change from dismissing and removing the fragment.
		if (getDialog() != null && getRetainInstance())
			getDialog().setOnDismissListener(null);
		super.onDestroyView();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.createFilterBtn:
			createFilter();
			break;
		case R.id.cancelBtn:
			this.getDialog().dismiss();
			break;
		case R.id.filterColorSelect:
			// Shows the colour circles. Choosing one hides them again.
			getView().findViewById(R.id.circleContainer).setVisibility(
					View.VISIBLE);
			break;
		case R.id.addTagBtn:
			loadTags();
			break;
		}

	}

	/**
	 * showLoading and showError share one status area: loading shows the spinner and text, error
	 * shows the icon and message, and each hides the other's views.
	 */
	private void showLoading(String msg) {
		this.getView().findViewById(R.id.errorContainer)
				.setVisibility(View.VISIBLE);
		this.getView().findViewById(R.id.infoSpinner).setVisibility(View.VISIBLE);
		this.getView().findViewById(R.id.infoText)
				.setVisibility(View.VISIBLE);
		this.getView().findViewById(R.id.infoIcon).setVisibility(View.GONE);
		this.getView().findViewById(R.id.info).setVisibility(View.GONE);
		((TextView) this.getView()
				.findViewById(R.id.infoText)).setText(msg);
	}

	private void showError(String msg) {
		this.getView().findViewById(R.id.errorContainer)
				.setVisibility(View.VISIBLE);
		this.getView().findViewById(R.id.infoSpinner).setVisibility(View.GONE);
		this.getView().findViewById(R.id.infoText)
				.setVisibility(View.GONE);
		this.getView().findViewById(R.id.infoIcon).setVisibility(View.VISIBLE);
		this.getView().findViewById(R.id.info).setVisibility(View.VISIBLE);
		((TextView) this.getView()
				.findViewById(R.id.info)).setText(msg);
	}

	/**
	 * Hides the keyboard and shows a loading message, then checks the input. A name is required,
	 * plus either title text or at least one tag. For example, name "Java" with empty title text
	 * and tags ["java"] creates a filter, while an empty name shows "Enter filter name". A failed
	 * check replaces the loading message with an error.
	 */
	private void createFilter() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

		showLoading("Creating tag, please wait...");
		String filterName = ((EditText) getView()
				.findViewById(R.id.filterName)).getText().toString();
		String inTitle = ((EditText) getView().findViewById(R.id.searchText))
				.getText().toString();
		// The spinners hold the string arrays set in onViewCreated, so the selected label is what
		// gets stored.
		String order = spinnerOrder.getSelectedItem().toString();
		String sort = spinnerSort.getSelectedItem().toString();
		if (filterName != null && filterName.trim().length() > 0) {
			if (inTitle.trim().length() > 0 || tagList.size() > 0) {
				Filter filter = DatasourceSite.getInstance(
						getActivity().getApplicationContext()).insertFilter(
						api_site_parameter, filterName, currentFilterColor,
						inTitle, tagList, order, sort, this.count);
				// The filter is saved before the listener check, so it is stored even when no
				// listener is set.
				if (mFilterAddedListener != null)
					mFilterAddedListener.onFilterAdded(filter);
				this.getDialog().dismiss();
			} else {
				showError("Enter either search in title text or select atleast 1 tag to create a filter");
			}

		} else {
			showError("Enter filter name");
		}
	}

	/**
	 * Tags in the order they were added, at most five, with no exact duplicates.
	 */
	private List<String> tagList;
	/**
	 * The text of the last search whose response arrived. An empty string means no search has
	 * completed yet.
	 */
	private String previous_tag_search;

	/**
	 * Rejects blank input, then an exact duplicate, then a sixth tag (size already 5). Each
	 * rejection shows a toast and an error message. An accepted tag clears the input box, joins
	 * tagList and gets its own row.
	 */
	private void createTagHolder(String tag) {
		if (tag != null && tag.trim().length() > 0) {
			if (tagList.contains(tag)) {
				Toast.makeText(getActivity().getApplicationContext(),
						"Tag already present", Toast.LENGTH_SHORT).show();
				showError("Tag already added");
			} else {
				if (tagList.size() >= 5) {
					Toast.makeText(getActivity().getApplicationContext(),
							"Maximum of 5 tags", Toast.LENGTH_SHORT).show();
					showError("You can only add 5 tags");
				} else {
					((EditText) getView().findViewById(R.id.filterTagSelect))
							.setText("");
					tagList.add(tag);
					final LinearLayout containerTags = (LinearLayout) getView()
							.findViewById(R.id.tagContainer);
					final View tagContainer = getActivity()
							.getLayoutInflater().inflate(
									R.layout.layout_tags_container, null);
					((TextView) tagContainer.findViewById(R.id.tagName))
							.setText(tag);
					// The tag string is stored on the remove button, so its click handler knows
					// which list entry to drop along with the row.
					tagContainer.findViewById(R.id.removeBtn).setTag(tag);
					tagContainer.findViewById(R.id.removeBtn)
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									containerTags.removeView(tagContainer);
									// Removes the first equal string, and tagList holds no
									// duplicates.
									tagList.remove(view.getTag().toString());
								}
							});
					containerTags.addView(tagContainer);
				}
			}
		} else {
			Toast.makeText(getActivity().getApplicationContext(),
					"Please select a tag to add", Toast.LENGTH_SHORT).show();
			showError("Select a tag");
		}
	}

	/**
	 * Each circle carries its array index as its view tag, and FilterButtonOnClickListener reads
	 * that index back.
	 */
	private void createColorCircles() {
		((ImageButton) getView().findViewById(R.id.filterColorSelect))
				.setImageDrawable(icons.getDrawable(0));
		final FilterCircleViewGroup layout = (FilterCircleViewGroup) getView()
				.findViewById(R.id.circleContainer);
		for (int i = 0; i < icons.length(); i++) {
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.layout_filter_circles, null);
			((ImageButton) view.findViewById(R.id.filterCircle))
					.setImageDrawable(icons.getDrawable(i));
			((ImageButton) view.findViewById(R.id.filterCircle)).setTag(i);
			((ImageButton) view.findViewById(R.id.filterCircle))
					.setOnClickListener(new FilterButtonOnClickListener());
			layout.addView(view);
		}
	}

	private class FilterButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			LOGI(TAG, "Clicked on " + view.getTag());
			// For example, the third circle has tag 2, so currentFilterColor becomes 2 and the
			// selector shows icons[2].
			currentFilterColor = Integer.parseInt(view.getTag()
					.toString());
			((ImageView) getView().findViewById(R.id.filterColorSelect))
					.setImageDrawable(icons.getDrawable(Integer.parseInt(view
							.getTag().toString())));
			getView().findViewById(R.id.circleContainer).setVisibility(
					View.GONE);
		}

	}

	/**
	 * May be null. createFilter checks it before notifying.
	 */
	private FilterAddedListener mFilterAddedListener;

	public void setFilterAddedListener(
			FilterAddedListener _mFilterAddedListener) {
		mFilterAddedListener = _mFilterAddedListener;
	}

	/**
	 * Blank search text is rejected. Text equal to the last completed search, ignoring case, only
	 * reopens the dropdown.
	 */
	private void loadTags() {

		if (autoCompView.getText().toString() != null
				&& autoCompView.getText().toString().trim().length() > 0) {

			// same search as last time: reuse the already loaded suggestions
			if (previous_tag_search.length() > 0
					&& previous_tag_search.equalsIgnoreCase(autoCompView
							.getText().toString())) {
				autoCompView.showDropDown();
			} else {

				// Clearing the adapter keeps suggestions from the previous search from showing
				// while the new request runs.
				autoCompView.setAdapter(null);
				GsonRequest<TagResult> jsObjRequest = new GsonRequest<TagResult>(
						Request.Method.GET, ApiMethods.getTagListApi(
								getActivity(), autoCompView.getText()
										.toString(), page), TagResult.class,
						null, new ResultResponseListener(),
						new AbstractErrorListener("AddFilterDialog") {

							// Request failures are ignored here, so no message appears.
							@Override
							public void finishedError(String msg) {

							}
						});
				// Tagged so that onDestroy can cancel it.
				StackRemoteApplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
			}
		} else {
			Toast.makeText(
					getActivity().getApplicationContext(),
					"Please enter a text to search for related tags",
					Toast.LENGTH_LONG).show();
		}
	}

	private class ResultResponseListener implements
			Response.Listener<TagResult> {

		@Override
		public void onResponse(TagResult result) {
			LOGI(TAG, "Response : " + result);
			try {
				// Recorded before the result is checked, so the next matching search takes the
				// reuse branch.
				previous_tag_search = autoCompView.getText().toString();
				if (result.items.size() > 0) {
					// The list is reused: it is cleared and refilled with the tag names from this
					// response.
					items.clear();
					for (Tag item : result.items) {
						items.add(item.name);
					}

					autoCompView.setAdapter(new ArrayAdapter<Object>(
							getActivity().getApplicationContext(),
							R.layout.simple_list_item_dropdown, items.toArray()));
					autoCompView.showDropDown();
				} else {
					Toast.makeText(getActivity().getApplicationContext(),
							"No Tags found for the specified search term",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(getActivity().getApplicationContext(),
						"Something went wrong", Toast.LENGTH_LONG).show();
				ErrorUtils.recordError("EditFilterDialog", e.getMessage(),
						null, result);
			}
		}

	}
}
