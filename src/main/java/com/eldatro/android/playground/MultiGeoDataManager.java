/*
 * Holds one GeoDataManager per WorldArea, each deserialized from a raw resource, and answers
 * bounding-box queries from them. The load methods block while reading resources and post
 * onDataLoaded to the UI thread through MainActivity.instance. With a position, the containing
 * area loads first and the callback is posted before the remaining areas load; without one, it is
 * posted after all of them. The two maps are written and read under this object's monitor, so
 * queries can run while later areas are still loading.
 */
package com.eldatro.android.playground;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import datamodel.IGeoData;

import ch.hsr.geohash.BoundingBox;
import geohash.GeoDataManager;
import geohash.WorldArea;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MultiGeoDataManager {
    /**
     * An area is absent here until its resource loads, and a failed load leaves it absent, so
     * queries skip it.
     */
    HashMap<WorldArea, Boolean>isAreaLoaded;
    HashMap<WorldArea, GeoDataManager<IGeoData>> areaToGeoDataManager;
    WorldArea currentArea;

    public MultiGeoDataManager() {
        isAreaLoaded = new HashMap<>();
        areaToGeoDataManager = new HashMap<>();
    }

    public void load(Context ctxt, LatLng position, final GeoDataMapFragmentManager callback) {
        if(position!=null) {
            currentArea = WorldArea.findArea(position);
            loadArea(ctxt, currentArea);
            // Posted after only the current area has loaded, so the map can start while the loop
            // below keeps loading the rest on this thread.
            MainActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onDataLoaded();
                }
            });

            for(WorldArea area : WorldArea.values()) {
                if(area!=currentArea)
                    loadArea(ctxt, area);
            }
        } else {
            // A null position falls back to loading every area before the callback.
            load(ctxt, callback);
        }
    }

    public void load(Context ctxt, final GeoDataMapFragmentManager callback) {
        for(WorldArea area : WorldArea.values()) {
            loadArea(ctxt, area);
        }
        MainActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onDataLoaded();
            }
        });
    }

    private void loadArea(Context ctxt, WorldArea area) {
        InputStream fileIS;
        switch(area) {
            case NORTH_AMERICA:
                fileIS = ctxt.getResources().openRawResource(R.raw.northamerica);
                break;
            case GERMANY:
                fileIS = ctxt.getResources().openRawResource(R.raw.germany);
                break;
            case NORTH_WESTERN_EUROPE:
                fileIS = ctxt.getResources().openRawResource(R.raw.northwesteurope);
                break;
            case REST_WORLD:
                fileIS = ctxt.getResources().openRawResource(R.raw.restworld);
                break;
            case SOUTH_WESTERN_EUROPE:
                fileIS = ctxt.getResources().openRawResource(R.raw.southwesteurope);
                break;
            // Any other area value reads the rest-of-world resource.
            default:
                fileIS = ctxt.getResources().openRawResource(R.raw.restworld);
                break;
        }
        try {
            GeoDataManager<IGeoData> dataManager = GeoDataManager.loadSerialized(fileIS);
            // Both maps change together under the monitor that getDataInBox holds, so a query
            // never sees the flag without its manager.
            synchronized (this) {
                areaToGeoDataManager.put(area, dataManager);
                isAreaLoaded.put(area, true);
            }
        } catch (IOException e) {
            // On a read error, the area stays unloaded and the caller's loop goes on to the
            // remaining areas.
            e.printStackTrace();
        }
    }

    public synchronized List<IGeoData> getDataInBox(BoundingBox box) {
        List<IGeoData> data = new ArrayList<>();
        boolean areaFound = false;
        for(WorldArea area : WorldArea.values()) {
            // An area counts only if its box holds both corners of the query box and it has
            // loaded; the null check avoids unboxing a missing flag. If several areas qualify, the
            // cells of each are added.
            if(area!=null && area!=WorldArea.REST_WORLD && area.getBox().contains(box.getLowerRight()) && area.getBox().contains(box.getUpperLeft()) && isAreaLoaded.get(area)!=null && isAreaLoaded.get(area)) {
                areaFound=true;
                GeoDataManager<IGeoData> geoDataManager = areaToGeoDataManager.get(area);
                List<Long> cells = geoDataManager.computeCellFromBoundingBox(box);
                for(Long cell : cells) {
                    data.addAll(geoDataManager.getCellData(cell));
                }
            }
        }
        // REST_WORLD is only a fallback: a box whose corners fall in two areas, with neither
        // area's box holding both, is served from REST_WORLD if that has loaded, and otherwise the
        // list comes back empty.
        if(!areaFound && isAreaLoaded.get(WorldArea.REST_WORLD)!=null && isAreaLoaded.get(WorldArea.REST_WORLD)) {
            GeoDataManager<IGeoData> geoDataManager = areaToGeoDataManager.get(WorldArea.REST_WORLD);
            List<Long> cells = geoDataManager.computeCellFromBoundingBox(box);
            for(Long cell : cells)
                data.addAll(geoDataManager.getCellData(cell));
        }
        return data;
    }
}
