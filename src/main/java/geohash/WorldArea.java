/*
 * Named map regions, each with a latitude/longitude box and a lowercase name; REST_WORLD has a
 * null box. findArea and findAreaForData test the boxes in a fixed order and return the first
 * region that contains the position, or REST_WORLD.
 */
package geohash;

import ch.hsr.geohash.BoundingBox;
import ch.hsr.geohash.WGS84Point;
import com.google.android.gms.maps.model.LatLng;

import datamodel.IGeoData;

public enum WorldArea {

	/**
	 * BoundingBox takes (minLat, maxLat, minLon, maxLon). The boxes overlap, for example GERMANY
	 * lies inside NORTH_WESTERN_EUROPE.
	 */
	SOUTH_WESTERN_EUROPE(new BoundingBox(35.818, 46.225, -9.976, 18.853),
			"southwesteurope"), GERMANY(new BoundingBox(47.398, 55.529, 6.899,
			16.216), "germany"), NORTH_WESTERN_EUROPE(new BoundingBox(35.600,
			57.520, -13.360, 18.630), "northwesteurope"), NORTH_AMERICA(
			new BoundingBox(24.5, 79.6, -170.9, -50.6), "northamerica"), REST_WORLD(
			null, "restworld");

	public BoundingBox getBox() {
		return box;
	}

	public String getName() {
		return name;
	}

	private BoundingBox box;
	private String name;

	WorldArea(BoundingBox box, String name) {
		this.box = box;
		this.name = name;
	}

	/**
	 * Order decides overlaps. A point at 48.0, 10.0 lies in both GERMANY and NORTH_WESTERN_EUROPE
	 * but returns GERMANY because that box is tested first. REST_WORLD's null box is never tested.
	 */
	public static WorldArea findAreaForData(IGeoData data) {

		LatLng pos = data.getPosition();
		return GERMANY.getBox().contains(
				new WGS84Point(pos.latitude, pos.longitude)) ? GERMANY
				: SOUTH_WESTERN_EUROPE.getBox().contains(
						new WGS84Point(pos.latitude, pos.longitude)) ? SOUTH_WESTERN_EUROPE
						: NORTH_WESTERN_EUROPE.getBox().contains(
								new WGS84Point(pos.latitude, pos.longitude)) ? NORTH_WESTERN_EUROPE
								: NORTH_AMERICA.getBox().contains(
										new WGS84Point(pos.latitude,
												pos.longitude)) ? NORTH_AMERICA
										: REST_WORLD;
	}

	/**
	 * Same test order as findAreaForData, applied directly to a LatLng.
	 */
	public static WorldArea findArea(LatLng pos) {

		return GERMANY.getBox().contains(
				new WGS84Point(pos.latitude, pos.longitude)) ? GERMANY
				: SOUTH_WESTERN_EUROPE.getBox().contains(
						new WGS84Point(pos.latitude, pos.longitude)) ? SOUTH_WESTERN_EUROPE
						: NORTH_WESTERN_EUROPE.getBox().contains(
								new WGS84Point(pos.latitude, pos.longitude)) ? NORTH_WESTERN_EUROPE
								: NORTH_AMERICA.getBox().contains(
										new WGS84Point(pos.latitude,
												pos.longitude)) ? NORTH_AMERICA
										: REST_WORLD;
	}
}
