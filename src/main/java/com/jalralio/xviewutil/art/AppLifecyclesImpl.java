/*
 * Hooks into the framework's application lifecycle to initialise the utilcode library with the
 * Application when it is created; the other two callbacks do nothing.
 */
package com.jalralio.xviewutil.art;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.blankj.utilcode.util.Utils;

import me.jessyan.art.base.delegate.AppLifecycles;

public class AppLifecyclesImpl implements AppLifecycles {
    public static final String TAG = "COMPONENT_UMENG";

    @Override
    public void attachBaseContext(@NonNull Context base) {
    }

    @Override
    public void onCreate(@NonNull Application application) {
        // AppUtils and CacheDiskUtils from the same library depend on this initialisation.
        Utils.init(application);

    }

    @Override
    public void onTerminate(@NonNull Application application) {

    }
}
