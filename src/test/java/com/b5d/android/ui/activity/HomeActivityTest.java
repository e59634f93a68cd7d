/*
 * Builds HomeActivity with no stored site, one site with filters, or one site without filters, and
 * checks the left menu header, the filter list and the content. The site and the current-site
 * preference are written before the activity is built, so they are in place when it starts.
 */
package com.b5d.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.b5d.android.R;
import com.b5d.android.StubTestBase;
import com.b5d.android.db.DatasourceSite;
import com.b5d.android.pojo.navmenu.Filter;
import com.b5d.android.util.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public class HomeActivityTest extends StubTestBase {

    @Test
    public void withNoSiteTheLeftMenuAsksForOne() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With no site, the content's first text becomes the error_show string.
        waitFor("the empty content", () -> activity.getString(R.string.error_show)
                .equals(firstText(activity.findViewById(R.id.content_container))));
        assertEquals("Select a site from below", text(activity, R.id.loading_card_text_add_msg));
        // The header's container does nothing when clicked while no site is chosen.
        activity.findViewById(R.id.fragment_left_layout_cp_container).performClick();
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withAStoredSiteItShowsItsHeaderFiltersAndQuestions() {
        storeSite("stackoverflow", "Stack Overflow", 0);
        // Makes the stored site the one the home screen opens.
        PrefUtils.setCurrentSitePrefs("stackoverflow");

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView filters = (ListView) activity.findViewById(R.id.listViewFilter);
        // The six filters stored with the site plus the extra row; they arrive after startup, so
        // the count is polled.
        waitFor("the site's filters", () -> filters.getAdapter().getCount() == 6 + 1);
        assertEquals("Stack Overflow", text(activity, R.id.left_header_title));
        assertEquals("Stack Overflow users", text(activity, R.id.left_header_subtitle));

        waitFor("the Recent questions", () -> {
            // lvBase doesn't exist until the questions view is attached, hence the null check.
            ListView list = (ListView) activity.findViewById(R.id.lvBase);
            return list != null && list.getAdapter().getCount() == 6 + 1;
        });
        // The title is Recent, the first of the site's filters.
        assertEquals("Recent", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void aSiteWithoutFiltersShowsItsHeaderAndAnEmptyFilterList() {
        storeSite("stackoverflow", "Stack Overflow", 0);
        DatasourceSite db = DatasourceSite.getInstance(RuntimeEnvironment.getApplication());
        // Deletes every filter so the site has none.
        for (Filter filter : db.getFilterList("stackoverflow")) {
            db.deleteFilter(filter.filterId);
        }
        PrefUtils.setCurrentSitePrefs("stackoverflow");

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The hidden loading card marks the filter load as done; the idle then runs anything the
        // load posted before the checks.
        waitFor("the loaded filters", () -> activity.findViewById(R.id.loading_card_layout).getVisibility() == View.GONE);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Stack Overflow", text(activity, R.id.left_header_title));
        // Only the extra row is left.
        assertEquals(0 + 1, ((ListView) activity.findViewById(R.id.listViewFilter)).getAdapter().getCount());
    }

    private static String text(HomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
