// Stand-in for Google Play services (location): reads a geofence transition from the intent the host sends.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
    // Extras the host puts on the intent: the transition (Geofence.GEOFENCE_TRANSITION_*) and the
    // request ids of the triggering geofences.
    public static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    public static final String EXTRA_REQUEST_IDS = "com.google.android.location.intent.extra.request_ids";

    private final int transition;
    private final List<Geofence> triggeringGeofences;

    private GeofencingEvent(int transition, List<Geofence> triggeringGeofences) {
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
    }

    // Without the extras the transition is -1 and there are no triggering geofences (null).
    public static GeofencingEvent fromIntent(Intent intent) {
        String[] ids = intent.getStringArrayExtra(EXTRA_REQUEST_IDS);
        List<Geofence> triggering = null;
        if (ids != null) {
            triggering = new ArrayList<>();
            for (String id : ids) {
                // Each triggering geofence here is rebuilt from its request id alone, not the
                // registered geofence with its region as Play services returns it.
                triggering.add(new Geofence.Builder().setRequestId(id).build());
            }
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1), triggering);
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
