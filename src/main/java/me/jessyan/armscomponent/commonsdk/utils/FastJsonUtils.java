package me.jessyan.armscomponent.commonsdk.utils;

import com.alibaba.fastjson.JSON;

import java.util.Map;

public class FastJsonUtils {
    /** The JSON object text as a map of its top-level keys. */
    public static Map<String, Object> convertJsonStrToMap(String json) {
        return JSON.parseObject(json);
    }
}
