/*
 * Data with a long ID, comparable to other data of this kind.
 */
package datamodel;

public interface IData extends Comparable<IData> {
	
	public long getID();
}
