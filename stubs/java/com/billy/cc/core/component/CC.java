/*
 * Stand-in for the CC component bus (com.billy.cc), written from this app's callers. Components
 * are found by getName() through java.util.ServiceLoader over the list that the app ships in
 * META-INF/services/com.billy.cc.core.component.IComponent, as the real build plugin would
 * register them. Every call runs its component's onCall on the main thread; a call whose onCall
 * returns true stays open until sendCCResult or cancel on its call id.
 */
package com.billy.cc.core.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class CC {
    private static final String TAG = "CC";
    private static final Map<String, CC> OPEN_CALLS = new ConcurrentHashMap<>();
    private static final AtomicLong CALL_COUNT = new AtomicLong();
    private static Map<String, IComponent> components;

    private final String componentName;
    private final String actionName;
    private final Context context;
    private final Map<String, Object> params = new HashMap<>();
    private final String callId;
    private IComponentCallback callback;
    private boolean callbackOnMainThread;

    private CC(Builder builder) {
        componentName = builder.componentName;
        actionName = builder.actionName;
        context = builder.context;
        if (builder.params != null) {
            params.putAll(builder.params);
        }
        callId = componentName + "_" + CALL_COUNT.incrementAndGet();
    }

    public static Builder obtainBuilder(String componentName) {
        return new Builder(componentName);
    }

    public static class Builder {
        private final String componentName;
        private String actionName;
        private Context context;
        private Map<String, Object> params;

        private Builder(String componentName) {
            this.componentName = componentName;
        }

        public Builder setActionName(String actionName) {
            this.actionName = actionName;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setParams(Map<String, Object> params) {
            this.params = params;
            return this;
        }

        public CC build() {
            return new CC(this);
        }
    }

    /** Calls the component and drops its answer. */
    public String callAsync() {
        return call(null, false);
    }

    /** Calls the component; its answer (or the cancel) reaches the callback on the main thread. */
    public String callAsyncCallbackOnMainThread(IComponentCallback callback) {
        return call(callback, true);
    }

    private String call(IComponentCallback callback, boolean onMainThread) {
        this.callback = callback;
        this.callbackOnMainThread = onMainThread;
        new Handler(Looper.getMainLooper()).post(this::run);
        return callId;
    }

    private void run() {
        IComponent component = findComponent(componentName);
        if (component == null) {
            deliver(CCResult.error("no component named " + componentName));
            return;
        }
        OPEN_CALLS.put(callId, this);
        boolean keepOpen;
        try {
            keepOpen = component.onCall(this);
        } catch (RuntimeException e) {
            Log.e(TAG, "onCall failed: " + this, e);
            sendCCResult(callId, CCResult.error(e.toString()));
            return;
        }
        if (!keepOpen) {
            // A component that answers at once has already sent its result; this closes the rest.
            sendCCResult(callId, CCResult.error("no result from " + componentName));
        }
    }

    private static synchronized IComponent findComponent(String name) {
        if (components == null) {
            components = new HashMap<>();
            for (IComponent component : ServiceLoader.load(IComponent.class, IComponent.class.getClassLoader())) {
                components.put(component.getName(), component);
            }
        }
        return components.get(name);
    }

    private void deliver(CCResult result) {
        if (callback == null) {
            return;
        }
        if (callbackOnMainThread && Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(this, result));
        } else {
            callback.onResult(this, result);
        }
    }

    /** Ends the open call with this id with the result; a call that has already ended ignores it. */
    public static void sendCCResult(String callId, CCResult result) {
        CC cc = callId == null ? null : OPEN_CALLS.remove(callId);
        if (cc != null) {
            cc.deliver(result);
        }
    }

    /** Ends the open call with this id with a result that is not a success. */
    public static void cancel(String callId) {
        sendCCResult(callId, CCResult.error("cancelled"));
    }

    public String getActionName() {
        return actionName;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public Context getContext() {
        return context;
    }

    public String getCallId() {
        return callId;
    }

    @Override
    public String toString() {
        return "CC{component=" + componentName + ", action=" + actionName + ", callId=" + callId
                + ", params=" + params + "}";
    }
}
