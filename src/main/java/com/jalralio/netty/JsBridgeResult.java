/*
 * Static helpers that wrap a code, a payload and a message in one JSON object, stored as the
 * "data" entry of a successful CCResult. The callbackJsBridge, success, error and cancel variants
 * send that result at once to the call named by callbackId. The callbackJsBridgeData variants only
 * build and return the result, with the callback id added as a separate "callback" entry. The
 * outcome is read from "code": 0 for success, -1 for error, 1 for cancel, or the code the caller
 * passes in.
 */
package com.jalralio.netty;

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
     * Sends at once; the three overloads differ only in the type of data stored under "data".
     */
    public static void callbackJsBridge(String callbackId, String message, int code, String data) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(KEY_CODE, code);
        obj.put(KEY_DATA, data);
        obj.put(KEY_MESSAGE, message);
        CC.sendCCResult(callbackId, CCResult.success(KEY_DATA, obj));
    }

    public static void callbackJsBridge(String callbackId, String message, int code, JSONObject data) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(KEY_CODE, code);
        obj.put(KEY_DATA, data);
        obj.put(KEY_MESSAGE, message);
        CC.sendCCResult(callbackId, CCResult.success(KEY_DATA, obj));
    }

    public static void callbackJsBridge(String callbackId, String message, int code, JSONArray data) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(KEY_CODE, code);
        obj.put(KEY_DATA, data);
        obj.put(KEY_MESSAGE, message);
        CC.sendCCResult(callbackId, CCResult.success(KEY_DATA, obj));
    }

    /**
     * Nothing is sent here; the caller returns or sends the result itself. The callback id sits
     * beside "data" in the result's map rather than inside the JSON object.
     */
    public static CCResult callbackJsBridgeData(String callbackId, String message, int code, String data) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(KEY_CODE, code);
        obj.put(KEY_DATA, data);
        obj.put(KEY_MESSAGE, message);
        return CCResult.success(KEY_DATA, obj).addData("callback", callbackId);//addData这个方法返回的不是json对象
    }

    /**
     * This is the same as the String overload, with a JSON array as the payload.
     */
    public static CCResult callbackJsBridgeData(String callbackId, String message, int code, JSONArray data) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(KEY_CODE, code);
        obj.put(KEY_DATA, data);
        obj.put(KEY_MESSAGE, message);
        return CCResult.success(KEY_DATA, obj).addData("callback", callbackId);
    }

    public static CCResult callbackJsBridgeData(String callbackId, String message, int code, JSONObject data) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(KEY_CODE, code);
        obj.put(KEY_DATA, data);
        obj.put(KEY_MESSAGE, message);
        return CCResult.success(KEY_DATA, obj).addData("callback", callbackId);
    }

    /**
     * The success variants fix the code at 0 and send straight away.
     */
    public static void callbackJsBridgeSuccess(String callbackId, String message, JSONObject data) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(KEY_CODE, 0);
        obj.put(KEY_DATA, data);
        obj.put(KEY_MESSAGE, message);
        CC.sendCCResult(callbackId, CCResult.success(KEY_DATA, obj));
    }

    public static void callbackJsBridgeSuccess(String callbackId, String message, JSONArray data) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(KEY_CODE, 0);
        obj.put(KEY_DATA, data);
        obj.put(KEY_MESSAGE, message);
        CC.sendCCResult(callbackId, CCResult.success(KEY_DATA, obj));
    }

    public static void callbackJsBridgeSuccess(String callbackId, String message, String data) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(KEY_CODE, 0);
        obj.put(KEY_DATA, data);
        obj.put(KEY_MESSAGE, message);
        CC.sendCCResult(callbackId, CCResult.success(KEY_DATA, obj));
    }

    /**
     * The error object has no "data" key, and its message joins both strings; "send" and "closed"
     * give "send-->closed".
     */
    public static void callbackJsBridgeError(String callbackId, String message, String errorMsg) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(KEY_CODE, -1);
        obj.put(KEY_MESSAGE, message + "-->" + errorMsg);
        CC.sendCCResult(callbackId, CCResult.success(KEY_DATA, obj));
    }

    /**
     * A cancel is code 1, and its message gets a suffix; "send" becomes "send--> Cancel".
     */
    public static void callbackJsBridgeCancel(String callbackId, String message) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(KEY_CODE, 1);
        obj.put(KEY_MESSAGE, message + "--> Cancel");
        CC.sendCCResult(callbackId, CCResult.success(KEY_DATA, obj));
    }

}
