/*
 * Reacts to connectivity broadcasts by checking nearby Wi-Fi access points whose SSID contains a
 * fixed substring. It works only while Wi-Fi is connected. For each matching network the device is
 * not joined to, it posts a notification that opens ListOfwifi with the SSID and capability
 * string. If the device is joined to a matching network, it may bring up SplashScreenActivity
 * instead. The static connected flag is recomputed on every such broadcast.
 */
package services;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.NotificationCompat;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ixvitia.daba.ActivityLifeCycle;
import ixvitia.daba.Get_Server_Info;
import ixvitia.daba.ListOfwifi;
import ixvitia.daba.R;
import ixvitia.daba.SplashScreenActivity;

public class WifiReceiver  extends BroadcastReceiver {

	SharedPreferences prefs;
	String tempFileName = "Temp_File";
	static Boolean alertShown = false;
	String tag = "WifiReceiver";
	Context context;
	ExecutorService executor = null;
	static Boolean connected = false;
	String ssid;
	WifiManager wifiManager ;

	/**
	 * Uses notification id 5 and request code 0 with FLAG_UPDATE_CURRENT. With several unjoined
	 * matches, only the last one's notification and extras remain.
	 */
	private void sendNotification(String ssid,String security) {
		Intent notificationIntent = new Intent(context , ListOfwifi.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notificationIntent.putExtra("SSID",ssid);
		notificationIntent.putExtra("Security",security);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent  , PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder n  = new NotificationCompat.Builder(context)
		.setContentTitle(context.getResources().getString(R.string.notification_title_msg))
		.setContentText(ssid).setAutoCancel(true)
		.setSmallIcon(R.drawable.netbandicon);
		n.setDefaults(21);
		n.setContentIntent(pendingIntent);
		nm.notify(5, n.build());
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context co, Intent intent)
	{
		// Kept in a field because sendNotification reads it rather than taking a parameter.
		context = co;
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
		NetworkInfo mWifi = null;
		if(activeNetwork!=null)
		{
			int networkType = activeNetwork.getType();
		}

		mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		prefs = context.getSharedPreferences(Get_Server_Info.Preferences_File_Name, Context.MODE_PRIVATE);

		executor = Executors.newSingleThreadExecutor();


		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager .getConnectionInfo ();

		if (mWifi.getState() == NetworkInfo.State.CONNECTED) {

			// These are the results of the last completed scan; no new scan is started here.
			List<ScanResult> scanResults = wifiManager.getScanResults();
			// Reset first so the flag reflects only this broadcast's scan results.
			connected = false;

			for (int i = 0; i < scanResults.size(); i++) {
				if (scanResults.get(i).SSID.contains("examplenet"))
				{
					ssid = scanResults.get(i).SSID;
					// not connected to this network: show a notification
					String scurity = "";
					// WifiInfo reports a decodable SSID wrapped in double quotes. For example, a
					// scan SSID of examplenet-1 matches an info SSID of "examplenet-1" with the
					// quotes, which marks the device as connected.
					if(!info.getSSID().equalsIgnoreCase("\""+ssid+"\""))
					{
						scurity =  scanResults.get(i).capabilities;	
						sendNotification(ssid, scurity);
						
					}
					else if(info.getSSID().equalsIgnoreCase("\""+ssid+"\""))
					{
						connected = true;
					}
				}
			}


			if(connected){
				// The splash screen starts only when ActivityLifeCycle.paused is 0.
				if(ActivityLifeCycle.paused==0)
				{
					Intent splashIntent = new Intent(context.getApplicationContext(), SplashScreenActivity.class);
					// NEW_TASK is required to start an activity from a receiver context. CLEAR_TOP
					// reuses an existing splash instance in the task instead of stacking another.
					splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK );
					context.startActivity(splashIntent);
				}
			}

		}
	}



}
