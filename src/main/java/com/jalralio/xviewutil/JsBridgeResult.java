/*
 * Builds the JSON envelope {code, data, message} that answers a bridge call, then either sends it
 * through CC.sendCCResult or returns it as a CCResult. Every variant wraps the envelope under the
 * key "data" of a successful CCResult, so the CC call itself always succeeds and the code field
 * carries the outcome. Codes are 0 for success, -1 for error and 1 for cancel, and the
 * callbackJsBridge overloads take any value. The callbackJsBridgeData variants do not send;
 * instead they tag the result with the callback id under "callback".
 */
package com.jalralio.xviewutil;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsBridgeResult {

    // 执行结果
    private final static String KEY_SUCCESS = "success";
    // 提示信息
    private final static String KEY_MESSAGE = "message";
    // 执行标识
    private final static String KEY_CODE = "code";
    // 执行数据
    private final static String KEY_DATA = "data";


    /**
     * 回调CCResult
     *
     * @param callbackId
     * @param message
     * @param code
     * @param data
     * @throws JSONException
     */
    public static void callbackJsBridge(String callbackId, String message, int code, String data) throws JSONException {

        JSONObject result = new JSONObject();
        result.put(KEY_CODE, code);
        // org.json removes a key whose value is put as null, so a null data leaves the envelope
        // without a "data" entry.
        result.put(KEY_DATA, data);
        result.put(KEY_MESSAGE, message);

        // The first argument is the id of the CC call being answered; sendCCResult delivers the
        // result to that pending call.
        CC.sendCCResult(callbackId, CCResult.success(KEY_DATA, result));
    }

    /**
     * 回调CCResult
     *
     * @param callbackId
     * @param message
     * @param code
     * @param data
     * @throws JSONException
     */
    public static void callbackJsBridge(String callbackId, String message, int code, JSONObject data) throws JSONException {

        JSONObject result = new JSONObject();
        result.put(KEY_CODE, code);
        result.put(KEY_DATA, data);
        result.put(KEY_MESSAGE, message);

        CC.sendCCResult(callbackId, CCResult.success(KEY_DATA, result));
    }

    /**
     * 回调CCResult
     *
     * @param callbackId
     * @param message
     * @param code
     * @param data
     * @throws JSONException
     */
    public static void callbackJsBridge(String callbackId, String message, int code, JSONArray data) throws JSONException {

        JSONObject result = new JSONObject();
        result.put(KEY_CODE, code);
        result.put(KEY_DATA, data);
        result.put(KEY_MESSAGE, message);

        CC.sendCCResult(callbackId, CCResult.success(KEY_DATA, result));
    }

    /**
     * CCResult
     *
     * @param callbackId
     * @param message
     * @param code
     * @param data
     * @throws JSONException
     */
    public static CCResult callbackJsBridgeData(String callbackId, String message, int code, String data) throws JSONException {

        JSONObject result = new JSONObject();
        result.put(KEY_CODE, code);
        result.put(KEY_DATA, data);
        result.put(KEY_MESSAGE, message);

        // The result is returned rather than sent. addData places the callback id beside the
        // envelope, so whoever returns this result also carries the id.
        return CCResult.success(KEY_DATA, result).addData("callback", callbackId);
    }

    /**
     * CCResult
     *
     * @param callbackId
     * @param message
     * @param code
     * @param data
     * @throws JSONException
     */
    public static CCResult callbackJsBridgeData(String callbackId, String message, int code, JSONArray data) throws JSONException {

        JSONObject result = new JSONObject();
        result.put(KEY_CODE, code);
        result.put(KEY_DATA, data);
        result.put(KEY_MESSAGE, message);

        return CCResult.success(KEY_DATA, result).addData("callback", callbackId);
    }

    /**
     * CCResult
     *
     * @param callbackId
     * @param message
     * @param code
     * @param data
     * @throws JSONException
     */
    public static CCResult callbackJsBridgeData(String callbackId, String message, int code, JSONObject data) throws JSONException {

        JSONObject result = new JSONObject();
        result.put(KEY_CODE, code);
        result.put(KEY_DATA, data);
        result.put(KEY_MESSAGE, message);

        return CCResult.success(KEY_DATA, result).addData("callback", callbackId);
    }

    /**
     * 回调CCResult
     *
     * @param callbackId
     * @param message
     * @param data
     * @throws JSONException
     */
    public static void callbackJsBridgeSuccess(String callbackId, String message, JSONObject data) throws JSONException {

        JSONObject result = new JSONObject();
        // The success helpers fix the code at 0, and only the type of data differs between the
        // three overloads.
        result.put(KEY_CODE, 0);
        result.put(KEY_DATA, data);
        result.put(KEY_MESSAGE, message);

        CC.sendCCResult(callbackId, CCResult.success(KEY_DATA, result));
    }

    /**
     * 回调CCResult
     *
     * @param callbackId
     * @param message
     * @param data
     * @throws JSONException
     */
    public static void callbackJsBridgeSuccess(String callbackId, String message, JSONArray data) throws JSONException {

        JSONObject result = new JSONObject();
        result.put(KEY_CODE, 0);
        result.put(KEY_DATA, data);
        result.put(KEY_MESSAGE, message);

        CC.sendCCResult(callbackId, CCResult.success(KEY_DATA, result));
    }

    /**
     * 回调CCResult
     *
     * @param callbackId
     * @param message
     * @param data
     * @throws JSONException
     */
    public static void callbackJsBridgeSuccess(String callbackId, String message, String data) throws JSONException {

        JSONObject result = new JSONObject();
        result.put(KEY_CODE, 0);
        result.put(KEY_DATA, data);
        result.put(KEY_MESSAGE, message);

        CC.sendCCResult(callbackId, CCResult.success(KEY_DATA, result));
    }

    /**
     * The error envelope has no data key. Its message joins the two strings, so message "cb7" and
     * name "timeout" give "cb7-->timeout".
     */
    public static void callbackJsBridgeError(String callbackId, String message, String name) throws JSONException {
        JSONObject result = new JSONObject();
        result.put(KEY_CODE, -1);
        result.put(KEY_MESSAGE, message + "-->" + name);

        // Errors still go out as CCResult.success, and only code -1 marks the failure.
        CC.sendCCResult(callbackId, CCResult.success(KEY_DATA, result));

    }

    public static void callbackJsBridgeCancel(String callbackId, String message) throws JSONException {
        JSONObject result = new JSONObject();
        // Code 1 marks a cancel, and the message gains a suffix, so "cb7" becomes "cb7--> Cancel".
        result.put(KEY_CODE, 1);
        result.put(KEY_MESSAGE, message + "--> Cancel");

        CC.sendCCResult(callbackId, CCResult.success(KEY_DATA, result));
    }

}
