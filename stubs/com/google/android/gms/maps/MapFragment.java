/* Stand-in for Google Play services, the host app that a device runs: not the real library. */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Holds a plain empty view: nothing is drawn. The map is handed out once that view exists. */
public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private OnMapReadyCallback pendingCallback;

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map.view = new View(inflater.getContext());
        return map.view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (pendingCallback != null) {
            getMapAsync(pendingCallback);
            pendingCallback = null;
        }
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map.view == null) {
            pendingCallback = callback;
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
