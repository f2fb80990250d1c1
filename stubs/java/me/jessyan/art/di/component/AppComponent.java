/*
 * Stand-in for MVPArt's application component (me.jessyan.art): hands out the app's one
 * RxErrorHandler.
 */
package me.jessyan.art.di.component;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

public class AppComponent {
    private final RxErrorHandler rxErrorHandler = new RxErrorHandler();

    public RxErrorHandler rxErrorHandler() {
        return rxErrorHandler;
    }
}
