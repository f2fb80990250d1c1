/*
 * Stand-in for MVPArt's activity manager (me.jessyan.art): keeps the app's live activities, hands
 * the configured fragment callbacks to each, shows short texts and closes the app.
 */
package me.jessyan.art.integration;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppManager implements Application.ActivityLifecycleCallbacks {
    private static AppManager sAppManager;
    private final Application application;
    private final List<FragmentManager.FragmentLifecycleCallbacks> fragmentLifecycles;
    private final List<Activity> activities = new CopyOnWriteArrayList<>();

    public AppManager(Application application, List<FragmentManager.FragmentLifecycleCallbacks> fragmentLifecycles) {
        this.application = application;
        this.fragmentLifecycles = fragmentLifecycles;
        sAppManager = this;
    }

    public static AppManager getAppManager() {
        return sAppManager;
    }

    /** Shows the text briefly, from any thread. */
    public void showSnackbar(String text) {
        // Shows a Toast through the application context, whereas MVPArt shows a Snackbar on the
        // current activity's view.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(application, text, Toast.LENGTH_SHORT).show());
    }

    /** Finishes every activity of the app. */
    public void killAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
        if (activity instanceof FragmentActivity) {
            for (FragmentManager.FragmentLifecycleCallbacks callbacks : fragmentLifecycles) {
                ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(callbacks, true);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
