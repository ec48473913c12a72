/*
 * Base for the app tests: each test starts the activity under Robolectric with the Page shadow
 * recording every loaded URL, then calls the Bridge the way the page would and checks the
 * javascript: URLs the app loads back. exec and the asserts rely on startApp having run, and idle
 * drains posted main-thread work so that answers are visible to lastCall.
 */
package com.runner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Starts the app as Android does and calls the Bridge as the page does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.class)
public abstract class AppTest {

    protected ActivityController<app> controller;
    protected app activity;

    @Before
    public void startApp() {
        // The URL list is static and outlives each test, so it is emptied before the app loads its
        // page.
        Page.urls.clear();
        controller = Robolectric.buildActivity(app.class).setup();
        activity = controller.get();
    }

    protected void grant(String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    protected static String exec(String target, String function, String args) throws Exception {
        String answer = app.bridge.exec(target, function, args);
        idle();
        return answer;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last javascript: URL the app loaded. */
    protected static String lastCall() {
        return Page.urls.get(Page.urls.size() - 1);
    }

    protected static void assertAnswer(String formGuid, String function, String argsJson) throws JSONException {
        assertEquals("javascript:execFuncOnTarget(" + app.getJSONTargetReturn(formGuid, function, new JSONArray(argsJson)) + ")", lastCall());
    }
}
