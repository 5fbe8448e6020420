/*
 * Unit tests of the geohash index and the area lookup. They build GeoDataManager indexes from
 * playgrounds, serialize them and load them back, query the cells that meet a box and check the
 * order of the results, check which WorldArea holds a position, and capture what
 * GeoDataManager.main prints.
 */
package geohash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.hsr.geohash.BoundingBox;
import ch.hsr.geohash.GeoHash;
import ch.hsr.geohash.WGS84Point;

import com.google.android.gms.maps.model.LatLng;

import datamodel.IGeoData;
import datamodel.Playground;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeoDataManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every playground gets the same name, flag and id, so only its position differs.
     */
    private static Playground playground(double latitude, double longitude) {
        return new Playground(new WGS84Point(latitude, longitude), "p", true, 0);
    }

    private static double squaredDistance(LatLng a, WGS84Point b) {
        return (a.latitude - b.getLatitude()) * (a.latitude - b.getLatitude())
                + (a.longitude - b.getLongitude()) * (a.longitude - b.getLongitude());
    }

    @Test
    public void indexBuiltAndSerializedLoadsBackByPathAndAMissingFileGivesNull() throws Exception {
        GeoDataManager<IGeoData> index = new GeoDataManager<IGeoData>();
        index.addData(playground(52.52, 13.405));
        index.addData(playground(48.164, 11.606));
        // The duplicate point is kept, so three items load back, not two.
        index.addData(playground(52.52, 13.405));
        String path = folder.getRoot() + "/germany";
        index.serialize(path);
        // serialize writes the path with .dat appended, so loading the bare path finds no file and
        // gives null.
        GeoDataManager<IGeoData> loaded = GeoDataManager.loadSerialized(path + ".dat");
        assertEquals(3, loaded.getAllData().size());
        assertEquals(new HashSet<IGeoData>(index.getAllData()), new HashSet<IGeoData>(loaded.getAllData()));
        assertNull(GeoDataManager.loadSerialized(path));
    }

    @Test
    public void boxQueryGivesEachCellThatMeetsTheBoxOnceNearestToItsCentreFirst() {
        // One playground at the centre of each cell of a 7 x 7 grid of cells around Berlin.
        BoundingBox cell = GeoHash.withBitPrecision(52.52, 13.405, 23).getBoundingBox();
        GeoDataManager<IGeoData> index = new GeoDataManager<IGeoData>();
        for (int dLat = -3; dLat <= 3; dLat++) {
            for (int dLon = -3; dLon <= 3; dLon++) {
                index.addData(playground(cell.getCenterPoint().getLatitude() + dLat * cell.getLatitudeSize(),
                        cell.getCenterPoint().getLongitude() + dLon * cell.getLongitudeSize()));
            }
        }
        // A 0.3-degree square around the grid. An item is expected when its own 23-bit cell meets
        // this box.
        BoundingBox box = new BoundingBox(52.40, 52.70, 13.20, 13.50);
        Set<IGeoData> expected = new HashSet<IGeoData>();
        for (IGeoData data : index.getAllData()) {
            LatLng position = data.getPosition();
            if (GeoHash.withBitPrecision(position.latitude, position.longitude, 23).getBoundingBox().intersects(box)) {
                expected.add(data);
            }
        }
        List<IGeoData> found = new ArrayList<IGeoData>();
        // The corners are passed as south, west, north, east, which differs from BoundingBox's
        // order.
        for (Long key : index.computeCellGeoHashesFromBox(52.40, 13.20, 52.70, 13.50)) {
            found.addAll(index.getCellData(key));
        }
        assertEquals(expected.size(), found.size());
        assertEquals(expected, new HashSet<IGeoData>(found));
        // Each result must be no farther from the box centre than the one after it.
        for (int i = 1; i < found.size(); i++) {
            assertTrue(squaredDistance(found.get(i - 1).getPosition(), box.getCenterPoint())
                    <= squaredDistance(found.get(i).getPosition(), box.getCenterPoint()));
        }
        // A box smaller than a cell gives its one cell.
        assertEquals(1, index.computeCellGeoHashesFromBox(52.51, 13.39, 52.53, 13.42).size());
    }

    @Test
    public void areaOfAPositionIsTheFirstRegionThatHoldsItElseTheRestOfTheWorld() {
        // Two German points, then Paris, Madrid, New York and Tokyo. Tokyo lies in no regional
        // area, so it maps to REST_WORLD.
        double[][] positions = {{52.52, 13.405}, {50, 10}, {48.85, 2.35}, {40.42, -3.70}, {40.78, -73.97}, {35.67, 139.69}};
        WorldArea[] areas = {WorldArea.GERMANY, WorldArea.GERMANY, WorldArea.NORTH_WESTERN_EUROPE,
                WorldArea.SOUTH_WESTERN_EUROPE, WorldArea.NORTH_AMERICA, WorldArea.REST_WORLD};
        for (int i = 0; i < positions.length; i++) {
            assertEquals(areas[i], WorldArea.findArea(new LatLng(positions[i][0], positions[i][1])));
            assertEquals(areas[i], WorldArea.findAreaForData(playground(positions[i][0], positions[i][1])));
        }
    }

    @Test
    public void mainPrintsTheTwoMaskBitStrings() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output goes into a buffer, and the finally block restores System.out even when main
        // throws.
        System.setOut(new PrintStream(printed));
        try {
            GeoDataManager.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // \R matches any line break, so the split works with either separator style.
        String[] lines = printed.toString().trim().split("\\R");
        assertEquals(2, lines.length);
        // The first line is the mask shifted left by 3 bits, printed in binary.
        assertEquals(Long.toBinaryString(GeoDataManager.mask << 3), lines[0]);
        // The second line is 23 ones followed by 41 zeros, 64 bits in all.
        assertEquals("11111111111111111111111" + "0".repeat(41), lines[1]);
    }
}
