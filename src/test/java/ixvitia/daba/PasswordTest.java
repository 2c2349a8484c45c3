/*
 * Tests the Password screen's failure paths and its password requests: an entry that is too short,
 * a wrong password, the call button that has the server send a password, a number the server does
 * not know, and a login attempt with the server stopped.
 */
package ixvitia.daba;

import static ixvitia.daba.AccountSteps.error;
import static ixvitia.daba.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Password screen (a right password is in StartRoutingTest and every signUp). */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    AppHost host = new AppHost();

    @After
    public void stopServer() {
        host.stop();
    }

    @Test
    public void wrongPasswordAndPasswordRequests() throws Exception {
        host.withServer().start();
        final Password password = AccountSteps.register(host);
        type(password, R.id.Password, "12");
        password.findViewById(R.id.LoginBtn).performClick();
        // The error is read right after the click, with no wait, for the two-character entry.
        assertEquals(password.getString(R.string.error_empty_edittext),
                String.valueOf(error(password.getWindow().getDecorView(), R.id.Password)));
        type(password, R.id.Password, "00000");
        password.findViewById(R.id.LoginBtn).performClick();
        host.untilShown(password, password.getString(R.string.wrong_password));

        final TextView message = password.findViewById(R.id.passwordMsg);
        // No password has been sent before the call tap, so the non-null value afterwards comes
        // from that tap.
        assertNull(host.server.lastPasswordSent(AccountSteps.PHONE));
        password.findViewById(R.id.CallBtn).performClick();
        host.until(() -> message.getText().toString().equals(password.getString(R.string.recive_pass)));
        assertNotNull(host.server.lastPasswordSent(AccountSteps.PHONE));

        // the server's refusal: a number it does not know
        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), Password.class)
                .putExtra("phoneNumber", "+989350000000");
        // host.open starts Password straight from an intent carrying a number that was never
        // registered.
        final Password other = (Password) host.open(unknown);
        other.findViewById(R.id.SendSms).performClick();
        host.until(() -> ((TextView) other.findViewById(R.id.passwordMsg)).getText().toString()
                .equals("This phone number is not registered"));
        host.server.stop(); // no answer is no wrong password
        type(other, R.id.Password, "00000");
        other.findViewById(R.id.LoginBtn).performClick();
        // With no answer the screen shows the connection message, not wrong_password.
        host.untilShown(other, other.getString(R.string.internet_connection_dont_right));
    }
}
