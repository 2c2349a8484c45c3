/*
 * Handles connectivity broadcasts by starting Get_Server_Info on a new thread, passing it the
 * user's phone number and a notify thread that has not been started.
 */
package services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import dorriZo.User_Info;
import ixvitia.daba.Get_Server_Info;
import ixvitia.daba.ObserverObj;

/**
 * On a connectivity change, refreshes the network keys with Get_Server_Info, then tells the
 * screens that observe ObserverObj on the main thread.
 */
public class receiver_state extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, final Intent intent) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // The notify thread only posts updateValue with the broadcast's action to the main looper,
        // so observers run on the main thread whichever thread runs it.
        Thread notifyThread = new Thread(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ObserverObj.getInstance().updateValue(intent.getAction());
                    }
                });
            }
        });
        String phoneNumber = new User_Info(context).getUser("PhoneNumber");
        // The application context is passed because the receiver's context is not valid after
        // onReceive returns.
        new Thread(new Get_Server_Info(context.getApplicationContext(), phoneNumber, notifyThread)).start();
    }
}
