// Stand-in for the Google Maps Android API's map fragment: it shows a plain view, in which the
// GoogleMap opens its info windows, and hands that GoogleMap to getMapAsync's callbacks.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map.view = new FrameLayout(inflater.getContext());
        map.view.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        return map.view;
    }

    @Override
    public void onDestroyView() {
        map.setMyLocationEnabled(false);
        super.onDestroyView();
    }

    /** Like the real map, the callback runs later on the main thread. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
