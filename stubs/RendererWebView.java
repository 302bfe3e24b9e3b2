// Stand-in for the WebView renderer under Robolectric (robolectric.properties names it): a page
// load succeeds at once, so loadUrl ends in the client's onPageFinished for that URL.
package stubs;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's ShadowWebView.loadUrl fires no client callbacks on its own; this one does.
 */
@Implements(WebView.class)
public class RendererWebView extends ShadowWebView {

    @Implementation
    @Override
    protected void loadUrl(String url) {
        performSuccessfulPageLoadClientCallbacks();
        super.loadUrl(url);
    }
}
