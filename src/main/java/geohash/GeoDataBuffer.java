/*
 * Generic type bounded to IGeoData that declares no members.
 */
package geohash;

import datamodel.IGeoData;

public class GeoDataBuffer<T extends IGeoData> {
}
