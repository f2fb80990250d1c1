/*
 * Stand-in for the CC component bus's component type (com.billy.cc).
 */
package com.billy.cc.core.component;

public interface IComponent {
    String getName();

    /** Returns true to keep the call open until CC.sendCCResult or CC.cancel on its call id. */
    boolean onCall(CC cc);
}
