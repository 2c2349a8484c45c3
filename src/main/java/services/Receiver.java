/*
 * Routes each received broadcast intent to Push_Notification_Service by setting its component
 * explicitly. It then starts the service through startWakefulService, which holds a wake lock
 * while the service works.
 */
package services;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the push messages and hands each one to Push_Notification_Service, keeping the device
 * awake until that service calls completeWakefulIntent.
 */
public class Receiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName service = new ComponentName(context.getPackageName(), Push_Notification_Service.class.getName());
        startWakefulService(context, intent.setComponent(service));
        // Marks the broadcast's result as OK for ordered senders.
        setResultCode(Activity.RESULT_OK);
    }
}
