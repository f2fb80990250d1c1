/*
 * Builds the JSON reply to a component call and sends it back with CC.sendCCResult under the call
 * id. Every reply is sent as a CC success result stored under the key "data". It holds an object
 * with "code" and "message", and the success and caller-coded forms also add "data". Callers must
 * read the code, not the CC result state, to learn the outcome: 0 for success, -1 for error, 1 for
 * cancel, or whatever code the caller passed.
 */
package com.jalralio.zxing;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsBridgeResult {
    /**
     * Keys of the reply object; KEY_DATA also names the CC result entry that carries the whole
     * object.
     */
    private static final String KEY_CODE="code";
    private static final String KEY_DATA="data";
    private static final String KEY_MESSAGE="message";
    private static final String KEY_SUCCESS="success";

    /**
     * Sends a reply with a code the caller chooses. The String, JSONObject and JSONArray overloads
     * differ only in the type stored under "data", and keyData is stored under "message".
     */
    public static void callbackJsBridge(String ccCallId,String keyData, int code,
                                        String data) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(KEY_CODE, code);
        jsonObject.put(KEY_DATA, data);
        jsonObject.put(KEY_MESSAGE, keyData);
        CC.sendCCResult(ccCallId, CCResult.success(KEY_DATA, jsonObject));
    }
    public static void callbackJsBridge(String ccCallId,String keyData, int code,
                                        JSONObject data) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(KEY_CODE, code);
        jsonObject.put(KEY_DATA, data);
        jsonObject.put(KEY_MESSAGE, keyData);
        CC.sendCCResult(ccCallId, CCResult.success(KEY_DATA, jsonObject));
    }
    public static void callbackJsBridge(String ccCallId,String keyData, int code,
                                        JSONArray data) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(KEY_CODE, code);
        jsonObject.put(KEY_DATA, data);
        jsonObject.put(KEY_MESSAGE, keyData);
        CC.sendCCResult(ccCallId, CCResult.success(KEY_DATA, jsonObject));
    }

    /**
     * Same as callbackJsBridge with the code fixed to 0, for each of the three data types.
     */
    public static void callbackJsBridgeSuccess(String ccCallId,String keyData,
                                               JSONObject data) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(KEY_CODE, 0);
        jsonObject.put(KEY_DATA, data);
        jsonObject.put(KEY_MESSAGE, keyData);
        CC.sendCCResult(ccCallId, CCResult.success(KEY_DATA, jsonObject));
    }
    public static void callbackJsBridgeSuccess(String ccCallId,String keyData,
                                               JSONArray data) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(KEY_CODE, 0);
        jsonObject.put(KEY_DATA, data);
        jsonObject.put(KEY_MESSAGE, keyData);
        CC.sendCCResult(ccCallId, CCResult.success(KEY_DATA, jsonObject));
    }

    public static void callbackJsBridgeSuccess(String ccCallId,String keyData,
                                        String data) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(KEY_CODE, 0);
        jsonObject.put(KEY_DATA, data);
        jsonObject.put(KEY_MESSAGE, keyData);
        CC.sendCCResult(ccCallId, CCResult.success(KEY_DATA, jsonObject));
    }

    /**
     * Error reply with code -1 and no "data" entry. The message joins keyData and errorDesc, so
     * "scan" and "none" give "scan-->none".
     */
    public static void callbackJsBridgeError(String ccCallId, String keyData, String
            errorDesc) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(KEY_CODE, -1);
        jsonObject.put(KEY_MESSAGE, keyData+"-->"+errorDesc);
        CC.sendCCResult(ccCallId, CCResult.success(KEY_DATA, jsonObject));
    }

    /**
     * Cancel reply with code 1 and no "data" entry; keyData "scan" gives the message "scan-->
     * Cancel".
     */
    public static void callbackJsBridgeCancel(String ccCallId, String keyData) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(KEY_CODE, 1);
        jsonObject.put(KEY_MESSAGE, keyData+"--> Cancel");
        CC.sendCCResult(ccCallId, CCResult.success(KEY_DATA, jsonObject));
    }
}
