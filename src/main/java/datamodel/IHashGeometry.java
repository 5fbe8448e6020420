/*
 * Gives a long hash that encodes an item's geometry.
 */
package datamodel;

public interface IHashGeometry {

	public long getGeometryHashCode();
}
