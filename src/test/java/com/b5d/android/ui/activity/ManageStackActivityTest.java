/*
 * Drives the site picker against the stub. open builds the activity and waits for the first page
 * of 30 sites, tap clicks a row, and db reads what was stored. Tapping stores or removes a site
 * along with its system filters. The tests cover renumbering after a removal, a write still
 * pending when the screen closes, checked toggles for stored sites, and paging.
 */
package com.b5d.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.b5d.android.R;
import com.b5d.android.StubTestBase;
import com.b5d.android.db.DatasourceSite;
import com.b5d.android.pojo.navmenu.Filter;
import com.b5d.android.pojo.stackexchange.Site;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class ManageStackActivityTest extends StubTestBase {

    /**
     * The controller is kept so a test can step the activity through its lifecycle.
     */
    private ActivityController<ManageStackActivity> screen;
    private ManageStackActivity activity;
    private ListView list;

    private void open() {
        screen = Robolectric.buildActivity(ManageStackActivity.class).setup();
        activity = screen.get();
        list = (ListView) activity.findViewById(R.id.lvBase);
        // The 30 sites of the first page plus the extra row.
        waitFor("the first page of sites", () -> list.getAdapter().getCount() == 30 + 1);
    }

    private static DatasourceSite db() {
        return DatasourceSite.getInstance(RuntimeEnvironment.getApplication());
    }

    private void tap(int position) {
        // Builds the row's view fresh and passes the position as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void tappingASiteStoresItWithItsSystemFiltersAndTappingAgainRemovesIt() {
        open();
        tap(0);
        // Storing happens off the main thread, so the site list is polled.
        waitFor("the stored site", () -> db().getSiteList().size() == 1);
        assertEquals("stackoverflow", db().getSiteList().get(0).api_site_parameter);
        List<String> names = new ArrayList<String>();
        for (Filter filter : db().getFilterList("stackoverflow")) {
            names.add(filter.filterName);
            assertEquals(Filter.FilterType.SYSTEM, filter.getType());
        }
        // The system filters are listed in the order they were stored.
        assertEquals("[Recent, Hot, Month, Week, Unanswered, Featured]", names.toString());

        tap(0);
        waitFor("the removed site", () -> db().getSiteList().isEmpty());

        activity.onBackPressed();
        // Leaving with back reports RESULT_OK and finishes the activity.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSiteTappedJustBeforeLeavingIsStillStored() {
        List<Runnable> writes = new ArrayList<Runnable>();
        // AsyncTask work is collected instead of run, so the store can only happen after the
        // screen is destroyed. Running the work afterwards shows the write doesn't need the
        // activity to be alive.
        ShadowPausedAsyncTask.overrideExecutor(writes::add);
        open();
        tap(0);
        // Pause, stop and destroy, in lifecycle order.
        screen.pause().stop().destroy();
        writes.forEach(Runnable::run);
        assertEquals("stackoverflow", db().getSiteList().get(0).api_site_parameter);
    }

    @Test
    public void removingASiteRenumbersTheSitesAfterIt() {
        open();
        tap(0);
        // Stores the first three rows in tap order.
        tap(1);
        tap(2);
        waitFor("three stored sites", () -> db().getSiteList().size() == 3);
        // Removing the first site shifts the other two down to orders 0 and 1.
        tap(0);
        waitFor("two stored sites", () -> db().getSiteList().size() == 2);
        List<Site> sites = db().getSiteList();
        assertEquals("superuser", sites.get(0).api_site_parameter);
        assertEquals(Integer.valueOf(0), sites.get(0).order);
        assertEquals("askubuntu", sites.get(1).api_site_parameter);
        assertEquals(Integer.valueOf(1), sites.get(1).order);
    }

    @Test
    public void storedSitesAreMarkedAndPagesLoadAsTheListScrollsToTheEnd() {
        Site site = new Site();
        site.api_site_parameter = "superuser";
        // Stored before open, so its row is marked when first drawn: row 1 is superuser and row 0
        // is not stored.
        db().insertSite(site, 0);
        open();
        assertTrue(((ToggleButton) list.getAdapter().getView(1, null, list).findViewById(R.id.is_added)).isChecked());
        assertTrue(!((ToggleButton) list.getAdapter().getView(0, null, list).findViewById(R.id.is_added)).isChecked());

        // Selecting the second-to-last row, the last site, reaches the end of the list and loads
        // the next page, whose 5 sites make 35.
        list.setSelection(list.getAdapter().getCount() - 2);
        waitFor("the second page", () -> list.getAdapter().getCount() == 35 + 1);
        // With no further page, the footer shows err_nomoredata.
        waitFor("the end-of-list message", () -> activity.getString(R.string.err_nomoredata)
                .equals(((TextView) activity.findViewById(R.id.tvFooterMsg)).getText().toString()));

        // Refresh drops the loaded pages and reloads only the first, bringing the count back to
        // 30.
        clickMenuItem(activity, R.id.menu_item_refresh);
        waitFor("the reloaded first page", () -> list.getAdapter().getCount() == 30 + 1);
    }
}
