/*
 * Handles push messages on a worker thread and turns "Adv" messages into a system notification.
 * onHandleIntent reads the payload fields from the intent extras and downloads the large image. It
 * skips a message whose notifId equals the last one shown. MsgNotification stores the message,
 * then points a PendingIntent at Notification_Activity carrying the page URL, the "inthemain" flag
 * and the stored row id. Every path ends with Receiver.completeWakefulIntent, so each delivered
 * intent is completed whether or not a notification was posted.
 */
package services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nostra13.universalimageloader.core.ImageLoader;

import dorriZo.Notification;

import java.io.InputStream;
import java.net.URL;

import ixvitia.daba.Get_Server_Info;
import ixvitia.daba.R;

public class Push_Notification_Service extends IntentService
{

	SharedPreferences prefs;
	GoogleCloudMessaging gcmClient;
	String title = "";
	String content = "" ;
	String webUrl = "" ;
	String type = "" ;
	String notifId ;
	/**
	 * Static, so duplicate suppression spans intents while the process lives. It starts at "0" and
	 * is compared ignoring case.
	 */
	static String lastNotifId = "0";
	String imageUrl = "";
	Bitmap icon =  null;
	ImageLoader imageLoader;

	@Override
	public void onCreate()
	{
		super.onCreate();
		imageLoader = ImageLoader.getInstance();
		prefs = getSharedPreferences(Get_Server_Info.Preferences_File_Name,MODE_PRIVATE);

	}
	public Push_Notification_Service()
	{
		super("Sample.GCM");

	}
	@Override
	protected void onHandleIntent(Intent intent)
	{
		Bundle extras = intent.getExtras();
		gcmClient = GoogleCloudMessaging.getInstance(this);
		try
		{
			type =extras.getString("type");
			title =extras.getString("title");
			content =extras.getString("Content");
			webUrl = extras.getString("webUrl");
			imageUrl = extras.getString("ImageUrl");
			notifId = extras.getString("notifId");

			// Other types are ignored. A missing "type" throws here and ends in the catch, which
			// still completes the intent.
			if(type.equalsIgnoreCase("Adv"))
			{
				// Downloaded synchronously on the service thread. A failed fetch or decode lands
				// in the catch, so no notification is shown.
				URL url = new URL(intent.getExtras().getString("ImageUrl"));
				Bitmap bmp = BitmapFactory.decodeStream((InputStream)url.getContent());

				// skip a message that was already shown
				if(!lastNotifId.equalsIgnoreCase(notifId))
				{
					MsgNotification(title, content, imageUrl,webUrl,bmp);
					// Updated only after posting, so a message that failed earlier is not marked
					// as shown.
					lastNotifId = notifId;
				}

			}
			Receiver.completeWakefulIntent(intent);

		}
		catch (Exception e){
			Receiver.completeWakefulIntent(intent);
		}

	}


	@SuppressWarnings("deprecation")
	private void MsgNotification(String title, String content, String imgUrl,String url, Bitmap bitmap){

		Intent notificationIntent = new Intent(Push_Notification_Service.this, Notification_Activity.class);

		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// The returned row id travels as "id"; Notification_Activity deletes that row when opened.
		long id = new dorriZo.Notification(Push_Notification_Service.this).Insert_notification(title, content, imgUrl,url);
		notificationIntent.putExtra("URL", url);
		notificationIntent.putExtra("inthemain", true);
		notificationIntent.putExtra("id", id);

		// Request code 0 with FLAG_UPDATE_CURRENT means each new notification overwrites the
		// previous pending intent's extras. FLAG_ONE_SHOT lets it fire once.
		PendingIntent pendingIntent = PendingIntent.getActivity(Push_Notification_Service.this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		NotificationCompat.Builder n  = new NotificationCompat.Builder(getApplicationContext())
		.setContentTitle(title).setContentText(content)
		.setLargeIcon(bitmap).setSmallIcon(R.drawable.netbandlogo);

		n.setDefaults(android.app.Notification.DEFAULT_LIGHTS | android.app.Notification.DEFAULT_SOUND | android.app.Notification.DEFAULT_VIBRATE);
		n.setAutoCancel(true);
		n.setContentIntent(pendingIntent);
		// Fixed id 5, shared with WifiReceiver, so a new notification from either source replaces
		// the one shown.
		nm.notify(5, n.build());
	}
}
