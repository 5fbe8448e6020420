/*
 * A serializable, clusterable item that has an ID and a geometry hash.
 */
package datamodel;

import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;

public interface IGeoData extends IHashGeometry, IData, Serializable, ClusterItem {
}
