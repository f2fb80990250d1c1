/*
 * Stand-in for the CC component bus's result (com.billy.cc): success or not, and named data items.
 */
package com.billy.cc.core.component;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class CCResult {
    private final boolean success;
    private final String errorMessage;
    private final Map<String, Object> data = new HashMap<>();

    private CCResult(boolean success, String errorMessage) {
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public static CCResult success(String key, Object value) {
        return new CCResult(true, null).addData(key, value);
    }

    static CCResult error(String message) {
        return new CCResult(false, message);
    }

    public CCResult addData(String key, Object value) {
        data.put(key, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T getDataItem(String key) {
        return (T) data.get(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T getDataItem(String key, T defaultValue) {
        return data.containsKey(key) ? (T) data.get(key) : defaultValue;
    }

    public boolean isSuccess() {
        return success;
    }

    /** The result as JSON: success, the error message if any, and each data item. */
    @Override
    public String toString() {
        JSONObject json = new JSONObject(data);
        try {
            json.put("success", success).putOpt("errorMessage", errorMessage);
        } catch (Exception ignored) {
            // keys are never null
        }
        return json.toString();
    }
}
