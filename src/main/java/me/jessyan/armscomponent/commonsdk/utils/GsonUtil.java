/*
 * Converts any object to JSON text through one Gson instance shared by all calls.
 */
package me.jessyan.armscomponent.commonsdk.utils;

import com.google.gson.Gson;

public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static String GsonString(Object object) {
        return GSON.toJson(object);
    }
}
