package com.b5d.android.ui.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.b5d.android.R;
import com.b5d.android.StubTestBase;
import com.b5d.android.db.DatasourceSite;
import com.b5d.android.pojo.stackexchange.Site;
import com.b5d.android.util.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HomeActivityTest extends StubTestBase {

    @Test
    public void withNoSiteTheLeftMenuAsksForOne() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("the empty content", () -> activity.findViewById(R.id.content_container) != null
                && text(activity, R.id.loading_card_text_add_msg).equals("Select a site from below"));
    }

    @Test
    public void withAStoredSiteItShowsItsHeaderFiltersAndQuestions() {
        Site site = new Site();
        site.api_site_parameter = "stackoverflow";
        site.name = "Stack Overflow";
        site.audience = "professional and enthusiast programmers";
        site.site_url = "https://stackoverflow.com";
        DatasourceSite.getInstance(RuntimeEnvironment.getApplication()).insertSite(site, 0);
        PrefUtils.setCurrentSitePrefs("stackoverflow");

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView filters = (ListView) activity.findViewById(R.id.listViewFilter);
        waitFor("the site's filters", () -> filters.getAdapter().getCount() == 6 + 1);
        assertEquals("Stack Overflow", text(activity, R.id.left_header_title));
        assertEquals("professional and enthusiast programmers", text(activity, R.id.left_header_subtitle));

        waitFor("the Recent questions", () -> {
            ListView list = (ListView) activity.findViewById(R.id.lvBase);
            return list != null && list.getAdapter().getCount() == 6 + 1;
        });
        assertEquals("Recent", activity.getSupportActionBar().getTitle());
    }

    private static String text(HomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
