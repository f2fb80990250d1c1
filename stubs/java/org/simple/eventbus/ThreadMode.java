/*
 * Stand-in for AndroidEventBus's thread modes (org.simple.eventbus): MAIN, the default, delivers on
 * the main thread; ASYNC on a background thread.
 */
package org.simple.eventbus;

public enum ThreadMode {
    MAIN, ASYNC
}
