/*
 * Stand-in for the CC component bus's main-thread marker (com.billy.cc). This stand-in runs every
 * onCall on the main thread, so the answer changes nothing here.
 */
package com.billy.cc.core.component;

public interface IMainThread {
    Boolean shouldActionRunOnMainThread(String actionName, CC cc);
}
