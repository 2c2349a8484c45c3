/*
 * Tests LogIn. Picking list entry 1 stores "fa" in the lan preferences and translates the screen,
 * country list entry 2 sets +44, two malformed numbers each leave the correct-number error on the
 * phone field, and a number the server does not know opens Registeration with the full number.
 */
package ixvitia.daba;

import static ixvitia.daba.AccountSteps.error;
import static ixvitia.daba.AccountSteps.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log in by phone on LogIn. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    AppHost host = new AppHost();

    @After
    public void stopServer() {
        host.stop();
    }

    @Test
    public void languageCountryCodeAndNumberRules() throws Exception {
        host.withServer().start();
        LogIn login = host.waitFor(LogIn.class);
        AccountSteps.pickFromList(host, login.findViewById(R.id.linerSelectLan), 1);
        assertEquals("fa", login.getSharedPreferences("lan", 0).getString("lanselected", null));
        assertEquals("فارسی", ((TextView) login.findViewById(R.id.txtvSelectLan)).getText().toString());
        assertEquals("بعدی", ((Button) login.findViewById(R.id.Next)).getText().toString());
        assertEquals("+98", ((Button) login.findViewById(R.id.btnCountryCode)).getText().toString());
        AccountSteps.pickFromList(host, login.findViewById(R.id.btnCountryCode), 2);
        assertEquals("+44", ((Button) login.findViewById(R.id.btnCountryCode)).getText().toString());

        String wrong = login.getString(R.string.enter_the_correct_mobile_number);
        // The error is cleared before each try, so every number is judged on its own; the
        // assertion message names the number that failed.
        for (String number : new String[] {"912123456", "8121234567"}) {
            ((EditText) login.findViewById(R.id.PhoneNumber)).setError(null);
            next(host, number);
            assertEquals(number, wrong, String.valueOf(error(login.getWindow().getDecorView(), R.id.PhoneNumber)));
        }
        ((EditText) login.findViewById(R.id.PhoneNumber)).setError(null);
        next(host, AccountSteps.NUMBER); // a new number
        Registeration reg = host.waitFor(Registeration.class);
        // The chosen +44 is prefixed to the typed digits in the phoneNumber extra.
        assertEquals("+44" + AccountSteps.NUMBER, reg.getIntent().getStringExtra("phoneNumber"));
        assertTrue(AppHost.describe(reg).contains("ثبت نام")); // the register screen in Persian
    }
}
