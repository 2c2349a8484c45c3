/*
 * Builds the account flow from small steps that drive the real screens through an AppHost. next
 * types the number on LogIn. register fills Registeration and reaches Password. logIn waits for
 * the replacement server to record the SMS password, then types it. signUp chains these steps from
 * a fresh start to the home screen.
 */
package ixvitia.daba;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What a user does on the account screens, shared by the account tests. */
class AccountSteps {
    static final String NUMBER = "9121234567";
    static final String PHONE = "989121234567"; // as the server keys it

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static CharSequence error(View view, int id) {
        return ((EditText) view.findViewById(id)).getError();
    }

    /** Taps view, then the row at position of the list in the dialog it opens. */
    static void pickFromList(AppHost host, View view, int position) {
        // A host step after each tap lets the app's posted work and any started activities run
        // before the next lookup.
        view.performClick();
        host.step();
        ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listvSelectlan);
        shadowOf(list).performItemClick(position);
        host.step();
    }

    /** On LogIn: types the number and taps Next. */
    static void next(AppHost host, String number) throws Exception {
        LogIn login = host.waitFor(LogIn.class);
        type(login, R.id.PhoneNumber, number);
        login.findViewById(R.id.Next).performClick();
    }

    /** From LogIn, registers a new number and reaches Password. */
    static Password register(AppHost host) throws Exception {
        next(host, NUMBER);
        Registeration reg = host.waitFor(Registeration.class);
        type(reg, R.id.Name, "Ali");
        type(reg, R.id.Family, "Rezaei");
        type(reg, R.id.email, "ali@example.com");
        reg.findViewById(R.id.RegisterBtn).performClick();
        return host.waitFor(Password.class);
    }

    /** On Password: asks for the password by SMS, types it and logs in. */
    static void logIn(final AppHost host, Password pw) throws Exception {
        pw.findViewById(R.id.SendSms).performClick();
        // The SMS password is read from the replacement server rather than the device; until fails
        // the test after 20 seconds if none arrives.
        host.until(() -> host.server.lastPasswordSent(PHONE) != null);
        type(pw, R.id.Password, host.server.lastPasswordSent(PHONE));
        pw.findViewById(R.id.LoginBtn).performClick();
    }

    /** A fresh start, registration and log in off any company network: the home screen. */
    static base_navgtion_page signUp(AppHost host) throws Exception {
        // withServer must come before start so that the app talks to the replacement server from
        // its first request.
        host.withServer().start();
        logIn(host, register(host));
        return host.waitFor(base_navgtion_page.class);
    }

    /** The device's network changes: the connectivity broadcast Android sends. */
    static void networkChanged() {
        // Sent to the whole application, so every receiver registered for CONNECTIVITY_ACTION gets
        // it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
