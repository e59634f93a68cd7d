/*
 * Drives HomeActivity under Robolectric to check the question list against the stub server's data.
 * It covers the system filters and their sort orders, paging on scroll and refresh, the search and
 * settings entries, the empty-result message, opening a question, and the theme applied at
 * creation. Every test except the theme test starts with openHome, which stores a site, makes it
 * current and builds the activity. Tests then read the list through shownIds. They wait on
 * conditions instead of reading at once, because the list fills in only after the calls return.
 */
package com.b5d.android.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.widget.ListView;
import android.widget.TextView;

import com.b5d.android.R;
import com.b5d.android.StubTestBase;
import com.b5d.android.pojo.stackexchange.Question;
import com.b5d.android.ui.activity.HomeActivity;
import com.b5d.android.ui.activity.PostListActivity;
import com.b5d.android.ui.activity.PrefListActivity;
import com.b5d.android.ui.activity.SearchListActivity;
import com.b5d.android.util.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class QuestionListFragmentTest extends StubTestBase {

    private HomeActivity activity;
    private ListView filters;

    /**
     * Waits until the filter list holds seven entries (6 + 1), so that later clicks by position
     * land on items that are already there.
     */
    private void openHome(String param) {
        storeSite(param, param, 0);
        PrefUtils.setCurrentSitePrefs(param);
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        filters = (ListView) activity.findViewById(R.id.listViewFilter);
        waitFor("the filters", () -> filters.getAdapter().getCount() == 6 + 1);
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.lvBase);
    }

    private List<Long> shownIds() {
        List<Long> ids = new ArrayList<Long>();
        // Stops one short of the adapter's count, so the list's last entry is never cast to
        // Question; with six questions shown, the count is 7.
        for (int i = 0; i < list().getAdapter().getCount() - 1; i++) {
            ids.add(((Question) list().getAdapter().getItem(i)).question_id);
        }
        return ids;
    }

    private void show(int filter, String title) {
        filters.performItemClick(null, filter, filter);
        // The null check on list() comes first because && short-circuits, and shownIds
        // dereferences list() without a guard.
        waitFor(title + " questions", () -> title.equals(activity.getSupportActionBar().getTitle())
                && list() != null && !shownIds().isEmpty());
    }

    @Test
    public void systemFiltersAskForTheirMethodSortAndOrder() {
        openHome("stackoverflow");
        // Recent is the filter shown first; with no sort given, the stub sorts by activity, newest
        // first.
        waitFor("Recent, newest first", () -> shownIds().size() == 6);
        assertEquals("[1006, 1002, 1005, 1001, 1003, 1004]", shownIds().toString());
        // Positions 1, 4 and 5 of the filter list are Hot, Unanswered and Featured; the stub
        // answers the last two with the questions that have no answers and the questions that have
        // a bounty.
        show(1, "Hot");
        assertEquals(Long.valueOf(1004), shownIds().get(0));
        show(4, "Unanswered");
        assertEquals("[1006, 1005, 1004]", shownIds().toString());
        show(5, "Featured");
        assertEquals("[1002, 1005]", shownIds().toString());
    }

    @Test
    public void pagesLoadOnScrollWithoutRepeatsAndRefreshReloads() {
        openHome("math");
        waitFor("the first page", () -> shownIds().size() == 30);
        // Selecting the second-to-last adapter entry, which is the last question row, should
        // request page 2; 30 + 2 means that page holds two questions.
        list().setSelection(list().getAdapter().getCount() - 2);
        waitFor("the second page", () -> shownIds().size() == 32);
        // A set of the ids keeps all 32 only if no question appears twice across the pages.
        assertEquals(32, new java.util.HashSet<Long>(shownIds()).size());
        waitFor("the end-of-list message", () -> activity.getString(R.string.err_nomoredata)
                .equals(((TextView) activity.findViewById(R.id.tvFooterMsg)).getText().toString()));

        clickMenuItem(activity, R.id.action_refresh);
        // Refresh must drop the appended page, so the count falls back to page one's 30.
        waitFor("the reloaded first page", () -> shownIds().size() == 30);
    }

    @Test
    public void theSearchViewOpensSearchAndTheSettingsItemOpensTheSettingsList() {
        openHome("stackoverflow");
        // The fragment and its private mSearchView are polled before being read by reflection,
        // since neither is guaranteed to exist when setup returns.
        waitFor("the search view", () -> list() != null && questionList() != null
                && ReflectionHelpers.getField(questionList(), "mSearchView") != null);
        SearchView search = ReflectionHelpers.getField(questionList(), "mSearchView");
        // Passing true submits the query, which should start SearchListActivity with the text and
        // the current site parameter.
        search.setQuery("lists", true);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("lists", next.getStringExtra("searchText"));
        assertEquals("stackoverflow", next.getStringExtra("api_site_parameter"));

        clickMenuItem(activity, R.id.action_settings);
        assertEquals(PrefListActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private QuestionListFragment questionList() {
        // Returns the first QuestionListFragment found, or null before one is added; null entries
        // fail instanceof and are skipped.
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof QuestionListFragment) {
                return (QuestionListFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void anEmptyResultSaysSo() {
        openHome("askubuntu");
        waitFor("the empty message", () -> list() != null && "There are no posts for Recent"
                .equals(((TextView) activity.findViewById(R.id.tvContainerMsg)).getText().toString()));
    }

    @Test
    public void tappingAQuestionOpensItsPostList() {
        openHome("stackoverflow");
        waitFor("Recent", () -> shownIds().size() == 6);
        // Position 3 is the fourth Recent row, so the id is 1001 from [1006, 1002, 1005, 1001,
        // 1003, 1004].
        list().performItemClick(null, 3, 3);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PostListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1001L, next.getLongExtra("questionId", 0));
    }

    @Test
    public void aStoredThemeIsAppliedOnceAtCreation() {
        // There is no openHome here: the theme is stored before the activity is built.
        PrefUtils.setPrefTheme(R.style.Theme_AppCompat);
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(R.style.Theme_AppCompat, (int) ReflectionHelpers.getField(activity, "mThemeResource"));
        // Afterwards the stored theme reads as AppTheme again, so only the first creation after
        // storing a theme uses it.
        assertEquals(R.style.AppTheme, PrefUtils.getPrefTheme());
    }
}
