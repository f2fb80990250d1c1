/*
 * Builds an X5 web view inside a FrameLayout, optionally under a progress line, and inserts that
 * frame into the caller's parent view. AgentBuilder collects the options, and createAgentWeb runs
 * the constructor, which wires settings, security removals and clients in one pass; only after
 * that can go load a page. The inner wrapper classes all act on the single webView field, so
 * lifecycle calls, added Java objects and JavaScript calls reach the same page.
 */
package com.jalralio.x5web;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.jalralio.webxview.x5web.CustomX5Setting;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * An X5 web view put into a parent view, with a progress line over it, its settings, clients and
 * title callback, and the ways in and out of its page: Java objects added to the page, and
 * JavaScript functions called in it.
 */
public class AgentWebX5 {
    /**
     * strict removes the three built-in bridge names in the constructor; defaultCheck leaves them
     * in place.
     */
    public enum SecurityType {
        defaultCheck, strict
    }

    private final WebView webView;

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    /**
     * The frame is attached and settings applied before any URL can load, since go is only
     * reachable on the built object.
     */
    private AgentWebX5(AgentBuilder builder) {
        webView = new WebView(builder.activity);
        FrameLayout frame = new FrameLayout(builder.activity);
        // -1 is MATCH_PARENT, so the web view fills the frame and the indicator, added after it,
        // overlays its top edge.
        frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        ProgressBar indicator = builder.indicator;
        if (indicator != null) {
            // Three dp converted to pixels, e.g. density 2.75 gives 8.25, cut to 8.
            int height = (int) (3 * builder.activity.getResources().getDisplayMetrics().density);
            frame.addView(indicator, new FrameLayout.LayoutParams(-1, height));
        }
        // The parent must be set through setAgentWebParent before createAgentWeb, since it is
        // dereferenced here.
        builder.parent.addView(frame, builder.layoutParams);
        if (builder.settings != null) {
            builder.settings.toSetting(webView);
        }
        if (builder.securityType == SecurityType.strict) {
            // The system's own bridges that let a page reach Java without @JavascriptInterface.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        webView.setWebViewClient(builder.webViewClient != null ? builder.webViewClient : new WebViewClient());
        WebChromeClient chromeClient = builder.webChromeClient;
        ChromeClientCallbackManager.ReceivedTitleCallback titleCallback = builder.titleCallback;
        // The chrome client is always this wrapper: it drives the indicator and the title
        // callback, and of the caller's client only onProgressChanged and onReceivedTitle are ever
        // invoked.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (indicator != null) {
                    indicator.setProgress(newProgress);
                    // Hidden at 100 and shown again when a later load reports less, e.g. 40 after
                    // following a link.
                    indicator.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                }
                if (chromeClient != null) {
                    chromeClient.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The title callback runs before the caller's chrome client sees the same title.
                if (titleCallback != null) {
                    titleCallback.onReceivedTitle(view, title);
                }
                if (chromeClient != null) {
                    chromeClient.onReceivedTitle(view, title);
                }
            }
        });
    }

    /**
     * Does no work; the object is ready once built, and this only keeps the call chain going.
     */
    public AgentWebX5 ready() {
        return this;
    }

    public AgentWebX5 go(String url) {
        // A null or empty URL loads nothing and still returns this, so the chain continues.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return this;
    }

    /**
     * Each getter builds a new wrapper over the same web view, so fetching one again behaves the
     * same as keeping the first.
     */
    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle();
    }

    public WebCreator getWebCreator() {
        return new WebCreator();
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return new JsInterfaceHolder();
    }

    public JsEntraceAccess getJsEntraceAccess() {
        return new JsEntraceAccess();
    }

    public class WebLifeCycle {
        public void onPause() {
            webView.onPause();
        }

        public void onResume() {
            webView.onResume();
        }

        public void onDestroy() {
            // Detached from its parent before destroy so the view tree no longer holds a destroyed
            // view; afterwards every wrapper still points at it and must not be used.
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }
    }

    public class WebCreator {
        public WebView get() {
            return webView;
        }
    }

    public class JsInterfaceHolder {
        /** Adds the object to the page under the name; its @JavascriptInterface methods are callable. */
        public JsInterfaceHolder addJavaObject(String name, Object object) {
            webView.addJavascriptInterface(object, name);
            return this;
        }
    }

    public class JsEntraceAccess {
        /** Calls the page's function with the arguments as JavaScript values, e.g. fn({"a":1}). */
        public void quickCallJs(String method, Object... params) {
            // Each argument is appended by its toString, so quickCallJs("f", 1, json) yields
            // f(1,{...}); a String argument goes in as raw script text.
            StringBuilder js = new StringBuilder(method).append('(');
            for (int i = 0; i < params.length; i++) {
                js.append(i == 0 ? "" : ",").append(params[i]);
            }
            // No result callback is given, so the function's return value is dropped.
            webView.evaluateJavascript(js.append(')').toString(), null);
        }
    }

    /**
     * Options stay here until createAgentWeb; an unset indicator, settings, clients or title
     * callback is simply skipped by the constructor.
     */
    public static class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private ProgressBar indicator;
        private CustomX5Setting settings;
        private ChromeClientCallbackManager.ReceivedTitleCallback titleCallback;
        private WebChromeClient webChromeClient;
        private WebViewClient webViewClient;
        private SecurityType securityType = SecurityType.defaultCheck;

        private AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        public AgentBuilder customProgress(ProgressBar indicator) {
            this.indicator = indicator;
            return this;
        }

        public AgentBuilder setWebSettings(CustomX5Setting settings) {
            this.settings = settings;
            return this;
        }

        public AgentBuilder setReceivedTitleCallback(ChromeClientCallbackManager.ReceivedTitleCallback titleCallback) {
            this.titleCallback = titleCallback;
            return this;
        }

        public AgentBuilder setWebChromeClient(WebChromeClient webChromeClient) {
            this.webChromeClient = webChromeClient;
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        public AgentBuilder setSecutityType(SecurityType securityType) {
            this.securityType = securityType;
            return this;
        }

        public AgentWebX5 createAgentWeb() {
            return new AgentWebX5(this);
        }
    }
}
