/*
 * Stand-in for RxErrorHandler (me.jessyan.rxerrorhandler): the app only holds one, so the type is
 * all there is.
 */
package me.jessyan.rxerrorhandler.core;

public class RxErrorHandler {
}
