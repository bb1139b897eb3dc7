// Stand-in for Google Play services (play-services-maps): a support Fragment with an empty view
// in place of the map the Play services app draws. getMapAsync hands its GoogleMap to the
// callback later on the main thread, as the real one does once the map is loaded; a map whose
// view is gone by then calls no one.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (getView() != null)
                    callback.onMapReady(map);
            }
        });
    }
}
