/*
 * Runs one TCP client connection in a background service and relays its traffic to the web layer.
 * Each start intent can supply host, port and a status callback name, and gets a new client.
 * Server messages and connection or send status are posted on EventBus under the tag
 * "appweb_message". Commands to send, reconnect or disconnect arrive on EventBus tag
 * "ComponentNetty" on an async thread. All status notices go to mSocketStatusCallback, which holds
 * the last non-empty callback name given by the start intent or by a send or disconnect command.
 */
package com.jalralio.netty;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import me.jessyan.art.base.BaseService;
import me.jessyan.art.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class NettyService extends BaseService implements NettyListener {

    /**
     * Default server address, used when the start intent has no "host" extra or an empty one.
     */
    public static final String HOST = "10.10.100.254";
    public static final int TCP_PORT = 8899;
    /**
     * Fixed JS function name for data pushed by the server; kept apart from the status callback
     * name below.
     */
    public static final String callJSFromNativeSocket = "xviewReceiverNativeSocket";
    private NettyClient mNettyClient;
    /**
     * Target of every status notice; starts at this default, and empty names from intents or
     * commands never replace it.
     */
    private String mSocketStatusCallback = "getStatusCallback";

    @Override
    public void init() {
        // Only API 26 and above promote the service to the foreground, with notification id 2018.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(2018, buildNotification());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command builds the client anew, so a repeated start moves the connection to
        // the new host and port.
        startNettyClient(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    //开启NettyClient
    private void startNettyClient(Intent intent) {
        // A null intent creates nothing and leaves any existing client as it is.
        if (intent != null) {
            String host = intent.getStringExtra("host");
            String port = intent.getStringExtra("port");
            String mNettyClientStatusCallback = intent.getStringExtra("callback");
            // 设置接收netty Client状态
            mSocketStatusCallback = TextUtils.isEmpty(mNettyClientStatusCallback) ? mSocketStatusCallback : mNettyClientStatusCallback;
            // A second start replaces the client, so the old one is closed first.
            if (null != mNettyClient) {
                mNettyClient.disconnect();
            }
            mNettyClient = new NettyClient(getHost(host), getPort(port));
            connect();
            LogUtils.debugInfo(TAG, "startNettyClient");
        }
    }

    private int getPort(String port) {
        return TextUtils.isEmpty(port) ? TCP_PORT : Integer.parseInt(port);
    }

    private String getHost(String host) {
        return TextUtils.isEmpty(host) ? HOST : host;
    }

    /**
     * 建立连接
     */
    private void connect() {
        // The listener is attached and a connect started only when the client reports it is not
        // connected yet.
        if (!mNettyClient.getConnectStatus()) {
            mNettyClient.setListener(this);
            mNettyClient.connect();    //连接服务器
        }
    }

    @Override
    public void onDestroy() {
        if (null != mNettyClient) {
            LogUtils.debugInfo(TAG, "onDestroy mNettyClient.disconnect();");
            mNettyClient.disconnect();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        super.onDestroy();
    }

    private static final String NOTIFICATION_CHANNEL_NAME = "BackgroundLocation";
    private NotificationManager notificationManager = null;
    /**
     * Keeps the channel from being created more than once per service instance.
     */
    boolean isCreateChannel = false;

    @SuppressLint("NewApi")
    private Notification buildNotification() {
        Notification notification = null;
        Notification.Builder builder = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) { //获取一个Notification构造器
            if (null == notificationManager) {
                notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // The package name serves as the channel id, and the Builder below must use the same
            // id.
            String channelId = this.getPackageName();
            if (!isCreateChannel) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId,
                        NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);  // 第一个参数NotificationChannel的ID随便指定，第二个参数NotificationChannel的名称，第三个参数是该通知的重要程度
                notificationChannel.enableLights(true);    //开启指示灯
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(notificationChannel);// 调用createNotificationChannel()方法，创建NotificationChannel
                isCreateChannel = true;
            }
            builder = new Notification.Builder(this, channelId);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("云启")
                .setContentText("正在运行")
                .setWhen(System.currentTimeMillis());
        // Builders before API 16 have no build(), so getNotification() is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }
        return notification;
    }

    @Override
    public void onMessageResponse(String msg) {
        LogUtils.debugInfo(TAG, "onMessageResponse =" + msg);
        try {
            //收到服务器消息 通知cc通知jsbridge执行js监听
            if (!TextUtils.isEmpty(msg)) {
                // Non-empty messages go out with code 0, empty ones with code -1, both to the
                // fixed callJSFromNativeSocket function.
                EventBus.getDefault().post(JsBridgeResult.callbackJsBridgeData(callJSFromNativeSocket, "来自服务端数据", 0, msg), "appweb_message");
            } else {
                EventBus.getDefault().post(JsBridgeResult.callbackJsBridgeData(callJSFromNativeSocket, "来自服务端数据  数据为 空", -1, msg), "appweb_message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Runs on an EventBus background thread. Action strings other than the three below are
     * ignored.
     */
    @Subscriber(tag = "ComponentNetty", mode = ThreadMode.ASYNC)
    public void onReceive(NettyActionBean bean) {
        switch (bean.action) {
            case "sendMessage":
                // 发送到socket 服务端
                sendMessage(bean.data, bean.callback);
                break;
            case "reconnect":
                reconnect();
                break;
            case "disconnect":
                disconnect(bean.callback);
                break;
        }
    }

    private void reconnect() {
        if (null != mNettyClient) {
            mNettyClient.reconnect();
        }
    }

    private void disconnect(String callback) {
        // The callback is set before disconnecting, so the status notice caused by the close
        // reaches the caller's callback.
        setSocketStatusCallback(callback);
        if (null != mNettyClient) {
            mNettyClient.disconnect();
        }
        // Stopping the service leads to onDestroy, which also calls disconnect on this client and
        // leaves the foreground.
        this.stopSelf();
    }

    private void setSocketStatusCallback(String callback) {
        mSocketStatusCallback = TextUtils.isEmpty(callback) ? mSocketStatusCallback : callback;
    }

    private void sendMessage(String data, String callback) {
        // The callback is set first so that every result of this send is reported to the caller's
        // callback.
        setSocketStatusCallback(callback);
        if (!mNettyClient.getConnectStatus()) {
            notifyCallbackJS(0, "连接断开", STATUS_CONNECT_CLOSED);
        } else {
            // Data made only of whitespace is rejected with code -1 and is not sent.
            if (TextUtils.isEmpty(data.trim())) {
                notifyCallbackJS(-1, "发送数据为空", STATUS_SEND_ERROR);
            } else {
                // The outcome arrives later in the write future listener. Success and failure are
                // both reported with code 0 and differ only in socketStatus.
                mNettyClient.sendMsgToServer(data, future -> {
                    if (future.isSuccess()) {//isSuccess判断是否发送成功
                        LogUtils.debugInfo(TAG, "Write auth successful");
                        notifyCallbackJS(0, "发送数据成功", STATUS_SEND_SUCCESS);
                    } else {
                        LogUtils.debugInfo(TAG, "Write auth error");
                        notifyCallbackJS(0, "发送数据失败", STATUS_SEND_ERROR);
                    }
                });
            }
        }
    }


    @Override
    public void onServiceStatusConnectChanged(int statusCode) {
        // Only connect success and close are passed on; any other status code is dropped.
        if (statusCode == STATUS_CONNECT_SUCCESS) {
            notifyCallbackJS(0, "连接成功", STATUS_CONNECT_SUCCESS);
        } else if (statusCode == STATUS_CONNECT_CLOSED) {
            notifyCallbackJS(0, "连接失败", STATUS_CONNECT_CLOSED);
        }

    }

    /**
     * @param callCode 立即通知JS 和构建带有mSocketStatus 的 jsbriage  将字符串数据通知到JS
     */
    void notifyCallbackJS(int callCode, String msg, int mSocketStatus) {
        try {
            JSONObject dataObject = new JSONObject();
            dataObject.put("socketStatus", mSocketStatus);
            EventBus.getDefault().post(JsBridgeResult.callbackJsBridgeData(mSocketStatusCallback, msg, callCode, dataObject), "appweb_message");
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            LogUtils.debugInfo(TAG, "notifyCallbackJS:" + msg + "--mSocketStatus=" + mSocketStatus);
        }
    }

}
