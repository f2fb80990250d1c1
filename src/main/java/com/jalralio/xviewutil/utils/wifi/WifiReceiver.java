/*
 * Turns Wi‑Fi system broadcasts into calls on a WifiReceiverActionListener. Before dispatching,
 * each broadcast first hands its Context to initWifiControlUtils, so the listener can build its
 * helper. Dispatch then goes by action: supplicant changes are checked for authentication errors,
 * and network state maps to connected or disconnected. Scan results are forwarded, and switch
 * state maps to opening, opened, closing or closed. Other actions and other states produce no
 * call.
 */
package com.jalralio.xviewutil.utils.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;

public class WifiReceiver extends BroadcastReceiver {

    private final WifiReceiverActionListener mListener;

    public WifiReceiver(WifiReceiverActionListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // With no listener, every broadcast is ignored.
        if(mListener==null)
            return;
        mListener.initWifiControlUtils(context);

        String action = intent.getAction();
        switch (action) {

            case WifiManager.SUPPLICANT_STATE_CHANGED_ACTION://监听密码错误
                handlerWifiAuth(intent);
                break;
            case WifiManager.NETWORK_STATE_CHANGED_ACTION: //监听wifi连接状态
                handlerWifiConnectState(intent);
                break;
            case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION://监听wifi扫描结果
                 mListener.onWifiScanResultBack();
                break;
            case WifiManager.WIFI_STATE_CHANGED_ACTION://监听wifi的开关变化的状态
                // A missing extra falls back to 0, which equals WIFI_STATE_DISABLING, so it is
                // reported as closing.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                handlerWifiState(wifiState);
                break;
        }
    }

    /**
     * WIFI授权密码错误状态 API提供.
     */
    private void handlerWifiAuth(Intent intent) {
        SupplicantState stateChange = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
        // The -1 default never equals ERROR_AUTHENTICATING, so broadcasts without the error extra
        // cause no call.
        int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);

        if (error == WifiManager.ERROR_AUTHENTICATING) {//密码错误
            mListener.passWordError();
        }
    }

    /**
     * 处理WIFI连接状态.
     */
    private void handlerWifiConnectState(Intent intent) {
//        NetworkInfo中State的状态
//        CONNECTED：网络连接上
//        CONNECTING：正在连接
//        DISCONNECTED：没有网络连接
//        DISCONNECTING：正在断开连接
//        UNKNOWN：未知状态
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

        // Only DISCONNECTED and CONNECTED are forwarded. CONNECTING, DISCONNECTING and the other
        // states are ignored.
        if (NetworkInfo.State.DISCONNECTED.equals(networkInfo.getState())) {
            mListener.disConnected();
        } else if (NetworkInfo.State.CONNECTED.equals(networkInfo.getState())) {
            handlerWifiConnectState();
        }
    }

    private void handlerWifiConnectState() {
        mListener.onWifiConnected();
    }

    /**
     * 处理当前Wifi开关状态
     */
    private void handlerWifiState(int wifiStateExtra) {
        // WIFI_STATE_UNKNOWN and any other value fall through with no call.
        switch (wifiStateExtra) {
            case WifiManager.WIFI_STATE_ENABLING://正开启
                mListener.onWifiOpening();
                break;
            case WifiManager.WIFI_STATE_ENABLED://已开启
                mListener.onWifiOpened();
                break;
            case WifiManager.WIFI_STATE_DISABLING://正关闭
                mListener.onWifiClosing();
                break;
            case WifiManager.WIFI_STATE_DISABLED://已关闭
                mListener.onWifiClosed();
                break;
        }
    }
}
