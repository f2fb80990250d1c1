/*
 * Tracks the device's Wi‑Fi state and scan results and reports them as JS bridge replies posted on
 * EventBus under the tag "appweb_message". One lazily created instance registers a WifiReceiver
 * for four Wi‑Fi broadcasts and builds a WifiControlUtils. The receiver calls back into the
 * listener methods here, which update mWifiStatus, mCurrentConnected and mWifiBeans and post a
 * reply. The public API methods only store a JS callback id in callbackMaps and possibly start an
 * operation. Replies come later, from broadcasts, and look up the id stored under their key.
 */
package com.jalralio.xviewutil.utils.wifi;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.jalralio.xviewutil.JsBridgeResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import me.jessyan.armscomponent.commonsdk.utils.GsonUtil;
import me.jessyan.art.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class WifiManage implements WifiReceiverActionListener {
    String TAG = getClass().getSimpleName();
    /**
     * Keys into callbackMaps. openWifi reuses the status key, so it replaces any callback stored
     * by getWifiStatus.
     */
    private final String mGetWifiStatus = "getWifiStatus";
    private final String mScanWifi = "scanWifi";
    /**
     * Holds one callback id per key, and a later registration overwrites the earlier one. If no id
     * was stored, the reply is posted with a null id.
     */
    private final Map<String, String> callbackMaps = new HashMap<>();
    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully built
     * instance.
     */
    private static volatile WifiManage singleton = null;
    private WifiControlUtils wifiControlUtils;
    private Context mContext;
    // WiFi状态：3 初始，-1 已关闭，0 已打开但未连接，1 已连接，2 密码错误
    private int mWifiStatus = 3;
    private WifiReceiver wifiReceiver;
    private WifiBean mCurrentConnected = null;
    /**
     * Null until the first non-empty scan, then replaced whole on each non-empty scan. WifiBean
     * keeps Object's identity equality, so every scan result gets its own entry even when SSIDs
     * repeat.
     */
    private HashSet<WifiBean> mWifiBeans;

    public static class WifiBean {
        public String mac;
        public String ip;
        public String ssid;
        /**
         * For scanned beans this holds the getEncryptionType code. A bean built from a connection
         * keeps -1.
         */
        public int wifiCipher = -1;

        public WifiBean(String mac, String ssid) {
            this.mac = mac;
            this.ssid = ssid;
        }

        public WifiBean(String mac, String ssid, String ip) {
            this(mac, ssid);
            this.ip = ip;
        }

        public WifiBean(String mac, String ssid, int wifiCipher) {
            this(mac, ssid);
            this.wifiCipher = wifiCipher;
        }
    }

    /**
     * Registering the receiver here means listening starts as soon as the instance exists.
     */
    private WifiManage(Context mContext) {
        this.mContext = mContext;
        sendReceiver();
    }

    /**
     * The Context is used only on the first call. Later calls return the existing instance and
     * ignore the argument.
     */
    public static WifiManage getInstance(Context mContext) {
        if (singleton == null) {
            synchronized (WifiManage.class) {
                if (singleton == null) {
                    singleton = new WifiManage(mContext);
                }
            }
        }
        return singleton;
    }

    /**
     * Only stores the callback. Nothing is posted now; the reply comes with the next status
     * broadcast.
     */
    public void getWifiStatus(String callback) {
        callbackMaps.put(mGetWifiStatus, callback);
    }

    public void openWifi(String callback) {
        callbackMaps.put(mGetWifiStatus, callback);
        // The result arrives through the WIFI_STATE_CHANGED broadcast and onWifiOpened.
        wifiControlUtils.openWifi();
    }

    public void scanWifi(String callback) {
        callbackMaps.put(mScanWifi, callback);
        // Results arrive through SCAN_RESULTS_AVAILABLE and onWifiScanResultBack.
        wifiControlUtils.scanWifi();
    }

    /**
     * Drops the current network first, then adds the requested one. param must hold "ssid". The
     * outcome is reported later, through connection or password-error broadcasts.
     */
    public void connectWifi(Map<String, Object> param) {
        if (param != null) {
            if (wifiControlUtils.getWifiInfo() != null) {
                String currentConnSSID = wifiControlUtils.getWifiInfo().getSSID();
                // WifiInfo wraps UTF-8 SSIDs in double quotes, and this strips them, e.g. "Home"
                // with quotes becomes Home. The length > 2 check leaves a bare pair of quotes
                // unchanged.
                if (currentConnSSID.length() > 2 &&
                        (currentConnSSID.charAt(0) == '\"' && currentConnSSID.charAt(currentConnSSID.length() - 1) == '\"')) {
                    currentConnSSID = currentConnSSID.substring(1, currentConnSSID.length() - 1);
                }
                wifiControlUtils.disconnectWifi(currentConnSSID);
            }
            String ssid = param.get("ssid").toString();
            // The null default keeps a missing key as null instead of the text "null".
            String passWord = Objects.toString(param.get("passWord"), null);
            String wifiCipher = Objects.toString(param.get("wifiCipher"), null);
            // A blank or missing wifiCipher skips addNetWork, but the earlier disconnect has
            // already happened. A non-numeric value makes parseInt throw NumberFormatException.
            if (wifiCipher != null && !"".equals(wifiCipher.trim())) {
                int password_type = Integer.parseInt(wifiCipher);
                wifiControlUtils.addNetWork(ssid, passWord, password_type);
            }
        }
    }

    public void disconnectWifi(Map<String, Object> param) {
        wifiControlUtils.releaseWifilock();
        wifiControlUtils.disconnectWifi("");
    }


    /**
     * 注册WiFi广播接收器
     */
    private void sendReceiver() {
        // Registers for switch, scan, connection and supplicant broadcasts. The wifi lock is
        // created only here, named after the package, and is acquired on connect.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);//监听wifi是开关变化的状态
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);//监听wifi扫描结果
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);//监听wifi连接状态
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);//监听密码错误
        if (mContext != null) {
            wifiReceiver = new WifiReceiver(this);
            mContext.registerReceiver(wifiReceiver, intentFilter);
            if (wifiControlUtils == null) {
                wifiControlUtils = new WifiControlUtils(mContext);
                wifiControlUtils.createWifiLock(mContext.getPackageName());
            }
        }
    }

    /**
     * Clearing wifiReceiver makes a second call a no-op. The singleton stays, and getInstance
     * returns it without registering again.
     */
    public void stopReceiver() {
        if (wifiReceiver != null && mContext != null) {
            mContext.unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
            if (wifiControlUtils != null)
                wifiControlUtils.releaseWifilock();
        }
    }


    /**
     * 将得到的int类型的IP转换为String类型
     */
    private String intIP2StringIP(int ip) {
        // The int holds the address low byte first. For example, 0x0101A8C0 gives 192.168.1.1. The
        // final & 0xFF undoes the sign extension that >> causes for negative ints.
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }

    /**
     * WPA is tested before WEP, so a capability string holding both, or "[WPA2-PSK-CCMP][ESS]",
     * gives 2. "[ESS]" gives 0, and an empty SSID, such as a hidden network, gives -1.
     */
    private int getEncryptionType(ScanResult result) {
        if (TextUtils.isEmpty(result.SSID) || TextUtils.isEmpty(result.capabilities))
            return -1;
        if (result.capabilities.contains("WPA") || result.capabilities.contains("wpa")) {
            return 2;
        } else if (result.capabilities.contains("WEP") || result.capabilities.contains("wep")) {
            return 1;
        }
        return 0;
    }

    private void notifyCallbackJsWifiStatus(String message) {
        if (mContext != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("wifiStatus", mWifiStatus);
                // wifiInfo is sent only in the connected state. It is the Gson JSON of
                // mCurrentConnected, parsed back into a JSONObject.
                if (mWifiStatus == 1)
                    jsonObject.put("wifiInfo", new JSONObject(GsonUtil.GsonString(mCurrentConnected)));
                EventBus.getDefault().post(JsBridgeResult.callbackJsBridgeData(callbackMaps.get(mGetWifiStatus), message, 0, jsonObject), "appweb_message");
                LogUtils.debugInfo(TAG, jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyCallbackJsWifiScan() {
        if (mContext != null) {
            try {
                JSONArray wifiArray = new JSONArray();
                // HashSet order is unspecified, so the array order is arbitrary.
                for (WifiBean bean : mWifiBeans) {
                    wifiArray.put(new JSONObject(GsonUtil.GsonString(bean)));
                }
                LogUtils.debugInfo(TAG, wifiArray.toString());
                EventBus.getDefault().post(JsBridgeResult.callbackJsBridgeData(callbackMaps.get(mScanWifi), "获取WiFi列表", 0, wifiArray), "appweb_message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onWifiConnected() {
        // The lock taken here is released by disconnectWifi or stopReceiver.
        wifiControlUtils.acquireWifiLock();
        WifiInfo wifiInfo = wifiControlUtils.getWifiInfo();
        LogUtils.debugInfo(TAG, "onWifiConnected");
        String ssid = wifiInfo.getSSID();
        if (ssid.length() > 2 &&
                (ssid.charAt(0) == '\"' && ssid.charAt(ssid.length() - 1) == '\"')) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        String ip = intIP2StringIP(wifiInfo.getIpAddress());
        // mac holds the access point's BSSID, not the device address.
        String mac = wifiInfo.getBSSID();
        mCurrentConnected = new WifiBean(mac, ssid, ip);
        mWifiStatus = 1;
        notifyCallbackJsWifiStatus("已连接");
    }

    @Override
    public void onWifiScanResultBack() {
        LogUtils.debugInfo(TAG, "onWifiScanResultBack" + Thread.currentThread().getName());
        if (mContext != null && wifiControlUtils != null) {
            List<ScanResult> scanResultList = wifiControlUtils.getWifiList();
            // An empty list keeps the old mWifiBeans and posts nothing, so a pending scan callback
            // waits for a later non-empty scan.
            if (scanResultList.size() > 0) {
                mWifiBeans = new HashSet<>();
                for (ScanResult scanResult : scanResultList) {
                    mWifiBeans.add(new WifiBean(scanResult.BSSID, scanResult.SSID, getEncryptionType(scanResult)));
                }
                notifyCallbackJsWifiScan();
            }
        }
    }

    @Override
    public void onWifiOpened() {
        LogUtils.debugInfo(TAG, "onWifiOpened");
        mWifiStatus = 0;
        notifyCallbackJsWifiStatus("WiFi已打开 未连接");
    }

    @Override
    public void onWifiClosed() {
        // Cleared only here. disConnected keeps it, but a status of 0 means it is not sent anyway.
        mCurrentConnected = null;
        LogUtils.debugInfo(TAG, "onWifiClosed");
        mWifiStatus = -1;
        notifyCallbackJsWifiStatus("WiFi已关闭 需要调用打开WiFi api");
    }

    @Override
    public void disConnected() {
        LogUtils.debugInfo(TAG, "disConnected");
        mWifiStatus = 0;
        notifyCallbackJsWifiStatus("WiFi已断开");
    }

    @Override
    public void passWordError() {
        LogUtils.debugInfo(TAG, "passWordError");
        mWifiStatus = 2;
        notifyCallbackJsWifiStatus("WiFi密码错误");
    }

    @Override
    public void initWifiControlUtils(Context context) {
        if (wifiControlUtils == null)
            wifiControlUtils = new WifiControlUtils(context);
    }

    @Override
    public void onWifiOpening() {
        LogUtils.debugInfo(TAG, "onWifiOpening");
    }

    @Override
    public void onWifiClosing() {
        LogUtils.debugInfo(TAG, "onWifiClosing");
    }
}
