/*
 * Exercises the navigation drawer of HomeActivity: the site list and the filter list, their edit
 * modes, and the add and edit filter dialogs. Sites and filters are stored through DatasourceSite
 * before the screen opens. The drawer lists are then driven by row taps and by buttons in each
 * list's last row, and results are checked both on screen and in the database. The fields
 * activity, sites and filters are set by openHome or by the test itself, and the helpers read
 * them, so they must be set before any helper runs.
 */
package com.b5d.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.b5d.android.R;
import com.b5d.android.StubTestBase;
import com.b5d.android.db.DatasourceSite;
import com.b5d.android.pojo.navmenu.Filter;
import com.b5d.android.pojo.stackexchange.Question;
import com.b5d.android.ui.activity.HomeActivity;
import com.b5d.android.ui.activity.ManageStackActivity;
import com.b5d.android.ui.fragment.dialog.AddFilterDialog;
import com.b5d.android.ui.fragment.dialog.EditFilterDialog;
import com.b5d.android.util.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class LeftMenuFragmentTest extends StubTestBase {

    private HomeActivity activity;
    private ListView sites;
    private ListView filters;

    private static DatasourceSite db() {
        return DatasourceSite.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Home with Stack Overflow and Super User stored, the first one current. */
    private void openHome() {
        storeSite("stackoverflow", "Stack Overflow", 0);
        storeSite("superuser", "Super User", 1);
        PrefUtils.setCurrentSitePrefs("stackoverflow");
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        sites = (ListView) activity.findViewById(R.id.listViewStack);
        filters = (ListView) activity.findViewById(R.id.listViewFilter);
        // Two sites and six filters are expected, and each list has an extra last row that holds
        // its add and edit buttons.
        waitFor("the stored sites and filters", () -> sites.getAdapter().getCount() == 2 + 1
                && filters.getAdapter().getCount() == 6 + 1);
    }

    private static void tap(ListView list, int position) {
        // Builds the row's own view and passes it with the click instead of null, as a real tap
        // would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void clickFooter(ListView list, int id) {
        // The buttons live in the last row, so this builds the row at count - 1.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ListView questions() {
        return (ListView) activity.findViewById(R.id.lvBase);
    }

    private List<String> shownTitles() {
        List<String> titles = new ArrayList<String>();
        // Stops before the last row, which is not a Question.
        for (int i = 0; i < questions().getAdapter().getCount() - 1; i++) {
            titles.add(((Question) questions().getAdapter().getItem(i)).title);
        }
        return titles;
    }

    private List<String> storedFilterNames() {
        List<String> names = new ArrayList<String>();
        // Names come straight from the database in stored order, whatever the screen shows.
        for (Filter filter : db().getFilterList("stackoverflow")) {
            names.add(filter.filterName);
        }
        return names;
    }

    @Test
    public void tappingASiteMakesItCurrentWithItsHeaderFiltersAndQuestions() {
        openHome();
        // Row 1 is Super User. Tapping it must change the header, the current-site preference and
        // the questions together.
        tap(sites, 1);
        waitFor("Super User's header", () -> text(R.id.left_header_title).equals("Super User"));
        assertEquals("superuser", PrefUtils.getCurrentSitePrefs());
        assertEquals("Super User users", text(R.id.left_header_subtitle));
        waitFor("Super User's Recent questions", () -> questions() != null
                && shownTitles().contains("Laptop fan never stops"));
    }

    @Test
    public void addStackOpensManageStackAndItsResultReloadsTheSites() {
        openHome();
        clickFooter(sites, R.id.nav_listview_button_add);
        Intent started = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ManageStackActivity.class.getName(), started.getComponent().getClassName());

        // The new site is stored before the result returns, so the reload that RESULT_OK triggers
        // finds three sites.
        storeSite("askubuntu", "Ask Ubuntu", 2);
        Shadows.shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent());
        waitFor("the reloaded sites", () -> sites.getAdapter().getCount() == 3 + 1);
    }

    @Test
    public void editModeSavesTheDraggedOrderAndDeletingTheCurrentSiteAsksFirst() {
        openHome();
        clickFooter(sites, R.id.nav_listview_button_edit);
        ((com.mobeta.android.dslv.DragSortListView) sites).moveItem(1, 0);
        clickFooter(sites, R.id.nav_listview_button_edit);
        waitFor("the saved order", () -> db().getSiteList().get(0).api_site_parameter.equals("superuser"));

        clickFooter(sites, R.id.nav_listview_button_edit);
        // After the move, Stack Overflow, still the current site, is row 1.
        View row = sites.getAdapter().getView(1, null, sites);
        assertEquals("Stack Overflow", ((TextView) row.findViewById(R.id.stack_name)).getText().toString());
        // The delete waits for confirmation, so the list still counts two sites until confirm()
        // runs.
        row.findViewById(R.id.stack_del).performClick();
        assertEquals(1 + 2, sites.getAdapter().getCount());
        confirm();
        // Deleting the current site also clears the current-site preference and shows the prompt
        // to pick one.
        assertEquals(1 + 1, sites.getAdapter().getCount());
        assertEquals(1, db().getSiteList().size());
        waitFor("the site prompt", () -> text(R.id.loading_card_text_add_msg).equals("Select a site from below"));
        assertEquals(null, PrefUtils.getCurrentSitePrefs());
    }

    @Test
    public void tappingAFilterShowsItsQuestionsAndClosesTheDrawer() {
        openHome();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(activity.findViewById(R.id.menu_frame));
        // Row 5 is the Featured filter. The drawer is opened first so that the test can see it
        // close.
        tap(filters, 5);
        waitFor("the Featured questions", () -> "Featured".equals(activity.getSupportActionBar().getTitle())
                && shownTitles().size() == 2);
        assertTrue(shownTitles().contains("Why does my SQLite query return no rows?"));
        waitFor("the closed drawer", () -> !drawer.isDrawerOpen(activity.findViewById(R.id.menu_frame)));
    }

    private AddFilterDialog openAddFilter() {
        clickFooter(filters, R.id.nav_listview_button_add);
        // The dialog is shown under the tag afDialog. Its view exists only after the fragment has
        // been created, so the wait requires both.
        waitFor("the add filter dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("afDialog") != null
                && activity.getSupportFragmentManager().findFragmentByTag("afDialog").getView() != null);
        return (AddFilterDialog) activity.getSupportFragmentManager().findFragmentByTag("afDialog");
    }

    private void addTag(View dialog, String search, String tag) {
        AutoCompleteTextView field = (AutoCompleteTextView) dialog.findViewById(R.id.filterTagSelect);
        field.setText(search);
        dialog.findViewById(R.id.addTagBtn).performClick();
        // The suggestion adapter appears only once the tag search has answered.
        waitFor("tags named like " + search, () -> field.getAdapter() != null);
        // A throwaway ListView over the same adapter stands in for the AdapterView parent that the
        // listener takes, and the matching suggestion is then chosen as if it had been tapped.
        ListView choices = new ListView(activity);
        choices.setAdapter(field.getAdapter());
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            if (tag.equals(field.getAdapter().getItem(i))) {
                field.getOnItemClickListener().onItemClick(choices, null, i, i);
                return;
            }
        }
        // Fails the test if the search never offered that tag.
        throw new AssertionError("no tag " + tag);
    }

    private String error(View dialog) {
        return ((TextView) dialog.findViewById(R.id.info)).getText().toString();
    }

    @Test
    public void addFilterRefusesWhatItMustAndSavesAFilterSearchedWithItsTagsAndTitle() {
        openHome();
        View dialog = openAddFilter().getView();
        // The checks run in order: first the name, then title text or a tag, then the tag rules.
        dialog.findViewById(R.id.createFilterBtn).performClick();
        assertEquals("Enter filter name", error(dialog));

        ((EditText) dialog.findViewById(R.id.filterName)).setText("Java lists");
        dialog.findViewById(R.id.createFilterBtn).performClick();
        assertEquals("Enter either search in title text or select atleast 1 tag to create a filter", error(dialog));

        addTag(dialog, "jav", "java");
        // Adding the same tag twice is refused.
        addTag(dialog, "jav", "java");
        assertEquals("Tag already added", error(dialog));
        for (String tag : new String[]{"list", "json", "gson", "android"}) {
            addTag(dialog, tag, tag);
        }
        // A sixth tag is refused because java, list, json, gson and android already make five.
        // Children 4, 3 and 2 are then removed from the end, so the earlier indexes stay valid and
        // java and list remain.
        addTag(dialog, "sql", "sqlite");
        assertEquals("You can only add 5 tags", error(dialog));
        ((android.view.ViewGroup) dialog.findViewById(R.id.tagContainer)).getChildAt(4)
                .findViewById(R.id.removeBtn).performClick();
        ((android.view.ViewGroup) dialog.findViewById(R.id.tagContainer)).getChildAt(3)
                .findViewById(R.id.removeBtn).performClick();
        ((android.view.ViewGroup) dialog.findViewById(R.id.tagContainer)).getChildAt(2)
                .findViewById(R.id.removeBtn).performClick();

        // Colour circle 3 is saved as filterColor 3, and sort choice 2 becomes votes, descending.
        dialog.findViewById(R.id.filterColorSelect).performClick();
        ((android.view.ViewGroup) dialog.findViewById(R.id.circleContainer)).getChildAt(3)
                .findViewById(R.id.filterCircle).performClick();
        ((EditText) dialog.findViewById(R.id.searchText)).setText("join");
        ((Spinner) dialog.findViewById(R.id.spinnerSort)).setSelection(2);
        dialog.findViewById(R.id.createFilterBtn).performClick();

        waitFor("the new filter", () -> filters.getAdapter().getCount() == 7 + 1);
        // The new filter follows the six others at index 6, both on screen and in the database,
        // and its tags are joined with ';'.
        Filter saved = (Filter) filters.getAdapter().getItem(6);
        assertEquals("Java lists", saved.filterName);
        assertEquals(Filter.FilterType.USER, saved.getType());
        assertEquals("java;list", saved.filterTagged);
        assertEquals("join", saved.filterInTitle);
        assertEquals("votes", saved.filterSortName);
        assertEquals("desc", saved.filterSortType);
        assertEquals(Integer.valueOf(3), saved.filterColor);
        assertEquals("Java lists", storedFilterNames().get(6));

        tap(filters, 6);
        // Only one stub question has both tags and join in its title.
        waitFor("the filter's questions", () -> "Java lists".equals(activity.getSupportActionBar().getTitle())
                && shownTitles().size() == 1);
        assertEquals("How do I join two lists in Java?", shownTitles().get(0));

        // Tags still being searched when the dialog is cancelled are dropped with it. The stub
        // answers one request at a time, so holding it keeps the answer back until then.
        View cancelled = openAddFilter().getView();
        ((AutoCompleteTextView) cancelled.findViewById(R.id.filterTagSelect)).setText("jav");
        synchronized (stub) {
            cancelled.findViewById(R.id.addTagBtn).performClick();
            cancelled.findViewById(R.id.cancelBtn).performClick();
            // Idling the main looper while the stub is held runs the cancel's work before any tag
            // answer can reach the dialog.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // The reload waits behind that answer.
        clickMenuItem(activity, R.id.action_refresh);
        // Once the held answer is through, the reload shows the filter's single question again.
        waitFor("the reloaded questions", () -> shownTitles().size() == 1);
    }

    @Test
    public void aUserFilterIsEditedInPlaceReorderedAndDeletedAfterAsking() {
        List<String> tags = new ArrayList<String>();
        tags.add("android");
        storeSite("stackoverflow", "Stack Overflow", 0);
        // Colour 1 and the single tag android must come back unchanged after the rename below.
        db().insertFilter("stackoverflow", "Droid", 1, "", tags, "desc", "activity", 6);
        PrefUtils.setCurrentSitePrefs("stackoverflow");
        // The controller is kept so that the screen can be recreated below.
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = screen.get();
        filters = (ListView) activity.findViewById(R.id.listViewFilter);
        waitFor("the filters", () -> filters.getAdapter().getCount() == 7 + 1);

        clickFooter(filters, R.id.nav_listview_button_edit);
        View row = filters.getAdapter().getView(6, null, filters);
        assertEquals(View.VISIBLE, row.findViewById(R.id.filter_edit).getVisibility());
        // Only the user's filter at row 6 offers editing, and row 0 shows no edit button.
        assertEquals(View.GONE, filters.getAdapter().getView(0, null, filters).findViewById(R.id.filter_edit).getVisibility());
        row.findViewById(R.id.filter_edit).performClick();
        waitFor("the edit dialog", () -> editDialogShows("Droid"));
        // Turned, the screen keeps the dialog and its one tag.
        screen.recreate();
        // Recreation builds a new activity with new views, so activity and filters are fetched
        // again.
        activity = screen.get();
        filters = (ListView) activity.findViewById(R.id.listViewFilter);
        waitFor("the edit dialog again", () -> editDialogShows("Droid") && filters.getAdapter().getCount() == 7 + 1);
        clickFooter(filters, R.id.nav_listview_button_edit);
        View dialog = editDialog().getView();
        ((EditText) dialog.findViewById(R.id.filter_name)).setText("Android");
        dialog.findViewById(R.id.btn_save).performClick();
        // Seven filters remain after the rename, so the save updates the stored filter in place
        // and keeps its colour and tags.
        waitFor("the renamed filter", () -> "Android".equals(((Filter) filters.getAdapter().getItem(6)).filterName));
        assertEquals(7, db().getFilterList("stackoverflow").size());
        assertEquals("Android", storedFilterNames().get(6));
        assertEquals(Integer.valueOf(1), db().getFilterList("stackoverflow").get(6).filterColor);
        assertEquals("android", db().getFilterList("stackoverflow").get(6).filterTagged);

        ((com.mobeta.android.dslv.DragSortListView) filters).moveItem(6, 0);
        clickFooter(filters, R.id.nav_listview_button_edit);
        waitFor("the saved filter order", () -> storedFilterNames().get(0).equals("Android"));

        clickFooter(filters, R.id.nav_listview_button_edit);
        // Deletion happens only after confirm(), which leaves six filters plus the extra row.
        filters.getAdapter().getView(0, null, filters).findViewById(R.id.filter_delete).performClick();
        confirm();
        assertEquals(6 + 1, filters.getAdapter().getCount());
        assertFalse(storedFilterNames().contains("Android"));
    }

    private boolean editDialogShows(String name) {
        return editDialog() != null && editDialog().getView() != null
                && name.equals(((EditText) editDialog().getView().findViewById(R.id.filter_name)).getText().toString());
    }

    private EditFilterDialog editDialog() {
        // The dialog is found by its type, so every fragment in the manager is checked, and null
        // means it is not showing.
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EditFilterDialog) {
                return (EditFilterDialog) fragment;
            }
        }
        return null;
    }
}
