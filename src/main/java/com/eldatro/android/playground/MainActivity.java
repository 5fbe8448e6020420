/*
 * Sets up the map screen. On create it builds the map fragment manager, adds that manager's
 * fragment to the map container and builds a Play services client whose connection callbacks and
 * failure listener are that same manager, then hands the client back to the manager. The client
 * connects at each start and disconnects only on destroy. A button opens the credits screen.
 */
package com.eldatro.android.playground;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

/**
 * The map screen. Its map fragment and data come from GeoDataMapFragmentManager, which is told
 * when Google Play services connects.
 */
public class MainActivity extends Activity {

    /**
     * Reassigned on every create, so it always points at the most recently created activity; the
     * tests read views through it.
     */
    public static MainActivity instance;

    GeoDataMapFragmentManager mapFragmentManager;
    GoogleApiClient googleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);

        mapFragmentManager = new GeoDataMapFragmentManager(this);
        getFragmentManager().beginTransaction().add(R.id.mapContainer, mapFragmentManager.getFragment()).commit();
        // The manager has to exist before the builder runs, because it is registered as both the
        // callbacks and the failure listener.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(mapFragmentManager)
                .addOnConnectionFailedListener(mapFragmentManager)
                .build();
        mapFragmentManager.setGoogleApiClient(googleApiClient);

        findViewById(R.id.creditsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, CreditsActivity.class));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A client that is already connected does nothing, so the data load only once.
        googleApiClient.connect();
    }

    @Override
    protected void onDestroy() {
        // The client disconnects only here, not on stop, so a stop and restart finds it still
        // connected and the connect in onStart does nothing.
        googleApiClient.disconnect();
        super.onDestroy();
    }
}
