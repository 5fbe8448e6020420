/*
 * A cluster renderer that adds no behaviour of its own. It only forwards the context, the map and
 * the cluster manager to DefaultClusterRenderer.
 */
package com.eldatro.android.playground;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/**
 * Draws playgrounds and their clusters with the default cluster markers.
 */
public class PlaygroundRenderer<T extends ClusterItem> extends DefaultClusterRenderer<T> {

    public PlaygroundRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        super(context, map, clusterManager);
    }
}
