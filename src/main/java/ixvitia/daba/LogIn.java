/*
 * Runs the phone-number sign-in screen. The user picks a country prefix and a language, types a
 * national mobile number, and Next asks the server whether that number is registered. Server_check
 * sends the check, then either fetches the profile through get_RegistrationValue_Server or goes
 * straight to check_User_status, which reads the stored User_Status and Company_Id and opens the
 * navigation, password, main tab or registration screen. Both tasks share the activity's
 * requestParams list and preferences editor. If the company data is not ready yet, routing waits
 * on the IxviTiaApplication.CheckDatabase monitor in a background thread, and a connectivity
 * receiver keeps Next disabled until a network exists.
 */
package ixvitia.daba;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import dorriZo.Company_Info;
import dorriZo.User_Info;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ixvitia.daba.customUi.CustomProgressDialog;
import ixvitia.daba.customUi.Snackbar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import services.Getting_List_Companyname;

public class LogIn extends Activity {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only handles results
     * that carry this same code.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    static boolean requestPending = false;
    User_Info userInfo;
    Company_Info companyInfo;
    CheckNetworkConnection networkReceiver;
    SplashScreenActivity splashScreen;
    CoordinatorLayout coordinatorLayout;
    Intent navigationIntent;
    Intent registrationIntent;
    Intent passwordIntent;
    /**
     * Set to true inside the first waiting thread in check_User_status; Server_check.onPostExecute
     * dismisses the progress dialog early only when this is true.
     */
    boolean waitingForThread = false;
    /**
     * Editor for the preferences file opened in onCreate; every write here is followed by commit,
     * so later reads in check_User_status see the new value at once.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Holds RegistrationID, phoneNumberShared, User_Status, Company_Id and FirstTime_Execution,
     * which are read and written across the login flow.
     */
    SharedPreferences preferences;
    /**
     * Read once in onCreate from the RegistrationID key and sent as google_id by Server_check; it
     * may be null when the key is absent.
     */
    String registrationId;
    /**
     * Holds the raw field text first, then the full number with the country prefix once the Next
     * button's checks pass; check_User_status hands this value to the registration screen.
     */
    String phoneNumber;
    /**
     * Copied from the Logi_Btn extra; "enabled" (any case) enables Next at start, and any other
     * value disables it until the network receiver fires.
     */
    String logiBtnState;
    EditText phoneNumberField;
    Button nextButton;
    ImageView flagImage;
    TextView languageText;
    LinearLayout languageLayout;
    Button countryCodeButton;
    Boolean unusedFlag = false;
    CustomProgressDialog progressDialog;
    CustomProgressDialog waitingDialog;
    /**
     * Request body shared by both AsyncTasks: each task's onPreExecute replaces it before its
     * doInBackground reads it, so the two tasks must not overlap.
     */
    List<NameValuePair> requestParams;
    String userStatus = "";
    String unusedText = "";
    String unusedText2 = "";
    String companyId = "";
    /**
     * Name of a preferences file kept apart from the main one; it stores only the chosen language
     * code under languageKey.
     */
    String languagePrefsName = "lan";
    String languageKey = "lanselected";
    String logTag = "LogIn";

    /**
     * Finds the calling prefix for the SIM's country by scanning CountryCodes entries of the form
     * "code,ISO". For example, an entry "44,GB" with SIM ISO "gb" returns "44". It returns "" when
     * nothing matches or when the SIM reports no country.
     */
    private String GetCountryZipCode() {
        String zipCode = "";
        String country;
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Upper-cased so it can match the ISO part of each entry with equals, which is
        // case-sensitive.
        country = manager.getSimCountryIso().toUpperCase();
        String[] countries = getResources().getStringArray(R.array.CountryCodes);
        for (int i = 0; i < countries.length; i++) {
            String[] parts = countries[i].split(",");
            // Both sides are trimmed so a space after the comma in an entry still matches; the
            // first match wins and the loop stops.
            if (parts[1].trim().equals(country.trim())) {
                zipCode = parts[0];
                break;
            }
        }
        return zipCode;
    }

    /**
     * Shows the shared list dialog filled with the CountryCodes entries. Picking an entry writes
     * "+" and its code part to the prefix button, for example "44,GB" becomes "+44".
     */
    private void showDialogListPreNumber() {

        AlertDialog.Builder builder = new AlertDialog.Builder(LogIn.this);

        LayoutInflater inflater = getLayoutInflater();
        // The same layout is used by the language dialog; this one also sets its title, while the
        // language dialog keeps the layout's default title.
        View convertView = inflater.inflate(R.layout.custom_alter_select_lan, null);
        ListView listView = (ListView) convertView.findViewById(R.id.listvSelectlan);
        Button btnCancel = (Button) convertView.findViewById(R.id.btncancel);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.select_your_country);

        builder.setView(convertView);

        final String[] countryCodes = getResources().getStringArray(R.array.CountryCodes);


        // The last argument tells AdaptorSelectLan which list it is showing: 0 here for country
        // codes and 1 in the language dialog.
        AdaptorSelectLan adapter = new AdaptorSelectLan(getApplicationContext(), countryCodes,0);
        listView.setAdapter(adapter);
        // show() both builds and displays the dialog; the window can only be resized afterwards,
        // because the window exists only once the dialog has been shown.
        final AlertDialog dialog = builder.show();

        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The position indexes the same array given to the adapter, so the clicked row and
                // the split entry always match.
                String[] code = countryCodes[position].split(",");
                countryCodeButton.setText("+" + code[0]);

                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Lets the user pick an interface language. The chosen display name is mapped to a short code,
     * saved in the language preferences, applied as the default locale, and used to relabel Next
     * right away without restarting the activity.
     */
    private void showDialogListSelectLanguage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LogIn.this);

        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.custom_alter_select_lan, null);
        ListView listView = (ListView) convertView.findViewById(R.id.listvSelectlan);
        Button btnCancel = (Button) convertView.findViewById(R.id.btncancel);
        builder.setView(convertView);

        final String[] languages = getResources().getStringArray(R.array.languages);
        AdaptorSelectLan adapter = new AdaptorSelectLan(getApplicationContext(), languages,1);
        listView.setAdapter(adapter);
        final AlertDialog dialog = builder.show();
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The display name is shown before the match below, so the label changes even when
                // no code or flag matches.
                languageText.setText(languages[position]);
                String lan = languages[position];
                // an unmatched entry is stored as its display name
                String languageCode = lan;
                // Matching compares against localized strings at click time, so it uses whatever
                // locale is active when the user taps, and ignores letter case.
                if (lan.equalsIgnoreCase(getString(R.string.farsi))) {
                    languageCode = "fa";
                    flagImage.setImageResource(R.drawable.flag_fa);
                } else if (lan.equalsIgnoreCase(getString(R.string.english))) {
                    languageCode = "en";
                    flagImage.setImageResource(R.drawable.flag_en);
                } else if (lan.equalsIgnoreCase(getString(R.string.france))) {
                    languageCode = "fr";
                    flagImage.setImageResource(R.drawable.flag_fr);
                } else if (lan.equalsIgnoreCase(getString(R.string.deutsch))) {
                    languageCode = "de";
                    flagImage.setImageResource(R.drawable.flag_de);
                } else if (lan.equalsIgnoreCase(getString(R.string.italian))) {
                    // Italian, Malaysia and Espanol set a code but leave the flag image as it was.
                    languageCode = "it";
                } else if (lan.equalsIgnoreCase(getString(R.string.malaysia))) {
                    languageCode = "ma";
                } else if (lan.equalsIgnoreCase(getString(R.string.alarabie))) {
                    languageCode = "ar";
                    flagImage.setImageResource(R.drawable.flag_sa);
                } else if (lan.equalsIgnoreCase(getString(R.string.espanol))) {
                    languageCode = "es";
                }
                SharedPreferences languagePrefs = getSharedPreferences(languagePrefsName, MODE_PRIVATE);
                SharedPreferences.Editor languageEditor = languagePrefs.edit();
                languageEditor.putString(languageKey, languageCode);
                // commit writes synchronously, so onCreate reads the new code the next time this
                // screen is created.
                languageEditor.commit();

                Locale locale = new Locale(languageCode);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                // Updating the base context's configuration makes later getString calls return the
                // chosen locale's text; that is why Next is relabeled just after.
                getBaseContext().getResources().updateConfiguration(config,
                        getBaseContext().getResources().getDisplayMetrics());
                nextButton.setText(getString(R.string.next));


                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


    }

    /**
     * Both buttons call the same listener; the caller tells OK from Cancel by the which argument.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }

    /**
     * Returns true only when all five permissions are already granted. Otherwise it asks only for
     * the missing ones and returns false, and the user's answer arrives later in
     * onRequestPermissionsResult.
     */
    public boolean checkAndRequestPermissions() {

        int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int extraLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
        int fineLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int wifiPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE);
        int writeExternalPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);


        List<String> listPermissionsNeeded = new ArrayList<>();
        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (extraLocationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
        }
        if (fineLocationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (wifiPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_WIFI_STATE);
        }
        if (writeExternalPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }


        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }

        return true;
    }

    /**
     * Routes the user from the stored User_Status and Company_Id. With "yes" and Company_Id equal
     * to the text "null", it opens the navigation page. With "yes" and a company id, it opens
     * Main_Tab_Page if a password is saved, or the password screen if not. Any other status opens
     * registration and finishes this activity. Any exception inside is caught and ignored, so a
     * failure leaves the user on this screen.
     */
    public void check_User_status(Context context, Getting_List_Companyname getting_List_Companyname) {

        try {

            userStatus = preferences.getString("User_Status", null);

            companyId = preferences.getString("Company_Id", null);

            Log.i("check_User_status", " User_Status " + userStatus + " Company_Id " + companyId);

            if (userStatus.equalsIgnoreCase("yes")) {
                // Compares with the four-letter string "null", not with a null reference, so this
                // branch depends on that text having been stored.
                if (companyId.equalsIgnoreCase("null")) {
                    prefsEditor.putString("FirstTime_Execution", "no");
                    prefsEditor.commit();
                    Log.i("check_User_status", " 11synchronized before ");
                    // isCompany checks whether the company table already has rows. If it does,
                    // navigation starts at once; if not, a thread waits for the data before
                    // starting it.
                    if (isCompany()) {
                        startActivity(navigationIntent);
                    } else {
                        Log.i(logTag, "before Waiting thread ...");
                        Thread wt = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The thread holds the CheckDatabase monitor and calls wait, which
                                // releases it until another thread calls notify or notifyAll on
                                // that same object. isCompany is checked again under the lock, so
                                // data that arrived in the meantime skips the wait.
                                synchronized (IxviTiaApplication.CheckDatabase) {
                                    try {

                                        waitingForThread = true;
                                        if (!isCompany())
                                            IxviTiaApplication.CheckDatabase.wait();

                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // Runs after the wait ends or is interrupted; an interrupt
                                    // still leads on to the next screen.
                                    startActivity(navigationIntent);
                                    if (waitingDialog != null && waitingDialog.isShowing())
                                        waitingDialog.dismiss();
                                }
                            }

                        });

                        wt.start();

                    }
                } else {

                    prefsEditor.putString("FirstTime_Execution", "no");
                    prefsEditor.commit();
                    String savedPassword = "";
                    try {
                        // Any failure reading the stored password leaves it as "", which sends the
                        // user to the password screen.
                        savedPassword = userInfo.getUser("Password");} catch (Exception pn_l) {

                    }
                    Log.i("Pass", "pass getting_List_Companyname.check_inserting_database() ");
                    Log.d("tag", "pass: " + (savedPassword == null ? "null" : "***"));
                    // Only a non-empty saved password skips the password screen.
                    if (!"".equals(savedPassword) && savedPassword != null) {

                        startActivity(new Intent(getApplicationContext(), Main_Tab_Page.class));

                    } else {

                        // The password screen gets the full prefixed number saved by the Next
                        // button, not the number in the field.
                        passwordIntent.putExtra("phoneNumber", preferences.getString("phoneNumberShared", null));

                        Log.i("check_User_status", " 22synchronized before ");
                        if (isCompany()) {
                            startActivity(passwordIntent);
                        } else {
                            Thread wt = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Same wait-then-start pattern as the first branch, but for
                                    // the password screen; this thread does not set
                                    // waitingForThread.
                                    synchronized (IxviTiaApplication.CheckDatabase) {
                                        Log.i("check_User_status", " 22synchronized: in");
                                        try {
                                            if (!isCompany())
                                                IxviTiaApplication.CheckDatabase.wait();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        startActivity(passwordIntent);
                                    }
                                }
                            });

                            wt.start();

                        }

                    }
                }

            } else {
                // if user is new
                if (countryCodeButton.getText().toString().length() <3) {
                    countryCodeButton.setError(getString(R.string.error_empty_edittext));
                } else {
                    // phoneNumber already carries the prefix here, because the Next button builds
                    // it before Server_check runs.
                    registrationIntent.putExtra("phoneNumber", phoneNumber);

                    Log.i("check_User_status", " 33synchronized before ");
                    if (isCompany()) {
                        startActivity(registrationIntent);
                    } else {
                        Thread wt = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (IxviTiaApplication.CheckDatabase) {
                                    Log.i("check_User_status", " 33synchronized: in");
                                    try {
                                        if (!isCompany())
                                            IxviTiaApplication.CheckDatabase.wait();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    startActivity(registrationIntent);
                                }
                            }
                        });
                        wt.start();

                    }


                    // The dialog is dismissed and the activity finished right after the thread
                    // starts, so the waiting thread may call startActivity after this activity has
                    // finished.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    finish();
                }
            }
        } catch (Exception ext) {

        }
    }

    /**
     * Returns true when Company_Info reports at least one id; this is the sign that company data
     * is already stored.
     */
    public boolean isCompany() {
        Log.i("isCompany", "company_info.get_company_Id().length" + companyInfo.get_company_Id().length);
        if (companyInfo.get_company_Id().length > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {

        // Asks before exiting; "no" just closes the dialog, while "yes" opens the home screen and
        // ends the process with System.exit.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.are_you_sure_you_want_to_exit))
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(startMain);
                        System.exit(0);

                    }
                }).create().show();

    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The return value is ignored; the screen goes on whether or not the request is still
            // pending.
            checkAndRequestPermissions();
        }
        networkReceiver = new CheckNetworkConnection();
        splashScreen = new SplashScreenActivity();
        countryCodeButton = (Button) findViewById(R.id.btnCountryCode);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinate);
        countryCodeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialogListPreNumber();
            }
        });

        // This editor and the preferences are created before any listener can run, so the Next
        // click and both tasks can use them.
        preferences = getSharedPreferences(Get_Server_Info.Preferences_File_Name, MODE_PRIVATE);
        prefsEditor = preferences.edit();

        // The three target intents are built once and reused; check_User_status only adds the
        // phoneNumber extra before starting them.
        passwordIntent = new Intent(this, Password.class);
        registrationIntent = new Intent(this, Registeration.class);
        navigationIntent = new Intent(this, base_navgtion_page.class);

        waitingDialog = new CustomProgressDialog(this);


        userInfo = new User_Info(this);
        companyInfo = new Company_Info(this);
        // Read once here, so a registration id saved later is not seen until the activity is
        // created again.
        registrationId = preferences.getString("RegistrationID", null);
        phoneNumberField = (EditText) findViewById(R.id.PhoneNumber);

        phoneNumberField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (event != null) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_CALL) {

                    }
                }
                return false;
            }
        });

        phoneNumberField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the hint on tap so the placeholder does not stay beside the typed digits.
                phoneNumberField.setHint("");
            }
        });
        nextButton = (Button) findViewById(R.id.Next);
        flagImage = (ImageView) findViewById(R.id.imgvFlag);
        languageText = (TextView) findViewById(R.id.txtvSelectLan);
        languageLayout = (LinearLayout) findViewById(R.id.linerSelectLan);
        // Defaults to "en" when nothing is saved; only "en" and "fa" are restored here, and other
        // codes keep the layout's default label, flag and button text.
        String LanCode = getSharedPreferences(languagePrefsName, MODE_PRIVATE).getString(languageKey, "en");
        if (LanCode.equals("en")) {
            languageText.setText(getString(R.string.english));
            flagImage.setImageResource(R.drawable.flag_en);
            nextButton.setText(getString(R.string.next_en));
        } else if (LanCode.equals("fa")) {
            languageText.setText(getString(R.string.farsi));
            flagImage.setImageResource(R.drawable.flag_fa);
            nextButton.setText(getString(R.string.next_fa));
        }
        languageLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                showDialogListSelectLanguage();

            }
        });
        // getExtras must not be null and Logi_Btn must be present, because equalsIgnoreCase is
        // called on the result directly.
        Bundle logi_btn_bundle = getIntent().getExtras();
        logiBtnState = logi_btn_bundle.getString("Logi_Btn");
        if (logiBtnState.equalsIgnoreCase("enabled")) {
            nextButton.setEnabled(true);
            nextButton.setBackgroundResource(R.drawable.selector_btn_green);
        } else {
            new Snackbar().snackerBar(getApplicationContext(), getString(R.string.connect_to_internet_network), coordinatorLayout);
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(R.drawable.disablenext_);
            // A separate receiver instance is created here but never registered; only
            // networkReceiver, made earlier in onCreate, listens for connectivity changes.
            new CheckNetworkConnection();
            IntentFilter intentFilter = new IntentFilter();
            // The connectivity change action is sent to receivers registered at runtime, so this
            // receiver gets each network change while it stays registered.
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(networkReceiver, intentFilter);
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                phoneNumber = phoneNumberField.getText().toString();

                // The field must hold exactly ten digits starting with 9; "9000000000" passes,
                // while a leading 0 or a typed prefix fails.
                if (phone_number_validate(phoneNumber).equals(false)) {

                    phoneNumberField.setError(getString(R.string.enter_the_correct_mobile_number));

                } else if ( countryCodeButton.getText().toString().length() < 3) {
                    countryCodeButton.setError(getString(R.string.error_empty_edittext));
                } else {

                    // The prefix text, including "+", goes in front of the national number: "+44"
                    // and "9000000000" give "+449000000000", which is saved and sent to the
                    // server.
                    phoneNumber = countryCodeButton.getText().toString() + phoneNumber;

                    prefsEditor.putString("phoneNumberShared", phoneNumber);
                    prefsEditor.commit();
                     // Starts the registration check; all later routing runs from this task's
                     // onPostExecute.
                     new Server_check(LogIn.this, registrationId, phoneNumber).execute();

                }
            }
        });

        // Falls back to the fixed "+98" prefix when the SIM gives no country or no entry matches.
        if (!GetCountryZipCode().equals(""))
            countryCodeButton.setText("+" + GetCountryZipCode());
        else
            countryCodeButton.setText("+98");
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();


    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {
                // Seeded with GRANTED so that permissions not in this callback count as granted;
                // results from the callback then overwrite the seeded values.
                // WRITE_EXTERNAL_STORAGE is requested but not tracked in this map.
                Map<String, Integer> perms = new HashMap<>();

                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_WIFI_STATE, PackageManager.PERMISSION_GRANTED);

                // An empty result array means the request was cancelled, so no results are read.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    if (perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
                    }
                }
            }
            break;

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Returns true only for a string of exactly ten ASCII digits whose first digit is 9; matches
     * checks the whole string, so extra characters on either side fail.
     */
    public Boolean phone_number_validate(String phoneNumberString) {

        Boolean phoneNumberBool = false;

        if (phoneNumberString.matches("\\d{10}")
                && phoneNumberString.startsWith("9"))
            phoneNumberBool = true;

        return phoneNumberBool;
    }

    /**
     * Listens for connectivity changes while Next is disabled. On the first change with a live
     * network it enables Next, starts the Getting_List_Companyname service and unregisters itself.
     * Without a network it keeps Next disabled and stays registered.
     */
    class CheckNetworkConnection extends BroadcastReceiver {


        /**
         * Uses the activity's getSystemService, since this is an inner class; it reports true only
         * when an active network exists and is connected.
         */
        public boolean isNetworkAvailable() {
            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null &&
                    activeNetwork.isConnected();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("CheckNetworkConnection ", " OnReciver");

            if (isNetworkAvailable()) {
                Log.d(logTag, "CheckNetworkConnection OnReciver");

                nextButton.setEnabled(true);
                nextButton.setBackgroundResource(R.drawable.selector_btn_green);
                Intent companyListIntent = new Intent(LogIn.this,Getting_List_Companyname.class);
                startService(companyListIntent);
                // Unregisters from inside onReceive, so later network changes no longer touch the
                // button.
                unregisterReceiver(networkReceiver);


            } else {
                nextButton.setEnabled(false);
                nextButton.setBackgroundResource(R.drawable.disablenext_);
            }

        }
    }

    /**
     * Checks whether the phone number is registered. The progress dialog is created in the
     * constructor, shown in onPreExecute, and dismissed on failure or by later routing. The result
     * is read from the response object's registered field.
     */
    private class Server_check extends AsyncTask {

        String phone = "";
        String action = "";
        String googleId = "";
        String databasePhone = "";
        Context context;

        public Server_check(Context context, String google_id, String phone) {
            googleId = google_id;
            this.phone = phone;
            this.context = context;
            try {
                // The locally stored phone number, if any; if the read fails it stays "", which
                // onPostExecute treats as having no local user row.
                databasePhone = userInfo.getUser("PhoneNumber");
            } catch (Exception pn_user) {

            }
            progressDialog = new CustomProgressDialog(context);
        }

        @Override
        protected Object doInBackground(Object[] params) {

            JSONObject jsonObject = null;
            try {
                // First probes CHECK_URL; the real request is sent only if that probe returns HTTP
                // 200, otherwise null is returned and onPostExecute shows the connection snackbar.
                URL url = new URL(getString(R.string.CHECK_URL));
                HttpURLConnection http = (HttpURLConnection) url.openConnection();
                http.connect();
                Log.i("tag", "http.getResponseCode(): " + http.getResponseCode());
                if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {


                    // action and requestParams were set in onPreExecute, which runs on the UI
                    // thread before this method.
                    jsonObject = JSONParser.getJSONFromUrl(action, requestParams);

                }
            } catch (Exception ex) {
                Log.e("Error  ", " in doInBackground in Server_check line 557 Login " + ex);
                // doInBackground runs off the UI thread, and this dismiss runs there on failure;
                // onPostExecute will then also dismiss and show the snackbar, because the result
                // is null.
                progressDialog.dismiss();
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(Object result) {
            JSONObject res = null;
            JSONObject resObj = null;
            if (result != null) {
                res = (JSONObject) result;
                Getting_List_Companyname getting_List_Companyname = new Getting_List_Companyname();
                try {

                    resObj = res.getJSONObject("response");
                    Log.i("LOGIN", "result onpost" + resObj);

                    String status = resObj.getString("registered");
                    // The dialog is dismissed here only after a waiting thread has started once;
                    // otherwise it stays up until the next screen replaces this one, or until an
                    // error path dismisses it.
                    if (waitingForThread) {
                        progressDialog.dismiss();
                    }

                    if (status.equalsIgnoreCase("yes")) {
                        // With no local user row, the profile is fetched from the server first;
                        // with one, the stored number is updated to the new one and routing goes
                        // on at once.
                        if (databasePhone == "") {
                            get_RegistrationValue_Server getregistrationinServer = new get_RegistrationValue_Server(status, phone, context);
                            getregistrationinServer.execute();

                        } else {
                            prefsEditor.putString("User_Status", status);
                            prefsEditor.commit();
                            userInfo.Update_user_info_phoneNumber(databasePhone, phone);
                            // The getting_List_Companyname instance is passed along, but
                            // check_User_status does not read it.
                            check_User_status(context, getting_List_Companyname);
                        }
                    } else {
                        // Any status other than "yes" is stored as is; check_User_status then
                        // treats the user as new and opens registration.
                        prefsEditor.putString("User_Status", status);
                        prefsEditor.commit();
                        check_User_status(context, getting_List_Companyname);
                    }
                } catch (Exception ex) {

                    progressDialog.dismiss();
                    // Malformed responses, such as a missing response or registered field, end
                    // here with the same connection message as a failed request.
                    new Snackbar().snackerBar(context, getString(R.string.internet_connection_dont_right), coordinatorLayout);


                }

            } else {
                new Snackbar().snackerBar(context, getString(R.string.internet_connection_dont_right), coordinatorLayout);
                progressDialog.dismiss();

            }

        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            action = "user_register";
            // Starts a new list, replacing whatever the previous task left, with the phone number,
            // the check_register action and the stored google id.
            requestParams = new ArrayList<NameValuePair>(1);
            requestParams.add(new BasicNameValuePair("phone_number", phone));
            requestParams.add(new BasicNameValuePair("action", "check_register"));
            requestParams.add(new BasicNameValuePair("google_id", googleId));
            Log.i("LOGIN", "onPreExecute" + phone + " googleId " + googleId + " Database_Phone " + databasePhone);


        }
    }

    /**
     * Fetches the profile of a number the server reports as registered, stores it with
     * Insert_user_info, saves User_Status, and then routes through check_User_status. Server_check
     * starts it from its onPostExecute, so requestParams is free to replace by then.
     */
    private class get_RegistrationValue_Server extends AsyncTask {
        String action = "";
        String status = "";
        String phone = "";
        Context context;

        public get_RegistrationValue_Server(String status, String phone, Context context) {
            this.status = status;
            this.phone = phone;
            this.context = context;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            JSONObject jsonObject = null;

            try {
                // Any failure leaves jsonObject null; onPostExecute then fails on the null result
                // and shows the connection snackbar.
                jsonObject = JSONParser.getJSONFromUrl(action, requestParams);

            } catch (Exception e) {

            }

            return jsonObject;


        }

        @Override
        protected void onPostExecute(Object result) {
            JSONObject res = (JSONObject) result;
            Log.e(logTag, "result res: " + res);
            try {

                JSONObject ress = res.getJSONObject("response");

                // Every field is read with getString, so a response missing any one of them skips
                // the insert and shows the error snackbar.
                String firstname = ress.getString("firstname");

                String lastname = ress.getString("lastname");

                String email = ress.getString("email");

                String birthday = ress.getString("birthday");

                String gender = ress.getString("gender");

                String google_id = ress.getString("google_id");


                // The phone stored is the full prefixed number that was sent to Server_check.
                userInfo.Insert_user_info(firstname, email, lastname, gender, birthday, google_id, phone);
                // Status is saved only after the insert, so check_User_status does not see "yes"
                // unless the profile was stored.
                prefsEditor.putString("User_Status", status);
                prefsEditor.commit();
                Getting_List_Companyname getting_List_Companyname = new Getting_List_Companyname();
                check_User_status(context, getting_List_Companyname);

            } catch (Exception ex) {

                progressDialog.dismiss();
                new Snackbar().snackerBar(context, getString(R.string.internet_connection_dont_right), coordinatorLayout);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Rebuilds the shared parameter list with the get action and the phone number, and
            // sets the endpoint action to "userinfo".
            requestParams = new ArrayList<NameValuePair>(1);
            action = "userinfo";
            requestParams.add(new BasicNameValuePair("action", "get"));
            requestParams.add(new BasicNameValuePair("phone_number", phone));

        }
    }
}
