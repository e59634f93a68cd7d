/*
 * Builds HomeActivity through its full lifecycle under Robolectric and lets the main looper finish
 * queued work. It then walks the menu frame and the content container, printing every visible
 * non-empty text indented. StubTestBase has already pointed the server property at the stub, so
 * every request the screen makes goes there.
 */
package com.b5d.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.b5d.android.ui.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric, its host here, against the stub of its servers, and prints what the home screen shows. Not
 * part of the test run: the README's start command runs it.
 */
public class AppLauncher extends StubTestBase {

    @Test
    public void launch() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs main-thread work already posted, so the output shows callbacks that have arrived;
        // responses still in flight on other threads may not appear.
        ShadowLooper.idleMainLooper();
        System.out.println("Servers: the stub at " + stub.getUrl());
        System.out.println("Action bar: " + activity.getSupportActionBar().getTitle());
        System.out.println("Left menu:");
        // The drawer is closed, so its frame is hidden; its texts are printed all the same.
        printTexts(((ViewGroup) activity.findViewById(R.id.menu_frame)).getChildAt(0));
        System.out.println("Content:");
        printTexts(activity.findViewById(R.id.content_container));
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
