/*
 * Tests the connect/disconnect button (R.id.ConnectDis) on Main_Tab_Page and how the home screen
 * and the company page react to network changes. host.server.setNetwork sets which company's
 * network the app sees, with null meaning none, and a CONNECTIVITY_ACTION broadcast makes the app
 * read it again. Each test starts the host with a server, stores a returning user through
 * loggedInUser, then calls host.start again so the app routes the way it does for that user.
 */
package ixvitia.daba;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import dorriZo.Company_Info;
import dorriZo.User_Info;

/** Hotspot connect/disconnect on the company page, and network changes (services.receiver_state). */
@RunWith(RobolectricTestRunner.class)
public class HotspotTest {
    /**
     * The same number is registered on the server and stored in the local User row;
     * PushNotificationTest reuses loggedInUser and so this number too.
     */
    static final String PHONE = "+989121234567";
    AppHost host = new AppHost();

    @Before
    public void freshProcess() {
        // The singleton outlives each test, so its observer list is emptied before any screen of
        // this test registers.
        ObserverObj.getInstance().deleteObservers(); // screens of earlier tests in this JVM
    }

    @After
    public void stopServer() {
        host.stop();
    }

    /**
     * A user who registered and logged in before: registered on the server through its exchanges,
     * stored as LogIn/Password store it (User row with the password, phoneNumberShared, User_Status).
     * Call on a fresh start; the next host.start() routes as for a returning user.
     */
    static void loggedInUser(AppHost host) throws Exception {
        final LogIn login = host.waitFor(LogIn.class);
        // Registration waits until the company table answers with four rows.
        host.until(() -> new Company_Info(login).get_company_info("").size() == 4);
        Browse.registerOnServer();
        Browse.post("login", "action", "get_password", "type", "sms", "phone_number", PHONE);
        new User_Info(login).Insert_user_info("Ali", "ali@mail.example", "Rezaei", "0", "1370/5/12", "", PHONE);
        // The stored password is the one the server last sent for PHONE in answer to the
        // get_password request, so the local row and the server agree.
        new User_Info(login).Update_Password(host.server.lastPasswordSent(PHONE), PHONE);
        login.getSharedPreferences("NetworkInfo", 0).edit().putString("phoneNumberShared", PHONE)
                .putString("User_Status", "yes").commit();
        // LogIn is finished and the host stepped once, so it is closed before the caller starts
        // the host again.
        login.finish();
        host.step();
    }

    /** The first view under root whose text is text (drawer rows too: the host draws no drawer animation). */
    static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void onTheCompanyNetworkThePageLogsInAndDisconnects() throws Exception {
        host.withServer().start();
        loggedInUser(host);
        // The network is set before the second start, so the returning user lands straight on
        // company 11's page.
        host.server.setNetwork("11");
        host.start();
        final Main_Tab_Page page = host.waitFor(Main_Tab_Page.class);
        final Button button = (Button) page.findViewById(R.id.ConnectDis);
        // The button reading disconnect shows the page has already logged the user in on this
        // network.
        host.until(() -> button.getText().toString().equals(page.getString(R.string.disconnect)));
        button.performClick(); // the server disconnects only a user its router logged in
        host.until(() -> button.getText().toString().equals(page.getString(R.string.connect)));
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    @Test
    public void inactiveUserIsToldAndOtherCompaniesHaveNoButton() throws Exception {
        host.withServer().start();
        loggedInUser(host);
        host.server.setNetwork("11");
        // With the user inactive, the page shows the wrong_password toast and the button stays on
        // connect.
        host.server.setUserActive(PHONE, false);
        host.start();
        final Main_Tab_Page page = host.waitFor(Main_Tab_Page.class);
        host.until(() -> page.getString(R.string.wrong_password).equals(ShadowToast.getTextOfLatestToast()));
        Button button = (Button) page.findViewById(R.id.ConnectDis);
        assertEquals(page.getString(R.string.connect), button.getText().toString());

        host.back(); // opened from the splash: back goes to the home screen
        final Main_Tab_Page other = Browse.openCompany(host, host.waitFor(base_navgtion_page.class), "12");
        host.until(() -> AppHost.describe(other).contains("Golestan Restaurant"));
        // Company 12 is not the current network, so its page hides the button.
        assertEquals(View.GONE, other.findViewById(R.id.ConnectDis).getVisibility());
    }

    @Test
    public void networkChangeUpdatesHomeAndCompanyPage() throws Exception {
        host.withServer().start();
        loggedInUser(host);
        host.start();
        final base_navgtion_page home = host.waitFor(base_navgtion_page.class);
        final Main_Tab_Page seen = Browse.openCompany(host, home, "12"); // seen before, off its network
        host.until(() -> AppHost.describe(seen).contains("Golestan Restaurant"));
        assertEquals(View.GONE, seen.findViewById(R.id.ConnectDis).getVisibility());
        host.back();
        host.waitFor(base_navgtion_page.class);
        home.findViewById(R.id.linerHome).performClick();
        // With no company network, the home row only shows the not_inside text instead of opening
        // a page.
        host.until(() -> AppHost.describe(home).contains(home.getString(R.string.not_inside)));

        host.server.setNetwork("11");
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.until(() -> "11".equals(base_navgtion_page.currentCompanyId));
        // After the broadcast sets currentCompanyId to "11", the same home row opens company 11's
        // page.
        home.findViewById(R.id.linerHome).performClick();
        final Main_Tab_Page page = host.waitFor(Main_Tab_Page.class);
        final Button button = (Button) page.findViewById(R.id.ConnectDis);
        host.until(() -> button.getText().toString().equals(page.getString(R.string.disconnect)));

        host.server.setNetwork(null);
        page.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Losing the network hides the button; when network 11 returns it is shown again reading
        // disconnect, so the logged-in state survives the gap.
        host.until(() -> button.getVisibility() == View.GONE);
        host.server.setNetwork("11");
        page.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.until(() -> button.getVisibility() == View.VISIBLE);
        assertEquals(page.getString(R.string.disconnect), button.getText().toString());
    }
}
