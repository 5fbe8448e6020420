/*
 * Keeps the cluster manager filled with the items of the visible box, at most 500 of them.
 * updateData queries multiGeoDataManager for each new box and replaces the cluster items, or does
 * nothing when the box needs no reload. computeCluster must then be called for the map to
 * recluster. clearItems forgets the loaded box so that the next updateData reloads.
 */
package com.eldatro.android.playground.data;

import android.app.ProgressDialog;

import com.google.maps.android.clustering.ClusterManager;
import com.eldatro.android.playground.MultiGeoDataManager;

import datamodel.IGeoData;

import ch.hsr.geohash.BoundingBox;

import java.util.ArrayList;
import java.util.List;

public class MapDataManager {

	private static final int MAX_ITEM_NUMBER = 500;
	MultiGeoDataManager multiGeoDataManager;
	ClusterManager<IGeoData> clusterManager;
	int itemsNumber;
	List<Long> loadedCells;
	BoundingBox previousLoadedBox;
	ProgressDialog progressDialog;

	public MapDataManager(MultiGeoDataManager multiGeoDataManager,
			ClusterManager<IGeoData> clusterManager) {
		this.multiGeoDataManager = multiGeoDataManager;
		this.clusterManager = clusterManager;
		itemsNumber = 0;
		loadedCells = new ArrayList<Long>();
		previousLoadedBox = null;
	}

	/**
	 * The boxes are axis-aligned, so having both opposite corners inside means the whole box is
	 * inside.
	 */
	private boolean boxInclusion(BoundingBox mainBox, BoundingBox includedBox) {

		return mainBox.contains(includedBox.getLowerRight())
				&& mainBox.contains(includedBox.getUpperLeft());
	}

	public void updateData(BoundingBox box) {
		if (multiGeoDataManager == null) {
			return;
		}
		// Reloads unless the new box lies within the last loaded one and that load held between 1
		// and 499 items. A load of exactly 500 ends the loop normally, but it may have been cut
		// off, so it is reloaded too.
		if (previousLoadedBox == null
				|| !boxInclusion(previousLoadedBox, box) || itemsNumber == 0
				|| itemsNumber == MAX_ITEM_NUMBER) {
			List<IGeoData> dataToLoad = multiGeoDataManager.getDataInBox(box);
			clusterManager.clearItems();
			itemsNumber = 0;
			for (IGeoData item : dataToLoad) {
				// when the limit is reached the box is not remembered, so the next update reloads
				if (itemsNumber >= MAX_ITEM_NUMBER) {
					return;
				}
				clusterManager.addItem(item);
				itemsNumber++;
			}
			previousLoadedBox = box;
		}
	}

	public void clearItems() {
		itemsNumber = 0;
		previousLoadedBox = null;
		clusterManager.clearItems();
	}

	public void computeCluster() {

		clusterManager.cluster();
	}
}
