// Stand-in for Google Play services (maps): a map fragment that lists its markers and routes as plain rows.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class SupportMapFragment extends Fragment {
    // One map per fragment, handed out before and after the view exists.
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(inflater.getContext());
        LinearLayout rows = new LinearLayout(inflater.getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(rows);
        map.setRows(rows);
        return scroll;
    }

    @Override
    public void onDestroyView() {
        map.setRows(null);
        super.onDestroyView();
    }

    // Like the real one, calls back later on the main thread, never inside this call.
    public void getMapAsync(final OnMapReadyCallback callback) {
        // The map is handed out even if the fragment is never added, while Play services waits for
        // the fragment to create its map.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
