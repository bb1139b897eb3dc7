/*
 * Holds the map-receive permission name as a public string constant.
 */
package com.synerex.gaetainapp;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.synerex.gaetainapp.permission.MAPS_RECEIVE";
    }
}
