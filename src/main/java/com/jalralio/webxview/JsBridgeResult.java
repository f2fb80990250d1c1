/*
 * Static helpers that answer a pending CC call, given its callbackId, with a JSON object of code,
 * message and, in most cases, data. Every helper wraps that object with CCResult.success under the
 * key "data". JsBridge only forwards successful results, and it reads that key. The code field
 * tells outcomes apart: 0 for success, -1 for error, 1 for cancel.
 */
package com.jalralio.webxview;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回数据给jsBirdge的JS形式
 */
public class JsBridgeResult {

    /**
     * Field names of the object sent back. KEY_DATA is also the item name JsBridge reads from the
     * CC result.
     */
    private final static String KEY_SUCCESS = "success";
    private final static String KEY_MESSAGE = "message";
    private final static String KEY_CODE = "code";
    private final static String KEY_DATA = "data";

    /**
     * The three success overloads differ only in the type stored under "data", which is kept as a
     * nested JSON value or a plain string.
     */
    public static void callbackJsBridgeSuccess(String callbackId, String msg, JSONObject object) throws JSONException {
        JSONObject data = new JSONObject();
        data.put(KEY_CODE, 0);
        data.put(KEY_DATA, object);
        data.put(KEY_MESSAGE, msg);
        CC.sendCCResult(callbackId, CCResult.success(KEY_DATA, data));
    }

    public static void callbackJsBridgeSuccess(String callbackId, String msg, JSONArray object) throws JSONException {
        JSONObject data = new JSONObject();
        data.put(KEY_CODE, 0);
        data.put(KEY_DATA, object);
        data.put(KEY_MESSAGE, msg);
        CC.sendCCResult(callbackId, CCResult.success(KEY_DATA, data));
    }

    public static void callbackJsBridgeSuccess(String callbackId, String msg, String object) throws JSONException {
        JSONObject data = new JSONObject();
        data.put(KEY_CODE, 0);
        data.put(KEY_DATA, object);
        data.put(KEY_MESSAGE, msg);
        CC.sendCCResult(callbackId, CCResult.success(KEY_DATA, data));
    }

    /**
     * Example: msg "save" and error "timeout" give code -1 and message "save-->timeout", with no
     * data field. It is still sent as a CC success so that it reaches JS.
     */
    public static void callbackJsBridgeError(String callbackId, String msg, String error) throws JSONException {
        JSONObject data = new JSONObject();
        data.put(KEY_CODE, -1);
        data.put(KEY_MESSAGE, msg + "-->" + error);
        CC.sendCCResult(callbackId, CCResult.success(KEY_DATA, data));
    }

    /**
     * Example: msg "pick" gives code 1 and message "pick--> Cancel".
     */
    public static void callbackJsBridgeCancel(String callbackId, String msg) throws JSONException {
        JSONObject data = new JSONObject();
        data.put(KEY_CODE, 1);
        data.put(KEY_MESSAGE, msg + "--> Cancel");
        CC.sendCCResult(callbackId, CCResult.success(KEY_DATA, data));
    }


    /**
     * 返回码
     * -1 异常
     * 0 成功
     * 1 取消
     */
    public static void callbackJsBridge(String callbackId, String msg, int code, String data) throws JSONException {
        // The caller picks the code. Putting a null data value with org.json removes the key, so
        // null data leaves "data" out.
        JSONObject object = new JSONObject();
        object.put(KEY_CODE, code);
        object.put(KEY_DATA, data);
        object.put(KEY_MESSAGE, msg);
        CC.sendCCResult(callbackId, CCResult.success(KEY_DATA, object));
    }

    public static void callbackJsBridge(String callbackId, String msg, int code, JSONObject data) throws JSONException {
        JSONObject object = new JSONObject();
        object.put(KEY_CODE, code);
        object.put(KEY_DATA, data);
        object.put(KEY_MESSAGE, msg);
        CC.sendCCResult(callbackId, CCResult.success(KEY_DATA, object));
    }

    public static void callbackJsBridge(String callbackId, String msg, int code, JSONArray data) throws JSONException {
        JSONObject object = new JSONObject();
        object.put(KEY_CODE, code);
        object.put(KEY_DATA, data);
        object.put(KEY_MESSAGE, msg);
        CC.sendCCResult(callbackId, CCResult.success(KEY_DATA, object));
    }

}
