/*
 * Stand-in for MVPArt's service base (me.jessyan.art): registers with EventBus while alive and runs
 * init() on create.
 */
package me.jessyan.art.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.simple.eventbus.EventBus;

public abstract class BaseService extends Service {
    protected final String TAG = this.getClass().getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public abstract void init();
}
