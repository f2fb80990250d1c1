/*
 * Callbacks through which WifiReceiver reports Wi‑Fi switch, scan, connection and password events.
 * initWifiControlUtils receives each broadcast's Context first.
 */
package com.jalralio.xviewutil.utils.wifi;

import android.content.Context;

public interface WifiReceiverActionListener {

    void onWifiOpening();

    void onWifiOpened();

    void onWifiClosing();

    void onWifiClosed();

    void onWifiScanResultBack();

    void onWifiConnected();

    void disConnected();

    void passWordError();

    void initWifiControlUtils(Context context);
}
