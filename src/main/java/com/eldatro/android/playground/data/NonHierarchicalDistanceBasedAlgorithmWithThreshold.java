/*
 * Clustering algorithm that groups items only up to 200 of them. Above 200 items it skips
 * distance-based clustering and returns one cluster that holds every item, centered at their mean
 * latitude and longitude. At 200 or fewer it defers to the library algorithm.
 */
package com.eldatro.android.playground.data;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;
import com.google.maps.android.clustering.algo.StaticCluster;

import datamodel.IGeoData;

import java.util.HashSet;
import java.util.Set;

public class NonHierarchicalDistanceBasedAlgorithmWithThreshold<T extends IGeoData>
		extends NonHierarchicalDistanceBasedAlgorithm<T> {

	private static final int MAX_ITEMS = 200;

	@Override
	public Set<? extends Cluster<T>> getClusters(double zoom) {
		if (getItems().size() > MAX_ITEMS) {
			double latitude = 0;
			double longitude = 0;
			int num = 0;
			for(T item : getItems()){
				latitude += item.getPosition().latitude;
				longitude +=  item.getPosition().longitude;
				num++;
			}
			// num is the item count, which is over 200 in this branch, so it is never zero. For
			// example, items at longitudes 10 and 12 give a center longitude of 11.
			latitude/=num;
			longitude/=num;
			LatLng center = new LatLng(latitude, longitude);
			StaticCluster<T> cluster = new StaticCluster<T>(center);
			for(T item : getItems()){
				cluster.add(item);
			}
			Set<StaticCluster<T>> set = new HashSet<StaticCluster<T>>();
			set.add(cluster);
			return set;
		} else {
			return super.getClusters(zoom);
		}
	}
}
