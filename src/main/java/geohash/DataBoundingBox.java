/*
 * Pairs a list of geohashes with a set of items, holding both references exactly as they are
 * passed in.
 */
package geohash;

import ch.hsr.geohash.GeoHash;

import datamodel.IGeoData;

import java.util.List;
import java.util.Set;

public class DataBoundingBox <T extends IGeoData> {

	public DataBoundingBox(List<GeoHash> bbHashes, Set<T>  data) {
		this.bbHashes = bbHashes;
		this.data = data;
	}
	
	public List<GeoHash> getBbHashes() {
		return bbHashes;
	}
	public Set<T> getData() {
		return data;
	}

	List<GeoHash> bbHashes;
	Set<T> data;
}
