/*
 * Acts as the launch screen. It picks a files directory, copies bundled assets into it, starts the
 * company-list and image-list services, and then chooses the next screen. A background AsyncTask
 * submits a connectivity probe to a single-thread executor. The probe records whether the check
 * URL answers HTTP 200 and then queues the Get_Server_Info runnable. Get_Server_Info is handed
 * routingThread, whose run calls routeToNextPage; that method reads the connection, company and
 * first-run preferences plus the stored user, opens login, password, base navigation or main tab,
 * and finishes this activity.
 */
package ixvitia.daba;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.LinearLayout;

import dorriZo.Company_Info;
import dorriZo.User_Info;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import ixvitia.daba.customUi.CustomProgressDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import services.Getting_Image_list;
import services.Getting_List_Companyname;

public class SplashScreenActivity extends Activity  {

    /**
     * This class only submits networkCheckThread and connectionThread to executor as Runnables,
     * and only hands routingThread to Get_Server_Info.
     */
    protected Thread networkCheckThread, connectionThread,routingThread;
    private static int SPLASH_TIME_OUT = 3000;
    /**
     * Holds the directory chosen in onCreate, which copyAsset writes into, so it must be set
     * before copyAsset runs.
     */
    String filesPath = "";
    String companyId = "", phoneNumber = "", password = "";
    /**
     * serverReachable starts false and stays false when no network is connected, which sends
     * routeToNextPage down its offline branch.
     */
    Boolean serverReachable = false, dataLoaded = false, running = true;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    Get_Server_Info serverInfo;
    /**
     * Assigned from the AsyncTask's background thread when the probe is submitted; stopThread
     * cancels through it.
     */
    Future networkCheckFuture;
    /**
     * Form body for check_UserInfo__for_Company; its onPreExecute appends four pairs and nothing
     * here clears the list, so each run adds four more to the same list.
     */
    List<NameValuePair> postParams;
    Intent goToLogInPageIntent;
    Intent goToPasswordInPageIntent;
    Intent goToMainTabIntent;
    Intent goToBaseNavigationIntent;
    Intent goToCompanyListIntent;
    Intent goToImageListIntent;
    ExecutorService executor;
    Company_Info companyInfo;
    User_Info userInfo;
    /**
     * Created on the executor thread just before the MikroTik connect call in the offline path of
     * routeToNextPage.
     */
    postToMikro postToMikroDaba = null;
    boolean splashDone = false;
    String language_key = "lan";
    /**
     * The value under this key is removed at the end of every onCreate.
     */
    String companyInfoChange_key = "company_info_change_lan";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        postParams = new ArrayList<>(1);
        setContentView(R.layout.activity_splash);

        // A single thread runs the network check, then Get_Server_Info, then the MikroTik post, in
        // submission order. So serverReachable is written before it is read, with no locking.
        executor = Executors.newSingleThreadExecutor();
        // routeToNextPage reads all its routing flags from this same preferences file.
        prefs = getSharedPreferences(Get_Server_Info.Preferences_File_Name, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // External app storage is used only when the medium is mounted and getExternalFilesDir
        // returns a directory; otherwise internal files storage is used, and the result is saved
        // under Path.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File externalFilesDir = this.getExternalFilesDir(null);
            if (externalFilesDir != null) {
                this.filesPath = externalFilesDir.getAbsolutePath();
            } else {
                this.filesPath = this.getFilesDir().getAbsolutePath();
            }
        } else {
            this.filesPath = this.getFilesDir().getAbsolutePath();
        }

        prefsEditor.putString("Path", this.filesPath);
        prefsEditor.commit();

        // Runs on the main thread before the services start; files already present in filesPath
        // are kept as they are.
        copyAsset();

        goToCompanyListIntent = new Intent(this, Getting_List_Companyname.class);
        startService(goToCompanyListIntent);

        goToImageListIntent = new Intent(this, Getting_Image_list.class);
        // The image list service gets the literal string "null" as compID, not a Java null.
        goToImageListIntent.putExtra("compID", "null");
        startService(goToImageListIntent);

        goToLogInPageIntent = new Intent(this, LogIn.class);
        goToPasswordInPageIntent = new Intent(this, Password.class);
        goToMainTabIntent = new Intent(getApplicationContext(), Main_Tab_Page.class);
        goToBaseNavigationIntent = new Intent(this, base_navgtion_page.class);

        companyInfo = new Company_Info(this);
        userInfo = new User_Info(this);

        // If reading the stored phone number throws, phoneNumber stays "", which the block below
        // turns into a first run.
        try {
            phoneNumber = userInfo.getUser("PhoneNumber");

        } catch (Exception ex) {
            Log.e("tag","error:asa "+ex);
        }

        Log.e("tag","Server_Info_Thread ");


        // Wraps routeToNextPage so a runtime error while routing, such as a missing preference, is
        // logged instead of ending the thread with an exception.
        routingThread=new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e("tag","Server_Info_Thread in thread ");
                    routeToNextPage();
                }catch (Exception e){Log.e("tag","error:thread "+e);}
            }
        });

        // serverInfo receives the phone number read above, so that read must come first.
        serverInfo = new Get_Server_Info(this, phoneNumber, routingThread);
        connectionThread = new Thread(serverInfo);

        try {
            // Asks for a registration id only when none is stored; any failure is ignored and
            // startup continues.
            if (prefs.getString("RegistrationID", null) == null) {
                Registeration.getRegId(this);
            }

        } catch (Exception ex) {
        }

        //if First time to run application
        try {
            // Sets yes only when the key is absent. The next block overwrites it, unless
            // phoneNumber is null, in which case equalsIgnoreCase throws and this value stands.
            if (prefs.getString("FirstTime_Execution", null) == null) {
                prefsEditor.putString("FirstTime_Execution", "yes");
                prefsEditor.commit();
            }
        } catch (Exception ex) {

        }
        try {
            // Example: any non-empty stored phone number gives "no" and an empty one gives "yes".
            // With "yes", every branch of routeToNextPage opens the login page.
            if (phoneNumber.equalsIgnoreCase("")) {
                prefsEditor.putString("FirstTime_Execution", "yes");
                prefsEditor.commit();
            }else {
                prefsEditor.putString("FirstTime_Execution", "no");
                prefsEditor.commit();
            }

        } catch (Exception ex) {

        }


        //Run thread to check server connection if it is on or off
        networkCheckThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // With no connected network the HTTP probe is skipped and serverReachable keeps
                // its current value, false on a fresh start.
                ConnectivityManager connMgr = (ConnectivityManager)
                        getSystemService(Activity.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    try {
                        // Redirects are followed, and any final status other than 200 or any
                        // exception while connecting counts as unreachable.
                        HttpURLConnection http = (HttpURLConnection) new URL(getString(R.string.CHECK_URL)).openConnection();
                        http.setInstanceFollowRedirects(true);
                        http.connect();
                        Log.i("tag", "http.getResponseCode(): " + http.getResponseCode());
                        if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            serverReachable = true;
                        } else {
                            serverReachable = false;
                        }
                    } catch (Exception ex) {
                        serverReachable = false;
                    }
                }
                try {
                    // Get_Server_Info is queued whatever the probe found; since the executor has
                    // one thread, it starts only after this runnable returns.
                    execServerThread();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // The progress dialog is drawn inside this layout, and the AsyncTask starts the probe
        // chain.
        LinearLayout linerDialog = (LinearLayout) findViewById(R.id.linerDialog);
        new Start_Up_Async(this, linerDialog).execute();

        // putString with null removes the key, so any saved company-info change value is cleared
        // on each launch.
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(companyInfoChange_key,null);
        ed.commit();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * routeToNextPage calls this first and ignores anything it throws.
     */
    public void stopThread() {
        running = false;

        // cancel(true) interrupts the network check if it is still running. When the future is
        // null this throws, which routeToNextPage swallows.
        networkCheckFuture.cancel(true);
    }

    /**
     * Called at the end of the probe runnable on the executor thread itself, so submitting only
     * queues the task and does not wait for it.
     */
    public void execServerThread() {
        executor.submit(connectionThread);
    }

    //This Function Serve To Exist Account And N/W Info Or Not Then Route To The Correct Page depending On The Info
    public void routeToNextPage() {

        // IxviTia_Connection and FirstTime_Execution must already be in prefs; a missing value
        // makes the equalsIgnoreCase calls throw. The login button is "disable" when
        // IxviTia_Connection is "no", or when the server is offline and Company_Id is "null", and
        // "enabled" otherwise.
        try{stopThread();}catch(Exception ex){}
        // Decision order: IxviTia_Connection "no" overrides everything, then serverReachable picks
        // the online or offline branch, then Company_Id and FirstTime_Execution decide. Example:
        // connection "yes", server reachable, Company_Id "12", first run "no" and a stored
        // password lead to the main tab with compId "12".
        String ixviTiaConnection = prefs.getString("IxviTia_Connection", null);
        Log.e("tag", "mikro Company_Id: " + prefs.getString("Company_Id", null) +" Ixvitia_Connetion: "+ixviTiaConnection);
        if (ixviTiaConnection.equalsIgnoreCase("no")) {
            if (prefs.getString("FirstTime_Execution", null).equalsIgnoreCase("yes")) {
                Log.e("tag", "111 mikro Company_Id: Ixvitia_Connetion "+ixviTiaConnection+" share.getString: "+prefs.getString("FirstTime_Execution", null));
                goToLogInPageIntent.putExtra("Logi_Btn", "disable");
                startActivity(goToLogInPageIntent);
            } else {
                startActivity(goToBaseNavigationIntent);
            }
            // finish takes the splash off the back stack, so Back does not return to it.
            finish();
        } else {
            if (serverReachable) {
                String companyId_Info = prefs.getString("Company_Id", null);
                if (companyId_Info.equalsIgnoreCase("null")) {
                    if (prefs.getString("FirstTime_Execution", null).equalsIgnoreCase("yes")) {
                        goToLogInPageIntent.putExtra("Logi_Btn", "enabled");
                        startActivity(goToLogInPageIntent);
                    } else {
                        startActivity(goToBaseNavigationIntent);
                    }
                } else {
                    if (prefs.getString("FirstTime_Execution", null).equalsIgnoreCase("yes")) {
                        goToLogInPageIntent.putExtra("Logi_Btn", "enabled");
                        startActivity(goToLogInPageIntent);
                    } else {
                        String userPassword = "";
                        String userPhoneNumber = "";

                        try {
                            // An error reading the stored user leaves both strings empty, which
                            // opens the password page with an empty phone number.
                            userPassword = userInfo.getUser("Password");
                            userPhoneNumber = userInfo.getUser("PhoneNumber");
                        } catch (Exception ex) {
                        }

                        if ("".equals(userPassword) || userPassword == null) {
                            goToPasswordInPageIntent.putExtra("phoneNumber", userPhoneNumber);
                            startActivity(goToPasswordInPageIntent);
                        } else {
                            goToMainTabIntent.putExtra("compId", companyId_Info);
                            startActivity(goToMainTabIntent);
                        }
                    }
                }

                finish();
            } else {
                // A missing Company_Id defaults to "" here, which does not equal "null", so it
                // follows the saved-company path.
                companyId = prefs.getString("Company_Id", "");

                if (companyId.equalsIgnoreCase("null")) {
                    if (prefs.getString("FirstTime_Execution", null).equalsIgnoreCase("yes")) {
                        Log.e("tag", "222 mikro Company_Id: Ixvitia_Connetion "+ixviTiaConnection+" share.getString: "+prefs.getString("FirstTime_Execution", null));
                        goToLogInPageIntent.putExtra("Logi_Btn", "disable");
                        startActivity(goToLogInPageIntent);
                    } else {
                        startActivity(goToBaseNavigationIntent);
                    }
                } else {
                    if (prefs.getString("FirstTime_Execution", null).equalsIgnoreCase("yes")) {
                        goToLogInPageIntent.putExtra("Logi_Btn", "enabled");
                        startActivity(goToLogInPageIntent);
                    } else {
                        try {
                            // These overwrite the phoneNumber and password fields, which the
                            // MikroTik runnable below reads only when it actually runs.
                            this.phoneNumber = userInfo.getUser("PhoneNumber");
                            this.password = userInfo.getUser("Password");
                        } catch (Exception ex) {
                        }

                        // Both empty opens login with the button enabled; only the password empty
                        // opens the password page; both present queue a MikroTik login and open
                        // the main tab.
                        if (("".equals(phoneNumber) || phoneNumber == null) && ("".equals(password) || password == null)) {
                            goToLogInPageIntent.putExtra("Logi_Btn", "enabled");
                            startActivity(goToLogInPageIntent);

                        } else {
                            if ("".equals(password) || password == null) {
                                goToPasswordInPageIntent.putExtra("phoneNumber", phoneNumber);
                                startActivity(goToPasswordInPageIntent);
                            } else {
                                try{
                                    Thread mikroLoginThread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runs on the executor after any tasks already queued;
                                            // the main tab opens without waiting for it, and nasIp
                                            // defaults to "".
                                            postToMikroDaba = new postToMikro(prefs.getString("nasIp",""),phoneNumber,password);
                                            postToMikroDaba.Connect_To_MikroTik(getApplicationContext());
                                        }
                                    });
                                    executor.submit(mikroLoginThread);
                                }catch (Exception e){

                                }

                                goToMainTabIntent.putExtra("compId", companyId);
                                startActivity(goToMainTabIntent);

                            }
                        }
                    }
                }
                finish();
            }
        }
    }

    /**
     * Copies each entry of the asset root into filesPath and skips any name already there, so a
     * changed asset never replaces an earlier copy. Each entry has its own try, so one that fails
     * to open or copy is logged and the rest still copy.
     */
    private void copyAsset() {
        AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (IOException e) {
            Log.e("tag", "error: " + e);
        }
        for (String filename : files) {
            try (InputStream in = assetManager.open(filename)) {
                File outFile = new File(this.filesPath, filename);
                if (!outFile.exists()) {
                    try (OutputStream out = new FileOutputStream(outFile)) {
                        copyFile(in, out);
                    }
                }
            } catch (IOException e) {
                Log.e("tag", "error: a" + e);
            }
        }
    }

    /**
     * Copies in 1024-byte chunks and writes only the count read returns, so a 2500-byte file is
     * written as 1024, 1024 and 452 bytes; the caller's try-with-resources closes both streams.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    //SubClass To Asynch Task Of Main System Work
    private class Start_Up_Async extends AsyncTask {
        //Progess Dialog Object That Apper When Systen Work On Background
        CustomProgressDialog progressDialog;
        //Layout To Hold Progress Dialog Object
        LinearLayout linerDialog;
        Context ctx;


        public Start_Up_Async(Context context, LinearLayout linerDialog) {
            ctx = context;
            this.linerDialog = linerDialog;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so the dialog shows while
            // the probe is being queued.
            progressDialog = new CustomProgressDialog(ctx, linerDialog);
            progressDialog.show();

        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Only submits the probe and returns at once. The probe runs on executor, so
            // onPostExecute dismisses the dialog without waiting for the probe to finish.
            networkCheckFuture = executor.submit(networkCheckThread);
            return true;
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }

        /**
         * Repeats the dismissal done in onPostExecute, ignoring any error.
         */
        private void dismiss() {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }

        /**
         * Repeats the submission done in doInBackground and replaces networkCheckFuture with the
         * new future.
         */
        private Boolean runNetworkCheck() {
            networkCheckFuture = executor.submit(networkCheckThread);
            return true;
        }
    }
    //SubClass To Asynch Task Of Getting User Company Info
    private class check_UserInfo__for_Company extends AsyncTask {
        /**
         * These fields shadow the activity's phoneNumber, password and companyId, so the task
         * works only on the values passed to its constructor.
         */
        String phoneNumber = "", password = "", url = "", companyId = "";

        public check_UserInfo__for_Company(String phoneNumber, String password, String url) {
            this.phoneNumber = phoneNumber;
            this.password = password;
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            // GoogleID falls back to "1" when no registration id is stored.
            postParams.add(new BasicNameValuePair("action", "UserRegisteration"));
            postParams.add(new BasicNameValuePair("phonenumber", phoneNumber));
            postParams.add(new BasicNameValuePair("password", password));
            postParams.add(new BasicNameValuePair("GoogleID", prefs.getString("RegistrationID", "1")));
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Posts the pairs to url off the UI thread; onPostExecute does not read the returned
            // JSON.
            return JSONParser.getJSONFromUrl(url, postParams);
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                // A null password makes the first test throw, and the catch then skips the
                // password page.
                if (password.equalsIgnoreCase("") || password == "" || password == null) {
                    goToPasswordInPageIntent.putExtra("phoneNumber", phoneNumber);
                    startActivity(goToPasswordInPageIntent);
                }
            } catch (Exception ex) {
            }
        }

        private JSONObject getUserInfoFromServer() {
            return JSONParser.getJSONFromUrl(url, postParams);
        }

        /**
         * Same check and navigation as onPostExecute, with the same handling of a null password.
         */
        private void openPasswordPageIfNeeded() {
            try {
                if (password.equalsIgnoreCase("") || password == "" || password == null) {
                    goToPasswordInPageIntent.putExtra("phoneNumber", phoneNumber);
                    startActivity(goToPasswordInPageIntent);
                }
            } catch (Exception ex) {
            }
        }
    }

}
