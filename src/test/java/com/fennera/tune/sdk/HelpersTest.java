/*
 * Covers smaller MobtuneSDK and CommonUtils helpers: sending the Android ID as an aId event, the
 * log switch, and CommonUtils' AUID getter, page fetches and time format.
 */
package com.fennera.tune.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.util.Log;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class HelpersTest extends SdkTestBase {

    @Test
    public void sendAndroidIdSendsAnAIdEvent() throws Exception {
        // Set before start, so sendAndroidId reads this value and the service gets it in the
        // event's "id".
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        start("M700");

        MobtuneSDK.sendAndroidId();

        await(() -> received("aId") != null);
        assertEquals("9774d56d682e549c", received("aId").getString("id"));
    }

    @Test
    public void logIsWrittenOnlyWhileSwitchedOn() {
        // SdkTestBase switched the log off, so check writes nothing under TESTER.
        CommonUtils.check();
        assertTrue(ShadowLog.getLogsForTag("TESTER").isEmpty());

        MobtuneSDK.setLog(true);
        CommonUtils.check();

        // ShadowLog records every android.util.Log call; after setLog(true), check is expected to
        // write four debug lines, the first starting "Model: ".
        ShadowLog.LogItem model = ShadowLog.getLogsForTag("TESTER").get(0);
        assertEquals(Log.DEBUG, model.type);
        assertTrue(model.msg.startsWith("Model: "));
        assertEquals(4, ShadowLog.getLogsForTag("TESTER").size());
    }

    @Test
    public void helpersReadTheAuidAndFetchPages() {
        // No start in this test, so no AUID is stored and the getter gives an empty string.
        assertEquals("", CommonUtils.getAUID(app));
        String page = "https://www.sdk-host.example/servlet/auid?adid=x";

        // getHtml and postData are expected to return the page body with its trailing newline.
        assertEquals("<html><body>auid</body></html>\n", CommonUtils.getHtml(page));
        assertEquals("<html><body>auid</body></html>\n", CommonUtils.postData(page));
        // The service refuses this signature, and getHtml is expected to return an empty string.
        assertEquals("", CommonUtils.getHtml(page + "&signature=forged"));
        assertTrue(CommonUtils.getTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }
}
