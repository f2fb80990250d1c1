/*
 * Stand-in for MVPArt's message (me.jessyan.art): what, arg1 and obj for a target view.
 */
package me.jessyan.art.mvp;

import me.jessyan.art.utils.Preconditions;

public class Message {
    public int what;
    public int arg1;
    public Object obj;
    private IView target;

    public static Message obtain(IView target) {
        Message message = new Message();
        message.target = target;
        return message;
    }

    /** Hands this message to its target view and keeps it for reuse. */
    public void handleMessageToTargetUnrecycle() {
        Preconditions.checkNotNull(target);
        target.handleMessage(this);
    }
}
