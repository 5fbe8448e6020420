import ch.hsr.geohash.WGS84Point;

import datamodel.IGeoData;
import datamodel.Playground;

import geohash.GeoDataManager;
import geohash.WorldArea;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.EnumMap;
import java.util.List;

/**
 * Makes the area files that the app ships in src/main/res/raw: reads a CSV of playgrounds
 * (latitude,longitude,name,public, after one header line), files each one under the area of
 * WorldArea.findAreaForData and writes one index per area, named after the area.
 * Usage: java -cp CLASSPATH examples/MakeAreaData.java examples/playgrounds.csv src/main/res/raw
 */
public class MakeAreaData {

    public static void main(String[] args) throws IOException {
        EnumMap<WorldArea, GeoDataManager<IGeoData>> managers = new EnumMap<WorldArea, GeoDataManager<IGeoData>>(WorldArea.class);
        for (WorldArea area : WorldArea.values()) {
            managers.put(area, new GeoDataManager<IGeoData>());
        }
        List<String> lines = Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8);
        long id = 0;
        for (String line : lines.subList(1, lines.size())) {
            String[] fields = line.split(",");
            Playground playground = new Playground(new WGS84Point(Double.parseDouble(fields[0]),
                    Double.parseDouble(fields[1])), fields[2], Boolean.parseBoolean(fields[3]), id++);
            managers.get(WorldArea.findAreaForData(playground)).addData(playground);
        }
        for (WorldArea area : WorldArea.values()) {
            managers.get(area).serialize(args[1] + "/" + area.getName());
        }
    }
}
