/*
 * Static helpers that wrap a code, a payload and a message in one JSON object and send it back to
 * the caller of a component call. The object goes out as the "data" entry of a successful
 * CCResult, addressed by the callback id. Fixed codes are 0 for success, -1 for error and 1 for
 * cancel, while callbackJsBridge lets the caller choose the code. Errors and cancels are also sent
 * as CCResult.success, so the receiver has to read the outcome from the "code" field.
 */
package com.jalralio.media.cc;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回调javascript
 */
public class JsBridgeResult {

    private static final String KEY_CODE = "code";
    private static final String KEY_DATA = "data";

    private static final String KEY_MESSAGE = "message";
    private static final String KEY_SUCCESS = "success";

    /**
     * The three callbackJsBridge overloads differ only in the type of data put under "data".
     */
    public static void callbackJsBridge(String callback, String message, int code, String data) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(KEY_CODE, code);
        obj.put(KEY_DATA, data);
        obj.put(KEY_MESSAGE, message);
        // The callback id names the waiting CC call that receives this result.
        CC.sendCCResult(callback, CCResult.success(KEY_DATA, obj));
    }

    public static void callbackJsBridge(String callback, String message, int code, JSONObject data) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(KEY_CODE, code);
        obj.put(KEY_DATA, data);
        obj.put(KEY_MESSAGE, message);
        CC.sendCCResult(callback, CCResult.success(KEY_DATA, obj));
    }

    public static void callbackJsBridge(String callback, String message, int code, JSONArray data) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(KEY_CODE, code);
        obj.put(KEY_DATA, data);
        obj.put(KEY_MESSAGE, message);
        CC.sendCCResult(callback, CCResult.success(KEY_DATA, obj));
    }

    /**
     * The success variants fix the code at 0 and otherwise build the same object as
     * callbackJsBridge.
     */
    public static void callbackJsBridgeSuccess(String callback, String message, JSONObject data) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(KEY_CODE, 0);
        obj.put(KEY_DATA, data);
        obj.put(KEY_MESSAGE, message);
        CC.sendCCResult(callback, CCResult.success(KEY_DATA, obj));
    }

    public static void callbackJsBridgeSuccess(String callback, String message, JSONArray data) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(KEY_CODE, 0);
        obj.put(KEY_DATA, data);
        obj.put(KEY_MESSAGE, message);
        CC.sendCCResult(callback, CCResult.success(KEY_DATA, obj));
    }

    public static void callbackJsBridgeSuccess(String callback, String message, String data) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(KEY_CODE, 0);
        obj.put(KEY_DATA, data);
        obj.put(KEY_MESSAGE, message);
        CC.sendCCResult(callback, CCResult.success(KEY_DATA, obj));
    }

    /**
     * The error object has no "data" key, and its message joins both strings; "upload" and
     * "timeout" give "upload-->timeout".
     */
    public static void callbackJsBridgeError(String callback, String message, String errorMsg) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(KEY_CODE, -1);
        obj.put(KEY_MESSAGE, message + "-->" + errorMsg);
        CC.sendCCResult(callback, CCResult.success(KEY_DATA, obj));
    }

    /**
     * A cancel is code 1, and its message gets a suffix; "upload" becomes "upload--> Cancel".
     */
    public static void callbackJsBridgeCancel(String callback, String message) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(KEY_CODE, 1);
        obj.put(KEY_MESSAGE, message + "--> Cancel");
        CC.sendCCResult(callback, CCResult.success(KEY_DATA, obj));
    }

}
