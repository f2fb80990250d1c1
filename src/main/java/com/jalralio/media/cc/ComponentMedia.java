/*
 * Splits a component call's action name of the form "action:callback" and puts both parts into the
 * call's parameter map. It then opens MediaCallbackActivity with that call, always on the main
 * thread.
 */
package com.jalralio.media.cc;

import android.os.Handler;
import android.os.Looper;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCUtil;
import com.billy.cc.core.component.IComponent;
import com.billy.cc.core.component.IMainThread;
import com.jalralio.media.MediaCallbackActivity;

import java.util.Map;

public class ComponentMedia implements IComponent, IMainThread {


    @Override
    public boolean onCall(CC cc) {
        // The name must contain a colon, or str[1] throws; for example "pick:cb1" gives action
        // "pick" and callback "cb1".
        String[] str = cc.getActionName().split(":");
        String actionName = str[0];
        String callback = str[1];
        Map<String, Object> params = cc.getParams();
        params.put("action", actionName);
        params.put("callback", callback);
        //在主线程执行跳转MediaCallbackActivity
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                ccToMediaCallbackActivity(cc);
            });
        } else {
            ccToMediaCallbackActivity(cc);
        }
        // Returning true keeps the call open, so its result can be sent later through
        // CC.sendCCResult.
        return true;
    }

    private static void ccToMediaCallbackActivity(CC cc) {
        CCUtil.navigateTo(cc, MediaCallbackActivity.class);
    }


    @Override
    public Boolean shouldActionRunOnMainThread(String actionName, CC cc) {
        return true;
    }

    @Override
    public String getName() {
        return "ComponentMedia";
    }

}
