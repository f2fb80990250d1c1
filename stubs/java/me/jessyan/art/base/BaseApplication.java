/*
 * Stand-in for MVPArt's application (me.jessyan.art). It reads each manifest meta-data whose value is
 * "ConfigModule", lets each module inject its lifecycles, runs them, and keeps the AppManager that
 * tracks the app's activities.
 */
package me.jessyan.art.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.art.base.delegate.AppLifecycles;
import me.jessyan.art.di.component.AppComponent;
import me.jessyan.art.di.module.GlobalConfigModule;
import me.jessyan.art.integration.AppManager;
import me.jessyan.art.integration.ConfigModule;

public class BaseApplication extends Application {
    private final List<AppLifecycles> appLifecycles = new ArrayList<>();
    private final List<ActivityLifecycleCallbacks> activityLifecycles = new ArrayList<>();
    private final List<FragmentManager.FragmentLifecycleCallbacks> fragmentLifecycles = new ArrayList<>();
    private AppComponent appComponent;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        for (ConfigModule module : configModules(base)) {
            // Each module gets its own new builder, which is then dropped, so options set in
            // applyOptions change nothing here; MVPArt collects them from one shared builder into
            // the app component.
            module.applyOptions(base, new GlobalConfigModule.Builder());
            module.injectAppLifecycle(base, appLifecycles);
            module.injectActivityLifecycle(base, activityLifecycles);
            module.injectFragmentLifecycle(base, fragmentLifecycles);
        }
        for (AppLifecycles lifecycle : appLifecycles) {
            lifecycle.attachBaseContext(base);
        }
    }

    private static List<ConfigModule> configModules(Context context) {
        List<ConfigModule> modules = new ArrayList<>();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                for (String key : metaData.keySet()) {
                    if ("ConfigModule".equals(metaData.get(key))) {
                        modules.add((ConfigModule) Class.forName(key).newInstance());
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load the ConfigModules", e);
        }
        return modules;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appComponent = new AppComponent();
        registerActivityLifecycleCallbacks(new AppManager(this, fragmentLifecycles));
        for (ActivityLifecycleCallbacks callbacks : activityLifecycles) {
            registerActivityLifecycleCallbacks(callbacks);
        }
        for (AppLifecycles lifecycle : appLifecycles) {
            lifecycle.onCreate(this);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        for (AppLifecycles lifecycle : appLifecycles) {
            lifecycle.onTerminate(this);
        }
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }
}
