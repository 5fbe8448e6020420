/*
 * Orders geo items by their 64-bit geometry hash, using Long.compare instead of subtraction.
 */
package datamodel;

import java.io.Serializable;
import java.util.Comparator;

public class GeoDataComparator<T extends IGeoData> implements Comparator<T>,
		Serializable {

	private static final long serialVersionUID = -2150586522717531533L;

	@Override
	public int compare(T data1, T data2) {
		return Long.compare(data1.getGeometryHashCode(),
				data2.getGeometryHashCode());
	}
}
