/*
 * Takes component calls named "action:callback" and hands them to the socket layer. A "connect"
 * call starts NettyService with host, port and callback as intent extras. The "reconnect",
 * "disconnect" and "sendMessage" calls post a NettyActionBean on EventBus under the tag
 * "ComponentNetty". Every call is cancelled by its id straight away, and replies travel later
 * under the callback part of the name.
 */
package com.jalralio.netty;

import android.content.Intent;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.IComponent;

import java.util.Map;

import org.simple.eventbus.EventBus;

public class ComponentNetty implements IComponent {

    /**
     * This is both the component name and the EventBus tag, so subscribers must use the same tag
     * string to receive the beans.
     */
    public static final String onReceiveNetty = "ComponentNetty";

    @Override
    public boolean onCall(CC cc) {
        // The name must contain a colon; "connect:cb7" gives action "connect" and callback "cb7".
        String[] str = cc.getActionName().split(":");
        String actionName = str[0];
        String callback = str[1];
        Map<String, Object> params = cc.getParams();

        // Unknown actions are cancelled like the known ones, and onCall still returns true.
        switch (actionName) {
            case "connect": {
                cancelCC(cc.getCallId());
                Intent cIntent = new Intent(cc.getContext(), NettyService.class);
                // Both "host" and "port" must be present in the params, since toString on a
                // missing value throws; the port is passed on as text.
                cIntent.putExtra("host", params.get("host").toString());
                cIntent.putExtra("port", params.get("port").toString());
                cIntent.putExtra("callback", callback);
                cc.getContext().startService(cIntent);
                break;
            }
            case "reconnect": {
                cancelCC(cc.getCallId());
                reconnect(actionName);
                break;
            }
            case "disconnect": {
                cancelCC(cc.getCallId());
                disconnect(actionName, callback);
                break;
            }
            case "sendMessage": {
                cancelCC(cc.getCallId());
                sendMessage(params, actionName, callback);
                break;
            }
            default:
                cancelCC(cc.getCallId());
        }
        return true;
    }

    private void reconnect(String actionName) {
        // A reconnect carries empty data and an empty callback, so no specific caller is named for
        // a reply.
        NettyActionBean nettyActionBean = new NettyActionBean(actionName, "", "");
        EventBus.getDefault().post(nettyActionBean, ComponentNetty.onReceiveNetty);
    }

    private void disconnect(String actionName, String callback) {
        NettyActionBean nettyActionBean = new NettyActionBean(actionName, callback);
        EventBus.getDefault().post(nettyActionBean, ComponentNetty.onReceiveNetty);
    }

    private void sendMessage(Map<String, Object> params, String actionName, String callback) {
        // The "sendMessage" param must exist, and its text is trimmed before posting.
        NettyActionBean nettyActionBean = new NettyActionBean(actionName, params.get("sendMessage").toString().trim(), callback);
        EventBus.getDefault().post(nettyActionBean, ComponentNetty.onReceiveNetty);
    }

    private void cancelCC(String callId) {
        CC.cancel(callId);
    }


    @Override
    public String getName() {
        return onReceiveNetty;
    }

}
