// Stand-in for Google Play services (maps): keeps markers and routes and shows them as rows in its fragment.
package com.google.android.gms.maps;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private OnInfoWindowClickListener infoWindowClickListener;
    private LinearLayout rows;

    GoogleMap() {
    }

    /**
     * No main-thread check is made here, while Play services requires every map call on the main
     * thread.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), options.getTitle());
        markers.add(marker);
        refresh();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options.getPoints()) {
            @Override
            public void remove() {
                polylines.remove(this);
                refresh();
            }
        };
        polylines.add(polyline);
        refresh();
        return polyline;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        refresh();
    }

    // Nothing is drawn, so there is no camera to move.
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // onFinish runs before this call returns, whereas Play services calls it later, once the
        // animation ends.
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    // What was drawn, for whoever reads the map (tests).
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    // The fragment's row list while its view exists, null otherwise.
    void setRows(LinearLayout rows) {
        this.rows = rows;
        refresh();
    }

    // One row per marker ("title (lat, lng)"; a click is an info-window click) and one per route.
    private void refresh() {
        if (rows == null) {
            return;
        }
        rows.removeAllViews();
        for (final Marker marker : markers) {
            LatLng p = marker.getPosition();
            TextView row = new TextView(rows.getContext());
            String title = marker.getTitle() != null ? marker.getTitle() + " " : "";
            row.setText(title + "(" + p.latitude + ", " + p.longitude + ")");
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (infoWindowClickListener != null) {
                        infoWindowClickListener.onInfoWindowClick(marker);
                    }
                }
            });
            rows.addView(row);
        }
        for (Polyline polyline : polylines) {
            TextView row = new TextView(rows.getContext());
            row.setText("route: " + polyline.getPoints().size() + " points");
            rows.addView(row);
        }
    }
}
