// Stand-in for Google Play services (play-services-maps): only the members the app calls.
package com.google.android.gms.maps;

public class UiSettings {
    boolean mapToolbarEnabled = true;

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
