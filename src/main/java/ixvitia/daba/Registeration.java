/*
 * Collects a new user's name, family name, email, birthday and gender for the phone number in the
 * starting intent, then checks them, stores them through User_Info and posts them to the server.
 * onCreate applies the saved language before inflating the form. The birthday button opens a
 * Persian or a Gregorian picker by that language, and the matching onDateSet fills birthdayDate.
 * The register button runs getData, which starts SendRegisterData after the checks pass; a
 * "success" result moves on to Password. The static getRegId stores the GCM ID that getData and
 * the request read under "RegistrationID".
 */
package ixvitia.daba;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import dorriZo.User_Info;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ixvitia.daba.customUi.CustomProgressDialog;
import ixvitia.daba.customUi.DatePickerDialog;
import ixvitia.daba.customUi.PersianCalendar;
import ixvitia.daba.materialdatetimepicker.date.DatePickerDialogEn;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Registeration extends Activity implements DatePickerDialog.OnDateSetListener, DatePickerDialogEn.OnDateSetListener {
    static String senderId = "YOUR_GCM_SENDER_ID";
    private static final String EMAIL_Regex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    private static final String DATEPICKER = "DatePickerDialog";
    private static final String NameRegx = "[a-zA-Z0-9]{3,30}";

    RadioButton maleButton;
    RadioButton femaleButton;
    EditText nameField;
    EditText familyField;
    EditText emailField;
    Button birthdayButton;
    Button registerButton;
    int currentYear;
    int currentMonth;
    SharedPreferences languagePrefs;
    String languagePrefsName = "lan";
    String languageSelectedKey = "lanselected";
    int currentDay;
    SharedPreferences appPrefs;
    String language = "fa";
    static SharedPreferences serverInfoPrefs;
    static SharedPreferences.Editor prefsEditor;
    String filesDirPath;
    String firstName;
    String lastName;
    String phoneNumber;
    String email;
    /**
     * Starts equal to nullMarker; getData overwrites it with the birthday button's text before
     * testing it.
     */
    String birthdayText = "null";
    TextView conditionText;
    TextView phoneNumberView;
    RadioGroup genderGroup;
    /**
     * Starts as "Male", to agree with the male button checked in onCreate; onRadioButtonClicked
     * replaces it with "male" or "female". getData maps only "female" to "1", so this default
     * stores "0", while the request sends the text as it is.
     */
    String gender = "Male";
    String nullMarker = "null";
    WifiInfo wifiInfo;
    WifiManager wifiManager;
    User_Info userInfo;
    String birthdayDate;
    String connectionType = "";
    String logTag = "Registeration";
    CustomProgressDialog progressDialog;
    CoordinatorLayout coordinatorLayout;
    /**
     * Empty until the birthday button is clicked, then "fa" or "en"; sent as "locale" so the
     * server can tell which date format birthdayDate holds.
     */
    String birthdayLocale = "";
    static GoogleCloudMessaging gcm;
    /**
     * Keeps its last value when gcm.register throws, so the background task returns that value.
     */
    static String registrationId = "null";

    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here; copyAsset's
     * try-with-resources closes both.
     */
    private void copyFile(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
    }

    /**
     * Points the static preferences and editor at the server-info file, then registers with GCM on
     * a background thread and commits the ID under "RegistrationID". An IOException is swallowed
     * and nothing is stored, so later reads of that key give null unless an earlier run stored
     * one. onPostExecute does nothing, so callers get no result.
     */
    public static void getRegId(final Context context) {
        serverInfoPrefs = context.getSharedPreferences(Get_Server_Info.Preferences_File_Name, Context.MODE_PRIVATE);
        prefsEditor = serverInfoPrefs.edit();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... o) {
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    registrationId = gcm.register(senderId);
                    prefsEditor.putString("RegistrationID", registrationId);
                    prefsEditor.commit();
                } catch (IOException ignored) {
                }
                return registrationId;
            }

            @Override
            protected void onPostExecute(String o) {
            }
        }.execute(null, null, null);
    }

    /**
     * Links part of the terms string: characters 3 to 17 for "fa", 23 to the end for "en", none
     * for other languages. setSpan throws if the string is shorter than the chosen end, so each
     * translation must be long enough.
     */
    private void setConditionalTxt(String lan_selected) {
        SpannableString conditionSpan = new SpannableString(
                getString(R.string.Ixvitia_condition_team));

        Log.d(logTag, "(lan_selected.equals: "+lan_selected);
        if(lan_selected.equals("fa")){
            conditionSpan.setSpan(new URLSpan("http://www.app.example"), 3, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else if(lan_selected.equals("en")){
            conditionSpan.setSpan(new URLSpan("http://www.app.example"), 23, getString(R.string.Ixvitia_condition_team).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        conditionText.setText(conditionSpan);
        conditionText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Sets the default locale and the base context's resource configuration, so later getString
     * calls and setContentView use that language; onCreate calls it before inflating the layout.
     */
    private void setLanguages(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Needs coordinatorLayout, which onCreate sets, as the anchor view.
     */
    private void snackerBar(String txt) {
        Snackbar.make(coordinatorLayout, txt, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Compiles the pattern on each call; matches() requires the whole string to fit, so leading or
     * trailing spaces fail.
     */
    public static boolean validate_email(String email) {
        Pattern pattern = Pattern.compile(EMAIL_Regex);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * True when the date is on or before the "now" date, comparing year, then month, then day;
     * both month arguments must use the same base. Example: (2000, 5, 10) against (2000, 5, 9) is
     * false; (1999, 11, 31) against (2000, 0, 1) is true because the year alone decides.
     */
    public boolean checkBirthday(int year, int month, int day, int now_year, int now_month, int now_day) {
        boolean check = false;
        if (year <= now_year) {

            if (year == now_year) {
                if (month <= now_month) {
                    if (month == now_month) {
                        if (day <= now_day) {
                            check = true;
                        }
                    } else {
                        check = true;
                    }
                }
            } else {
                check = true;
            }
        }

        return check;
    }

    /**
     * Replaces each digit c with the Arabic-Indic digit at index c - '0' and keeps other
     * characters, so "1370/5/3" keeps its slashes and changes its six digits. That index is 0 to 9
     * only for ASCII '0' to '9'.
     */
    public String convertNumberToarabic(String number) {
        char[] arabicChars = {'\u0660', '\u0661', '\u0662', '\u0663', '\u0664', '\u0665', '\u0666', '\u0667', '\u0668', '\u0669'};
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < number.length();i++){
            if(Character.isDigit(number.charAt(i))){
                result.append(arabicChars[number.charAt(i) - '0']);
            }else{
                result.append(number.charAt(i));
            }
        }
        System.out.println("Number in English : " + number);
        return result.toString();
    }

    /**
     * Copies each top-level asset into filesDirPath once, keeping any file already there. A
     * failure opening or writing one asset is swallowed and the loop goes on to the next name.
     */
    public void copyAsset() {
        AssetManager assetManager = getApplicationContext().getAssets();
        String[] files = null;
        try {
            files = assetManager.list("");

        } catch (IOException e) {
            snackerBar(getString(R.string.erro_in_copy_database_to_your_phone));
        }
        int fileNumber = files.length;
        for (int i = 0; i < fileNumber; i++) {
            try (InputStream in = assetManager.open(files[i])) {
                File outFile = new File(filesDirPath, files[i]);
                if (!outFile.exists()) {
                    try (OutputStream out = new FileOutputStream(outFile)) {
                        copyFile(in, out);
                    }
                }
            } catch (IOException ignored) {

            }
        }
    }


    /**
     * Checks in order: first name of at least 3 characters, last name of at least 3, email against
     * EMAIL_Regex, and birthday text other than "null". The first failure turns its field red,
     * focuses it and sets an error, so each click shows one error; "Al" stops at the first check.
     * It saves and sends only when name, family name and email also differ from the literal
     * "null", ignoring case.
     */
    public void getData() {

        firstName = nameField.getText().toString();
        lastName = familyField.getText().toString();
        email = emailField.getText().toString();
        birthdayText = birthdayButton.getText().toString();

        if (firstName.length()<3) {
            nameField.setTextColor(getResources().getColor(R.color.red));
            nameField.requestFocus();
            nameField.setError(getString(R.string.to30charachert));
        } else if (lastName.length()<3) {
            familyField.setTextColor(getResources().getColor(R.color.red));
            familyField.requestFocus();
            familyField.setError(getString(R.string.error_empty_edittext));
        } else if (!validate_email(email)) {
            emailField.setTextColor(getResources().getColor(R.color.red));
            emailField.requestFocus();
            emailField.setError(getString(R.string.error_insert_correct_edittext));
        } else if (birthdayText.equalsIgnoreCase(nullMarker)) {
            birthdayButton.setHintTextColor(getResources().getColor(R.color.red));
            birthdayButton.requestFocus();
            birthdayButton.setError(getResources().getString(R.string.error_empty_edittext));
        } else if (!firstName.equalsIgnoreCase(nullMarker) && !lastName.equalsIgnoreCase(nullMarker) && !email.equalsIgnoreCase(nullMarker)) {
            // The local record stores the button text, which may carry Arabic-Indic digits. The
            // request sent next uses birthdayDate, which keeps ASCII digits.
            // Gender is stored as "1" (female) or "0", as the server's profile gives it and the
            // settings page reads it.
            userInfo.Insert_user_info(firstName, email, lastName, gender.equals("female") ? "1" : "0", birthdayText, serverInfoPrefs.getString("RegistrationID", null), phoneNumber);

            // The local insert runs first, so the record is written whether or not the server
            // accepts it; each click makes a new task because an AsyncTask runs once.
            new SendRegisterData().execute();

        }
    }

    /**
     * Returns to LogIn with the phone number and "Logi_Btn" set to "enabled"; the connectionType
     * extra uses one string as both key and value. super.onBackPressed then finishes this
     * activity.
     */
    @Override
    public void onBackPressed() {

        Intent logIn = new Intent(getApplicationContext(), LogIn.class);
        logIn.putExtra("phoneNumber", phoneNumber);
        logIn.putExtra(connectionType, connectionType);
        logIn.putExtra("Logi_Btn", "enabled");
        startActivity(logIn);
        super.onBackPressed();
    }

      /**
       * onPreExecute, on the UI thread, shows this task's own dialog and builds the parameters
       * from the activity's fields at start time; doInBackground hands endpointAction and that
       * list to JSONParser.getJSONFromUrl; onPostExecute reads "result". The JSONArray arguments
       * are ignored.
       */
      public class SendRegisterData extends AsyncTask<JSONArray, Void, JSONObject> {
        CustomProgressDialog progressDialog;
        List<NameValuePair> requestParams;
        String endpointAction = "user_register";

        public SendRegisterData() {
            requestParams = new ArrayList<>(1);
            progressDialog = new CustomProgressDialog(Registeration.this);
        }

        @Override
        protected JSONObject doInBackground(JSONArray... params) {
            Log.e("tag","namevalue count: "+requestParams.size());
            return JSONParser.getJSONFromUrl(endpointAction, requestParams);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            requestParams.add(new BasicNameValuePair("action", "register"));
            requestParams.add(new BasicNameValuePair("phone_number", phoneNumber));
            requestParams.add(new BasicNameValuePair("firstname", firstName));
            requestParams.add(new BasicNameValuePair("lastname", lastName));
            requestParams.add(new BasicNameValuePair("email", email));
            // Two formats reach here: the Persian picker gives "year/month/day" (1370, index 4,
            // day 3 gives "1370/5/3"), the Gregorian one "day/month/year" (day 15, index 0, 2000
            // gives "15/1/2000"); the "locale" entry tells them apart.
            requestParams.add(new BasicNameValuePair("birthday", birthdayDate));
            requestParams.add(new BasicNameValuePair("gender", gender));
            requestParams.add(new BasicNameValuePair("google_id", serverInfoPrefs.getString("RegistrationID", null)));
            requestParams.add(new BasicNameValuePair("locale", birthdayLocale));
        }

        /**
         * On "success" it opens Password, closes this screen and marks FirstTime_Execution as
         * "no"; on "failure" it hides the dialog and shows a message. A missing "result" key
         * (JSONException from getString) or a null response lands in the catch, which only hides
         * the dialog.
         */
        @Override
        protected void onPostExecute(JSONObject json) {

            try {
                if (json.getString("result").equalsIgnoreCase("success")) {

                    // go to Password page
                    Intent passwordIntent = new Intent(getApplicationContext(), Password.class);
                    passwordIntent.putExtra("Connection_Type", connectionType);
                    passwordIntent.putExtra("phoneNumber", phoneNumber);
                    startActivity(passwordIntent);
                    finish();

                    prefsEditor.putString("FirstTime_Execution", "no");
                    prefsEditor.commit();
                } else if (json.getString("result").equalsIgnoreCase("failure")) {
                    // server answered with a failure
                    progressDialog.dismiss();
                    snackerBar("Sorry ! something go wrong due to server connection");
                }
            } catch (Exception e) {
                progressDialog.dismiss();
            }

        }

    }

    /**
     * The saved language, defaulting to "en", is applied before setContentView so the layout comes
     * out in that language. The starting intent must carry extras holding "phoneNumber", since
     * getExtras() is null without any.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setTheme(R.style.AppBaseThemeNoActionBar);
        serverInfoPrefs = getApplicationContext().getSharedPreferences(Get_Server_Info.Preferences_File_Name, MODE_PRIVATE);

        appPrefs = getApplicationContext().getSharedPreferences(languagePrefsName, MODE_PRIVATE);
        language = appPrefs.getString(languageSelectedKey, "en");
        setLanguages(language);
        setContentView(R.layout.register);
        userInfo = new User_Info(getApplicationContext());
        progressDialog = new CustomProgressDialog(this);
        wifiManager=(WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiInfo=wifiManager.getConnectionInfo();
        serverInfoPrefs = getSharedPreferences(Get_Server_Info.Preferences_File_Name, MODE_PRIVATE);
        prefsEditor = serverInfoPrefs.edit();
        phoneNumber = getIntent().getExtras().getString("phoneNumber");
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        maleButton = (RadioButton) findViewById(R.id.male);
        femaleButton = (RadioButton) findViewById(R.id.fmale);
        // Checked by default to agree with the initial gender value, which changes only through
        // onRadioButtonClicked.
        maleButton.setChecked(true);
        genderGroup=(RadioGroup)findViewById(R.id.radioGroup);
        nameField = (EditText) findViewById(R.id.Name);
        familyField = (EditText) findViewById(R.id.Family);
        birthdayButton = (Button) findViewById(R.id.Birthday);
        emailField = (EditText) findViewById(R.id.email);
        registerButton = (Button) findViewById(R.id.RegisterBtn);
        conditionText = (TextView) findViewById(R.id.txtVCondition);
        phoneNumberView = (TextView) findViewById(R.id.txtvPhpneNum);
        phoneNumberView.setText(phoneNumber);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinate);
        setConditionalTxt(language);
        // reset the error color when a field is clicked
        nameField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameField.setTextColor(getResources().getColor(R.color.white));
            }
        });

        familyField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                familyField.setTextColor(getResources().getColor(R.color.white));
            }
        });

        emailField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailField.setTextColor(getResources().getColor(R.color.white));
            }
        });

        // Re-reads the saved language on each click. For "en" the Gregorian picker always opens at
        // today, without parsing the button text.
        birthdayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                languagePrefs = getSharedPreferences(languagePrefsName, MODE_PRIVATE);
                String lan_selected = languagePrefs.getString(languageSelectedKey, "en");
                if (lan_selected.equals("fa")) {
                    birthdayLocale = "fa";
                    PersianCalendar pc = new PersianCalendar();
                    int year = pc.getPersianYear();
                    int month = pc.getPersianMonth();
                    int day = pc.getPersianDay();
                    String d = birthdayButton.getText().toString();
                    // Opens at the date already on the button: "1370/5/3" gives year 1370, month
                    // index 4, day 3. Integer.parseInt also accepts Arabic-Indic digits, so
                    // converted text parses too; non-empty text must hold three slash-separated
                    // numbers.
                    if (d.length()>0) {
                        day = Integer.parseInt(d.split("/")[2]);
                        month = Integer.parseInt(d.split("/")[1])- 1;
                        year = Integer.parseInt(d.split("/")[0]);
                    }

                    DatePickerDialog dlg = DatePickerDialog.newInstance(Registeration.this, year, month, day);
                    dlg.show(getFragmentManager(), DATEPICKER);
                } else if (lan_selected.equals("en")) {
                    birthdayLocale = "en";
                    Calendar c = Calendar.getInstance();
                    int Calendar_year = c.get(Calendar.YEAR);
                    int Calendar_month = c.get(Calendar.MONTH);
                    int Calendar_day = c.get(Calendar.DAY_OF_MONTH);
                    DatePickerDialogEn dlg = DatePickerDialogEn.newInstance(Registeration.this, Calendar_year, Calendar_month, Calendar_day);
                    dlg.show(getFragmentManager(), "Datepickerdialog");
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

    }

    /**
     * Builds "year/month/day" with the month index plus one and accepts it only if it is not after
     * today's Persian date. birthdayDate keeps the ASCII form for the request, while the button
     * shows Arabic-Indic digits, right-aligned, when the default language is Persian.
     */
    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {

        String birthday = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth; //yyyy/mm/dd
        birthdayText = birthday;
        PersianCalendar persianCalendar = new PersianCalendar();
        boolean checkBirthday = checkBirthday(year, monthOfYear, dayOfMonth, persianCalendar.getPersianYear(),persianCalendar.getPersianMonth(),persianCalendar.getPersianDay() );
        if (checkBirthday) {
            birthdayDate = birthday;
            if (Locale.getDefault().getLanguage().equals("fa")){
                birthday = convertNumberToarabic(birthday); //yyyy/mm/dd
                birthdayButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            }
            birthdayButton.setText(birthday);

        } else {
            snackerBar(getResources().getString(R.string.wrong_date));
        }

    }

    /**
     * Compares against Calendar.MONTH, which is zero-based like the picker's month index (hence
     * the + 1 for display); a valid date is stored and shown as "day/month/year".
     */
    @Override
    public void onDateSet(DatePickerDialogEn dialog, int year, int monthOfYear, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        int todayYear = c.get(Calendar.YEAR);
        int todayMonth = c.get(Calendar.MONTH);
        int todayDay = c.get(Calendar.DAY_OF_MONTH);
        boolean checkBirthday = checkBirthday(year, monthOfYear, dayOfMonth, todayYear, todayMonth, todayDay);

        if (checkBirthday) {
            String Date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year; //dd/mm/yyyy
            this.birthdayDate = Date;
            birthdayButton.setText(Date);
        } else {
            snackerBar(getResources().getString(R.string.wrong_date));
        }
    }


    /**
     * Reads the checked button's label and maps the localized male and female strings to "male"
     * and "female"; any other label is kept as its raw text.
     */
    public void onRadioButtonClicked(View v) {
        int selctedId=genderGroup.getCheckedRadioButtonId();
        // find the radiobutton by returned id
        RadioButton rdBtn=(RadioButton)genderGroup.findViewById(selctedId);
        gender=rdBtn.getText().toString();
        if(gender.equals(getString(R.string.male))){
            gender="male";
        }else if(gender.equals(getString(R.string.female))){
            gender="female";
        }
    }
}
