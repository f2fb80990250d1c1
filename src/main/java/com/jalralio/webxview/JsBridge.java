/*
 * Gives the page's JavaScript three entry points. setNetworkUI and checkLocation post the raw JSON
 * string unchanged on EventBus tags "network" and "checkLocation". callNativeXView parses a JSON
 * request and calls a CC component with it. When the request names a callback, the component's
 * successful result is sent back to that JS function.
 */
package com.jalralio.webxview;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.billy.cc.core.component.CC;
import com.jalralio.x5web.AgentWebX5;

import java.lang.ref.WeakReference;
import java.util.Map;

import me.jessyan.armscomponent.commonsdk.utils.FastJsonUtils;
import me.jessyan.art.utils.ArtUtils;
import me.jessyan.art.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * js bridge
 * X5 版本
 */

public class JsBridge {
    private final String TAG = JsBridge.class.getSimpleName();


    /**
     * A weak reference, so the bridge does not keep the web container alive. Once it has been
     * collected, callNativeXView does nothing.
     */
    private WeakReference<AgentWebX5> webViewWeakReference;

    public JsBridge(AgentWebX5 webView) {
        this.webViewWeakReference = new WeakReference<AgentWebX5>(webView);
    }

    @JavascriptInterface
    public void setNetworkUI(String jsonData) {
        LogUtils.debugLongInfo(TAG, jsonData);
        EventBus.getDefault().post(jsonData, "network");
    }

	@JavascriptInterface
    public void checkLocation(String jsonData) {
        LogUtils.debugLongInfo(TAG, jsonData);
        EventBus.getDefault().post(jsonData, "checkLocation");
    }
    /**
     * @param jsonData WebParamsEntity   componentName action data callback
     */
    @JavascriptInterface
    public void callNativeXView(String jsonData) {
        LogUtils.debugLongInfo(TAG, jsonData);
        AgentWebX5 webX5 = webViewWeakReference.get();
        // Empty input and a collected container both end the call with no reply to JS.
        if (null == webX5 || TextUtils.isEmpty(jsonData)) {
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
            ArtUtils.snackbarText("JSONException = " + jsonData);
            return;
        }
        // optString returns "" for missing keys, so the trim() calls below never see null.
        final String componentName = jsonObject.optString("componentName");
        final String callback = jsonObject.optString("callback");
        // Example: action "scan" with callback "onScan" gives "scan:onScan"; with an empty
        // callback it gives "scan:" followed by two spaces.
        String actionName = jsonObject.optString("action") + ":" +
                (TextUtils.isEmpty(callback.trim()) ? "  " : callback);
        String data = jsonObject.optString("data");
        Map<String, Object> paramsMap = null;
        // A missing "data" field leaves the params null.
        if (!TextUtils.isEmpty(data)) {
            paramsMap = FastJsonUtils.convertJsonStrToMap(data);
        }
        CC cc = CC.obtainBuilder(componentName)
                .setActionName(actionName)
                .setContext(webX5.getWebCreator().get().getContext())
                .setParams(paramsMap)
                .build();
        //callback方式返回结果给JS
        if (TextUtils.isEmpty(callback.trim())) {
            cc.callAsync();
        } else {
            cc.callAsyncCallbackOnMainThread((cc1, result) -> {
                if (result.isSuccess()) {
                    JSONObject resultData = result.getDataItem("data");
                    webX5.getJsEntraceAccess().quickCallJs(callback, resultData);
                }
            });
        }

    }

}
