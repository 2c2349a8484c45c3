// Stand-in for Google Play services (maps): where the camera is asked to go (nothing is drawn to move).
package com.google.android.gms.maps;

public final class CameraUpdate {
}
