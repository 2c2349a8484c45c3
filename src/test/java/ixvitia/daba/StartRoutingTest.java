/*
 * Checks where a start from the splash screen sends a user. host.start relaunches the app, and the
 * test server's setNetwork sets which company network, if any, the server says the device is on. A
 * registered user with no password goes to Password, and after logging in on network 12 lands on
 * Main_Tab_Page for 12. With a password stored, no network leads home and network 11 leads
 * straight to that company. Further tests cover an empty stored password, offline starts, and a
 * Next button that stays disabled until network and server return.
 */
package ixvitia.daba;

import static ixvitia.daba.AccountSteps.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import dorriZo.User_Info;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Where SplashScreenActivity sends a user (Get_Server_Info asks the server which network). */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {
    AppHost host = new AppHost();

    @After
    public void stopServer() {
        host.stop();
    }

    @Test
    public void returningUserGoesToPasswordCompanyPageOrHome() throws Exception {
        // Starts the test server and the app, then registers the phone number without setting a
        // password.
        host.withServer().start();
        AccountSteps.register(host); // the user has no password yet

        host.server.setNetwork("12");
        host.start();
        Password password = host.waitFor(Password.class);
        // The phone number is handed on with the +98 prefix in front of the number that was
        // entered.
        assertEquals("+98" + AccountSteps.NUMBER, password.getIntent().getStringExtra("phoneNumber"));
        AccountSteps.logIn(host, password); // a right password on a company's network
        assertEquals("12", host.waitFor(Main_Tab_Page.class).getIntent().getStringExtra("compId"));

        // Without a company network a logged-in user goes to the home screen.
        host.server.setNetwork(null);
        host.start();
        host.waitFor(base_navgtion_page.class);

        host.server.setNetwork("11");
        host.start();
        // Once a password is known, network 11 opens the company page directly, with no password
        // screen.
        assertEquals("11", host.waitFor(Main_Tab_Page.class).getIntent().getStringExtra("compId"));
    }

    @Test
    public void anEmptyStoredPasswordStillAsksForThePassword() throws Exception {
        host.withServer().start();
        AccountSteps.register(host);
        // Overwrites the stored password with an empty one for the same phone, which must still
        // count as having none.
        new User_Info(host.top()).Update_Password("", "+98" + AccountSteps.NUMBER);
        host.server.setNetwork("12");
        host.start();
        host.waitFor(Password.class);
        host.back();
        // Back out of Password; entering the known number on login leads to Password again.
        next(host, AccountSteps.NUMBER); // a known number
        host.waitFor(Password.class);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null); // the offline routing
        // Even with no active network, the start still routes to Password.
        host.start();
        host.waitFor(Password.class);
    }

    @Test
    public void noServerDisablesNextUntilTheNetworkComesBack() throws Exception {
        host.withServer();
        // The server is created and then stopped, and the active network is removed, so both are
        // missing when the app starts.
        host.server.stop();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        host.start();
        LogIn login = host.waitFor(LogIn.class);
        host.untilShown(login, login.getString(R.string.connect_to_internet_network));
        AccountSteps.networkChanged();
        host.step();
        // A network change while still offline and serverless leaves Next disabled.
        assertFalse(login.findViewById(R.id.Next).isEnabled());

        host.withServer(); // the network and the server are back
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AccountSteps.networkChanged();
        // Idling the main looper runs what the connectivity receiver posted, so Next is enabled by
        // the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.findViewById(R.id.Next).isEnabled());

        // Next before the company list has synced waits on IxviTiaApplication.CheckDatabase.
        next(host, AccountSteps.NUMBER);
        // Polls for up to 20000 ms, idling the main looper and sleeping 20 ms each time, until
        // login finishes.
        long end = System.currentTimeMillis() + 20000;
        while (!login.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); // the host starts no service meanwhile: no sync yet
            Thread.sleep(20);
        }
        assertTrue(login.isFinishing());
        // Login has finished but started no activity yet, because it waits on the company sync.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        host.waitFor(Registeration.class); // the sync the receiver started wakes it
    }
}
