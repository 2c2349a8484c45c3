// Stand-in for Google Play services (location): records the registered geofences and their PendingIntent.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GeofencingClient {
    // Process-wide, as the registrations live in Google Play services, not in the app.
    private static final List<Geofence> geofences = new ArrayList<>();
    private static PendingIntent pendingIntent;

    GeofencingClient() {
    }

    // A geofence with a request id already registered replaces the old one. The task succeeds.
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
        synchronized (geofences) {
            for (Geofence geofence : request.getGeofences()) {
                Iterator<Geofence> it = geofences.iterator();
                while (it.hasNext()) {
                    if (it.next().getRequestId().equals(geofence.getRequestId())) {
                        it.remove();
                    }
                }
                geofences.add(geofence);
            }
            // Only the last PendingIntent is kept, for every geofence, and no permission check or
            // 100-geofence cap applies; Play services keeps each geofence's intent and enforces
            // both.
            pendingIntent = intent;
        }
        return new Task<>(null);
    }

    // For the host: send getRegisteredPendingIntent() with GeofencingEvent's extras to fire a transition.
    public static List<Geofence> getRegisteredGeofences() {
        synchronized (geofences) {
            return new ArrayList<>(geofences);
        }
    }

    public static PendingIntent getRegisteredPendingIntent() {
        synchronized (geofences) {
            return pendingIntent;
        }
    }
}
