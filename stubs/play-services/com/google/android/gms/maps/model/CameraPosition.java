// Stand-in for Google Play services (maps): the app only declares a field of this type.
package com.google.android.gms.maps.model;

public final class CameraPosition {
}
