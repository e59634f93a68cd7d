/*
 * Edits a saved filter in a dialog: a background task loads the filter by filterId, fills in the
 * name, in-title text, icon, sort spinners and tag views, and the save button writes the changes
 * through DatasourceSite.updateFilter. The updated filter and its list position then go to the
 * FilterAddedListener. Tag suggestions come from a Volley GsonRequest for the text typed in the
 * autocomplete box, and picking one adds a removable tag view. tagList is kept in step with the
 * tag views, and currentFilterColor is an index into the icons array. onViewCreated sets the
 * spinner adapters before the fetch starts, because onPostExecute looks up positions in them.
 */
package com.b5d.android.ui.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.AsyncTask;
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
import com.b5d.android.util.LogUtils;
import com.b5d.android.widgets.AbstractErrorListener;
import com.b5d.android.widgets.viewgroup.FilterCircleViewGroup;

import java.util.ArrayList;
import java.util.List;

public class EditFilterDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Filter icon drawables, obtained in onCreate and recycled in onDestroy; a filter's colour is
     * stored as an index into this array.
     */
    private TypedArray icons;
    private AutoCompleteTextView autoCompView;
    private Resources res;
    private int currentFilterColor;
    private Filter filter;
    /**
     * Tag names currently shown in container_tags; every add and remove changes the list and the
     * views together, and the list is what gets saved.
     */
    private List<String> tagList;
    /**
     * Page number passed to the tag API; this class only ever sets it to 1.
     */
    private int page;
    private List<String> items;
    /**
     * Search text of the last tag response that arrived; loadTags compares against it to skip
     * repeat requests. It starts empty, so the first search always goes to the network.
     */
    private String previous_tag_search;
    private Spinner spinnerSort;
    private Spinner spinnerOrder;
    private FilterAddedListener mFilterAddedListener;
    /**
     * Id of the filter to load, and its position in the caller's list, which is handed back
     * through onFilterUpdated.
     */
    private Long filterId;
    private int position;
    private static final String TAG = LogUtils.makeLogTag(EditFilterDialog.class);

    /**
     * No-argument constructor so the framework can instantiate the fragment.
     */
    @SuppressWarnings("unused")
    public EditFilterDialog() {
    }

    /**
     * Values are kept only in fields, not in fragment arguments; setRetainInstance keeps this
     * instance across configuration changes.
     */
    public EditFilterDialog(Long _filterId, int _pos) {
        this.filterId = _filterId;
        this.position = _pos;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, because the layout supplies its own dialog_title text.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_Dialog);
        tagList = new ArrayList<String>();
        currentFilterColor = 0;
        page = 1;
        items = new ArrayList<String>();
        previous_tag_search = "";
        res = getResources();
        icons = res.obtainTypedArray(R.array.filter_icons);
        // A retained fragment keeps its fields and skips onCreate on a configuration change, but
        // its view is rebuilt, so onViewCreated runs again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_add_filter, container);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        ((TextView) getView().findViewById(R.id.dialog_title)).setText("Edit Filter");
        // Picking a suggestion goes to onItemClick; the buttons below all go to the onClick
        // switch.
        autoCompView = (AutoCompleteTextView) getView().findViewById(R.id.tag_select_text);
        autoCompView.setOnItemClickListener(this);
        getView().findViewById(R.id.btn_save).setOnClickListener(this);
        getView().findViewById(R.id.btn_cancel).setOnClickListener(this);
        getView().findViewById(R.id.selected_icon).setOnClickListener(this);
        getView().findViewById(R.id.btn_tagadd).setOnClickListener(this);
        spinnerSort = (Spinner) getView().findViewById(R.id.spinner_sort);
        spinnerOrder = (Spinner) getView().findViewById(R.id.spinner_sort_order);

        // The spinners show these display strings, and the same strings are what updateFilter
        // saves and onPostExecute matches.
        ArrayAdapter<CharSequence> sortAdapter = new ArrayAdapter(getActivity(), R.layout.nav_drawer_list_item, res.getStringArray(R.array.sort_names));
        ArrayAdapter<CharSequence> orderAdapter = new ArrayAdapter(getActivity(), R.layout.nav_drawer_list_item, res.getStringArray(R.array.sort_order_names));

        spinnerSort.setAdapter(sortAdapter);
        spinnerOrder.setAdapter(orderAdapter);

        // Builds the colour panel and shows icon 0 until the loaded filter replaces it.
        createColorCircles();

        // Started only after the adapters are set, because onPostExecute selects spinner positions
        // from them.
        new AsyncTaskFetchFilter().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Items are Strings because the adapter is built from the tag names in items.
        String selectedTagName = (String) adapterView.getItemAtPosition(i);
        createTagHolder(selectedTagName);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // safety check
        if (getDialog() == null)
            return;

        // Animations are set here, when the dialog window exists; getDialog is null when the
        // fragment is not shown as a dialog.
        getDialog().getWindow().setWindowAnimations(R.style.DialogAnimation);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        icons.recycle();
        // Cancels tag requests queued with this TAG, so no response arrives after the fragment is
        // gone.
        StackRemoteApplication.getInstance().cancelPendingRequests(TAG);
    }

    @Override
    public void onDestroyView() {
        // On a retained dialog, the dismiss listener is cleared so that dismissing during view
        // teardown on a configuration change does not reach the fragment's dismiss handling.
        if (getDialog() != null && getRetainInstance())
            getDialog().setOnDismissListener(null);
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.selected_icon:
                // Opens the colour panel; FilterButtonOnClickListener hides it again after a
                // choice.
                getView().findViewById(R.id.btn_panel_colors).setVisibility(View.VISIBLE);
                break;

            case R.id.btn_save:
                updateFilter();
                break;

            case R.id.btn_cancel:
                getDialog().dismiss();
                break;

            case R.id.btn_tagadd:
                loadTags();
                break;
        }

    }

    /**
     * The load panel shows either the progress and note, or the error and retry button;
     * showLoading and showError set the same five views in opposite ways.
     */
    private void showLoading(String msg) {
        getView().findViewById(R.id.load_panel).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.txt_note).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.txt_error).setVisibility(View.GONE);
        getView().findViewById(R.id.btn_retry).setVisibility(View.GONE);
        ((TextView) getView().findViewById(R.id.txt_note)).setText(msg);
    }

    private void showError(String msg) {
        getView().findViewById(R.id.load_panel).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.progress).setVisibility(View.GONE);
        getView().findViewById(R.id.txt_note).setVisibility(View.GONE);
        getView().findViewById(R.id.txt_error).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.btn_retry).setVisibility(View.VISIBLE);
        ((TextView) getView().findViewById(R.id.txt_error)).setText(msg);
    }

    /**
     * Hides the keyboard, reads the inputs and checks them in order: the name must not be blank,
     * then the in-title text or at least one tag must be present. For example, name "Java",
     * in-title "  " and no tags shows an error and keeps the dialog open. A valid form is saved,
     * reported to the listener and the dialog is dismissed.
     */
    private void updateFilter() {

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        // The loading panel is shown before validation, and a failed check replaces it with the
        // error panel.
        showLoading("Creating tag, please wait...");

        String filterName = ((EditText) getView().findViewById(R.id.filter_name)).getText().toString();
        String inTitle = ((EditText) getView().findViewById(R.id.text_in_title)).getText().toString();
        // The selected display strings are saved as they are.
        String order = spinnerOrder.getSelectedItem().toString();
        String sort = spinnerSort.getSelectedItem().toString();

        if (filterName != null && filterName.trim().length() > 0) {

            if (inTitle.trim().length() <= 0 && tagList.size() <= 0) {
                showError("Enter either search in title text or select atleast 1 tag to create a filter");
                return;
            }

            // Updates the filter loaded by AsyncTaskFetchFilter, storing currentFilterColor as the
            // icon index.
            Filter newfilter = DatasourceSite.getInstance(getActivity().getApplicationContext()).updateFilter(filter, filterName, currentFilterColor, inTitle, tagList, order, sort);

            if (mFilterAddedListener != null)
                mFilterAddedListener.onFilterUpdated(newfilter, position);

            getDialog().dismiss();

        } else {
            showError("Enter filter name");
        }

    }

    /**
     * Adds a tag chosen by the user after rejecting blank names, exact duplicates (List.contains
     * is case-sensitive) and a sixth tag. Duplicates are checked first, so re-adding an existing
     * tag when 5 are present reports the duplicate.
     */
    private void createTagHolder(String selectedTagName) {

        // return if tag name is null or whitespace
        if (!(selectedTagName != null && selectedTagName.trim().length() > 0)) {
            Toast.makeText(getActivity(), "Please select a tag to add", Toast.LENGTH_SHORT).show();
            showError("Select a tag");
            return;
        }

        // return if tag is already present
        if (tagList.contains(selectedTagName)) {
            Toast.makeText(getActivity(), "Tag already present", Toast.LENGTH_SHORT).show();
            showError("Tag already added");
            return;
        }

        // check for number of tags already available and return if maximum
        if (tagList.size() >= 5) {
            Toast.makeText(getActivity().getApplicationContext(), "Maximum of 5 tags", Toast.LENGTH_SHORT).show();
            showError("You can only add 5 tags");
            return;
        }

        // clear the contents of the auto complete view
        ((EditText) getView().findViewById(R.id.tag_select_text)).setText("");

        // add the selected tag to the tag list
        tagList.add(selectedTagName);

        // get the LinearLayout Tag Container
        final LinearLayout containerTags = (LinearLayout) getView().findViewById(R.id.container_tags);

        // inflate the selected tag layout
        final View tagContainer = getActivity().getLayoutInflater().inflate(R.layout.tag_container, null);

        // set the tag name text
        ((TextView) tagContainer.findViewById(R.id.tagName)).setText(selectedTagName);

        // The remove button carries the tag name, so its click removes the first list entry equal
        // to that name.
        tagContainer.findViewById(R.id.btn_removetag).setTag(selectedTagName);

        // remove the tag on click
        tagContainer.findViewById(R.id.btn_removetag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // remove the tag from the main container
                containerTags.removeView(tagContainer);

                // remove the tag from the tag list too
                tagList.remove(view.getTag().toString());

            }
        });

        // add the view to the container
        containerTags.addView(tagContainer);

    }

    /**
     * Builds the same removable tag view as createTagHolder but without its checks, for restoring
     * saved tags.
     */
    private void createPreviousTagHolder(String selectedTagName) {

        // add the selected tag to the tag list
        tagList.add(selectedTagName);

        // get the LinearLayout Tag Container
        final LinearLayout containerTags = (LinearLayout) getView().findViewById(R.id.container_tags);

        // inflate the selected tag layout
        final View tagContainer = getActivity().getLayoutInflater().inflate(R.layout.tag_container, null);

        // set the tag name text
        ((TextView) tagContainer.findViewById(R.id.tagName)).setText(selectedTagName);
        tagContainer.findViewById(R.id.btn_removetag).setTag(selectedTagName);

        // remove the tag on click
        tagContainer.findViewById(R.id.btn_removetag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // remove the tag from the main container
                containerTags.removeView(tagContainer);

                // remove the tag from the tag list too
                tagList.remove(view.getTag().toString());

            }
        });

        containerTags.addView(tagContainer);

    }

    /**
     * Adds one button per icon, each tagged with its index i; for example, the third button
     * carries 2, and clicking it sets currentFilterColor to 2.
     */
    private void createColorCircles() {

        ((ImageButton) getView().findViewById(R.id.selected_icon)).setImageDrawable(icons.getDrawable(0));

        // get the color panel
        final FilterCircleViewGroup layout = (FilterCircleViewGroup) getView().findViewById(R.id.btn_panel_colors);

        for (int i = 0; i < icons.length(); i++) {

            // inflate the color item layout
            View tagContainer = getActivity().getLayoutInflater().inflate(R.layout.filter_color_item, null);

            // set the color icon
            ((ImageButton) tagContainer.findViewById(R.id.ImageButton01)).setImageDrawable(icons.getDrawable(i));

            ((ImageButton) tagContainer.findViewById(R.id.ImageButton01)).setTag(i);

            // select the color on click
            ((ImageButton) tagContainer.findViewById(R.id.ImageButton01)).setOnClickListener(new FilterButtonOnClickListener());

            // add the view to the container
            layout.addView(tagContainer);
        }

    }

    // region listener

    public void setFilterAddedListener(FilterAddedListener _mFilterAddedListener) {
        // Without a listener the save still happens, but no onFilterUpdated call is made.
        mFilterAddedListener = _mFilterAddedListener;
    }

    /**
     * Fetches tag suggestions for the typed text and ignores blank input. If the text matches the
     * last answered search, ignoring case, the existing dropdown is shown again; for example,
     * "java" then "JAVA" sends only one request. Otherwise a GsonRequest parses the reply into
     * TagResult for ResultResponseListener.
     */
    private void loadTags() {

        if (!(autoCompView.getText().toString() != null && autoCompView.getText().toString().trim().length() > 0)) {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter a text to search for related tags", Toast.LENGTH_LONG).show();
            return;
        }

        String url;

        if (previous_tag_search.length() > 0 && previous_tag_search.equalsIgnoreCase(autoCompView.getText().toString())) {
            autoCompView.showDropDown();

        } else {

            // Drops the old suggestions so they are not offered while the new request is in
            // flight.
            autoCompView.setAdapter(null);

            url = ApiMethods.getTagListApi(getActivity(), autoCompView.getText().toString(), page);

            // Request the tag list from the provided URL.
            GsonRequest<TagResult> jsObjRequest = new GsonRequest<TagResult>(Request.Method.GET, url, TagResult.class, null, new ResultResponseListener(), new AbstractErrorListener("EditFilterDialog") {
                @Override
                public void finishedError(String msg) {
                }
            });

            LogUtils.LOGD(TAG, "starting volley");

            // Add the request to the RequestQueue, tagged so that onDestroy can cancel it.
            StackRemoteApplication.getInstance().addToRequestQueue(jsObjRequest, TAG);

        }
    }

    // endregion


    // region internal classes

    private class ResultResponseListener implements Response.Listener<TagResult> {
        /**
         * Records the searched text, replaces items and the adapter when tags came back, and
         * otherwise shows a toast; any exception is shown and recorded together with the response.
         */
        @Override
        public void onResponse(TagResult response) {

            LogUtils.LOGI(TAG, "Response : " + response);

            try {
                // Set before the item check, so a search that found nothing is also not repeated
                // for the same text.
                previous_tag_search = autoCompView.getText().toString();

                if (response.items.size() > 0) {
                    items.clear();

                    for (Tag tag : response.items)
                        items.add(tag.name);

                    autoCompView.setAdapter(new ArrayAdapter<>(getActivity().getApplicationContext(), R.layout.list_item_tag_select, items.toArray()));
                    autoCompView.showDropDown();

                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "No Tags found for the specified search term", Toast.LENGTH_LONG).show();
                }


            } catch (Exception ex) {
                Toast.makeText(getActivity().getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                ErrorUtils.recordError("EditFilterDialog", ex.getMessage(), null, response);
            }


        }
    }

    private class FilterButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            LogUtils.LOGI(TAG, "Clicked on " + view.getTag());
            // The button tag holds the icon index set in createColorCircles, parsed back from its
            // string form.
            currentFilterColor = Integer.parseInt(view.getTag().toString());
            ((ImageView) getView().findViewById(R.id.selected_icon)).setImageDrawable(icons.getDrawable(Integer.parseInt(view.getTag().toString())));
            getView().findViewById(R.id.btn_panel_colors).setVisibility(View.GONE);

        }
    }

    /**
     * Loads the saved filter by filterId off the main thread; onPostExecute shows it in the views.
     */
    private class AsyncTaskFetchFilter extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the main thread and stores the filter in a field that onPostExecute reads
            // on the main thread.
            filter = DatasourceSite.getInstance(getActivity().getApplicationContext()).getFilter(filterId);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            LogUtils.LOGD(TAG, "populate filter values");
            // The loaded index becomes the current colour, so saving without picking a colour
            // keeps it.
            currentFilterColor = filter.filterColor;
            ((ImageButton) getView().findViewById(R.id.selected_icon)).setImageDrawable(icons.getDrawable(filter.filterColor));
            ((EditText) getView().findViewById(R.id.filter_name)).setText(filter.filterName);
            ((EditText) getView().findViewById(R.id.text_in_title)).setText(filter.filterInTitle);

            // Stored sort name and type are matched against the display strings of sort_names and
            // sort_order_names, the same strings updateFilter saves from
            // getSelectedItem().toString().
            spinnerSort.setSelection(((ArrayAdapter<String>) spinnerSort.getAdapter()).getPosition(filter.filterSortName));
            spinnerOrder.setSelection(((ArrayAdapter<String>) spinnerOrder.getAdapter()).getPosition(filter.filterSortType));
            // A retained dialog fetches again once its view is rebuilt, so the list restarts with
            // the new tag views.
            tagList.clear();
            // Saved tags are stored as one ';'-joined string, and blank pieces are skipped; for
            // example, "java;;android" restores two tags.
            if (filter.filterTagged != null) {
                String[] array = filter.filterTagged.split(";");
                for (String tags : array) {
                    if (tags.trim().length() > 0)
                        createPreviousTagHolder(tags);
                }
            }
        }
    }

    // endregion

}
