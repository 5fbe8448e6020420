/*
 * Robolectric tests of the map screen. They drive MainActivity through its lifecycle and read the
 * fragment manager's package-visible fields: its map, cluster manager, loading dialog and geo data
 * index. Background loading is awaited by polling, where waitFor alternates main-looper idling
 * with short real sleeps until a condition holds. Several tests hold the geo data index's monitor
 * to stall loading at a known point and then release it. The tests cover the first camera
 * position, when each area is loaded, the 500-item update cap, clustering, map type persistence
 * and the credits screen.
 */
package com.eldatro.android.playground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.Button;
import android.widget.TextView;

import ch.hsr.geohash.BoundingBox;
import ch.hsr.geohash.WGS84Point;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;
import com.eldatro.android.playground.data.MapDataContinuousUpdater;
import com.eldatro.android.playground.data.MapDataManager;

import datamodel.IGeoData;
import datamodel.Playground;

import geohash.WorldArea;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final LatLng BERLIN = new LatLng(52.5200, 13.4050);
    /** A part of Berlin that the shipped data leave empty. */
    private static final LatLng REINICKENDORF = new LatLng(52.6000, 13.3000);
    /** The one playground that the shipped data hold in Munich. */
    private static final LatLng ENGLISCHER_GARTEN = new LatLng(48.1642, 11.6056);

    /** Runs the UI thread's work for 20 ms of its clock while background threads get 10 ms. */
    private static void idleBriefly() throws InterruptedException {
        // The main looper runs the posted tasks that fall within the next 20 ms of its simulated
        // clock. The real sleep then gives time to loader threads, which that clock does not
        // drive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(10);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The loop runs at most 500 rounds, which is about 5 s of real sleep and 10 s of looper
        // time, before the final check.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            idleBriefly();
        }
        // The condition is checked once more, so a condition that became true in the last round
        // still passes. Otherwise the message marks a timeout.
        assertTrue("condition not met in time", condition.call());
    }

    private static void setLastLocation(LatLng position) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(position.latitude);
        location.setLongitude(position.longitude);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // getLastLocation asks the GPS provider first, so this fix is the one it returns.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private static GeoDataMapFragmentManager start() {
        // setup runs create, start, resume and visible. Start calls connect, whose onConnected is
        // posted to the main looper, so the idle that follows delivers it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.mapFragmentManager;
    }

    private static void waitForData(final GeoDataMapFragmentManager manager) throws Exception {
        // Data count as ready once the cluster manager exists and the loading dialog has closed.
        waitFor(() -> manager.clusterManager != null && !manager.mDialog.isShowing());
    }

    private static List<Marker> markers(GeoDataMapFragmentManager manager) {
        // Single items and clusters are kept in separate marker collections. Merging both makes
        // the count cover everything the map shows.
        List<Marker> markers = new ArrayList<Marker>(manager.clusterManager.getMarkerCollection().getMarkers());
        markers.addAll(manager.clusterManager.getClusterMarkerCollection().getMarkers());
        return markers;
    }

    private static boolean near(LatLng a, LatLng b) {
        // A tolerance of 1e-4 degrees is about 11 m of latitude.
        return Math.abs(a.latitude - b.latitude) < 1e-4 && Math.abs(a.longitude - b.longitude) < 1e-4;
    }

    private static void moveCamera(GoogleMap map, LatLng target, float zoom) {
        // These are two separate updates, so listeners see two camera changes: first the new
        // target at the old zoom, then the new zoom.
        map.moveCamera(CameraUpdateFactory.newLatLng(target));
        map.animateCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    private static void addPlaygrounds(GeoDataMapFragmentManager manager, LatLng at, int count) {
        // The lock is held so that these additions don't interleave with anything else that
        // synchronizes on the same index.
        synchronized (manager.geoDataManager) {
            for (int i = 0; i < count; i++) {
                // Each point moves east by i × 1e-7 degrees, so 600 points span only 6e-5 degrees
                // and all fall in one small box within GERMANY. The ids start again at 0 on each
                // call.
                manager.geoDataManager.areaToGeoDataManager.get(WorldArea.GERMANY).addData(
                        new Playground(new WGS84Point(at.latitude, at.longitude + i * 1e-7), "added", true, i));
            }
        }
    }

    @Test
    public void mapScreenOpensWithLoadingDialogAndMapTypeLabel() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        GeoDataMapFragmentManager manager = controller.get().mapFragmentManager;
        // Holding the data manager's lock keeps the areas from loading.
        synchronized (manager.geoDataManager) {
            // Start triggers the connection. While the lock is held, the test expects the dialog
            // to stay open.
            controller.start().resume().visible();
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(manager.getFragment(), controller.get().getFragmentManager().findFragmentById(R.id.mapContainer));
            assertTrue(manager.mDialog.isShowing());
            assertEquals("Loading Data, please wait...", shadowOf(manager.mDialog).getMessage());
            Button button = controller.get().findViewById(R.id.mapSatelliteToggleButton);
            assertEquals(controller.get().getString(R.string.map_type_button_satellite), button.getText());
        }
        // Waiting after the lock is released lets loading finish, so no thread stays blocked.
        waitForData(manager);
    }

    @Test
    public void lastLocationLoadsItsAreaFirstAndShowsItAtZoom13() throws Exception {
        setLastLocation(BERLIN);
        final GeoDataMapFragmentManager manager = start();
        waitForData(manager);
        // The camera goes straight to the last known location at zoom 13.
        assertEquals(BERLIN, manager.map.getCameraPosition().target);
        assertEquals(13f, manager.map.getCameraPosition().zoom, 0);
        // The area that holds the location is already loaded when the dialog closes.
        assertTrue(manager.geoDataManager.isAreaLoaded.get(WorldArea.GERMANY));
        // Markers come later, from the camera change that loads the view.
        waitFor(() -> markers(manager).size() > 1);
        for (Marker marker : markers(manager)) {
            assertEquals(BERLIN.latitude, marker.getPosition().latitude, 0.1);
            assertEquals(BERLIN.longitude, marker.getPosition().longitude, 0.1);
        }
        // The remaining areas keep loading after the map is shown, until all of them are in.
        waitFor(() -> manager.geoDataManager.isAreaLoaded.size() == WorldArea.values().length);
    }

    @Test
    public void withoutLastLocationEveryAreaLoadsBeforeShowing() throws Exception {
        GeoDataMapFragmentManager manager = start();
        waitForData(manager);
        assertEquals(WorldArea.values().length, manager.geoDataManager.isAreaLoaded.size());
        // The zoom is still 0, the map's starting camera, because no location moved it.
        assertEquals(0f, manager.map.getCameraPosition().zoom, 0);
    }

    @Test
    public void failedConnectionLoadsEveryArea() throws Exception {
        // Only create runs here, so the activity never starts and its own client never connects.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        // This manager's fragment is not shown yet, so its data load before its map is ready.
        final GeoDataMapFragmentManager manager = new GeoDataMapFragmentManager(activity);
        // An empty ConnectionResult is enough to take the failure path.
        manager.onConnectionFailed(new ConnectionResult());
        waitFor(() -> manager.areDataLoaded);
        assertEquals(WorldArea.values().length, manager.geoDataManager.isAreaLoaded.size());
        // replace swaps this manager's fragment in for the one the activity added.
        activity.getFragmentManager().beginTransaction().replace(R.id.mapContainer, manager.getFragment()).commit();
        shadowOf(Looper.getMainLooper()).idle();
        // Once ready, the map shows the data, and no dialog is left open.
        assertFalse(manager.mDialog.isShowing());
        moveCamera(manager.map, BERLIN, 13);
        waitFor(() -> markers(manager).size() > 1);
    }

    @Test
    public void dataInBoxComeFromTheAreasThatHoldIt() throws Exception {
        GeoDataMapFragmentManager manager = start();
        waitForData(manager);
        // The box is given as south, north, west, east around central Berlin.
        Collection<IGeoData> berlin = manager.geoDataManager.getDataInBox(new BoundingBox(52.50, 52.54, 13.38, 13.42));
        assertFalse(berlin.isEmpty());
        for (IGeoData data : berlin) {
            assertEquals(WorldArea.GERMANY, WorldArea.findAreaForData(data));
        }
        // No regional area holds Tokyo, so its data come from the rest of the world.
        assertEquals(1, manager.geoDataManager.getDataInBox(new BoundingBox(35.6, 35.7, 139.6, 139.8)).size());
    }

    @Test
    public void cameraChangesAtZoom10OrCloserShowThePlaygroundsInViewAndZoomingOutClearsThem() throws Exception {
        final GeoDataMapFragmentManager manager = start();
        waitForData(manager);
        // Right after loading, at the world view of zoom 0, no markers are shown.
        assertTrue(markers(manager).isEmpty());
        moveCamera(manager.map, BERLIN, 13);
        waitFor(() -> markers(manager).size() > 1);
        // A view set while the one before it is still loading is loaded next.
        synchronized (manager.geoDataManager) {
            // With the lock held, the load for this view blocks inside MapDataContinuousUpdater.
            moveCamera(manager.map, REINICKENDORF, 13);
            // This polls every thread until one is BLOCKED with the updater class on its stack,
            // which proves the second view's load has started before the third move.
            waitFor(() -> Thread.getAllStackTraces().entrySet().stream().anyMatch(thread -> thread.getKey().getState() == Thread.State.BLOCKED
                    && Arrays.toString(thread.getValue()).contains(MapDataContinuousUpdater.class.getName())));
            // This third view is set while the second one is blocked. Its single Munich playground
            // is the only marker expected at the end.
            moveCamera(manager.map, ENGLISCHER_GARTEN, 13);
        }
        waitFor(() -> markers(manager).size() == 1 && near(markers(manager).get(0).getPosition(), ENGLISCHER_GARTEN));
        // zoomTo keeps the target and drops the zoom from 13 to 9, below 10, so the markers are
        // cleared.
        manager.map.animateCamera(CameraUpdateFactory.zoomTo(9));
        waitFor(() -> markers(manager).isEmpty());
    }

    /** Counts the items that the cluster manager holds and the loads that filled it. */
    static class CountingClusterManager extends ClusterManager<IGeoData> {
        /**
         * Items added since the last clearItems.
         */
        int items;
        /**
         * The number of clearItems calls, each counted as the start of a load.
         */
        int loads;

        CountingClusterManager(Context context, GoogleMap map) {
            super(context, map);
        }

        @Override
        public void clearItems() {
            items = 0;
            loads++;
            super.clearItems();
        }

        @Override
        public void addItem(IGeoData item) {
            items++;
            super.addItem(item);
        }
    }

    @Test
    public void updatesLoadAtMost500ItemsAndNothingNewInsideTheLastFullyLoadedBox() throws Exception {
        GeoDataMapFragmentManager manager = start();
        waitForData(manager);
        // A separate cluster manager on the same map, so the counters see only this
        // MapDataManager's calls.
        CountingClusterManager clusterManager = new CountingClusterManager(MainActivity.instance, manager.map);
        MapDataManager mapDataManager = new MapDataManager(manager.geoDataManager, clusterManager);
        BoundingBox berlin = new BoundingBox(52.50, 52.54, 13.38, 13.42);
        mapDataManager.updateData(berlin);
        // Every item in the Berlin box fits under the cap, so all of them are added in one load.
        assertEquals(manager.geoDataManager.getDataInBox(berlin).size(), clusterManager.items);
        // The smaller box lies inside the fully loaded one, so it triggers no new load and loads
        // stays at 1.
        mapDataManager.updateData(new BoundingBox(52.51, 52.53, 13.39, 13.41));
        assertEquals(1, clusterManager.loads);

        // 600 points in one tiny box exceed the cap of 500.
        addPlaygrounds(manager, REINICKENDORF, 600);
        BoundingBox reinickendorf = new BoundingBox(52.59, 52.61, 13.29, 13.31);
        mapDataManager.updateData(reinickendorf);
        // Only 500 of the 600 points in the box are added.
        assertEquals(500, clusterManager.items);
        // A load that hit the cap may be incomplete, so the same view loads again.
        mapDataManager.updateData(reinickendorf);
        // Loads 2 and 3: the capped load is not treated as complete, so the same box loads again.
        assertEquals(3, clusterManager.loads);

        mapDataManager.clearItems();
        mapDataManager.updateData(berlin);
        // The 5 counts the clearItems call plus the reload of Berlin, even though Berlin was fully
        // loaded before.
        assertEquals(5, clusterManager.loads);
    }

    @Test
    public void above200ItemsTheMapShowsOneClusterAtTheirMeanPosition() throws Exception {
        final GeoDataMapFragmentManager manager = start();
        waitForData(manager);
        // Two groups of 150 points, placed 0.01 degrees west and 0.01 degrees east of the point,
        // give 300 items whose mean position is the point itself.
        addPlaygrounds(manager, new LatLng(REINICKENDORF.latitude, REINICKENDORF.longitude - 0.01), 150);
        addPlaygrounds(manager, new LatLng(REINICKENDORF.latitude, REINICKENDORF.longitude + 0.01), 150);
        moveCamera(manager.map, REINICKENDORF, 13);
        // Clustering may first run while the items are still being added: wait for the last pass.
        waitFor(() -> markers(manager).size() == 1 && near(markers(manager).get(0).getPosition(), REINICKENDORF));
        // No single-item markers remain, because all 300 items sit in the one cluster.
        assertTrue(manager.clusterManager.getMarkerCollection().getMarkers().isEmpty());
    }

    @Test
    public void mapTypeButtonSwitchesNormalAndHybridAndTheChoiceIsRestoredAtTheNextStart() throws Exception {
        GeoDataMapFragmentManager manager = start();
        Button button = MainActivity.instance.findViewById(R.id.mapSatelliteToggleButton);
        // Three clicks give hybrid, then normal, then hybrid again. The last choice is the one the
        // next start must restore.
        button.performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, manager.map.getMapType());
        assertEquals(MainActivity.instance.getString(R.string.map_type_button_normal), button.getText());
        button.performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, manager.map.getMapType());
        assertEquals(MainActivity.instance.getString(R.string.map_type_button_satellite), button.getText());
        button.performClick();

        // This builds a new activity, and instance now points to it, so the button is looked up
        // again.
        GeoDataMapFragmentManager restarted = start();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, restarted.map.getMapType());
        button = MainActivity.instance.findViewById(R.id.mapSatelliteToggleButton);
        assertEquals(MainActivity.instance.getString(R.string.map_type_button_normal), button.getText());
    }

    @Test
    public void creditsScreenShowsOpenStreetMapTextsWithLinksThatOpen() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        GeoDataMapFragmentManager manager = main.get().mapFragmentManager;
        waitForData(manager);
        main.get().findViewById(R.id.creditsButton).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(CreditsActivity.class.getName(), intent.getComponent().getClassName());
        CreditsActivity credits = Robolectric.buildActivity(CreditsActivity.class, intent).setup().get();
        // Each of the two credit texts must carry a clickable link.
        for (int id : new int[] {R.id.OSMDescriptorText, R.id.OSMContribsText}) {
            TextView text = credits.findViewById(id);
            assertTrue(text.getText().toString().contains("OpenStreetMap"));
            assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
            URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
            // Clicking the first span starts an activity whose data string is that span's URL.
            links[0].onClick(text);
            assertEquals(links[0].getURL(), shadowOf(credits).getNextStartedActivity().getDataString());
        }
        assertTrue(((TextView) credits.findViewById(R.id.OSMContribsText)).getText().toString().contains("\u00a9"));

        // Coming back to the map screen loads nothing again.
        ClusterManager<IGeoData> shown = manager.clusterManager;
        // The restart runs onStart again, which calls connect on a client that is still connected.
        main.pause().stop().restart().start().resume();
        // 50 rounds give about 0.5 s of real time, enough for any reload to have replaced the
        // cluster manager.
        for (int i = 0; i < 50; i++) {
            idleBriefly();
        }
        assertSame(shown, manager.clusterManager);
    }
}
