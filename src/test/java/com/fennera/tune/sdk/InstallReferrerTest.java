/*
 * Checks that the referrer given to PlayStore reaches the service as one install event, that
 * Key.GET_REFERRER is stored afterwards, and that a second init does not ask the Play Store again.
 */
package com.fennera.tune.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import a.a.a.b.PrefUtils;

import android.os.Looper;

import org.junit.Test;

import stubs.PlayStore;

public class InstallReferrerTest extends SdkTestBase {

    @Test
    public void referrerIsSentAsInstallEventOnce() throws Exception {
        // Installed before start, so the referrer is there when the SDK asks for it.
        PlayStore store = PlayStore.install(app, "utm_source=news&utm_medium=banner");
        start("M200");

        assertEquals("utm_source=news&utm_medium=banner", sendQueued(1, "install").getString("referer"));
        await(() -> PrefUtils.getBoolean(app, "Key.GET_REFERRER"));

        MobtuneSDK.init(app, "M200");
        // Runs whatever the second init posted to the main looper before the requests are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Still one: the stored flag stops the second init from asking for the referrer.
        assertEquals(1, store.referrerRequests.get());
    }
}
