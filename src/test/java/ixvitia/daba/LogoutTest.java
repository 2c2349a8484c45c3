/*
 * Tests logout from the drawer after AccountSteps.signUp. A successful logout returns to LogIn
 * with the stored phone number cleared and the favourites flag reset, the same works after the
 * home activity is recreated, and with the server stopped the user stays logged in on the home
 * screen.
 */
package ixvitia.daba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dorriZo.User_Info;

/** Log out from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    AppHost host = new AppHost();

    @After
    public void stopServer() {
        host.stop();
    }

    @Test
    public void logoutThenLogInAgainAsAKnownNumber() throws Exception {
        base_navgtion_page home = AccountSteps.signUp(host);
        final SharedPreferences favourites = home.getSharedPreferences("Favorite", 0);
        // isUpdate has to be true first, so reading false after logout shows that logout reset it.
        host.until(() -> favourites.getBoolean("isUpdate", false)); // the favourites were fetched
        host.server.setNetwork("11"); // logout asks the server again: on Cafe Baran's hotspot now
        home.findViewById(R.id.linerLogOut).performClick();
        LogIn login = host.waitFor(LogIn.class);
        assertTrue(login.findViewById(R.id.Next).isEnabled());
        assertEquals("", new User_Info(login).getUser("PhoneNumber"));
        // The default true means only a stored false can pass.
        assertFalse(favourites.getBoolean("isUpdate", true));

        // A known number on a company's network goes to Password, with the user fetched
        AccountSteps.next(host, AccountSteps.NUMBER);
        Password password = host.waitFor(Password.class);
        assertEquals("+98" + AccountSteps.NUMBER, password.getIntent().getStringExtra("phoneNumber"));
        assertEquals("Ali", new User_Info(password).getUser("Name"));
    }

    @Test
    public void logoutAfterTheHomeScreenIsRecreated() throws Exception {
        AccountSteps.signUp(host);
        host.server.setNetwork("11");
        // Only the newest activity is recreated, and the click goes to the new host.top(), so
        // logout must work from a recreated screen.
        host.stack.get(host.stack.size() - 1).recreate(); // e.g. a rotation
        host.top().findViewById(R.id.linerLogOut).performClick();
        host.waitFor(LogIn.class);
    }

    @Test
    public void logoutWithoutServerShowsTheFailure() throws Exception {
        base_navgtion_page home = AccountSteps.signUp(host);
        host.server.stop();
        home.findViewById(R.id.linerLogOut).performClick();
        host.untilShown(home, home.getString(R.string.messagenotsuccessful));
        assertEquals(home, host.top());
        // The failed logout leaves the stored phone number in place.
        assertEquals("+98" + AccountSteps.NUMBER, new User_Info(home).getUser("PhoneNumber"));
    }
}
