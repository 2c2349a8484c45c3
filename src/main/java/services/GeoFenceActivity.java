package services;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;

import dorriZo.Company_Info;
import dorriZo.location_set_get;

import java.util.ArrayList;

/**
 * Builds one geofence per stored company location, plus the request and the PendingIntent that
 * register them. This class does not register anything itself.
 */
public class GeoFenceActivity {
    private GeofencingClient mGeofencingClient;
    public ArrayList<Geofence> geofences;
    PendingIntent pendingIntent;
    ArrayList<location_set_get> locations;
    String tag = "GeoFenceActivity";
    Context context;
    Company_Info companyInfo;

    public GeoFenceActivity(Context context) {
        this.context = context;
        companyInfo = new Company_Info(context);
        locations = companyInfo.get_all_comapanies_location();
        geofences = new ArrayList<>();

            /*
          add each geofence to the list
         */
        for (location_set_get location : locations) {
            // The request id has the form "nameFa:nameEn,id,lat/lon", for example "X:Y,12,35.7/51.4",
            // one per location. GeoFenceTransitionService splits it at the first ':', the first ','
            // and the last ','. A non-numeric coordinate throws NumberFormatException here.
            Geofence geofence = buildGeofence(location.getCompName() + ":" + location.getCom_name_en()+","+location.getCompId()
                    + "," + location.getLat() + "/" + location.getLon(),
                    Double.valueOf(location.getLat()), Double.valueOf(location.getLon()));
            geofences.add(geofence);
        }

        Log.i(tag, " Size the list of GeoFenceList : " + geofences.size());
    }


    /**
     * Build each Geofence
     *
     * @param lat     Latitude of the geofence
     * @param lon     longitude of the geofence
     * @param compKey Key of the geofence
     * @return Geofence
     */
    public Geofence buildGeofence(String compKey, double lat, double lon) {
        // Sets a 500 m radius. Expiration -1 means the geofence never expires. It reports both
        // entering and leaving.
        return new Geofence.Builder()
                .setRequestId(compKey)
                .setCircularRegion(
                        lat,

                        lon,
                        500
                )
                .setExpirationDuration(-1)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                        Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();
    }

    /**
     * Build the pendingIntent
     */
    public PendingIntent getGeofencePendingIntent() {
        // Cached so repeated registrations reuse one PendingIntent. Request code 0 with
        // FLAG_UPDATE_CURRENT yields the same intent each time.
        if (pendingIntent != null) {
            return pendingIntent;
        }
        Intent intent = new Intent(context, GeoFenceTransitionService.class);
        pendingIntent = PendingIntent.getService(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);


        return pendingIntent;
    }

    /**
     * Build Geofencing Request
     */
    public GeofencingRequest getGeofenceRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // Fires ENTER or EXIT at registration time for devices already inside or outside a
        // geofence. The builder rejects an empty geofence list.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_EXIT);
        builder.addGeofences(geofences);
        return builder.build();
    }
}
