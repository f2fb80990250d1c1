package com.jalralio;

import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host: `mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`
 * launches the manifest's launcher activity with its application and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost host = AppHost.launch();
        System.out.println("application: " + host.activity.getApplication().getClass().getName());
        System.out.println("activity:    " + host.activity.getClass().getName());
        for (Fragment fragment : host.fragments()) {
            System.out.println("fragment:    " + fragment.getClass().getSimpleName()
                    + (fragment.isVisible() ? " (on screen)" : " (under the one above)"));
        }
        System.out.println("web view:    loads " + host.shadowHome().getLastLoadedUrl()
                + ", page object 'xview' = " + host.shadowHome().getJavascriptInterface("xview").getClass().getName());
    }
}
