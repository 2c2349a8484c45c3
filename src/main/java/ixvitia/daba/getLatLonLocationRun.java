package ixvitia.daba;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;

interface getLatLonLocationRun {
    public void getdataLatLonLocation(double[] mLatlng,Context context, GoogleMap mMap);
}
