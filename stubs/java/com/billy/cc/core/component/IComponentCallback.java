/*
 * Stand-in for the CC component bus's answer callback (com.billy.cc).
 */
package com.billy.cc.core.component;

public interface IComponentCallback {
    void onResult(CC cc, CCResult result);
}
