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
	volatile LatLngBounds newVisibleBoxToTreat = null;
	volatile boolean newVisibleBoxToTreatValidity;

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

	/**
	 * A box set while the treated one was loading stays valid, so it is loaded next.
	 */
	private synchronized void newVisibleBoxTreated(LatLngBounds treatedBox) {
		lastLoadedBox = treatedBox;
		newVisibleBoxToTreatValidity = newVisibleBoxToTreat != treatedBox;
	}

	@Override
	public void run() {

		while (true) {
			if (newVisibleBoxToTreatValidity) {
				LatLngBounds treatedBox = newVisibleBoxToTreat;
				// BoundingBox takes (minLat, maxLat, minLon, maxLon), which the southwest and
				// northeast corners supply.
				mapItemsManager.updateData(new BoundingBox(
						treatedBox.southwest.latitude,
						treatedBox.northeast.latitude,
						treatedBox.southwest.longitude,
						treatedBox.northeast.longitude));
				newVisibleBoxTreated(treatedBox);
				// Clustering changes the map, so it is posted to the UI thread.
				MainActivity.instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mapItemsManager.computeCluster();
					}
				});
			} else {
				synchronized (this) {
					try {
						// Returns only on notify, interrupt or spurious wakeup. setNewVisibleBox
						// does not notify by itself, so a box set since the check above is not waited on.
						if (!newVisibleBoxToTreatValidity)
							this.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
