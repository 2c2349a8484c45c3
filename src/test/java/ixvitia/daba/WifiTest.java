/*
 * Sets up a shadow Wi-Fi connection before each test and marks the Wi-Fi network connected. home
 * logs a user in, relaunches to the home screen, sets the current SSID and the scan results, and
 * records the simple name of every later screen in screens. scanned and joined stand in for the
 * system's scan and connectivity broadcasts. The tests check the company-network notification with
 * id 5 and the connect dialogs of ListOfwifi and the home drawer. They also check that the app
 * restarts at SplashScreenActivity only when a company network is really joined while the app is
 * in front.
 */
package ixvitia.daba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Wi-Fi: services.WifiReceiver's notification, ListOfwifi's connect dialog, the home screen's Wi-Fi drawer row. */
@RunWith(RobolectricTestRunner.class)
public class WifiTest {
    AppHost host = new AppHost();
    Application app;
    WifiManager wifi;
    /**
     * The connection info the app reads; tests change its SSID to move the device between
     * networks.
     */
    WifiInfo current;
    /**
     * Filled only after home has opened the home screen, so it lists just the screens shown during
     * a test.
     */
    final List<String> screens = new ArrayList<String>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        current = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setConnectionInfo(current);
        // Reports the Wi-Fi network type as connected for the whole test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void stopServer() {
        host.stop();
    }

    /** The device is on the Wi-Fi network on and sees the networks nearby; the home screen is open. */
    base_navgtion_page home(String on, String... nearby) throws Exception {
        host.withServer().start();
        HotspotTest.loggedInUser(host);
        host.start();
        base_navgtion_page home = host.waitFor(base_navgtion_page.class);
        shadowOf(current).setSSID(on);
        nearby(nearby);
        // Set last, so that the login and relaunch screens in home are not recorded.
        host.onScreen = () -> screens.add(host.top().getClass().getSimpleName());
        return home;
    }

    void nearby(String... ssids) {
        List<ScanResult> results = new ArrayList<ScanResult>();
        for (String ssid : ssids) {
            // Every result has the same BSSID, the open capabilities "[ESS]", level -50 and
            // frequency 2412; only the SSID differs.
            results.add(ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", "[ESS]", -50, 2412));
        }
        shadowOf(wifi).setScanResults(results);
    }

    /** What the system broadcasts when a scan ends. */
    void scanned() {
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        host.step();
    }

    /** The device joins ssid: Wi-Fi reports it connected. */
    void joined(String ssid) {
        shadowOf(current).setSSID(ssid);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    String enabledNetwork() {
        // The last enabled network is a pair whose first item is a network id, resolved here to
        // its configured SSID, which is quoted. Returns null when nothing was enabled.
        return shadowOf(wifi).getLastEnabledNetwork() == null ? null
                : shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first).SSID;
    }

    Notification wifiNotification() {
        // The Wi-Fi notification is looked up by id 5.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5);
    }

    @Test
    public void nearbyCompanyNetworkNotifiesAndConnectRestartsAtSplash() throws Exception {
        home("HomeNet", "examplenet-baran", "HomeNet", "examplenet-sepid");
        scanned();
        Notification shown = wifiNotification();
        assertEquals(app.getString(R.string.notification_title_msg), shadowOf(shown).getContentTitle());
        // Of the two company networks nearby, the notification names examplenet-sepid.
        assertEquals("examplenet-sepid", shadowOf(shown).getContentText());

        shown.contentIntent.send();
        host.waitFor(ListOfwifi.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.textConnect).performClick();
        host.step();
        assertEquals("\"examplenet-sepid\"", enabledNetwork()); // the network the notification named
        assertTrue(shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first)
                .allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)); // an open network
        // A connectivity broadcast while still on HomeNet must not restart the app.
        shadowOf(current).setSSID("HomeNet"); // not joined yet: still on HomeNet
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.step();
        assertFalse(screens.contains("SplashScreenActivity"));
        joined("examplenet-sepid");
        host.until(() -> screens.contains("SplashScreenActivity"));
    }

    @Test
    public void aConnectAttemptLeftOrTimedOutOpensNoSplash() throws Exception {
        home("HomeNet", "examplenet-baran");
        // Runs twice: the first pass leaves the screen, the second lets the 40 s wait run out.
        for (boolean leave : new boolean[] {true, false}) {
            scanned();
            wifiNotification().contentIntent.send();
            host.waitFor(ListOfwifi.class);
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textConnect).performClick();
            host.step();
            if (leave) { // the user leaves the screen
                // Pauses the top screen and records it in host.paused.
                host.paused.add(host.stack.get(host.stack.size() - 1).pause());
                host.step();
            } else { // no connection in 40 s
                // 41 s is one more than the 40 s the connect attempt waits.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
            }
            joined("examplenet-baran");
            // Gives any restart time to show before checking that none came.
            host.runFor(300);
            assertFalse(screens.contains("SplashScreenActivity"));
            // Back on HomeNet, so the next pass starts as the first one did.
            shadowOf(current).setSSID("HomeNet");
        }
    }

    @Test
    public void cancelClosesTheConnectDialog() throws Exception {
        home("HomeNet", "examplenet-baran");
        scanned();
        wifiNotification().contentIntent.send();
        host.waitFor(ListOfwifi.class);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textCancel).performClick();
        host.until(() -> host.top() instanceof base_navgtion_page);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Cancel enables no network.
        assertNull(enabledNetwork());
    }

    @Test
    public void onACompanyNetworkTheAppRestartsAtSplashOnlyInFrontAndWhileOnIt() throws Exception {
        home("examplenet-baran", "examplenet-baran", "examplenet-sepid");
        // In the background, even a scan while on a company network opens no splash.
        host.stack.get(host.stack.size() - 1).pause(); // the app goes to the background
        scanned();
        assertFalse(screens.contains("SplashScreenActivity"));

        host.stack.get(host.stack.size() - 1).resume();
        scanned();
        host.until(() -> screens.contains("SplashScreenActivity"));
        // After the restart the splash leaves the stack and the home screen is on top again.
        host.until(() -> host.top() instanceof base_navgtion_page
                && host.stack.stream().noneMatch(screen -> screen.get() instanceof SplashScreenActivity));

        screens.clear();
        // Moving to a network of no company stops the restarts, even when a scan follows.
        shadowOf(current).setSSID("HomeNet"); // the user went to a network of no company
        nearby("HomeNet");
        scanned();
        host.step();
        assertFalse(screens.contains("SplashScreenActivity"));
    }

    @Test
    public void drawerRowListsNearbyCompanyNetworksAndConnects() throws Exception {
        final base_navgtion_page home = home("daba-cafe", "daba-cafe", "HomeNet", "Daba Sepid", "examplenet-baran");
        home.findViewById(R.id.wifi_layout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView networks = (ListView) dialog.findViewById(R.id.listvSelectlan);
        // The step before counting lets the dialog's list fill.
        host.step();
        // Of the four networks nearby, the list holds one row, and the drawer's description names
        // Daba Sepid.
        assertEquals(1, networks.getAdapter().getCount());
        assertTrue(AppHost.describe(home).contains("Daba Sepid"));

        networks.performItemClick(networks.getChildAt(0), 0, 0);
        assertEquals("\"Daba Sepid\"", enabledNetwork());
        joined("Daba Sepid");
        host.until(() -> screens.contains("SplashScreenActivity"));
        // The restart finishes the old home screen.
        assertTrue(home.isFinishing());
    }

    @Test
    public void aNetworkNotJoinedIn40SecondsIsReportedAndNoLongerListenedFor() throws Exception {
        final base_navgtion_page home = home("HomeNet", "Daba Sepid");
        home.findViewById(R.id.wifi_layout).performClick();
        ListView networks = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listvSelectlan);
        host.step();
        networks.performItemClick(networks.getChildAt(0), 0, 0);
        // 41 s is past the 40 s limit for joining the chosen network.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        host.untilShown(home, "Network is Not Reachable");
        // After the timeout, home's connectReceiver is no longer registered.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.broadcastReceiver == home.connectReceiver));
    }
}
