/*
 * Covers the settings list and the feedback message it prepares, the error reports that ErrorUtils
 * sends to the stub's crash endpoint, and the toast of TestActivity. For anything loaded or sent
 * in the background, each test waits with waitFor before it asserts on rows, started intents or
 * the crash JSON the stub recorded.
 */
package com.b5d.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.ListView;

import com.b5d.android.R;
import com.b5d.android.StubTestBase;
import com.b5d.android.pojo.model.PrefPojo;
import com.b5d.android.util.ErrorUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

public class PrefListActivityTest extends StubTestBase {

    @Test
    public void settingsListAboutFeedbackAndVersion() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PrefListActivity.class);
        // prefId 0 gives the list of three rows plus the extra row.
        i.putExtra("prefId", 0);
        PrefListActivity activity = Robolectric.buildActivity(PrefListActivity.class, i).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lvBase);
        waitFor("the rows", () -> list.getAdapter().getCount() == 3 + 1);
        assertEquals("About", ((PrefPojo) list.getAdapter().getItem(0)).title);
        assertEquals("Feedback", ((PrefPojo) list.getAdapter().getItem(1)).title);
        assertEquals("Version 1.0", ((PrefPojo) list.getAdapter().getItem(2)).title);

        list.performItemClick(null, 0, 0);
        assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(activity).getNextStartedActivity().getAction());
        list.performItemClick(null, 1, 1);
        // Feedback opens a chooser. The intent it wraps carries text with the app version, the
        // device model and the Android release.
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("App Version : 1.0"));
        assertTrue(text.contains("Device Name : " + Build.MODEL));
        assertTrue(text.contains("Android Version : " + Build.VERSION.RELEASE));
    }

    @Test
    public void errorReportsReachTheCrashServerAlsoFromAFailedLoad() {
        // A null third argument is accepted, and the report still carries the place, type, data
        // and app version.
        ErrorUtils.recordError("Place/here", "Some type", null, "some data");
        waitFor("the report", () -> stub.crashesJson().contains("Place/here"));
        String reports = stub.crashesJson();
        assertTrue(reports.contains("\"type\":\"Some type\""));
        assertTrue(reports.contains("\"dataFromServer\":\"some data\""));
        assertTrue(reports.contains("\"AppVersion\":\"1.0\""));

        Intent i = new Intent(RuntimeEnvironment.getApplication(), PostListActivity.class);
        i.putExtra("api_site_parameter", "stackoverflow");
        // No question 999999 exists, so the load fails and is reported under this listener's place
        // name.
        i.putExtra("questionId", 999999L);
        Robolectric.buildActivity(PostListActivity.class, i).setup();
        waitFor("the failed load's report", () -> stub.crashesJson().contains("PostListFragment/QuestionResultResponseListener"));
    }

    @Test
    public void theTestScreenShowsItsToast() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertEquals("TEST", ShadowToast.getTextOfLatestToast());
        // The screen puts exactly one view in its content frame.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }
}
