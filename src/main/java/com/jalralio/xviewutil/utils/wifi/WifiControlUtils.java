/*
 * Wraps one WifiManager obtained at construction; each method acts on it directly and returns what
 * it reports. Network changes go by SSID: findConfiguration looks up the saved entry that
 * addNetWork replaces and disconnectWifi disables. The Wi-Fi lock must be created with
 * createWifiLock before acquire and release have any effect.
 */
package com.jalralio.xviewutil.utils.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.List;

/**
 * Wi-Fi actions on the system's WifiManager: switching on, scanning, joining and leaving networks,
 * and a lock that keeps Wi-Fi awake while connected.
 */
public class WifiControlUtils {
    // Cipher types as WifiManage.getEncryptionType gives them.
    private static final int TYPE_WEP = 1;
    private static final int TYPE_WPA = 2;

    private final WifiManager wifiManager;
    private WifiManager.WifiLock wifiLock;

    public WifiControlUtils(Context context) {
        // Taken from the application context so it is not bound to the context passed in.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void openWifi() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    public void scanWifi() {
        // Scanning is asynchronous; getWifiList returns whatever the last finished scan left,
        // which may predate this call.
        wifiManager.startScan();
    }

    public List<ScanResult> getWifiList() {
        return wifiManager.getScanResults();
    }

    public WifiInfo getWifiInfo() {
        return wifiManager.getConnectionInfo();
    }

    /** Disables the saved network with this SSID (none for an empty one) and disconnects. */
    public void disconnectWifi(String ssid) {
        WifiConfiguration config = findConfiguration(ssid);
        if (config != null) {
            wifiManager.disableNetwork(config.networkId);
        }
        // Runs even when no saved entry matched, so the current connection is dropped either way.
        wifiManager.disconnect();
    }

    /** Saves the network (replacing a saved one of that SSID) and joins it; type 0 open, 1 WEP, 2 WPA. */
    public boolean addNetWork(String ssid, String password, int type) {
        WifiConfiguration old = findConfiguration(ssid);
        if (old != null) {
            // Removing first keeps a single saved entry per SSID.
            wifiManager.removeNetwork(old.networkId);
        }
        WifiConfiguration config = new WifiConfiguration();
        // Saved configurations keep the SSID in double quotes, e.g. home is stored as "home";
        // findConfiguration compares in the same form.
        config.SSID = "\"" + ssid + "\"";
        if (type == TYPE_WPA) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else if (type == TYPE_WEP) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            // Any type other than 1 or 2, including 0, is saved as an open network.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int networkId = wifiManager.addNetwork(config);
        // Short-circuits: -1 means the add failed, and reconnect is only tried after
        // enableNetwork, whose true argument disables the other saved networks, succeeds.
        return networkId != -1 && wifiManager.enableNetwork(networkId, true) && wifiManager.reconnect();
    }

    private WifiConfiguration findConfiguration(String ssid) {
        // An empty SSID skips the lookup; a null list from the system is treated as no match.
        List<WifiConfiguration> configs = TextUtils.isEmpty(ssid) ? null : wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (("\"" + ssid + "\"").equals(config.SSID)) {
                    return config;
                }
            }
        }
        return null;
    }

    public void createWifiLock(String name) {
        wifiLock = wifiManager.createWifiLock(name);
    }

    public void acquireWifiLock() {
        // A held lock is not acquired again, so one release frees it.
        if (wifiLock != null && !wifiLock.isHeld()) {
            wifiLock.acquire();
        }
    }

    public void releaseWifilock() {
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }
}
