// Stand-in for Google Play services (play-services-location): the fused location comes from the
// Play services app, which these machines lack. Only the members the app calls.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
