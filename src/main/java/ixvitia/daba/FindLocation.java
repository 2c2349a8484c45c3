/*
 * Reads a device position from the last known fix of the network or GPS provider. The constructor
 * calls getLocation at once, which sets canGetLocation when either provider is enabled and stores
 * the fix in location. getLatitude and getLongitude return that fix's coordinates, or when it is
 * null, the values stored by an earlier read, 0.0 if there was none. showSettingsAlert offers to
 * open the system location settings.
 */
package ixvitia.daba;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

public class FindLocation extends Service implements LocationListener {

    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    /**
     * 1000 * 60 = 60000 ms, one minute between requested updates; together with the 10 metre
     * distance these are the thresholds passed to each registration.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
    double latitude, longitude;
    protected LocationManager locationManager;
    boolean isGpsEnabled = false, isNetworkEnabled = false, canGetLocation = false;
    Context context;
    Location location;


    /**
     * Every system call here goes through the passed context rather than this Service's own.
     */
    public FindLocation(Context context) {
        this.context = context;
        getLocation();
    }


    public double getLatitude() {
        if (location != null) {
            latitude = location.getLatitude();
        }
        return latitude;
    }

    /**
     * Tries the network provider first and uses GPS only when that yielded no last-known location.
     * Both register this object for updates, removed again before it returns, and onLocationChanged
     * does nothing, so location changes only when this method runs again.
     */
    public Location getLocation() {

        locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
        isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // With both providers off, location keeps its previous value and is returned as is, and
        // canGetLocation is left unchanged.
        if (isGpsEnabled || isNetworkEnabled) {
            canGetLocation = true;
            if (isNetworkEnabled) {
                // Registration needs location permission; without it Android throws
                // SecurityException, which is not caught here and reaches the caller, the
                // constructor included.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                if (locationManager != null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                    }
                }

            }
            // fall back to GPS when the network provider gave no location
            if (isGpsEnabled) {
                // When the network provider is disabled, a fix from an earlier call is still in
                // the field, so GPS is skipped and that older fix is returned.
                if (location == null) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                }
            }
            // Unregisters this listener from every provider it was registered with above.
            locationManager.removeUpdates(this);
        }

        return location;
    }

    public double getLongitude() {
        if (location != null) {
            longitude = location.getLongitude();
        }
        return longitude;
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {


    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service.
        return null;
    }

    /**
     * The context must be able to show a dialog, such as an Activity. The positive button opens
     * ACTION_LOCATION_SOURCE_SETTINGS through that context, and the negative button only cancels.
     */
    public void showSettingsAlert() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setTitle(R.string.gps_is_settings);

        alertDialog
                .setMessage(R.string.not_enable_location_question_go_setting);

        alertDialog.setPositiveButton(R.string.setting,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(intent);
                    }
                });

        alertDialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        alertDialog.show();
    }

}
