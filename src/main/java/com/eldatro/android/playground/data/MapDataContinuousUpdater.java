package com.eldatro.android.playground.data;

import com.google.android.gms.maps.model.LatLngBounds;
import com.eldatro.android.playground.MainActivity;

import ch.hsr.geohash.BoundingBox;

/**
 * Background loop that loads data for the most recent visible map box, then reclusters on the UI
 * thread.
 */
public class MapDataContinuousUpdater implements Runnable {

	MapDataManager mapItemsManager;
	LatLngBounds lastLoadedBox;
	LatLngBounds newVisibleBoxToTreat = null;
	boolean newVisibleBoxToTreatValidity;

	public MapDataContinuousUpdater(MapDataManager mapItemsManager) {
		this.mapItemsManager = mapItemsManager;
		this.lastLoadedBox = null;
		this.newVisibleBoxToTreat = null;
		this.newVisibleBoxToTreatValidity = false;
	}

	/**
	 * A null box is ignored. A newer box replaces one not yet treated, so only the latest box is
	 * loaded.
	 */
	public synchronized void setNewVisibleBox(LatLngBounds box) {
		if (box != null) {
			newVisibleBoxToTreat = box;
			newVisibleBoxToTreatValidity = true;
		}
	}

	private synchronized void newVisibleBoxTreated() {
		lastLoadedBox = newVisibleBoxToTreat;
		newVisibleBoxToTreatValidity = false;
	}

	@Override
	public void run() {

		while (true) {
			if (newVisibleBoxToTreatValidity) {
				// BoundingBox takes (minLat, maxLat, minLon, maxLon), which the southwest and
				// northeast corners supply.
				mapItemsManager.updateData(new BoundingBox(
						newVisibleBoxToTreat.southwest.latitude,
						newVisibleBoxToTreat.northeast.latitude,
						newVisibleBoxToTreat.southwest.longitude,
						newVisibleBoxToTreat.northeast.longitude));
				newVisibleBoxTreated();
				// Clustering changes the map, so it is posted to the UI thread.
				MainActivity.instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mapItemsManager.compteCluster();
					}
				});
			} else {
				synchronized (this) {
					try {
						// Returns only on notify, interrupt or spurious wakeup. setNewVisibleBox
						// does not notify by itself.
						this.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
