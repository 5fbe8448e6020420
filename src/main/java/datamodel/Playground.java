/*
 * A playground whose position is kept only as a 64-bit geohash. That one value serves as its
 * geometry hash, its ID, its ordering key and the basis of equals and hashCode, so two playgrounds
 * with the same hash are equal whatever their name or public flag. getPosition decodes the hash
 * for map clustering.
 */
package datamodel;

import com.google.android.gms.maps.model.LatLng;

import ch.hsr.geohash.GeoHash;
import ch.hsr.geohash.WGS84Point;

public class Playground implements IGeoData{

	private static final long serialVersionUID = 1996432509859000677L;

	/**
	 * Position encoded as a 64-bit geohash
	 */
	long geoHash;
	String name;

	boolean isPublic;

	public Playground(WGS84Point position, String name, boolean isPublic,
			long id) {
		// getPosition decodes this 64-bit hash, so the position read back can differ slightly from
		// the one given.
		this.geoHash = GeoHash.withBitPrecision(position.getLatitude(),
				position.getLongitude(), 64).longValue();

		this.name = name;
		this.isPublic = isPublic;
	}
	
	public Playground(long hash){
		this.geoHash = hash;
		this.name = null;
		this.isPublic = false;
	}

	@Override
	public String toString() {
		return "Playground [PointList=" + this.getPosition() + ", name=" + this.name
				+ ", isPublic=" + isPublic + ", hashcode=" + this.geoHash + "]";
	}

	@Override
	public int compareTo(IData other) {
		return Long.compare(getID(), other.getID());
	}

	@Override
	public LatLng getPosition() {
		WGS84Point point = GeoHash.fromLongValue(geoHash, 64).getPoint();
		return new LatLng(point.getLatitude(), point.getLongitude());
	}

	@Override
	public long getGeometryHashCode() {
		return geoHash;
	}

	@Override
	public long getID() {
		return geoHash;
	}

	@Override
	public int hashCode() {
		// Folds the high and low halves of the geohash into an int, matching equals, which
		// compares only geoHash.
		return (int) (geoHash ^ (geoHash >>> 32)) + 31;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = true;
		if (this != obj) {
			if (obj == null) {
				result = false;
			} else if (getClass() != obj.getClass()) {
				result = false;
			} else {
			Playground other = (Playground) obj;
			if (geoHash != other.geoHash) {
				result = false;
			}
		}
		}
		return result ;
	}
}
