package com.melbevan.it.properties;

/**
 * Abstract element in the tree hierarchy.
 */
public interface PropertyGroupElement extends Cloneable
{
	/**
	 * <p>Invoked by concrete <code>PropertyGroupVisitor</code> objects in traversals of
	 * the tree hierarchy.</p>
	 *
	 * @param visitor Concrete visitor object traversing the tree.
	 *
	 * @exception PropertyException thrown if one of many load or persist errors occurs.  See
	 *			  <code>PropertyException</code> for details.
	 */
	public void accept(PropertyGroupVisitor visitor) throws PropertyException;

	/**
	 * <p>Performs a deep clone of this element and the entire tree below it.
	 * The method does not copy the parent pointer in this object or children.</p>
	 *
	 * @return Deep clone of this object and its children
	 *
	 * @exception CloneNotSupportedException thrown if one of the children does not support this operation
	 */
	public Object clone() throws CloneNotSupportedException;

	/**
	 * <p>Returns the name of this <code>PropertyGroup</code>element</p>
	 *
	 * @return	name of this <code>PropertyGroup</code>element
	 */
	public String getName();

	/**
	 * <p>Returns a parent <code>PropertyGroup</code> of this <code>PropertyGroup</code>element</p>
	 *
	 * @return	parent <code>PropertyGroup</code> of this <code>PropertyGroup</code>element
	 */
	public PropertyGroup getParentGroup();
}
