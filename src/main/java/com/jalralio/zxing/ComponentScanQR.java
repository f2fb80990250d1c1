/*
 * Takes a component call whose action name looks like "scan:extra" and opens the scan activity on
 * the main thread. It passes the part before the colon, the call parameters as a JSON string, and
 * the call id. The activity later answers the caller through that id.
 */
package com.jalralio.zxing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.IComponent;

import java.util.Map;

import me.jessyan.armscomponent.commonsdk.utils.GsonUtil;

public class ComponentScanQR implements IComponent {

    @Override
    public boolean onCall(CC cc) {
        // For "photo:cb", currentActionName is "photo" and callback is "cb".
        String[] actionName = cc.getActionName().split(":");
        String currentActionName = actionName[0];
        String callback = actionName[1];
        Map<String, Object> params = cc.getParams();
        Context context = cc.getContext();
        // When the call arrives on a worker thread, starting the activity is posted to the main
        // looper instead of running in place.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            new Handler(Looper.getMainLooper()).post(() -> openScanQRCallbackActivity(currentActionName, params, context, cc.getCallId()));
        } else {
            openScanQRCallbackActivity(currentActionName, params, context, cc.getCallId());
        }
        // 返回true，因为是要持有某个callId， 只有调用CC.sendCCResult后，外层才能回调回来
        return true;
    }


    private synchronized void openScanQRCallbackActivity(String currentActionName, Map<String, Object> params, Context context, String callId) {
        ScanQRCallbackActivity.skipTo(context, currentActionName, GsonUtil.GsonString(params), callId);
    }

    @Override
    public String getName() {
        return "ComponentScanQR";
    }

}
