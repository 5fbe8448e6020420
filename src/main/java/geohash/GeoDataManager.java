/*
 * Groups geo items into cells keyed by the top 23 bits of their 64-bit geometry hash, and finds
 * the non-empty cells that touch a bounding box. addData files each item under its key in dataSet
 * and records the key in the sorted cellsGeoHashSet. computeCellFromBoundingBox turns the box
 * corners into coarser geohashes; each spans a contiguous key range in that set. It returns the
 * matching keys nearest the box center first, to be read back with getCellData. The whole manager
 * is saved and restored with Java serialization.
 */
package geohash;

import datamodel.IGeoData;

import ch.hsr.geohash.BoundingBox;
import ch.hsr.geohash.GeoHash;
import ch.hsr.geohash.queries.GeoHashBoundingBoxQuery;
import ch.hsr.geohash.util.GeoHashSizeTable;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class GeoDataManager<T extends IGeoData> implements Serializable {

	private static final long serialVersionUID = -8426670258402459270L;

	static final int cellSignificantBitNumber = 23;
	/**
	 * Sorted keys of every cell that holds at least one item. addData keeps it equal to dataSet's
	 * key set, and the sort order lets subSet take all cells under one geohash prefix.
	 */
	TreeSet<Long> cellsGeoHashSet;
	HashMap<Long, List<T>> dataSet;
	/**
	 * Has the top 23 bits set, which is the part of a geohash that becomes a cell key.
	 */
	static final long mask = 0xFFFFFE0000000000L;
	private static int key_precision = 23;
	/**
	 * This is 63 - 23 = 40. Together with the one-bit shift in geoHashToKey, it drops the low 41
	 * bits.
	 */
	private static int lastShiftNumber = 63 - key_precision;

	/**
	 * Prints the mask in binary before and after a 3-bit shift; the conversion results computed
	 * above are discarded.
	 */
	public static void main(String[] args) {

		long test = -3441031590287769600L;

		long test2 = geoHashToKey(test);

		keyToKeyMax(test2, key_precision);

		keyToGeoHash(test2).longValue();
		System.out.println(Long.toBinaryString(mask << 3));
		System.out.println(Long.toBinaryString(mask));

	}

	/**
	 * Inverse of geoHashToKey: moving the key up 41 bits puts it back in the top 23 bits, which
	 * are read as a 23-bit geohash whose area is the cell.
	 */
	private static GeoHash keyToGeoHash(long key) {
		key = key << (lastShiftNumber + 1);
		return GeoHash.fromLongValue(key, key_precision);
	}

	/**
	 * Shifts right by 41 with zero fill, because the sign mask clears the bit copied in by the
	 * arithmetic shift. A hash with its top bit set still gives a non-negative key below 2^23, and
	 * keys sort like the unsigned hash prefixes.
	 */
	private static long geoHashToKey(long geohash) {
		geohash = (geohash >> 1) & 0x7FFFFFFFFFFFFFFFL;
		geohash = geohash >> lastShiftNumber;
		return geohash;
	}

	/**
	 * Sets the low 23 - significantBits bits, which gives the largest key that shares the first
	 * significantBits bits. For 20 bits the shift is 60 and the mask is 0b111, so [key, key|7]
	 * spans 8 cells. significantBits is expected to be in 0..23.
	 */
	private static long keyToKeyMax(long key, int significantBits) {
		long mask = 0x7FFFFFFFFFFFFFFFL;
		mask = mask >> (significantBits + 64 - key_precision - 1);
		return key | mask;
	}

	public GeoDataManager() {
		cellsGeoHashSet = new TreeSet<Long>();
		dataSet = new HashMap<Long, List<T>>();
	}

	public Collection<T> getAllData() {
		List<T> result = new ArrayList<T>();
		for (List<T> t : dataSet.values()) {
			result.addAll(t);
		}
		return result;
	}
	
	private Long computeCellGeoHash(long geohash) {
		return geoHashToKey(geohash);
	}

	/**
	 * A cell list is created on first use, so no list in dataSet is empty. Duplicates are not
	 * filtered, so an item added twice is listed twice.
	 */
	public void addData(T data) {

		Long cellGeoHash = computeCellGeoHash(data.getGeometryHashCode());

		List<T> cellData = dataSet.get(cellGeoHash);
		if (cellData == null) {
			cellData = new ArrayList<T>();
			dataSet.put(cellGeoHash, cellData);
			cellsGeoHashSet.add(cellGeoHash);
		}
		cellData.add(data);
	}

	/**
	 * Returns null for a key that has no items.
	 */
	public Collection<T> getCellData(Long cellGeoHash) {

		return dataSet.get(cellGeoHash);
	}

	/**
	 * Tells whether the area of the geohash lies strictly inside the box.
	 */
	private static boolean isGeoHashIncludedInBox(GeoHash geoHash,
			BoundingBox box) {

		BoundingBox gbox = geoHash.getBoundingBox();

		// The comparisons are strict, so a geohash whose edge lies on the box edge goes through
		// the per-cell intersection test instead.
		return gbox.getMaxLat() < box.getMaxLat()
				&& gbox.getMinLat() > box.getMinLat()
				&& gbox.getMaxLon() < box.getMaxLon()
				&& gbox.getMinLon() > box.getMinLon();
	}

	/**
	 * All corners are hashed at the same precision, so distinct corner geohashes have disjoint key
	 * ranges and no key is added twice.
	 */
	public List<Long> computeCellFromBoundingBox(BoundingBox bb) {
		// Corners are hashed at cell precision at most, the most that keyToKeyMax takes.
		int fittingBits = Math.min(GeoHashSizeTable.numberOfBitsForOverlappingGeoHash(bb), key_precision);

		final double centerLat = bb.getCenterPoint().getLatitude();
		final double centerLon = bb.getCenterPoint().getLongitude();
		List<Long> result = new ArrayList<Long>();

		Set<GeoHash> cellsSet = new HashSet<GeoHash>();

		GeoHash down_left = GeoHash.withBitPrecision(bb.getMinLat(),
				bb.getMinLon(), fittingBits);
		GeoHash down_right = GeoHash.withBitPrecision(bb.getMinLat(),
				bb.getMaxLon(), fittingBits);
		GeoHash up_left = GeoHash.withBitPrecision(bb.getMaxLat(),
				bb.getMinLon(), fittingBits);
		GeoHash up_right = GeoHash.withBitPrecision(bb.getMaxLat(),
				bb.getMaxLon(), fittingBits);

		// Corners that fall in the same geohash collapse in the set, so between one and four
		// prefixes are searched.
		cellsSet.add(down_right);
		cellsSet.add(down_left);
		cellsSet.add(up_left);
		cellsSet.add(up_right);

		for (GeoHash geoHash : cellsSet) {
			long cellKeyMin = geoHashToKey(geoHash.longValue());

			long cellKeyMax = keyToKeyMax(cellKeyMin, geoHash.significantBits());
			
			System.out.println(Long.toBinaryString(cellKeyMin));
			System.out.println(Long.toBinaryString(cellKeyMax));
			SortedSet<Long> extractedCells = cellsGeoHashSet.subSet(
					cellKeyMin, true, cellKeyMax, true);
			// A prefix lying wholly inside the box contributes all of its cells at once. Otherwise
			// each cell is decoded and kept only if its area intersects the box.
			if (isGeoHashIncludedInBox(geoHash, bb)) {
				result.addAll(extractedCells);
			} else {

				for (Long cellKey : extractedCells) {
					GeoHash cellGeoHash = keyToGeoHash(cellKey);

					if (cellGeoHash.getBoundingBox().intersects(bb)) {
						result.add(cellKey);
					}
				}
			}
		}
		
		// nearest cells to the box center first
		Collections.sort(result, new Comparator<Long>() {

			@Override
			public int compare(Long key0, Long key1) {
				
				GeoHash gh0 = keyToGeoHash(key0);
				GeoHash gh1 = keyToGeoHash(key1);

				// Squared distance in degrees from the decoded cell's point to the box center,
				// with no scaling of longitude. Ties fall back to key order, so distinct keys
				// never compare equal.
				double geoHash0Dist = (gh0.getPoint().getLatitude() - centerLat)
						* (gh0.getPoint().getLatitude() - centerLat)
						+ (gh0.getPoint().getLongitude() - centerLon)
						* (gh0.getPoint().getLongitude() - centerLon);

				double geoHash1Dist = (gh1.getPoint().getLatitude() - centerLat)
						* (gh1.getPoint().getLatitude() - centerLat)
						+ (gh1.getPoint().getLongitude() - centerLon)
						* (gh1.getPoint().getLongitude() - centerLon);
				int comp = Double.compare(geoHash0Dist, geoHash1Dist);
				if (comp == 0) {
					comp = key0.compareTo(key1);
				}
				return comp;
			}
		});

		return result;
	}

	/**
	 * Reorders the arguments into the library's (minLat, maxLat, minLon, maxLon) constructor
	 * order.
	 */
	public List<Long> computeCellGeoHashesFromBox(double minLat, double minLon,
			double maxLat, double maxLon) {
		BoundingBox box = new BoundingBox(minLat, maxLat, minLon, maxLon);
		return computeCellFromBoundingBox(box);
	}

	private List<GeoHash> computeHashesFromBox(double minLat, double minLon,
			double maxLat, double maxLon) {

		BoundingBox boundingBox = new BoundingBox(minLat, maxLat, minLon, maxLon);
		GeoHashBoundingBoxQuery bbQueries = new GeoHashBoundingBoxQuery(
				boundingBox);
		// cells = queried cells hashes
		return bbQueries.getSearchHashes();
	}

	@Override
	public String toString() {
		return "GeoDataManager :\n" + dataSet;
	}

	/**
	 * Writes to filePath + ".dat". Failures to open or write are printed and thrown.
	 */
	public void serialize(String filePath) throws IOException {

		ObjectOutputStream outputStream = null;
		try {

			outputStream = new ObjectOutputStream(new FileOutputStream(
					filePath + ".dat"));
			outputStream.writeObject(this);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (outputStream != null) {
				try {
					// A failure to flush or close is only printed and never reaches the caller.
					outputStream.flush();
					outputStream.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Opens filePath as given, without the ".dat" that serialize appends, so callers must pass the
	 * full name. Any IOException, including one from the inner close, is printed and gives null.
	 */
	public static GeoDataManager<IGeoData> loadSerialized(String filePath)
			throws IOException {

		GeoDataManager<IGeoData> result = null;
		try {
			FileInputStream fileIn = new FileInputStream(filePath);
			result = loadSerialized(fileIn);

		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Always closes the caller's stream. A missing class or a read failure is printed and gives
	 * null; only a failing final close propagates. The cast does not check the element type.
	 */
	public static GeoDataManager<IGeoData> loadSerialized(InputStream input)
			throws IOException {

		GeoDataManager<IGeoData> result = null;
		try {
			ObjectInputStream objectIn = new ObjectInputStream(
					new BufferedInputStream(input));
			try {
				result = (GeoDataManager<IGeoData>) objectIn.readObject();
			} catch (ClassNotFoundException ex) {
				ex.printStackTrace();
			}
			objectIn.close();

		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			// A stream that failed before objectIn closed it is closed here.
			input.close();
		}
		return result;
	}
}
