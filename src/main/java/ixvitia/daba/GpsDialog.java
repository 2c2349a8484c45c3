/*
 * The constructor does everything. It registers the receiver before showing the dialog, so a
 * location switched on from the settings screen is caught even though the dialog has closed. The
 * receiver removes itself only once FindLocation returns a non-zero position, and then passes that
 * position on, so getdataLatLonLocation is called at most once.
 */
package ixvitia.daba;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.maps.GoogleMap;

/**
 * Asks the user to switch location on and opens the location settings. Its receiver waits for a
 * location provider change, reads the position with FindLocation and hands it to the map page.
 */
public class GpsDialog implements getBroadCastData {
    /**
     * Exposed through reciverLatLon so the owner can still unregister it if no position ever
     * arrives.
     */
    BroadcastReceiver locationReceiver;

    public GpsDialog(final Activity activity, int messageRes, final getLatLonLocationRun mapPage, final GoogleMap googleMap) {
        locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                FindLocation findLocation = new FindLocation(context);
                // A new FindLocation is asked for the position on each provider change.
                double[] userLocation = new double[]{findLocation.getLatitude(), findLocation.getLongitude()};
                // Waits for the next change while there is no fix yet.
                if (userLocation[0] != 0 && userLocation[1] != 0) {
                    activity.unregisterReceiver(this);
                    mapPage.getdataLatLonLocation(userLocation, context, googleMap);
                }
            }
        };
        // Cancel only closes the dialog; the receiver stays registered until a fix arrives or the
        // owner removes it.
        activity.registerReceiver(locationReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

        new AlertDialog.Builder(activity)
                .setMessage(messageRes)
                .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public BroadcastReceiver reciverLatLon() {
        return locationReceiver;
    }
}
