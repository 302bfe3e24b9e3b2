/*
 * Drives activities through Robolectric lifecycles with MobtuneLifecycleCallbacks registered and
 * checks the screen events the service receives: a visit for the first screen, a pageView for each
 * move between screens, an out when the last screen stops, the deeplink on the visit, and no event
 * for an ignored activity. The @Before starts the SDK and registers the callbacks on the shared
 * application before any activity is built, so every lifecycle step is seen.
 */
package com.fennera.tune.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ScreensTest extends SdkTestBase {

    /**
     * Empty activities; their class names are what the events report in pvInName and pvOutName.
     */
    public static class HomeActivity extends Activity {}

    public static class DetailActivity extends Activity {}

    public static class SplashActivity extends Activity {}

    @Before
    public void registerCallbacks() {
        start("M500");
        app.registerActivityLifecycleCallbacks(new MobtuneLifecycleCallbacks(app));
    }

    @Test
    public void visitPageViewAndOut() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // setup() leaves Home resumed, so building Detail now counts as a move from Home to
        // Detail.
        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class).setup();
        home.pause().stop();
        // Stopping Detail, the last screen, is expected to give an out event naming Detail.
        detail.pause().stop();

        // The three events may come in separate batches, so all three are awaited together.
        await(() -> received("visit") != null && received("pageView") != null && received("out") != null);
        assertEquals(HomeActivity.class.getName(), received("visit").getString("pvInName"));
        JSONObject pageView = received("pageView");
        assertEquals(DetailActivity.class.getName(), pageView.getString("pvInName"));
        assertEquals(HomeActivity.class.getName(), pageView.getString("pvOutName"));
        assertEquals(DetailActivity.class.getName(), received("out").getString("pvOutName"));
    }

    @Test
    public void backToTheFirstScreenIsNoNewVisit() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class).setup();
        home.pause().stop();
        detail.pause();
        // Home comes back while Detail is only paused, giving a second pageView, from Detail to
        // Home.
        home.restart().resume();
        detail.stop();

        // the two pageViews go as two requests and may arrive in either order
        await(() -> receivedEvents().stream().anyMatch(event -> "pageView".equals(event.optString("type"))
                && DetailActivity.class.getName().equals(event.optString("pvOutName"))));
        // Checked after that second pageView has arrived: going back to the first screen adds no
        // visit.
        assertEquals(1, visits());
    }

    @Test
    public void deeplinkVisitAndIgnoredActivity() throws Exception {
        // The filter gets "Splash", not the full class name, and the test expects SplashActivity
        // to produce no event.
        MobtuneSDK.setIgnoreActivity("Splash");
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop();
        Intent deeplink = new Intent(Intent.ACTION_VIEW, Uri.parse("shop://product/P1?ref=push"));
        // The ACTION_VIEW intent's URI is expected as the visit's deeplink.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, deeplink).setup();
        Robolectric.buildActivity(DetailActivity.class).setup();
        home.pause().stop();

        await(() -> received("visit") != null && received("pageView") != null);
        // The ignored Splash ran first, yet the only visit names Home.
        assertEquals(1, visits());
        assertEquals(DetailActivity.class.getName(), received("pageView").getString("pvInName"));
        assertEquals("shop://product/P1?ref=push", received("visit").getString("deeplink"));
        assertEquals(HomeActivity.class.getName(), received("visit").getString("pvInName"));
        assertFalse(receivedEvents().toString().contains("Splash"));
    }

    /**
     * Counts visit events across every batch received so far.
     */
    private long visits() {
        return receivedEvents().stream().filter(event -> "visit".equals(event.optString("type"))).count();
    }
}
