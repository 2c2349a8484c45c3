/*
 * Lets the user edit their stored profile and send it. initialUi loads the saved profile array
 * into the fields, wires the submit and birthday buttons, and creates the Registeration helper
 * that the date callbacks use. The birthday button opens a Persian or Gregorian picker chosen by
 * the saved language. Each onDateSet checks the picked date against today and stores it in
 * birthday, which starts as the saved value. Submit runs dataValidation, which copies name, family
 * and email on success, then passes them with birthday, the mapped gender and the saved phone to a
 * getJsonAsync request.
 */
package ixvitia.daba.settingPage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import dorriZo.User_Info;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Locale;

import ixvitia.daba.R;
import ixvitia.daba.Registeration;
import ixvitia.daba.customUi.DatePickerDialog;
import ixvitia.daba.customUi.PersianCalendar;
import ixvitia.daba.getJsonAsync;
import ixvitia.daba.materialdatetimepicker.date.DatePickerDialogEn;

public class SettingPageProfile extends Fragment implements DatePickerDialog.OnDateSetListener, DatePickerDialogEn.OnDateSetListener {
    private static final String DATEPICKER = "DatePickerDialog";
    EditText nameField;
    EditText familyField;
    EditText emailField;
    RadioButton maleButton;
    RadioButton femaleButton;
    RadioGroup genderGroup;
    Button birthdayButton;
    Button submitButton;
    Typeface fontTypeface;
    Registeration registration;
    /**
     * name, family and email are filled only by a passing dataValidation. birthday is the
     * Latin-digit string that submit sends, while the button may show arabicBirthday.
     */
    String name, family, email, arabicBirthday, birthday;
    String savedName, savedFamily, savedEmail, savedBirthday, savedRegId, savedPhone;
    String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
    CoordinatorLayout coordinatorLayout;
    String settingPageTag = "SettingPageProfile";
    String nullText = "null";
    /**
     * getSelectedGender returns this when no radio button is checked. Note the capital M, unlike
     * the mapped "male".
     */
    String selectedGender = "Male";
    SharedPreferences preferences;
    /**
     * Preferences file and key that hold the chosen language, "fa" or "en".
     * GeoFenceTransitionService reads the same file and key.
     */
    public static String languagePrefsName = "lan";
    public static String languageKey = "lanselected";

    /**
     * Checks the fields in order and stops at the first failure. The failing field gets focus and
     * an inline error, or a birthday button with empty text shows a snackbar. Returns true only
     * when every check passes, and only then refreshes name, family and email from the fields, so
     * the submit handler must read them after this call.
     */
    private boolean dataValidation() {
        if (nameField.getText().toString().equals("")) {
            nameField.requestFocus();
            nameField.setError(getString(R.string.error_empty_edittext));
        } else if (familyField.getText().toString().equals("")) {
            familyField.requestFocus();
            familyField.setError(getString(R.string.error_empty_edittext));
        } else if (emailField.getText().toString().equals("")) {
            emailField.requestFocus();
            emailField.setError(getString(R.string.error_empty_edittext));
        } else if (!emailField.getText().toString().matches(emailPattern)) {
            emailField.requestFocus();
            emailField.setError(getString(R.string.error_insert_correct_edittext));
        } else if (birthdayButton.getText().length() <= 0) {
            snackerBar(getString(R.string.error_insert_correct_edittext));
        } else if (birthdayButton.getText().toString().equals("")) {
            birthdayButton.requestFocus();
            birthdayButton.setError(getString(R.string.error_empty_edittext));
        } else {
            name = nameField.getText().toString();
            family = familyField.getText().toString();
            email = emailField.getText().toString();
            return true;
        }
        return false;
    }


    /**
     * Positions in the stored profile array are fixed: 0 name, 1 family, 2 email, 3 birthday, 4
     * gender flag, 5 registration id, 6 phone.
     */
    private void initialUi(final View view) {
        User_Info user_info = new User_Info(getActivity());
        String[] userProfile = user_info.getUser_Info();
        savedName = userProfile[0];
        savedFamily = userProfile[1];
        savedEmail = userProfile[2];
        savedBirthday = userProfile[3];
        savedRegId = userProfile[5];
        savedPhone = userProfile[6];
        // Seeding birthday with the stored value lets submit resend it when the user never picks a
        // new date.
        birthday = savedBirthday;
        birthdayButton = (Button) view.findViewById(R.id.Birthday);
        nameField = (EditText) view.findViewById(R.id.Name);
        familyField = (EditText) view.findViewById(R.id.Family);
        emailField = (EditText) view.findViewById(R.id.email);
        submitButton = (Button) view.findViewById(R.id.RegisterBtn);
        submitButton.setText(R.string.submit);
        genderGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        maleButton = (RadioButton) view.findViewById(R.id.male);
        femaleButton = (RadioButton) view.findViewById(R.id.fmale);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinate);
        // Default check, overwritten below from the stored gender flag.
        maleButton.setChecked(true);

        // fontTypeface must already be loaded; onCreateView loads it before calling this method.
        nameField.setTypeface(fontTypeface);
        familyField.setTypeface(fontTypeface);
        emailField.setTypeface(fontTypeface);

        // A stored value that is empty or equals "null" in any letter case shows as an empty
        // field. The same rule applies to family, email and birthday below.
        if (!savedName.equalsIgnoreCase(null) && !savedName.equalsIgnoreCase(nullText) && savedName.length() > 0)
            nameField.setText(savedName);
        else nameField.setText("");
        if (!savedFamily.equalsIgnoreCase(null) && !savedFamily.equalsIgnoreCase(nullText) && savedFamily.length() > 0)
            familyField.setText(savedFamily);
        else familyField.setText("");
        if (!savedEmail.equalsIgnoreCase(null) && !savedEmail.equalsIgnoreCase(nullText) && savedEmail.length() > 0)
            emailField.setText(savedEmail);
        else emailField.setText("");
        if (!savedBirthday.equalsIgnoreCase(null) && !savedBirthday.equalsIgnoreCase(nullText) && savedBirthday.length() > 0)
            birthdayButton.setText(savedBirthday);
        else birthdayButton.setText("");

        // Flag "1" checks female; any other value checks male.
        if (userProfile[4].equalsIgnoreCase("1"))
            femaleButton.setChecked(true);
        else
            maleButton.setChecked(true);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when validation passes. preferences is read here at
                // click time, after onCreateView has assigned it.
                if (dataValidation()) {
                    getJsonAsync profileRequest = new getJsonAsync(getActivity(), true, preferences.getString(languageKey, "en"));
                    // The argument order is name, family, email, birthday, gender, phone.
                    profileRequest.execute(name, family, email, birthday, getSelectedGender(), savedPhone);
            }
        }
    });

    birthdayButton.

    setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick (View v){
        // The picker follows the saved language, which defaults to "en"; any other stored value
        // opens no dialog. Both pickers start on today's date.
        String lang = preferences.getString(languageKey, "en");
        if (lang.equals("fa")) {
            PersianCalendar calendar = new PersianCalendar();
            int year = calendar.getPersianYear();
            int month = calendar.getPersianMonth();
            int day = calendar.getPersianDay();
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(SettingPageProfile.this, year, month, day);
            datePickerDialog.show(getActivity().getFragmentManager(), DATEPICKER);
        } else if (lang.equals("en")) {
            Calendar cal = Calendar.getInstance();
            DatePickerDialogEn dialogEn = DatePickerDialogEn.newInstance(SettingPageProfile.this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            dialogEn.show(getActivity().getFragmentManager(), "Datepickerdialog");
        }
    }
    }

    );
    // Created last, but still before any date can be picked, since onDateSet is reached only
    // through the dialogs the birthday button opens.
    registration =new Registeration();

    }

    /**
     * Maps the checked button's localized label to "male" or "female". With no checked button it
     * returns the previous value, which is "Male" at first. A label matching neither string is
     * returned unchanged.
     */
    private String getSelectedGender() {
        RadioButton radioButton = (RadioButton) genderGroup.findViewById(genderGroup.getCheckedRadioButtonId());
        if (radioButton != null) {
            selectedGender = radioButton.getText().toString();
            if (selectedGender.equals(getString(R.string.male))) {
                selectedGender = "male";
            } else if (selectedGender.equals(getString(R.string.female))) {
                selectedGender = "female";
            }
        }
        return selectedGender;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it when the soft keyboard appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated into this wrapper and attached, so inflate returns the wrapper
        // itself and initialUi's findViewById calls search its children.
        LinearLayout contenteView = new LinearLayout(getActivity());
        // Loaded before initialUi, which applies it to the text fields.
        fontTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/IRANSansMobile.ttf");
        View view = inflater.inflate(R.layout.setting_page_profile, contenteView, true);
        initialUi(view);
        // Assigned after initialUi. Only the click listeners read it, and they run after this
        // method returns.
        preferences =

                getActivity().

                        getSharedPreferences(languagePrefsName, Context.MODE_PRIVATE);


        return contenteView;

    }

    private void snackerBar(String msg) {
        Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Month arrives 0-based. For example, 1370, 0, 5 becomes "1370/1/5". arabicBirthday takes
     * Arabic-Indic digits only when the default locale language is "fa". The button text always
     * comes from arabicBirthday.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
        PersianCalendar persianCalendar = new PersianCalendar();
        int todayYear = persianCalendar.getPersianYear();
        int todayMonth = persianCalendar.getPersianMonth();
        int todayDay = persianCalendar.getPersianDay();
        // Compares the picked date with today's Persian date. A rejected date leaves birthday and
        // the button text unchanged and shows the wrong_date message.
        if (registration.checkBirthday(year, month, day, todayYear, todayMonth, todayDay)) {
            // birthday keeps Latin digits for submission even when the button shows the
            // Arabic-Indic form.
            birthday = year + "/" + (month + 1) + "/" + day;
            arabicBirthday = birthday;
            if (Locale.getDefault().getLanguage().equals("fa")) {
                arabicBirthday = registration.convertNumberToarabic(birthday);
                birthdayButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

            }
            birthdayButton.setText(arabicBirthday);
        } else
            snackerBar(getResources().getString(R.string.wrong_date));
    }

    /**
     * Uses day/month/year order, unlike the Persian callback: year 1990, month 4, day 7 gives
     * "7/5/1990". The date is checked against today's Gregorian date from Calendar, with both
     * months 0-based. On rejection only the wrong_date snackbar appears.
     */
    @Override
    public void onDateSet(DatePickerDialogEn view, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        if (registration.checkBirthday(year, month, day, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))) {
            birthday = day + "/" + (month + 1) + "/" + year;
            birthdayButton.setText("" + day + "/" + (month + 1) + "/" + year);
        } else {
            snackerBar(getResources().getString(R.string.wrong_date));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears Fragment's field "mChildFragmentManager" by reflection after detach. If the field is absent or
            // inaccessible, detach throws a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
