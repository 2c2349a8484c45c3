/*
 * Handles geofence transitions delivered as started-service intents and turns entries into a
 * notification. onStartCommand parses the first triggering geofence's request id into a Persian
 * name, an English name and a company id, then reads the saved language. On entry it switches the
 * app locale before calling showNotification with the matching name. lastCompanyId lives only in
 * this service instance and blocks a repeat notification for the same company until an exit from
 * that company clears it. Any exception while handling an event is logged, and the service still
 * returns START_STICKY.
 */
package services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;

import java.util.Locale;

import ixvitia.daba.Main_Tab_Page;
import ixvitia.daba.R;

public class GeoFenceTransitionService extends Service {
    private final String tag = "GeofenceTransitions";
    private String companyId, companyNamePe, companyNameEn;


    private GeofencingClient mGeofencingClient;
    SharedPreferences preferences;
    String languagesKey = "lan", languageSelectedKey = "lanselected";
    String selectedLanguage = "";
    /**
     * Id of the last company notified; empty means the next entry always notifies. It is not
     * persisted, so it resets when the service is recreated.
     */
    String lastCompanyId = "";
    /**
     * Changes only when the saved language is exactly "fa" or "en". Any other value keeps the
     * previous setting, which is Persian at first.
     */
    boolean isEnglish = false;


    /**
     * Sets the process default locale and this context's resource configuration, so later
     * getString calls, such as the notification text, use that language.
     */
    public static void setLanguages(String language, Context context) {
        // set the new language
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration newConfiguration = new Configuration();
        newConfiguration.locale = locale;
        context.getResources().updateConfiguration(newConfiguration, context.getResources().getDisplayMetrics());

    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            Log.i(tag, " Intent  : " + intent);
            GeofencingEvent geofencingEvent = null;
            // A START_STICKY restart can deliver a null intent. It is skipped and nothing is
            // shown.
            if (intent != null) {
                geofencingEvent = GeofencingEvent.fromIntent(intent);
            }

            // Only the first triggering geofence is used. For the id "X:Y,12,35.7/51.4", the
            // substrings below give "X" (before ':'), "Y" (from ':' to the first ','), and "12"
            // (from the first ',' to the last ','). An id without ':' or ',' throws, and the catch
            // below logs it.
            if (geofencingEvent != null && geofencingEvent.getTriggeringGeofences() != null) {
                // get company name and KEY from geofences and set the best language
                companyNamePe = geofencingEvent.getTriggeringGeofences().get(0).getRequestId().substring(0, geofencingEvent.getTriggeringGeofences().get(0).getRequestId().indexOf(":"));
                companyNameEn = geofencingEvent.getTriggeringGeofences().get(0).getRequestId().substring(
                        geofencingEvent.getTriggeringGeofences().get(0).getRequestId().indexOf(":") + 1,
                        geofencingEvent.getTriggeringGeofences().get(0).getRequestId().indexOf(","));

                companyId = geofencingEvent.getTriggeringGeofences().get(0).getRequestId().substring(
                        geofencingEvent.getTriggeringGeofences().get(0).getRequestId().indexOf(",") + 1, geofencingEvent.getTriggeringGeofences().get(0).getRequestId().lastIndexOf(","));
                preferences = getSharedPreferences(languagesKey, MODE_PRIVATE);
                selectedLanguage = preferences.getString(languageSelectedKey, "en");
                if (selectedLanguage.equals("fa")) {
                    isEnglish = false;

                } else if (selectedLanguage.equals("en")) {
                    isEnglish = true;
                }

                // Get the transition type.
                int geofenceTransition = geofencingEvent.getGeofenceTransition();

                if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {

                    Log.e(tag, " in Enter lastCompanyId : " + lastCompanyId);

                    // The locale is switched before showNotification so its content text comes
                    // from the matching resources.
                    if (isEnglish) {
                        // set the  languages  to English
                        setLanguages("en", this);
                        showNotification(companyNameEn, companyId);
                    } else {
                        //set  the language to Persian/Farsi
                        setLanguages("fa", this);
                        showNotification(companyNamePe, companyId);
                    }
                }
                else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                    // check of companyId is same as  last CompanyId
                    if (companyId.equalsIgnoreCase(lastCompanyId)) {
                        lastCompanyId = "";
                        Log.e(tag, " in exit lastCompanyId : " + lastCompanyId);
                    }
                }
            }

            Log.e(tag, "before wakeful");

        } catch (Exception ex) {
            Log.e(tag, "Error in getting geofence : " + ex);
        }
        return Service.START_STICKY;
    }

    /**
     * Function to show notification
     *
     * @param title  title of the notification
     * @param compId companyId
     */


    public void showNotification(String title, String compId) {
        // With a fixed id, each shown notification replaces the previous one.
        final int notificationId = 0;

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        /* starting the mainPage */
        Intent auxIntent = new Intent(this, Main_Tab_Page.class);
        auxIntent.putExtra("fromList", false);
        auxIntent.putExtra("compId", compId);
        auxIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and updates its
        // extras, so tapping the notification opens the newest compId.
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(
                this,
                0,
                auxIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // create a  notification
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ixvitia);
        Notification notification = new NotificationCompat.Builder(this)

                .setSmallIcon(R.drawable.logotest)
                .setLargeIcon(largeIcon)
                .setContentTitle(title)
                .setContentText(getResources().getString(R.string.near_company))
                .setContentIntent(pendingNotificationIntent)
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true)
                .build();

        // The notification is built either way but is shown only for a company different from the
        // last one, which then becomes lastCompanyId.
        if (!compId.equalsIgnoreCase(lastCompanyId)) {

            notificationManager.notify(notificationId, notification);
            lastCompanyId = compId;

        } else {
            Log.i(tag, " Inside if lastCompanyId " + lastCompanyId);

        }

    }

}
