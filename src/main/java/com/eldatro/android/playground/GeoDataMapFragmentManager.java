/*
 * Owns a map fragment and feeds it clustered geo data, but only once two independent events have
 * both happened: the map is ready and an area's data has loaded. The location-service callbacks
 * onConnected and onConnectionFailed start loading on a new thread, either near the last known
 * position or for every area, and MultiGeoDataManager posts onDataLoaded back to the UI thread.
 * onDataLoaded and onMapReady each check the other's flag, so whichever runs second builds the
 * cluster manager and starts the continuous updater thread. After that, each camera change arrives
 * through the MultiOnCameraChangeListener and either hands the visible box to the updater or
 * clears the shown items when zoomed out.
 */
package com.eldatro.android.playground;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.clustering.ClusterManager;
import com.eldatro.android.playground.data.MapDataContinuousUpdater;
import com.eldatro.android.playground.data.MapDataManager;
import com.eldatro.android.playground.data.NonHierarchicalDistanceBasedAlgorithmWithThreshold;

import datamodel.IGeoData;

import utils.MultiOnCameraChangeListener;

public class GeoDataMapFragmentManager implements OnMapReadyCallback, GoogleMap.OnCameraChangeListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    Context ctxt;
    MapFragment mapFragment;

    /**
     * These flags are set from the UI-thread callbacks and never reset, and both must be true
     * before the updater is created.
     */
    boolean areDataLoaded;
    boolean isMapReady;
    /**
     * Null until tryInitDataUpdater runs with both flags set, and updateMapData does nothing while
     * it is null; its monitor is the one that notify is called on.
     */
    MapDataContinuousUpdater dataUpdater;
    ClusterManager<IGeoData> clusterManager;
    MultiOnCameraChangeListener multiOnCameraChangeListener;
    MapDataManager mapDataManager;

    /**
     * The dialog is non-cancelable; it is shown only when the map is ready before the data, and
     * onDataLoaded dismisses it.
     */
    ProgressDialog mDialog;

    /**
     * Set in onConnected, so that onMapReady can center on it if the map becomes ready after the
     * location is known.
     */
    LatLng lastKnownPosition;
    MultiGeoDataManager geoDataManager;

    GoogleMap map;
    GoogleApiClient googleApiClient;
    Thread updaterThread;

    /**
     * Below this zoom no update is requested and the shown items are cleared; the zoom of 13 used
     * when centering is above it.
     */
    public static final double MIN_ZOOM_FOR_UPDATE = 10;
    /**
     * This must be set before onConnected runs, because that callback reads the last location from
     * this client.
     */
    public void setGoogleApiClient(GoogleApiClient googleApiClient) {
        this.googleApiClient = googleApiClient;
    }

    /**
     * Called from onDataLoaded after the cluster manager exists; the null check means the updater
     * and its thread are created at most once.
     */
    private void tryInitDataUpdater() {
        if(areDataLoaded && isMapReady && dataUpdater==null) {
            dataUpdater = new MapDataContinuousUpdater(mapDataManager);
            // Runs before the thread starts, so the updater already holds the current visible box.
            updateMapData();
            updaterThread = new Thread(dataUpdater);
            updaterThread.start();
        }
    }

    /**
     * Called on the UI thread once an area's data is available. This builds the cluster manager
     * from the current map, once: before the map is ready, onMapReady calls this again.
     */
    public void onDataLoaded() {
        areDataLoaded = true;
        if(!isMapReady || clusterManager!=null)
            return;
        clusterManager = new ClusterManager<IGeoData>(ctxt, map);
        clusterManager.setAlgorithm(new NonHierarchicalDistanceBasedAlgorithmWithThreshold<IGeoData>());
        // ClusterManager needs camera changes to re-cluster, and the map has one listener slot,
        // which the multi listener holds.
        multiOnCameraChangeListener.registerListener(clusterManager);
        clusterManager.setRenderer(new PlaygroundRenderer<IGeoData>(ctxt, map, clusterManager));
        // MapDataManager needs the cluster manager, so it and the updater built from it can only
        // be created at this point.
        mapDataManager = new MapDataManager(geoDataManager, clusterManager);
        tryInitDataUpdater();
        mDialog.dismiss();
    }

    public Fragment getFragment() {
        return mapFragment;
    }

    public GeoDataMapFragmentManager(Context ctxt) {
        this.ctxt = ctxt;
        mapFragment = MapFragment.newInstance();
        // The map arrives later through onMapReady; until then map is null and updateMapData
        // returns early.
        mapFragment.getMapAsync(this);

        areDataLoaded=false;
        isMapReady=false;
        dataUpdater=null;
        clusterManager=null;
        multiOnCameraChangeListener = new MultiOnCameraChangeListener();
        mapDataManager=null;
        mDialog = null;
        lastKnownPosition=null;
        geoDataManager = new MultiGeoDataManager();
        googleApiClient=null;
        updaterThread=null;

        mDialog = new ProgressDialog(ctxt);
        mDialog.setMessage("Loading Data, please wait...");
        mDialog.setCancelable(false);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setMyLocationEnabled(true);
        isMapReady=true;
        // A (0,0) position is treated as no fix: with latitude 0.0 and longitude 0.0 both compares
        // return 0 and the camera stays put, while (0.0, 8.5) would still move it.
        if(lastKnownPosition!=null && (Double.compare(lastKnownPosition.latitude,0)!=0 || Double.compare(lastKnownPosition.longitude,0)!=0)) {
            map.moveCamera(CameraUpdateFactory.newLatLng(lastKnownPosition));
            map.animateCamera(CameraUpdateFactory.zoomTo(13));
        }
        // The multi listener takes the map's single camera-listener slot, and this manager
        // registers with it so that every move reaches updateMapData.
        map.setOnCameraChangeListener(multiOnCameraChangeListener);
        multiOnCameraChangeListener.registerListener(this);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctxt);
        // Restores the type saved by the toggle button; with nothing saved, the map is normal.
        int mapType = preferences.getInt(ctxt.getResources().getString(R.string.preference_map_type), GoogleMap.MAP_TYPE_NORMAL);
        map.setMapType(mapType);
        map.getUiSettings().setMapToolbarEnabled(true);

        // Data that loaded first are shown now; otherwise onDataLoaded dismisses the dialog.
        if(areDataLoaded)
            onDataLoaded();
        else
            mDialog.show();
        // The button is found through the static MainActivity.instance, so that activity's layout
        // must contain it when the map becomes ready.
        final Button mapToggleButton = MainActivity.instance.findViewById(R.id.mapSatelliteToggleButton);
        // Any other stored type leaves the button text as the layout set it, and the click handler
        // then changes nothing.
        if (mapType == GoogleMap.MAP_TYPE_HYBRID) {
            mapToggleButton.setText(ctxt.getString(R.string.map_type_button_normal));
        } else if(mapType==GoogleMap.MAP_TYPE_NORMAL) {
            mapToggleButton.setText(ctxt.getString(R.string.map_type_button_satellite));
        }

        mapToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (map.getMapType()==GoogleMap.MAP_TYPE_HYBRID) {
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    mapToggleButton.setText(ctxt.getString(R.string.map_type_button_satellite));
                    // The choice is saved under the same key read above, so the next onMapReady
                    // restores it.
                    preferences.edit().putInt(ctxt.getResources().getString(R.string.preference_map_type), GoogleMap.MAP_TYPE_NORMAL).apply();
                }
                else if (map.getMapType()==GoogleMap.MAP_TYPE_NORMAL) {
                    map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    mapToggleButton.setText(ctxt.getString(R.string.map_type_button_normal));
                    preferences.edit().putInt(ctxt.getResources().getString(R.string.preference_map_type), GoogleMap.MAP_TYPE_HYBRID).apply();
                }

            }
        });
    }

    private void updateMapData() {
        if(map==null)
            return;

        LatLngBounds bb = map.getProjection().getVisibleRegion().latLngBounds;
        // At zoom 12 the visible box goes to the updater and its thread is woken, while at zoom 9
        // the shown items are cleared instead. notify must be called while holding the updater's
        // monitor, hence the synchronized block.
        if(dataUpdater!=null && map.getCameraPosition().zoom >= MIN_ZOOM_FOR_UPDATE) {
            dataUpdater.setNewVisibleBox(bb);
            synchronized (dataUpdater) {
                dataUpdater.notify();
            }
        } else if(dataUpdater!=null && map.getCameraPosition().zoom < MIN_ZOOM_FOR_UPDATE) {
            mapDataManager.clearItems();
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        updateMapData();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Without location services, every area is loaded; reading the resources runs on a new
        // thread to keep it off the UI thread.
        final GeoDataMapFragmentManager manager = this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                geoDataManager.load(ctxt, manager);
            }
        }).start();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // getLastLocation can return null when no fix is known; in that case every area is loaded,
        // as in onConnectionFailed.
        Location loc = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if(loc!=null) {
            lastKnownPosition = new LatLng(loc.getLatitude(), loc.getLongitude());
            final LatLng coordinate = lastKnownPosition;
            final GeoDataMapFragmentManager manager = this;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Loads the area around the position first, so onDataLoaded can fire before
                    // the other areas finish.
                    geoDataManager.load(ctxt, coordinate, manager);
                }
            }).start();
            // If the map is not ready yet, onMapReady moves the camera using lastKnownPosition
            // instead.
            if(isMapReady) {
                map.moveCamera(CameraUpdateFactory.newLatLng(coordinate));
                map.animateCamera(CameraUpdateFactory.zoomTo(13));
            }
        } else {
            final GeoDataMapFragmentManager manager = this;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    geoDataManager.load(ctxt, manager);
                }
            }).start();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }
}
