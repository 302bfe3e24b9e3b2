/*
 * Checks what MobtuneSDK.init leaves behind (the instance, the media code, the secret key, the
 * AUID interval, the ADID and the AUID the service issues), plus init's argument checks, the
 * settings download held to once a day, the AUID refresh interval, and the refusal of a request
 * signed with the wrong key.
 */
package com.fennera.tune.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import a.a.a.b.PrefUtils;

import org.junit.Test;

public class StartTest extends SdkTestBase {

    @Test
    public void initStoresSettingsAdidAndSignedAuid() {
        MobtuneSDK sdk = start("M100");

        assertSame(sdk, MobtuneSDK.get(app));
        assertEquals("M100", PrefUtils.getString(app, "Key.MEDIA_CODE"));
        // The stored key is the service's, so the settings reply is what delivers it.
        assertEquals(service.key, PrefUtils.getString(app, "SECRET_KEY"));
        // Seven days, the interval the service sends when a test does not set auidDays.
        assertEquals(7, PrefUtils.getInt(app, "Key.FENNERA_MEDIA_AUID_FQ_VALUE"));
        // Exactly one settings request, carrying the media code as id.
        assertEquals("[id=M100]", service.settingsRequests.toString());
        String adid = PrefUtils.getString(app, "Key.ADID");
        assertEquals(PrefUtils.getString(app, "Key.UUID"), adid);
        // The stored AUID is the one the service issues for this ADID.
        assertEquals(service.auidOf(adid), CommonUtils.getAUID(app));
    }

    @Test
    public void initRejectsNullContextAndEmptyMediaCode() {
        assertThrows(IllegalArgumentException.class, () -> MobtuneSDK.init(null, "M100"));
        assertThrows(IllegalArgumentException.class, () -> MobtuneSDK.init(app, ""));
    }

    @Test
    public void settingsAreDownloadedOnceADay() {
        start("M101");
        // Clears the AUID so that the second start's wait needs a fresh one instead of returning
        // at once.
        PrefUtils.put(app, "Key.AUID", "");

        // the second start skips the download but still resolves the ADID and asks for the AUID
        start("M101");
        assertEquals(1, service.settingsRequests.size());
        // Settings once, AUID twice: the second start skips only the download.
        assertEquals(2, service.auidRequests.size());
    }

    @Test
    public void auidIsRequestedAgainOnlyOnceItsIntervalHasPassed() throws Exception {
        // Set before start, so the settings carry a three-day interval.
        service.auidDays = 3;
        start("M102");
        long day = 24L * 60 * 60 * 1000;

        // Last fetch two days ago, under three days: no request; the next call, four days ago,
        // sends one, giving two with start's.
        PrefUtils.put(app, "Key.AUID_GET_TIME", String.valueOf(System.currentTimeMillis() - 2 * day));
        CommonUtils.onConnectGetAUID_API(app);
        PrefUtils.put(app, "Key.AUID_GET_TIME", String.valueOf(System.currentTimeMillis() - 4 * day));
        CommonUtils.onConnectGetAUID_API(app);
        await(() -> service.auidRequests.size() >= 2);

        // the refresh flag shortens the interval to one day
        PrefUtils.put(app, "Key.FENNERA_AUID_REFRESH", true);
        PrefUtils.put(app, "Key.AUID_GET_TIME", String.valueOf(System.currentTimeMillis() - 2 * day));
        CommonUtils.onConnectGetAUID_API(app);
        await(() -> service.auidRequests.size() >= 3);
        // Waiting 300 ms more and finding exactly three shows that the two-day call under the
        // three-day interval sent nothing.
        Thread.sleep(300);
        assertEquals(3, service.auidRequests.size());
    }

    @Test
    public void auidRequestSignedWithAnotherKeyIsRefused() {
        // A key the service does not know, and an ADID set directly, so the request goes out
        // without start.
        PrefUtils.put(app, "SECRET_KEY", "not-the-service-key");
        PrefUtils.put(app, "Key.ADID", "adid-1");

        CommonUtils.onConnectGetAUID_API(app);

        await(() -> service.refusedAuidRequests.contains("adid-1"));
        // The service records the refusal, and no AUID is stored.
        assertTrue(CommonUtils.getAUID(app).isEmpty());
    }
}
