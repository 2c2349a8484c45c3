/*
 * Offers to join a Wi-Fi network, named by the launching intent, as an open network, and moves on
 * to the splash screen once the device is connected to it. onCreate first checks that the system
 * accepts an open configuration for that SSID and sends the user to the Wi-Fi settings if it does
 * not. Otherwise it shows a non-cancelable dialog whose connect text calls connectToDaba.
 * connectToDaba re-adds and enables the network, then lets a connectivity broadcast receiver race
 * a 40 second timer; the winner dismisses the progress dialog and finishes. The receiver, the
 * timer and the static Terminate_Receiver flag are shared by those callbacks and by onDestroy,
 * which tears down whatever is still pending.
 */
package ixvitia.daba;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixvitia.daba.customUi.CustomProgressDialog;
import ixvitia.daba.customUi.Snackbar;

import services.WifiReceiver;

@SuppressLint("NewApi")
public class ListOfwifi extends Activity {
   String ssid="";
   String security="";
   String currentSsid="";
    TextView cancelText;
    TextView connectText;
    AlertDialog dialog;
    WifiReceiver wifiReceiver;
    NetworkInfo networkInfo;
    WifiConfiguration wifiConfig;
    WifiManager wifiManager;
    String quotedSsid;
    CoordinatorLayout coordinatorLayout;
    static Context receiverContext=null;
    WifiInfo wifiInfo;
    /**
     * Stays null until connectToDaba reaches its enable branch, which is why onDestroy checks it
     * before cancelling.
     */
    CountDownTimer timeoutTimer=null;
    /**
     * Static, so it outlives this instance. It is reset at each connect attempt and set by the
     * timeout, which also unregisters the receiver. While it is true, a broadcast ends the receiver
     * the same way a successful connection does.
     */
    private static boolean Terminate_Receiver=false;
     /**
      * Non-null while registered. The success and timeout paths set it to null right after
      * unregistering, so onDestroy does not unregister it a second time.
      */
     BroadcastReceiver connectionReceiver;
    CustomProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        progressDialog = new CustomProgressDialog(ListOfwifi.this);
        // The launching intent must carry extras, because getExtras() returns null for an intent
        // without any and this line would then throw.
        ssid=getIntent().getExtras().getString("SSID");
        security=getIntent().getExtras().getString("Security");
        coordinatorLayout=(CoordinatorLayout)findViewById(R.id.coordinate);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiConfig =new WifiConfiguration();
        // WifiConfiguration reads a quoted SSID as a plain text name, so Home is stored as "Home".
        quotedSsid = "\"" + ssid + "\"";
        wifiConfig.SSID=quotedSsid;
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        // addNetwork returns the new network id, or -1 when the system rejects the configuration,
        // and this is checked before any dialog is built.
        int netId=wifiManager.addNetwork(wifiConfig);
        if(netId==-1)
        {
            new Snackbar().snackerBar(getApplicationContext(), "Connect to " +ssid + " from Setting ", coordinatorLayout);
            Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
            i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(i);
            finish();
            return;
        }
        wifiReceiver = new WifiReceiver();
        final View view = LayoutInflater.from(this).inflate(R.layout.custom_dialog_wifilist, null);
         LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.dialog_layout);
        linearLayout.setLayoutParams(linearLayout.getLayoutParams());
        Display display =getWindowManager().getDefaultDisplay();
        Point size = new Point();

        // getRealSize includes system decoration areas. Platforms without it throw
        // NoSuchMethodError, and the code falls back to getSize.
        try {
            display.getRealSize(size);
        } catch (NoSuchMethodError err) {
            display.getSize(size);
        }
        int width = size.x;
        int height = size.y;
        // The dialog is five sixths of the screen width, so a 1080 px wide screen gives 900 px,
        // and its height follows its contents.
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(width*5/6, LinearLayout.LayoutParams.WRAP_CONTENT));
         dialog =
                new AlertDialog.Builder(this, R.style.NewDialog).create();
        // The window background is made transparent so that only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setView(view);
         connectText = (TextView) view.findViewById(R.id.textConnect);
         cancelText = (TextView) view.findViewById(R.id.textCancel);
        connectText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // The choice dialog is dismissed first, so the progress dialog from connectToDaba
                // is the only one on screen.
                dialog.dismiss();
                connectText.setTextColor(getResources().getColor(R.color.black));
                // The password is empty because the network is configured as open.
                connectToDaba(ssid, "");
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelText.setTextColor(getResources().getColor(R.color.yellowBtn));
                connectText.setTextColor(getResources().getColor(R.color.black));
                dialog.dismiss();
                cancelText.setTextColor(getResources().getColor(R.color.background_material_dark));
                // Cancel ends the activity without changing any Wi-Fi setting.
                finish();
            }
        });
        // Back and outside taps are ignored, so the dialog closes only through one of its two
        // texts.
        dialog.setCancelable(false);
        dialog.show();


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground ends the activity, including when it opens the Wi-Fi settings.
        // onDestroy then stops any pending attempt.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A connection attempt still waiting ends with the activity.
        if (timeoutTimer != null)
            timeoutTimer.cancel();
        if (connectionReceiver != null)
            unregisterReceiver(connectionReceiver);
    }

    /* Connects to the given Wi-Fi network and starts the splash screen
       once the connection is established */

    public void connectToDaba(String ssid, String password) {
        try {
            // The flag is reset so that a true value left by an earlier timed-out attempt cannot
            // end the new receiver on its first broadcast.
            Terminate_Receiver=false;
            String dabaSsid = "\"" + ssid + "\"";

            networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiConfig = new WifiConfiguration();

            // Drop the current connection before adding the target network
            int netId = wifiManager.addNetwork(wifiConfig);
            wifiInfo = wifiManager.getConnectionInfo();
            // The current SSID is read while the device is still connected, before disconnect
            // runs.
            currentSsid = wifiInfo.getSSID();
            wifiManager.disconnect();
            // disableNetwork acts on the id returned for the empty configuration added just above,
            // not on the target network.
            wifiManager.disableNetwork(netId);

            wifiConfig.SSID = dabaSsid;
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

            // The network is added again with the quoted SSID as an open network. -1 means the
            // system rejected it.
            netId = wifiManager.addNetwork(wifiConfig);
            if (netId == -1) {
                new Snackbar().snackerBar(getApplicationContext(), "Connect to " + dabaSsid + " from Setting ", coordinatorLayout);

                Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
                i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(i);
                finish();
            } else {
                // Passing true asks the system to disable the other configured networks, so the
                // device joins this one.
                wifiManager.enableNetwork(netId, true);
                wifiManager.reconnect();
                wifiInfo = wifiManager.getConnectionInfo();
                // The progress dialog stays up until the receiver, the timer or the catch block
                // dismisses it.
                progressDialog.show();


                connectionReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(final Context context, final Intent intent) {
                        // The receiving context is kept in the static field and used to start the
                        // splash screen below.
                        receiverContext=context;
                        Intent i = new Intent(getApplicationContext(), SplashScreenActivity.class);
                        // NEW_TASK is set because the intent is started from the receiver's
                        // context rather than from an activity.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ConnectivityManager connectionManager = (ConnectivityManager)
                                getSystemService(CONNECTIVITY_SERVICE);
                        networkInfo = connectionManager.getNetworkInfo(
                                ConnectivityManager.TYPE_WIFI);
                        // CONNECTIVITY_ACTION fires on every connectivity change, so only
                        // CONNECTED to this network, or a timed-out attempt, moves on. The
                        // receiver unregisters first so that later broadcasts cannot start the
                        // splash screen again.
                        if (Terminate_Receiver || (networkInfo.getState() == NetworkInfo.State.CONNECTED
                                && wifiConfig.SSID.equals(wifiManager.getConnectionInfo().getSSID()))) {
                            context.unregisterReceiver(this);
                            connectionReceiver = null;
                            receiverContext.startActivity(i);
                            progressDialog.dismiss();
                            timeoutTimer.cancel();
                            finish();
                        } else if (networkInfo.isFailover()) {
                            progressDialog.dismiss();
                            timeoutTimer.cancel();
                            finish();
                        }
                    }
                };
                IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                // The receiver runs on the main thread, and this method also runs there from a
                // click. onReceive therefore cannot run until after timeoutTimer is assigned
                // below, so its cancel calls find a timer.
                registerReceiver(connectionReceiver,intentFilter);
                // Give up after 40 seconds and send the user to the Wi-Fi settings
                timeoutTimer = new CountDownTimer(40000, 1000) {

                    // Runs once, 40000 ms after start, unless the receiver or onDestroy cancels it
                    // first. It sets the static flag, then unregisters and clears the receiver so
                    // that onDestroy skips it.
                    public void onFinish() {
                        Terminate_Receiver = true;
                        unregisterReceiver(connectionReceiver);
                        connectionReceiver = null;
                        progressDialog.dismiss();
                        new Snackbar().snackerBar(getApplicationContext(), "Connect to " + quotedSsid + " from Setting ", coordinatorLayout);

                        Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        finish();
                    }

                    // Ticks arrive every 1000 ms but are ignored; only onFinish acts.
                    public void onTick(long millisUntilFinished) {
                    }
                };
                timeoutTimer.start();
            }

        } catch (Exception e) {
            // An exception from any Wi-Fi call or from registration lands here. The activity stays
            // open on its layout, and the choice dialog is already gone.
            new Snackbar().snackerBar(getApplicationContext(), "Sorry ! somethings go wrong ...", coordinatorLayout);
            progressDialog.dismiss();
        }

    }








}
