/*
 * Robolectric tests that drive the terms screen and the main screen against a local ServiceStub
 * HTTP server, then check both what the server recorded and what the app stored in its
 * preferences. Each test that needs a server keeps it in the stub field, and stopStub shuts it
 * after the test. openTerms is the shared step that turns a launch intent into a terms screen that
 * is ready to click.
 */
package com.minerex.betstack;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.minerex.betstack.ui.MainActivity;
import com.minerex.betstack.ui.SplashScreenActivity;
import com.minerex.betstack.ui.TermsAndConditionsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import service.ServiceStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TermsAndServiceTest {

    private ServiceStub stub;

    /**
     * The null check matters because the service-gone test stops the server itself and clears the
     * field, and the read-only test never starts one.
     */
    @After
    public void stopStub() {
        if (stub != null)
            stub.stop();
    }

    private static TermsAndConditionsActivity openTerms(Intent intent) {
        // Checking the target class first makes wrong routing fail here, with both class names
        // shown.
        assertEquals(TermsAndConditionsActivity.class.getName(), intent.getComponent().getClassName());
        TermsAndConditionsActivity terms = Robolectric.buildActivity(TermsAndConditionsActivity.class, intent).setup().get();
        WebView webView = terms.findViewById(R.id.web_view);
        // The shadow WebView records loads rather than performing them, so the client's
        // page-finished callback is fired by hand with the last recorded URL.
        Shadows.shadowOf(webView).getWebViewClient().onPageFinished(webView, Shadows.shadowOf(webView).getLastLoadedUrl());
        return terms;
    }

    @Test
    public void agreeStoresTheTermsAndReturnsThroughTheSplashToMain() throws Exception {
        stub = AppTestSupport.startStub(3);
        TermsAndConditionsActivity terms = openTerms(AppTestSupport.launch());

        terms.findViewById(R.id.agree_button).performClick();
        AppTestSupport.idleUntil(terms::isFinishing);

        // The stub keeps every JSON value as text, so the id posted as 3 is compared as "3" below.
        assertEquals(3, App.instance.preferences.getUserTermsAndConditionsId());
        assertEquals(1, stub.acceptances.size());
        Map<String, String> acceptance = stub.acceptances.get(0);
        assertEquals("3", acceptance.get("terms_and_conditions_id"));
        assertEquals("5f3a9c0d2b7e4a61", acceptance.get("device_uuid"));
        assertEquals(SplashScreenActivity.class.getName(), AppTestSupport.nextStartedActivity().getComponent().getClassName());

        // the next start, still at 3, goes straight to the main screen
        assertEquals(MainActivity.class.getName(), AppTestSupport.launch().getComponent().getClassName());
    }

    @Test
    public void agreeWithTheServiceGoneShowsServerErrorAndStays() throws Exception {
        stub = AppTestSupport.startStub(4);
        TermsAndConditionsActivity terms = openTerms(AppTestSupport.launch());
        // The server is stopped only after the screen has loaded, so just the agree post fails.
        // Clearing the field stops the After method from stopping it a second time.
        stub.stop();
        stub = null;

        terms.findViewById(R.id.agree_button).performClick();
        AppTestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals(terms.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
        assertFalse(terms.isFinishing());
        // The failed post stores no id, and the stored value stays -1.
        assertEquals(-1, App.instance.preferences.getUserTermsAndConditionsId());
    }

    @Test
    public void termsFromTheTopMenuAreReadOnly() {
        MainActivity main = AppTestSupport.startMain();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.terms_and_conditions, 0);

        Intent intent = AppTestSupport.nextStartedActivity();
        // The default of true means a missing extra fails this check; only an explicit false
        // passes.
        assertFalse(intent.getBooleanExtra(TermsAndConditionsActivity.IS_IN_INTERACTION_MODE_EXTRA, true));
        TermsAndConditionsActivity terms = openTerms(intent);
        assertEquals(View.GONE, terms.findViewById(R.id.agree_button).getVisibility());
        assertEquals(View.GONE, terms.findViewById(R.id.disagree_button).getVisibility());

        terms.onBackPressed();
        assertTrue(terms.isFinishing());
    }

    @Test
    public void screensSendTheirActionCodes() throws Exception {
        stub = AppTestSupport.startStub(1);
        // The stored id is set equal to the id the stub serves, matching the first test, where an
        // equal id leads straight to the main screen.
        App.instance.preferences.setUserTermsAndConditionsId(1);
        MainActivity main = AppTestSupport.startMain();

        AppTestSupport.click(main, R.id.bookmakers_button);
        AppTestSupport.click(main, R.id.add_button);
        AppTestSupport.typeInDialog(main, R.id.name, "Alpha");
        AppTestSupport.clickInDialog(main, R.id.ok_button);
        main.onBackPressed();
        AppTestSupport.click(main, R.id.stats_button);

        // each action goes on its own thread, so they may arrive in any order
        List<String> expected = List.of("200", "200", "201", "202", "600", "601");
        // The test waits for at least six codes. The expected list is already in ascending string
        // order, so sorting the received codes makes arrival order irrelevant.
        AppTestSupport.idleUntil(() -> actionCodes().size() >= expected.size());
        List<String> received = actionCodes();
        Collections.sort(received);
        assertEquals(expected, received);
        // This is whichever action arrived first, so only fields that every action carries are
        // checked.
        Map<String, String> action = stub.actions.get(0);
        assertEquals("5f3a9c0d2b7e4a61", action.get("device_uuid"));
        assertTrue(action.get("date_time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertNotNull(action.get("time_zone"));
        assertEquals("1", action.get("app_version"));
    }

    /**
     * The codes are copied into a new list so the caller's sort never touches the stub's list.
     */
    private List<String> actionCodes() {
        List<String> codes = new ArrayList<>();
        // A synchronized list still needs its lock held during iteration, because the server
        // threads keep adding entries.
        synchronized (stub.actions) {
            for (Map<String, String> action : stub.actions)
                codes.add(action.get("action"));
        }
        return codes;
    }
}
