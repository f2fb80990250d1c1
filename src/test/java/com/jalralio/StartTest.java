/*
 * Checks the state right after launch through AppHost. The activity holds two fragments: an
 * XViewFragment first and a visible SplashFragment on top. The home web view has loaded the URL
 * from the webxview_www_url string and registered a JsBridge under the page name xview.
 */
package com.jalralio;

import com.jalralio.webxview.JsBridge;
import com.jalralio.webxview.R;
import com.jalralio.webxview.SplashFragment;
import com.jalralio.webxview.XViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launchShowsXViewWithSplashOnTopLoadingTheHomePage() throws Exception {
        try (AppHost host = AppHost.launch()) {
            assertEquals(2, host.fragments().size());
            assertTrue(host.fragments().get(0) instanceof XViewFragment);
            assertTrue(host.top() instanceof SplashFragment);
            assertTrue(host.top().isVisible());
            assertEquals(host.activity.getString(R.string.webxview_www_url), host.shadowHome().getLastLoadedUrl());
            assertTrue(host.shadowHome().getJavascriptInterface("xview") instanceof JsBridge);
        }
    }
}
