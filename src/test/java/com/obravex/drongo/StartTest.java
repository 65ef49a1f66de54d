/*
 * Checks the first start: the URL list is fetched, resource_url becomes remotePath, login_url is
 * loaded, and the WebView never allows mixed content.
 */
package com.obravex.drongo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebSettings;

import org.junit.Test;

public class StartTest extends AppTestCase {

    @Test
    public void startFetchesUrlListAndLoadsLoginUrl() {
        launch();

        assertEquals(base + "/63001", activity.remotePath);
        assertEquals(base + "/index.php", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.webView.getSettings().getMixedContentMode());
    }
}
