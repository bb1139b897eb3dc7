// Stand-in for Google Play services (play-services-basement): the real client talks to the Play
// services app, which these machines lack. Only the members the app calls.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
