/*
 * Stand-in for AndroidEventBus (org.simple.eventbus), written from this app's callers: delivers a
 * posted event to each registered object's @Subscriber methods whose tag matches and whose one
 * parameter takes the event, on the main thread (MAIN) or on a background thread (ASYNC).
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventBus {
    private static final EventBus DEFAULT = new EventBus();
    private final List<Object> subscribers = new CopyOnWriteArrayList<>();
    private final ExecutorService asyncExecutor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "EventBus-async");
        thread.setDaemon(true);
        return thread;
    });

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        if (subscriber != null && !subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event, String tag) {
        for (Object subscriber : subscribers) {
            // getMethods lists only public methods, so a non-public @Subscriber method is never
            // called in this stub; AndroidEventBus also finds private subscriber methods.
            for (Method method : subscriber.getClass().getMethods()) {
                Subscriber annotation = method.getAnnotation(Subscriber.class);
                Class<?>[] types = method.getParameterTypes();
                if (annotation != null && annotation.tag().equals(tag) && types.length == 1
                        && types[0].isInstance(event)) {
                    deliver(annotation.mode(), subscriber, method, event);
                }
            }
        }
    }

    private void deliver(ThreadMode mode, Object subscriber, Method method, Object event) {
        Runnable invocation = () -> {
            try {
                method.invoke(subscriber, event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                Log.e("EventBus", "subscriber " + method + " failed", e);
            }
        };
        if (mode == ThreadMode.ASYNC) {
            asyncExecutor.execute(invocation);
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            invocation.run();
        } else {
            new Handler(Looper.getMainLooper()).post(invocation);
        }
    }
}
