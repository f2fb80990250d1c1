/*
 * Stand-in for MVPArt's app helper (me.jessyan.art): short texts, the app component, closing the app.
 */
package me.jessyan.art.utils;

import android.content.Context;

import me.jessyan.art.base.BaseApplication;
import me.jessyan.art.di.component.AppComponent;
import me.jessyan.art.integration.AppManager;

public class ArtUtils {
    public static void snackbarText(String text) {
        AppManager.getAppManager().showSnackbar(text);
    }

    public static AppComponent obtainAppComponentFromContext(Context context) {
        return ((BaseApplication) context.getApplicationContext()).getAppComponent();
    }

    public static void exitApp() {
        AppManager.getAppManager().killAll();
    }
}
