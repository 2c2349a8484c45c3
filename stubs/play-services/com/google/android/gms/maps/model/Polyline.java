// Stand-in for Google Play services (maps): a line drawn on the map; GoogleMap makes it and removes it.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private final List<LatLng> points;

    public Polyline(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    // GoogleMap.addPolyline overrides this to take the line off its map.
    public void remove() {
    }
}
