/*
 * Checks MobtuneSDK.setWebView: it needs init first and a non-null WebView, and it then appends
 * ";iapps_aos" to the user agent, turns on JavaScript and cookies, and writes the AUID and ADID as
 * cookies for the SDK's host.
 */
package com.fennera.tune.sdk;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import a.a.a.b.PrefUtils;

import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Test;

public class WebViewTest extends SdkTestBase {

    @Test
    public void setWebViewNeedsInitAndAWebView() {
        // A real WebView still throws before init.
        assertThrows(IllegalArgumentException.class, () -> MobtuneSDK.setWebView(new WebView(app)));
        start("M600");
        assertThrows(IllegalArgumentException.class, () -> MobtuneSDK.setWebView(null));
    }

    @Test
    public void setWebViewSharesTheIdsAsCookies() {
        start("M601");
        WebView webView = new WebView(app);

        MobtuneSDK.setWebView(webView);

        assertTrue(webView.getSettings().getUserAgentString().endsWith(";iapps_aos"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        CookieManager cookies = CookieManager.getInstance();
        assertTrue(cookies.acceptCookie());
        // the SDK writes them for .sdk-host.example, which Robolectric's cookie store looks up by that domain
        await(() -> String.valueOf(cookies.getCookie("https://sdk-host.example"))
                .contains("s_au_id=" + CommonUtils.getAUID(app)));
        // Checked once, after the AUID cookie shows the SDK's cookies are written.
        assertTrue(cookies.getCookie("https://sdk-host.example").contains("_adid=" + PrefUtils.getString(app, "Key.ADID")));
    }
}
