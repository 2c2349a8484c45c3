// Stand-in for Google Play services (location): a geofence, known by its request id.
package com.google.android.gms.location;

public final class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;

    private final String requestId;

    private Geofence(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }

    public static final class Builder {
        private String requestId;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        // Nothing here watches the region: the host sends the transitions (see GeofencingEvent).
        public Builder setCircularRegion(double latitude, double longitude, float radiusMeters) {
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            return this;
        }

        public Geofence build() {
            // No checks here; the library's build throws IllegalArgumentException when the request
            // id, region, transitions or expiration is unset.
            return new Geofence(requestId);
        }
    }
}
