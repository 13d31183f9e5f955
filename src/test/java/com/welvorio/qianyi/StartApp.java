/*
 * Runs one Robolectric test that launches the app with the prompted permissions granted, opens the
 * page intent the launch returns and prints the URL its web view last loaded. The test asserts
 * nothing.
 */
package com.welvorio.qianyi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, as the launcher and the user run it: MainActivity from the
 * launcher intent, the INIT permissions granted at the prompt, then the page that it opens.
 * Left out of the plain test run; see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Intent page = LaunchTest.launchGranting(true);
        WebPageModule module = LaunchTest.open(page);
        System.out.println("Loaded page: " + shadowOf(LaunchTest.webView(module)).getLastLoadedUrl());
    }
}
