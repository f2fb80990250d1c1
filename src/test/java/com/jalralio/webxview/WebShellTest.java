/*
 * Tests the web shell around the home page: the splash countdown, page-finished handling, the back
 * key, and the JS bridge and its callbacks. It also covers the network-config page, HTTP auth and
 * location checks. Rx computation timers run on a TestScheduler, so the splash count moves only
 * when tick advances it. Each test launches the app through AppHost, often marks the page finished
 * first, and reads the scripts the app runs in the page.
 */
package com.jalralio.webxview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.billy.cc.core.component.CCResult;
import com.jalralio.AppHost;
import com.jalralio.xviewutil.JsBridgeResult;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.jalralio.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebShellTest {
    /**
     * A virtual clock: tasks scheduled on it run only when the test advances it.
     */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() {
        // Every computation scheduler the app asks for is swapped for clock, so the splash timer
        // fires only on tick.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
    }

    @After
    public void tearDown() {
        // Restores the real schedulers so the swap doesn't reach other test classes.
        RxJavaPlugins.reset();
    }

    private void tick(long seconds) {
        // Advancing runs every task due by then. idle then runs the main-thread work those tasks
        // posted, such as text updates.
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        idle();
    }

    @Test
    public void splashCountsDownASecondApartThenClosesItself() throws Exception {
        try (AppHost host = AppHost.launch()) {
            TextView skip = host.top().getView().findViewById(R.id.tv_skip);
            // tick(0) fires the first emission at time zero, which shows 3.
            tick(0);
            assertEquals("跳过 3", skip.getText().toString());
            tick(1);
            assertEquals("跳过 2", skip.getText().toString());
            tick(1);
            assertEquals("跳过 1", skip.getText().toString());
            // The third second ends the count and the splash removes itself, leaving only the
            // XViewFragment, now visible.
            tick(1);
            assertEquals(1, host.fragments().size());
            assertTrue(host.top() instanceof XViewFragment && host.top().isVisible());
        }
    }

    @Test
    public void pageFinishingFirstClosesSplashAndItsCountStops() throws Exception {
        try (AppHost host = AppHost.launch()) {
            // The page finishing closes the splash before its count ends.
            host.pageFinished();
            assertEquals(1, host.fragments().size());
            // Ten more seconds change nothing, so the stopped count doesn't remove anything else.
            tick(10);
            assertEquals(1, host.fragments().size());
            assertTrue(host.top() instanceof XViewFragment && host.top().isVisible());
        }
    }

    @Test
    public void firstPageFinishedSendsInitSuccessOnce() throws Exception {
        try (AppHost host = AppHost.launch()) {
            host.pageFinished();
            // The first page finish sends initSuccess, carrying the status bar height.
            assertTrue(host.awaitJs("initSuccess").has("statusBarHeight"));
            // This answer replaces initSuccess as the last script, marking the point after it.
            host.bridge().checkLocation("{\"action\":\"locationStatus\",\"callback\":\"mark\"}");
            host.awaitJs("mark");
            host.pageFinished();
            // A second page finish sends no new initSuccess, so mark( is still the last script.
            assertTrue(host.lastJs().startsWith("mark("));
        }
    }

    @Test
    public void backKeyCallsPageOnBackOnlyAfterPageFinished() throws Exception {
        try (AppHost host = AppHost.launch()) {
            // Three seconds close the splash, so the back press reaches the web shell.
            tick(3);
            host.activity.onBackPressed();
            idle();
            // Before the page has finished, back sends nothing to the page and doesn't close the
            // activity.
            assertNull(host.lastJs());
            assertFalse(host.activity.isFinishing());
            host.pageFinished();
            host.activity.onBackPressed();
            idle();
            // After the page finishes, back calls the page's onBack() and still leaves the
            // activity open.
            assertEquals("onBack()", host.lastJs());
            assertFalse(host.activity.isFinishing());
        }
    }

    @Test
    public void bridgeCallsComponentAndAnswersTheCallback() throws Exception {
        try (AppHost host = AppHost.launch()) {
            host.pageFinished();
            // Empty data is accepted; callback cb gets code 0 and the manifest's version name.
            host.callNative("ComponentUtil", "getVersionName", "cb", "");
            JSONObject answer = host.awaitJs("cb");
            assertEquals(0, answer.getInt("code"));
            assertEquals("1.0.0", answer.getString("data"));
        }
    }

    @Test
    public void bridgeShowsBadJsonAndCallsWithoutWaitingOnEmptyCallback() throws Exception {
        try (AppHost host = AppHost.launch()) {
            host.pageFinished();
            // initSuccess is the last script so far.
            String initSuccess = host.lastJs();
            // Bad JSON is shown in a toast that names the exception and holds the raw text.
            host.bridge().callNativeXView("{bad");
            idle();
            assertEquals("JSONException = {bad", ShadowToast.getTextOfLatestToast());
            // A callback of one space counts as none: the action still runs, but no answer is
            // sent.
            host.callNative("ComponentUtil", "callPhone", " ", "{\"tel\":\"10086\"}");
            idle();
            Intent dial = shadowOf(host.activity).getNextStartedActivity();
            assertEquals("tel:10086", dial.getDataString());
            // The last script is still initSuccess, so nothing went to the page.
            assertEquals(initSuccess, host.lastJs());
        }
    }

    @Test
    public void answersPostedAsAppwebMessageReachTheNamedFunction() throws Exception {
        try (AppHost host = AppHost.launch()) {
            host.pageFinished();
            // Answers can also arrive through EventBus under the appweb_message tag. The
            // JsBridgeResult names onList, which receives the data.
            EventBus.getDefault().post(JsBridgeResult.callbackJsBridgeData("onList", "list", 0,
                    new JSONArray().put("a")), "appweb_message");
            JSONObject answer = host.awaitJs("onList");
            assertEquals("a", answer.getJSONArray("data").getString(0));
            // A CCResult whose callback key names a function, with nothing else to pass, calls it
            // with no argument.
            EventBus.getDefault().post(CCResult.success("callback", "onNothing"), "appweb_message");
            assertEquals("onNothing()", host.lastJs());
        }
    }

    @Test
    public void networkPageOpensWithTitleGoesBackAndCloses() throws Exception {
        try (AppHost host = AppHost.launch()) {
            host.pageFinished();
            // setNetworkUI opens a ConfigNetworkFragment on top, which loads the url and shows the
            // title.
            host.bridge().setNetworkUI("{\"url\":\"http://127.0.0.1:8080/net\",\"title\":\"配网\"}");
            idle();
            ConfigNetworkFragment page = (ConfigNetworkFragment) host.top();
            WebView web = AppHost.webView(page);
            assertEquals("http://127.0.0.1:8080/net", shadowOf(web).getLastLoadedUrl());
            TextView title = page.getView().findViewById(R.id.tvTitle);
            assertEquals("配网", title.getText().toString());
            // Page titles longer than ten characters are cut to the first ten plus three dots, so
            // 13 characters give 0123456789...
            shadowOf(web).getWebChromeClient().onReceivedTitle(web, "0123456789ABC");
            assertEquals("0123456789...", title.getText().toString());

            // With history to go back to, the back key steps the web view back once and keeps the
            // page open.
            shadowOf(web).setCanGoBack(true);
            host.activity.onBackPressed();
            idle();
            assertEquals(1, shadowOf(web).getGoBackInvocations());
            assertTrue(host.top() == page);
            LinearLayout back = page.getView().findViewById(R.id.llBack);
            // The page's back button closes it and shows the XViewFragment again.
            back.performClick();
            idle();
            assertTrue(host.top() instanceof XViewFragment && host.top().isVisible());
        }
    }

    @Test
    public void homePageSendsItsLoginOnlyToItsOwnHost() throws Exception {
        try (AppHost host = AppHost.launch()) {
            List<String> answers = new ArrayList<>();
            // Records what the client does with the request: proceed with user:password, or
            // cancel.
            HttpAuthHandler handler = new HttpAuthHandler() {
                @Override
                public void proceed(String user, String password) {
                    answers.add(user + ":" + password);
                }

                @Override
                public void cancel() {
                    answers.add("cancel");
                }
            };
            host.shadowHome().getWebViewClient().onReceivedHttpAuthRequest(host.home(), handler, "127.0.0.1", "r");
            host.shadowHome().getWebViewClient().onReceivedHttpAuthRequest(host.home(), handler, "example.org", "r");
            assertEquals(Arrays.asList("admin:admin", "cancel"), answers);
        }
    }

    @Test
    public void networkPageAsksForHttpAuthAndPassesBothInputs() throws Exception {
        try (AppHost host = AppHost.launch()) {
            host.pageFinished();
            host.bridge().setNetworkUI("{\"url\":\"http://127.0.0.1:8080/net\",\"title\":\"t\"}");
            idle();
            WebView web = AppHost.webView(host.top());
            String[] proceeded = new String[2];
            HttpAuthHandler handler = new HttpAuthHandler() {
                @Override
                public void proceed(String user, String password) {
                    proceeded[0] = user;
                    proceeded[1] = password;
                }
            };
            shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, handler, "127.0.0.1", "realm");
            // The network page asks the user instead, through a dialog.
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            // The dialog's view is a LinearLayout whose first EditText is the user and whose
            // second is the password.
            LinearLayout inputs = (LinearLayout) shadowOf(dialog).getView();
            ((EditText) inputs.getChildAt(0)).setText("admin");
            ((EditText) inputs.getChildAt(1)).setText("secret");
            // The positive button passes both inputs to proceed unchanged.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals("admin", proceeded[0]);
            assertEquals("secret", proceeded[1]);
        }
    }

    @Test
    public void checkLocationAnswersGpsStateAndOpensSettings() throws Exception {
        try (AppHost host = AppHost.launch()) {
            host.pageFinished();
            LocationManager location = (LocationManager) host.activity.getSystemService(Context.LOCATION_SERVICE);
            // With GPS off, the check answers code -1.
            shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
            host.bridge().checkLocation("{\"action\":\"locationStatus\",\"callback\":\"cb\"}");
            assertEquals(-1, host.awaitJs("cb").getInt("code"));
            shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            host.bridge().checkLocation("{\"action\":\"locationStatus\",\"callback\":\"cb2\"}");
            JSONObject on = host.awaitJs("cb2");
            assertEquals(0, on.getInt("code"));
            // With GPS on, it answers code 0 with empty data.
            assertEquals("", on.getString("data"));
            // openLocation needs no callback and opens the location settings screen.
            host.bridge().checkLocation("{\"action\":\"openLocation\"}");
            assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                    shadowOf(host.activity).getNextStartedActivity().getAction());
        }
    }
}
