/*
 * Event posted by ComponentNetty, carrying the action name, an optional payload and a callback id.
 * The constructors chain, so any field not passed stays null.
 */
package com.jalralio.netty;

public class NettyActionBean {


    public String action;
    public String data;
    public String callback;

    public NettyActionBean(String actionName, String callback) {
        this(actionName);
        this.callback = callback;
    }

    public NettyActionBean(String actionName) {
        this.action = actionName;

    }

    public NettyActionBean(String actionName, String data, String callback) {
        this(actionName, callback);
        this.data = data;
    }

}
