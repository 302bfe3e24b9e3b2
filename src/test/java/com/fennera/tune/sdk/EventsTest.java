/*
 * Exercises the SDK's event queue against the TrackingService from stubs: the send that starts on
 * its own at ten events, the batch body's fixed fields, JSON-valued attributes, the dev path,
 * queueing while no AUID exists, keeping a batch whose send failed, and flushing on stop. Each
 * test starts the SDK through SdkTestBase, watches the queue with queued() and reads what the
 * service got from service.batches, so every check follows the same order: queue, send, inspect.
 */
package com.fennera.tune.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import a.a.a.b.PrefUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;

import stubs.TrackingService;

public class EventsTest extends SdkTestBase {

    @Test
    public void tenthEventSendsTheBatch() throws Exception {
        start("M300");
        // setEvent queues asynchronously, so the count is awaited rather than checked at once.
        for (int i = 0; i < 9; i++) MobtuneSDK.setEvent("e" + i);
        await(() -> queued() == 9);
        // Checked once all nine are queued: nine events alone must not start a send.
        assertTrue(service.batches.isEmpty());

        // The tenth event sends the batch without sendEvents, so the expected threshold is ten.
        MobtuneSDK.setEvent("e9");
        await(() -> service.batches.size() == 1);

        TrackingService.Batch batch = service.batches.get(0);
        // The path ends with the media code given to init.
        assertEquals("/api/v2/tracking/advers/apps/M300", batch.path());
        JSONObject body = batch.body();
        assertEquals(CommonUtils.getAUID(app), body.getString("auid"));
        // StartTest expects this stored ADID to equal Key.UUID.
        assertEquals(PrefUtils.getString(app, "Key.ADID"), body.getString("adid"));
        assertEquals("01", body.getString("platformCd"));
        assertEquals("Android", body.getString("osName"));
        assertEquals("35", body.getString("osVersion"));
        assertEquals(CommonUtils.getDeviceName(), body.getString("deviceName"));
        assertEquals("0.9.14", body.getString("sdkVersion"));
        // Only the shape "yyyy-MM-dd HH:mm:ss" is checked, not the time itself.
        assertTrue(body.getString("sendDttm").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // trackingDatas arrives as a string holding a JSON array, so it is parsed a second time.
        JSONArray events = new JSONArray(body.getString("trackingDatas"));
        assertEquals(10, events.length());
        // Queue order is kept: the last event set is the last element, at index 9.
        assertEquals("e9", events.getJSONObject(9).getString("type"));
        assertFalse(events.getJSONObject(0).getString("dttm").isEmpty());
    }

    @Test
    public void sendEventsNestsJsonAttributesAndDevModeUsesTheDevPath() throws Exception {
        start("M301");
        // setDev(true) adds "/dev" in front of the tracking path, as checked at the end.
        MobtuneSDK.setDev(true);
        MobtuneSDK.setEvent("custom", new EventParam()
                .setAttribute("object", "{\"a\":1}")
                .setAttribute("array", "[1,2]")
                .setAttribute("price", "15000"));
        // An event with an empty EventParam is still sent.
        MobtuneSDK.setEvent("bare", new EventParam());

        JSONObject event = sendQueued(2, "custom");
        assertNotNull(received("bare"));

        assertEquals(1, event.getJSONObject("object").getInt("a"));
        assertEquals(2, event.getJSONArray("array").length());
        assertEquals("15000", event.get("price"));
        assertEquals("/dev/api/v2/tracking/advers/apps/M301", service.batches.get(0).path());
    }

    @Test
    public void withoutAuidEventsStayQueuedUntilTheRetryFetchesTheSettings() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the active network set to null, NetworkUtils.isConnected is false, so init cannot
        // fetch the settings.
        ShadowConnectivityManager network = shadowOf(connectivity);
        // Kept so that the connection can be restored later.
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        MobtuneSDK.init(app, "M302");
        MobtuneSDK.setEvent("waiting");
        await(() -> queued() == 1);
        // Without an AUID, sendEvents leaves the event queued and no settings request reaches the
        // service.
        MobtuneSDK.sendEvents();
        Thread.sleep(500);
        assertTrue(service.settingsRequests.isEmpty());
        assertEquals(1, queued());

        network.setActiveNetworkInfo(connected);
        // Moves the main looper's clock one second ahead, so a retry posted with a delay up to
        // that length runs now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> !CommonUtils.getAUID(app).isEmpty());

        sendQueued(1, "waiting");
    }

    @Test
    public void failedSendKeepsTheBatch() throws Exception {
        start("M303");
        // The service now refuses tracking requests.
        service.failTracking = true;
        MobtuneSDK.setEvent("kept");
        await(() -> queued() == 1);

        // The latch holds the tracking request inside the service until countDown, so the queue
        // can be watched while the send is still open.
        service.holdTracking = new CountDownLatch(1);
        MobtuneSDK.sendEvents();
        // The queue is emptied as soon as the send starts, before any reply.
        assertEquals(0, queued());
        MobtuneSDK.setEvent("queuedMeanwhile");
        await(() -> queued() == 1);
        service.holdTracking.countDown();
        // After the refused send, the batch's event goes back into the queue beside the one added
        // meanwhile, giving two.
        await(() -> queued() == 2);

        service.failTracking = false;
        sendQueued(2, "kept");
        assertNotNull(received("queuedMeanwhile"));
    }

    @Test
    public void stopFlushesTheQueue() throws Exception {
        start("M304");
        MobtuneSDK.setEvent("last");
        await(() -> queued() == 1);

        // stop sends the queued event without a call to sendEvents.
        EventWrapper.stop();

        await(() -> received("last") != null);
    }
}
