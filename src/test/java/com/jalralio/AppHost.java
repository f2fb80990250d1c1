/*
 * Robolectric harness: launch builds whichever activity the manifest names as launcher and drives
 * it to resumed, and the helpers reach the first fragment's web view through its shadow. Tests
 * call into the bridge as the page would, fire web view callbacks by hand and read back the last
 * script the app evaluated, while await keeps the main looper running for results handed back from
 * worker threads.
 */
package com.jalralio;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as its launcher does, and plays the page's part: bridge calls and web view callbacks. */
public final class AppHost implements AutoCloseable {
    public final ActivityController<?> controller;
    public final MainActivity activity;

    private AppHost(ActivityController<?> controller) {
        this.controller = controller;
        this.activity = (MainActivity) controller.get();
    }

    public static AppHost launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class comes from the manifest's launch intent; the constructor's cast then
        // requires it to be MainActivity.
        Class<? extends android.app.Activity> launcher = Class.forName(intent.getComponent().getClassName())
                .asSubclass(android.app.Activity.class);
        AppHost host = new AppHost(Robolectric.buildActivity(launcher, intent).setup());
        // Flushes main-looper work posted during setup, such as the fragment commit.
        idle();
        return host;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work that other threads hand back. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 20 second deadline; the looper is idled before each check and the thread sleeps 10 ms
        // between tries so other threads can post.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    public List<Fragment> fragments() {
        return activity.getSupportFragmentManager().getFragments();
    }

    public Fragment top() {
        List<Fragment> fragments = fragments();
        // The last fragment counts as top; an empty list throws.
        return fragments.get(fragments.size() - 1);
    }

    /** The system web view that a fragment's X5 web view runs on. */
    public static WebView webView(Fragment fragment) {
        return find(fragment.getView());
    }

    private static WebView find(View view) {
        // Searches depth-first in child order and returns the first match; a null view or a tree
        // without one gives null.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public WebView home() {
        return webView(fragments().get(0));
    }

    public ShadowWebView shadowHome() {
        return shadowOf(home());
    }

    public void pageFinished() {
        // Robolectric loads no page, so the finish callback is invoked directly with the last
        // loaded URL.
        shadowHome().getWebViewClient().onPageFinished(home(), shadowHome().getLastLoadedUrl());
        idle();
    }

    public com.jalralio.webxview.JsBridge bridge() {
        // The object the page sees under the name xview, cast to the app's bridge type.
        return (com.jalralio.webxview.JsBridge) shadowHome().getJavascriptInterface("xview");
    }

    /** The page calls xview.callNativeXView with these parts, as JSON text. */
    public void callNative(String component, String action, String callback, String data) throws Exception {
        // data is put as a string, so any JSON it holds travels as text inside the message.
        JSONObject json = new JSONObject().put("componentName", component).put("action", action)
                .put("callback", callback).put("data", data);
        bridge().callNativeXView(json.toString());
    }

    public String lastJs() {
        return shadowHome().getLastEvaluatedJavascript();
    }

    /** Waits for the page's function to be called, and returns its argument as JSON. */
    public JSONObject awaitJs(String function) throws Exception {
        // Matching the name plus ( keeps fn from matching fnX(...).
        await(() -> lastJs() != null && lastJs().startsWith(function + "("));
        String js = lastJs();
        // Strips the name, the opening and the closing parenthesis: cb({"a":1}) gives {"a":1}, so
        // the argument must be one JSON object.
        return new JSONObject(js.substring(function.length() + 1, js.length() - 1));
    }

    @Override
    public void close() {
        // Tears down in lifecycle order, then idles so posted teardown work runs.
        controller.pause().stop().destroy();
        idle();
    }
}
