/*
 * Stand-in for the CC component bus's helpers (com.billy.cc): opening an activity for a call, which
 * finds the call as a RemoteCC under "cc_extra_remote_cc", and params as JSON.
 */
package com.billy.cc.core.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.billy.cc.core.component.remote.RemoteCC;

import org.json.JSONObject;

import java.util.Map;

public class CCUtil {
    public static final String EXTRA_KEY_REMOTE_CC = "cc_extra_remote_cc";

    public static void navigateTo(CC cc, Class<? extends Activity> activityClass) {
        Context context = cc.getContext();
        Intent intent = new Intent(context, activityClass);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_KEY_REMOTE_CC, new RemoteCC(cc.getCallId(), cc.getParams()));
        context.startActivity(intent);
    }

    public static JSONObject convertToJson(Map<String, Object> map) {
        return map == null ? new JSONObject() : new JSONObject(map);
    }
}
