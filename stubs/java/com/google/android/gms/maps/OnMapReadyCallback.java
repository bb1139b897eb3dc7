// Stand-in for Google Play services (play-services-maps): the map is drawn by the Play services
// app, which these machines lack. Only the members the app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
