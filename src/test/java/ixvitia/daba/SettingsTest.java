/*
 * Signs a user up through AccountSteps, opens SettingPage from the home drawer's settings row and
 * drives its tabs: 0 changes the password, 1 edits the profile and 2 redeems a coupon. tab
 * switches the TabHost, steps the host and then finds the page fragment by its pager tag, and
 * every field lookup goes through the view it returns. Each check reads a field error through
 * AccountSteps.error, waits for a toast, or reads what User_Info stored. host.stop runs after
 * every test.
 */
package ixvitia.daba;

import static ixvitia.daba.AccountSteps.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TabHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import dorriZo.User_Info;
import ixvitia.daba.settingPage.SettingPage;

/** SettingPage (drawer, Settings) and its three tabs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    AppHost host = new AppHost();

    @After
    public void stopServer() {
        host.stop();
    }

    /**
     * Opens settings from the home screen's linerSetting row and returns the SettingPage once it
     * is up.
     */
    SettingPage openSettings(base_navgtion_page home) throws Exception {
        home.findViewById(R.id.linerSetting).performClick();
        return host.waitFor(SettingPage.class);
    }

    /** Selects a tab and returns its page (FragmentPagerAdapter tags each page by pager and position). */
    View tab(SettingPage settings, int index) {
        ((TabHost) settings.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        // The step comes before the lookup so that the page for the chosen tab exists when its tag
        // is searched.
        host.step();
        // For index 2 the tag reads "android:switcher:", then the viewpager id, then ":2".
        return settings.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index).getView();
    }

    static void set(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    void untilToast(final String text) throws Exception {
        // text.equals is called on the expected text, so while no toast exists (null) the wait
        // simply goes on.
        host.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void changePassword() throws Exception {
        SettingPage settings = openSettings(AccountSteps.signUp(host));
        View page = tab(settings, 0);
        // The password the test server sent for the signup phone is the right old password here.
        String sent = host.server.lastPasswordSent(AccountSteps.PHONE);
        page.findViewById(R.id.RegisterBtn).performClick();
        // With every field empty, the first error lands on the old password. Each fix below then
        // uncovers the next check: the new password's length, then the match, then the server.
        assertEquals(settings.getString(R.string.error_pass_is_short), String.valueOf(error(page, R.id.ETxtOldPass)));
        set(page, R.id.ETxtOldPass, sent);
        set(page, R.id.ETxtNewdPass, "a");
        page.findViewById(R.id.RegisterBtn).performClick();
        assertEquals(settings.getString(R.string.error_pass_is_short), String.valueOf(error(page, R.id.ETxtNewdPass)));
        set(page, R.id.ETxtNewdPass, "secret1");
        set(page, R.id.ETxtConfNewdPass, "secret2");
        page.findViewById(R.id.RegisterBtn).performClick();
        // A mismatch is reported on the new password field, not on the confirm field.
        assertEquals(settings.getString(R.string.error_pass_not_match), String.valueOf(error(page, R.id.ETxtNewdPass)));

        set(page, R.id.ETxtOldPass, "wrong");
        set(page, R.id.ETxtConfNewdPass, "secret1");
        page.findViewById(R.id.RegisterBtn).performClick();
        // Only once every local check passes does the request reach the server, whose refusal
        // comes back as this toast.
        untilToast("Wrong old password"); // the server's answer
        set(page, R.id.ETxtOldPass, sent);
        page.findViewById(R.id.RegisterBtn).performClick();
        untilToast(settings.getString(R.string.success_change));
        // After a successful change, the password kept on the device is the new one.
        assertEquals("secret1", new User_Info(settings).getUser("Password"));
    }

    @Test
    public void editProfileUseCouponAndLeave() throws Exception {
        base_navgtion_page home = AccountSteps.signUp(host);
        SettingPage settings = openSettings(home);
        View page = tab(settings, 1);
        // The profile tab opens already filled with the signup data.
        assertEquals("Ali", ((EditText) page.findViewById(R.id.Name)).getText().toString());
        assertEquals("Rezaei", ((EditText) page.findViewById(R.id.Family)).getText().toString());
        assertEquals("ali@example.com", ((EditText) page.findViewById(R.id.email)).getText().toString());
        assertTrue(((RadioButton) page.findViewById(R.id.male)).isChecked());
        set(page, R.id.email, "ali@example");
        page.findViewById(R.id.RegisterBtn).performClick();
        // This address is refused with the error on the email field, and nothing is sent.
        assertEquals(settings.getString(R.string.error_insert_correct_edittext), String.valueOf(error(page, R.id.email)));
        set(page, R.id.email, "reza@example.com");
        set(page, R.id.Name, "Reza");
        page.findViewById(R.id.fmale).performClick();
        page.findViewById(R.id.Birthday).performClick();
        host.step();
        // The picker lives in the framework fragment manager, not the support one, under the tag
        // "Datepickerdialog".
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog picker = (com.wdullaer.materialdatetimepicker.date.DatePickerDialog)
                settings.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // The month is zero-based here: (1991, 4, 12) is 12 May 1991, stored as 12/5/1991 in the
        // assertion below.
        picker.onDayOfMonthSelected(1991, 4, 12);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        host.step();
        page.findViewById(R.id.RegisterBtn).performClick();
        untilToast(settings.getString(R.string.success_change));
        String[] user = new User_Info(settings).getUser_Info();
        // The fifth stored field is "1" after fmale was chosen in place of male.
        assertEquals("Reza Rezaei reza@example.com 12/5/1991 1",
                user[0] + " " + user[1] + " " + user[2] + " " + user[3] + " " + user[4]);
        settings.getSharedPreferences("lan", 0).edit().putString("lanselected", "fa").commit(); // the locale stays English
        RegistrationTest.persianPick(host, settings, 1370, 5, 12, true);
        // With lanselected at fa, the birthday button shows the Persian date picked, as
        // year/month/day.
        assertEquals("1370/5/12", ((Button) page.findViewById(R.id.Birthday)).getText().toString());

        page = tab(settings, 2);
        page.findViewById(R.id.btnsubmit).performClick();
        // In the coupon tab the coupon is typed into the field with id ETxtConfNewdPass, so an
        // empty coupon is reported there.
        assertEquals(settings.getString(R.string.error_empty_edittext), String.valueOf(error(page, R.id.ETxtConfNewdPass)));
        set(page, R.id.ETxtConfNewdPass, "BARAN10");
        page.findViewById(R.id.btnsubmit).performClick();
        // Off a company network the server refuses the coupon.
        untilToast("You are not in a company's network"); // the server's refusal
        host.back(); // leaving the settings must not crash
        host.waitFor(base_navgtion_page.class);

        host.server.setNetwork("11"); // the device joins Cafe Baran's hotspot
        AccountSteps.networkChanged();
        // networkChanged leads the app to ask the server and store Company_Id 11 in the
        // NetworkInfo preferences. The test waits for that before reopening settings, so the
        // coupon goes out on the company network.
        host.until(() -> "11".equals(home.getSharedPreferences("NetworkInfo", 0).getString("Company_Id", null)));
        settings = openSettings(home);
        // The gender saved earlier is shown again in the freshly opened profile tab.
        assertTrue(((RadioButton) tab(settings, 1).findViewById(R.id.fmale)).isChecked());
        page = tab(settings, 2);
        set(page, R.id.ETxtConfNewdPass, "BARAN10");
        page.findViewById(R.id.btnsubmit).performClick();
        untilToast(settings.getString(R.string.success_coupon));
        host.back();
        host.waitFor(base_navgtion_page.class);
    }
}
