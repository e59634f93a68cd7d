package com.b5d.android.ui.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.b5d.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void withNoSiteTheLeftMenuAsksForOne() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        TextView message = (TextView) activity.findViewById(R.id.loading_card_text_add_msg);
        assertEquals("Select a site from below", message.getText().toString());
    }
}
