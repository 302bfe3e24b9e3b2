/*
 * Base class for the SDK tests. Before each test it clears the SDK's static state by reflection,
 * resets its switches and starts the TrackingService from stubs; after the test it stops that
 * service. The helpers are used in a fixed order: start inits and waits for the AUID, sendQueued
 * waits for the queue, sends it and waits for arrival, and received and receivedEvents read back
 * what the service got. Every wait goes through await, which idles Robolectric's main looper
 * between polls, because work posted there runs only when that looper is idled.
 */
package com.fennera.tune.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.TrackingService;

/**
 * Runs each test as a fresh app process would: the SDK's static state cleared and the tracking
 * service's stand-in started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected Application app;
    protected TrackingService service;

    @Before
    public void startService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // With mInstance null the next init builds a new instance; with mEventList null, queued()
        // reports 0.
        field(MobtuneSDK.class, "mInstance").set(null, null);
        field(EventWrapper.class, "mEventList").set(null, null);
        ((AtomicInteger) field(EventWrapper.class, "RetryCount").get(null)).set(0);
        MobtuneSDK.mIgnoreList = null;
        MobtuneSDK.setDev(false);
        MobtuneSDK.setLog(false);
        // Started last, after the state is cleared.
        service = TrackingService.start();
    }

    @After
    public void stopService() {
        // @After runs even when the test fails, so each test's service is stopped.
        service.stop();
    }

    /** MobtuneSDK.init, then waits until the SDK has stored its AUID. */
    protected MobtuneSDK start(String mediaCode) {
        MobtuneSDK sdk = MobtuneSDK.init(app, mediaCode);
        // Without an AUID, events stay queued (see EventsTest), so tests start only once it is
        // stored.
        await(() -> !CommonUtils.getAUID(app).isEmpty());
        return sdk;
    }

    /** Runs what is due on the main looper until the condition holds. */
    protected static void await(BooleanSupplier condition) {
        // Fails after 15 seconds; a condition that already holds returns before any idling.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // idle runs only tasks that are due now; tasks posted with a delay need idleFor.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interruption becomes an AssertionError, so callers and lambdas need no throws
                // clause.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until that many events are queued, sends them with MobtuneSDK.sendEvents, and returns
     * the event of that type once the service has received it.
     */
    protected JSONObject sendQueued(int count, String type) {
        // The count must match exactly; a queue that holds more events waits until the timeout.
        await(() -> queued() == count);
        MobtuneSDK.sendEvents();
        await(() -> received(type) != null);
        return received(type);
    }

    /** The newest event of that type that the service received, or null. */
    protected JSONObject received(String type) {
        JSONObject found = null;
        for (JSONObject event : receivedEvents()) {
            // Overwrites on every match, so the last one in arrival order wins.
            if (type.equals(event.optString("type"))) found = event;
        }
        return found;
    }

    protected List<JSONObject> receivedEvents() {
        List<JSONObject> events = new ArrayList<>();
        try {
            for (TrackingService.Batch batch : service.batches) {
                // A batch without trackingDatas makes the JSONArray parse throw, which fails the
                // test below.
                JSONArray data = new JSONArray(batch.body().optString("trackingDatas"));
                for (int i = 0; i < data.length(); i++) events.add(data.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return events;
    }

    /** How many events wait in the SDK's queue. */
    protected static int queued() {
        try {
            // Null means the SDK has not built its queue since the reset, counted as empty.
            JSONArray queue = (JSONArray) field(EventWrapper.class, "mEventList").get(null);
            return queue == null ? 0 : queue.length();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> type, String name) throws ReflectiveOperationException {
        // getDeclaredField finds fields of this class only, including private ones, not inherited
        // ones.
        Field field = type.getDeclaredField(name);
        // Lets get and set reach private fields.
        field.setAccessible(true);
        return field;
    }
}
