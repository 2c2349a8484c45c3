/*
 * Logs a device into a router's hotspot by posting the user name and password to the router's
 * /login page, then decides success from the text of the reply. A password saved under "mik_pass"
 * overrides the one given to the constructor. The outcome is kept in a static flag shared by all
 * instances. Used as an Activity, onCreate separately records the Wi-Fi MAC address and IPv4
 * address of the device.
 */
package ixvitia.daba;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import ixvitia.daba.customUi.CustomToast;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class postToMikro extends Activity {

    Thread loginThread;
    InputStream is = null;
    WifiManager wifi;
    SharedPreferences preferences;
    String userName = "";
    String macAddress = "", ipAddress = "", macAddressLogin = "", ipAddressLogin = "";
    String password = "", routerIp = "";
    Context context;


    /**
     * Stores the router address and credentials. Connect_To_MikroTik uses them, and the user name
     * is reshaped there before it is sent.
     */
    public postToMikro(String routerIP, String userName, String password) {
        this.userName = userName;
        this.routerIp = routerIP;
        this.password = password;
    }

    /**
     * Static, so every instance reads and writes the same login state. It stays false until a
     * reply containing the logged-in text is seen.
     */
    static Boolean loggedIn = false;

    /**
     * Returns the login outcome once the request has finished. The thread body is started with
     * run(), not start(), so it executes on the calling thread, and the flag is already set when
     * it is returned. This call therefore blocks for the whole network exchange.
     */
    public Boolean Connect_To_MikroTik(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(Get_Server_Info.Preferences_File_Name,
                Context.MODE_PRIVATE);
        // Any non-empty stored password replaces the constructor value; an empty or missing
        // preference keeps the constructor value.
        if (!preferences.getString("mik_pass", "").equalsIgnoreCase("")
                && preferences.getString("mik_pass", "") != "") {
            password = preferences.getString("mik_pass", "");
        }

        loginThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    List<NameValuePair> name_value = new ArrayList<NameValuePair>(1);
                    // All spaces are removed and then the first character is dropped. For example,
                    // "x 12 34" becomes "x1234" and then "1234". A name that is empty after
                    // removing spaces makes deleteCharAt throw, which the catch turns into a
                    // failed login.
                    userName = userName.replaceAll(" ", "");
                    StringBuilder strBuild = new StringBuilder(userName);
                    userName = strBuild.deleteCharAt(0).toString();
                    name_value.add(new BasicNameValuePair("username", userName));
                    name_value.add(new BasicNameValuePair("password", password));
                    name_value.add(new BasicNameValuePair("dst", "http://www.google.com/"));
                    String loginUrlOfRouter = "http://" + routerIp + "/login";
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(loginUrlOfRouter);
                    httpPost.setEntity(new UrlEncodedFormEntity(name_value));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    is = httpEntity.getContent();
                    // The reply is decoded as ISO-8859-1 and collected line by line, with a
                    // newline appended after each line, so the phrase checks below search the
                    // whole page text.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            is, "iso-8859-1"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    is.close();

                    // Success is decided only by this phrase appearing in the page. Any other
                    // page, including an error page, counts as not logged in.
                    if (sb.toString().contains("You are logged in")) {
                        loggedIn = true;
                    } else {
                        loggedIn = false;
                    }
                    // The inactive-user phrase is reported to the user as a wrong password. This
                    // check is independent of the logged-in check above.
                    if (sb.toString().contains("Your User Name Is Inactive")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CustomToast.show(context, context.getString(R.string.wrong_password), true);
                            }
                        });
                        Log.e("password ", " password wrong ");
                    }
                } catch (Exception e) {
                    Log.e("Error", " post mik" + e);
                    loggedIn = false;
                }
            }
        });
        loginThread.run();
        return loggedIn;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //=======================get MAC Address Client==========================
        preferences = getSharedPreferences(Get_Server_Info.Preferences_File_Name, Context.MODE_PRIVATE);
        wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wifi.getConnectionInfo();
        macAddress = wInfo.getMacAddress();
        // WifiInfo gives the address as an int, and Formatter.formatIpAddress turns it into dotted
        // IPv4 text.
        ipAddress = Formatter.formatIpAddress(wInfo.getIpAddress());
    }
}
