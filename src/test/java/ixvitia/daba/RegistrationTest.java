/*
 * Tests Registeration's field checks and its two birthday pickers. In Persian the birthday button
 * opens a dialog tagged "DatePickerDialog" with three NumberPicker wheels; in English it opens the
 * material DatePickerDialog tagged "Datepickerdialog". A date in a future year is refused with
 * wrong_date and leaves the button empty, a valid one is written on the button, and a full form
 * opens Password with the user stored.
 */
package ixvitia.daba;

import static ixvitia.daba.AccountSteps.error;
import static ixvitia.daba.AccountSteps.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import dorriZo.User_Info;
import ixvitia.daba.customUi.PersianCalendar;

/** Register a new number on Registeration. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    AppHost host = new AppHost();

    @After
    public void stopServer() {
        host.stop();
    }

    /**
     * language is the LogIn list index; the new AccountSteps.NUMBER then leads to Registeration.
     */
    Registeration open(int language) throws Exception {
        host.withServer().start();
        AccountSteps.pickFromList(host, host.waitFor(LogIn.class).findViewById(R.id.linerSelectLan), language);
        AccountSteps.next(host, AccountSteps.NUMBER);
        return host.waitFor(Registeration.class);
    }

    /** Taps the birthday button, sets the Persian picker's year, month and day wheels and taps OK (or Cancel). */
    static int[] persianPick(AppHost host, Activity reg, int year, int month, int day, boolean ok) {
        reg.findViewById(R.id.Birthday).performClick();
        host.step();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) reg.getFragmentManager().findFragmentByTag("DatePickerDialog")).getDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        wheels(dialog.getWindow().getDecorView(), wheels);
        int[] shown = {wheels.get(0).getValue(), wheels.get(1).getValue(), wheels.get(2).getValue()};
        if (ok) {
            wheels.get(0).setValue(year);
            wheels.get(1).setValue(month);
            wheels.get(2).setValue(day);
        }
        dialog.getButton(ok ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        host.step();
        return shown;
    }

    /**
     * Depth-first collection of NumberPickers, which does not look inside a NumberPicker itself.
     */
    static void wheels(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wheels(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /**
     * The month is zero-based as in Calendar: (1991, 4, 12) is shown as 12/5/1991.
     */
    static void englishPick(AppHost host, Registeration reg, int year, int month, int day) {
        reg.findViewById(R.id.Birthday).performClick();
        host.step();
        DatePickerDialog picker = (DatePickerDialog) reg.getFragmentManager().findFragmentByTag("Datepickerdialog");
        picker.onDayOfMonthSelected(year, month, day); // a tap on that day
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        host.step();
    }

    @Test
    public void fieldErrorsPersianBirthdayAndRegister() throws Exception {
        Registeration reg = open(1); // فارسی
        View root = reg.getWindow().getDecorView();
        // Errors appear one at a time in form order: Name first, then Family once Name is set,
        // then email.
        reg.findViewById(R.id.RegisterBtn).performClick();
        assertEquals(reg.getString(R.string.to30charachert), String.valueOf(error(root, R.id.Name)));
        type(reg, R.id.Name, "Ali");
        reg.findViewById(R.id.RegisterBtn).performClick();
        assertEquals(reg.getString(R.string.error_empty_edittext), String.valueOf(error(root, R.id.Family)));
        type(reg, R.id.Family, "Rezaei");
        type(reg, R.id.email, "ali@example");
        reg.findViewById(R.id.RegisterBtn).performClick();
        assertEquals(reg.getString(R.string.error_insert_correct_edittext), String.valueOf(error(root, R.id.email)));

        Button birthday = reg.findViewById(R.id.Birthday);
        persianPick(host, reg, new PersianCalendar().getPersianYear() + 1, 1, 1, true);
        host.untilShown(reg, reg.getString(R.string.wrong_date));
        assertEquals("", birthday.getText().toString());
        persianPick(host, reg, 1370, 5, 12, true);
        // The chosen date is shown with Persian digits.
        assertEquals("١٣٧٠/٥/١٢", birthday.getText().toString());
        // the picker opens again on the date chosen
        assertArrayEquals(new int[] {1370, 5, 12}, persianPick(host, reg, 0, 0, 0, false));

        reg.findViewById(R.id.fmale).performClick();
        type(reg, R.id.email, "ali@example.com");
        reg.findViewById(R.id.RegisterBtn).performClick();
        Password password = host.waitFor(Password.class);
        String[] user = new User_Info(password).getUser_Info();
        // Index 4 holds "1" after the fmale tap and index 6 the full number; index 5 is not
        // checked.
        assertEquals("Ali Rezaei ali@example.com ١٣٧٠/٥/١٢ 1 +98" + AccountSteps.NUMBER,
                user[0] + " " + user[1] + " " + user[2] + " " + user[3] + " " + user[4] + " " + user[6]);
    }

    @Test
    public void gregorianBirthday() throws Exception {
        Registeration reg = open(2); // English
        Button birthday = reg.findViewById(R.id.Birthday);
        // January 1 of next year is in the future, so the picker refuses it with wrong_date.
        englishPick(host, reg, Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
        host.untilShown(reg, reg.getString(R.string.wrong_date));
        assertEquals("", birthday.getText().toString());
        englishPick(host, reg, 1991, 4, 12);
        assertEquals("12/5/1991", birthday.getText().toString());
        assertTrue(AppHost.describe(reg).contains("Register"));
    }
}
