/*
 * Robolectric tests that drive the app's Wi-Fi actions from the page side. Each test launches an
 * AppHost and invokes a ComponentUtil action by name, with a callback name and a JSON argument. It
 * then fakes the system Wi-Fi state through the shadow WifiManager and system broadcasts. Results
 * are checked either as answers awaited under the callback name or as state the shadow manager
 * recorded: the enabled flag, configured networks and active locks. The broadcast helpers pair
 * each send with idle so the tests can assert right after it.
 */
package com.jalralio.xviewutil;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.jalralio.AppHost;
import com.jalralio.xviewutil.utils.wifi.WifiManage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static com.jalralio.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Wi-Fi state is the host's: each test sets it and sends the system broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class WifiTest {
    /**
     * The application's WifiManager; tests set its shadow's connection info and scan results
     * before acting, and read its networks, enabled flag and lock count afterwards.
     */
    private WifiManager wifi;

    @Before
    public void setUp() {
        // One app run per test: the singleton starts again with it.
        ReflectionHelpers.setStaticField(WifiManage.class, "singleton", null);
        // Fetched fresh in each setUp, after the singleton reset, so every test starts from the
        // manager of its own Robolectric application.
        wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Each send is followed by idle; the tests rely on this so the broadcast has been handled
     * before they await or compare answers.
     */
    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
    }

    /**
     * Carries only EXTRA_WIFI_STATE; in the first test WIFI_STATE_DISABLED is expected to yield
     * wifiStatus -1 and WIFI_STATE_ENABLED to yield 0.
     */
    private static void wifiState(int state) {
        broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
    }

    /**
     * The connection info goes into the shadow before the broadcast, so it is already in place
     * when NETWORK_STATE_CHANGED_ACTION is handled; the BSSID and IP are fixed, and only the ssid
     * varies.
     */
    private void connected(String ssid) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
        shadowOf(wifi).setConnectionInfo(info);
        // Arguments are detailed state, type 1 (ConnectivityManager.TYPE_WIFI), subtype 0,
        // available true and state CONNECTED.
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                1, 0, true, NetworkInfo.State.CONNECTED);
        broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
    }

    /**
     * Reads data.wifiStatus and throws JSONException if either key is missing, which fails the
     * test.
     */
    private static int status(JSONObject answer) throws Exception {
        return answer.getJSONObject("data").getInt("wifiStatus");
    }

    /**
     * A single getWifiStatus call is made, yet four answers are awaited under "status", one after
     * each broadcast. The expected codes are -1 for disabled, 0 for enabled, wifiInfo details once
     * connected, and 2 after an authentication error.
     */
    @Test
    public void statusAnswersComeWithTheNextBroadcasts() throws Exception {
        try (AppHost host = AppHost.launch()) {
            // Only the tests that await answers call pageFinished before calling native actions;
            // the openWifi and connect tests skip it and check the manager instead.
            host.pageFinished();
            host.callNative("ComponentUtil", "getWifiStatus", "status", "");
            idle();
            wifiState(WifiManager.WIFI_STATE_DISABLED);
            assertEquals(-1, status(host.awaitJs("status")));
            wifiState(WifiManager.WIFI_STATE_ENABLED);
            assertEquals(0, status(host.awaitJs("status")));
            connected("Home");
            // wifiStatus is not asserted here; only the wifiInfo fields set by connected are
            // checked, and "mac" must carry the BSSID.
            JSONObject info = host.awaitJs("status").getJSONObject("data").getJSONObject("wifiInfo");
            assertEquals("Home", info.getString("ssid"));
            assertEquals("192.168.1.20", info.getString("ip"));
            assertEquals("00:11:22:33:44:55", info.getString("mac"));
            // The cast is needed because SupplicantState is both Parcelable and Serializable,
            // which would make the putExtra overload ambiguous.
            broadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.DISCONNECTED)
                    .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
            assertEquals(2, status(host.awaitJs("status")));
        }
    }

    /**
     * Wi-Fi is disabled first so the assertion can pass only if the openWifi action enabled it; no
     * answer is checked.
     */
    @Test
    public void openWifiTurnsItOn() throws Exception {
        try (AppHost host = AppHost.launch()) {
            wifi.setWifiEnabled(false);
            host.callNative("ComponentUtil", "openWifi", "status", "");
            idle();
            assertTrue(wifi.isWifiEnabled());
        }
    }

    /**
     * Expected cipher codes follow the capabilities strings: WPA2 gives 2, WEP gives 1, and
     * "[ESS]" alone gives 0. Each result gets a distinct BSSID ending in 0, 1 or 2.
     */
    @Test
    public void wifiListAnswersEachNetworkWithItsCipher() throws Exception {
        try (AppHost host = AppHost.launch()) {
            host.pageFinished();
            String[][] networks = {{"wpa", "[WPA2-PSK-CCMP][ESS]"}, {"wep", "[WEP][ESS]"}, {"open", "[ESS]"}};
            ScanResult[] results = new ScanResult[3];
            for (int i = 0; i < 3; i++) {
                results[i] = new ScanResult();
                results[i].SSID = networks[i][0];
                results[i].BSSID = "00:00:00:00:00:0" + i;
                results[i].capabilities = networks[i][1];
            }
            // Scan results are in place before both the getWifiList call and the
            // SCAN_RESULTS_AVAILABLE_ACTION broadcast; the list is awaited only after that
            // broadcast.
            shadowOf(wifi).setScanResults(Arrays.asList(results));
            host.callNative("ComponentUtil", "getWifiList", "list", "");
            idle();
            broadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            JSONArray list = host.awaitJs("list").getJSONArray("data");
            // Keyed by ssid so the assertions don't depend on list order; a missing ssid gives
            // null and fails assertEquals.
            Map<String, Integer> ciphers = new HashMap<>();
            for (int i = 0; i < list.length(); i++) {
                ciphers.put(list.getJSONObject(i).getString("ssid"), list.getJSONObject(i).getInt("wifiCipher"));
            }
            assertEquals(Integer.valueOf(2), ciphers.get("wpa"));
            assertEquals(Integer.valueOf(1), ciphers.get("wep"));
            assertEquals(Integer.valueOf(0), ciphers.get("open"));
        }
    }

    /**
     * An enabled network "Old" is configured (WifiConfiguration SSIDs are quoted) and connected.
     * Joining "New" with WPA cipher "2" must disable it and enable a new configuration with the
     * SSID and key both quoted. A second call with cipher "0" and no passWord must join "Open".
     */
    @Test
    public void connectDropsTheCurrentNetworkAndJoinsTheAskedOne() throws Exception {
        try (AppHost host = AppHost.launch()) {
            WifiConfiguration old = new WifiConfiguration();
            old.SSID = "\"Old\"";
            int oldId = wifi.addNetwork(old);
            wifi.enableNetwork(oldId, true);
            connected("Old");
            host.callNative("ComponentUtil", "connectWifi", "cb",
                    "{\"ssid\":\"New\",\"passWord\":\"secret\",\"wifiCipher\":\"2\"}");
            idle();
            assertFalse(shadowOf(wifi).isNetworkEnabled(oldId));
            // getLastEnabledNetwork returns a Pair of the network id and the disable-others flag;
            // first is the id.
            int newId = shadowOf(wifi).getLastEnabledNetwork().first;
            WifiConfiguration joined = shadowOf(wifi).getWifiConfiguration(newId);
            assertEquals("\"New\"", joined.SSID);
            assertEquals("\"secret\"", joined.preSharedKey);
            host.callNative("ComponentUtil", "connectWifi", "cb", "{\"ssid\":\"Open\",\"wifiCipher\":\"0\"}");
            idle();
            newId = shadowOf(wifi).getLastEnabledNetwork().first;
            assertEquals("\"Open\"", shadowOf(wifi).getWifiConfiguration(newId).SSID);
        }
    }

    /**
     * After getWifiStatus and a connection, the test expects exactly one active lock, and none
     * after disconnectWifi. stopReceiver is then called from the page and again directly on the
     * singleton; an exception from the second stop would fail the test.
     */
    @Test
    public void disconnectReleasesTheLockAndStopReceiverStopsAnswers() throws Exception {
        try (AppHost host = AppHost.launch()) {
            host.pageFinished();
            host.callNative("ComponentUtil", "getWifiStatus", "status", "");
            idle();
            connected("Home");
            assertEquals(1, shadowOf(wifi).getActiveLockCount());
            host.callNative("ComponentUtil", "disconnectWifi", "cb", "");
            idle();
            assertEquals(0, shadowOf(wifi).getActiveLockCount());
            host.callNative("ComponentUtil", "stopReceiver", "cb", "");
            idle();
            // Another screen's clean-up stops it again.
            WifiManage.getInstance(host.activity).stopReceiver();
            // The last value from lastJs is taken before the disabled broadcast; equality
            // afterwards shows that no new answer reached the page.
            String last = host.lastJs();
            wifiState(WifiManager.WIFI_STATE_DISABLED);
            assertEquals(last, host.lastJs());
        }
    }
}
