package com.melbevan.it.properties;

/**
 * <p>The common interface to Visitors that traverse <code>PropertyGroup</code> objects.</p>
 */
public interface PropertyGroupVisitor
{
	/**
	 * <p>Start visiting a <code>PropertyGroup</code> (usually a child of the current PropertyGroup)</p>
	 *
	 * @param	propGroup	<code>PropertyGroup</code> to visit
	 *
	 * @exception PropertyException thrown if one of many load or persist errors occurs.  See
	 *			  <code>PropertyException</code> for details.
	 */
	public void visit(PropertyGroup propGroup) throws PropertyException;

	/**
	 * <p>Start visiting a <code>Property</code> (usually a child of the current PropertyGroup)</p>
	 *
	 * @param	prop	<code>Property</code> to visit
	 *
	 * @exception PropertyException thrown if one of many load or persist errors occurs.  See
	 *			  <code>PropertyException</code> for details.
	 */
	public void visit(Property prop) throws PropertyException;

	/**
	 * <p>Used by the hierarchical traversal algorithms to determine whether a parent PropertyGroup
	 * should be visited prior to children.  PropertyGroupVisitorBase returns false unless
	 * this is changed with <code>setVisitParentBeforeChildren</code>.</p>
	 */
	public boolean visitParentBeforeChildren();
	/**
	 * Setting this to true makes visitParentBeforeChildren return true, so traversals visit the
	 * parent before its children.
	 */
	public void setVisitParentBeforeChildren(boolean parentBefore);

	/**
	 * <p>Used by the hierarchical traversal algorithms to determine whether a parent PropertyGroup
	 * should be visited after children.  The default behavior of PropertyGroupVisitorBase is to not
	 * visit the PropertyGroup after children.</p>
	 */
	public boolean visitParentAfterChildren();
	/**
	 * Setting this to true makes visitParentAfterChildren return true, so traversals visit the
	 * parent again after its children.
	 */
	public void setVisitParentAfterChildren(boolean parentAfter);

	/**
	 * <p>Returns true if this <code>PropertyGroupElement</code> should be visited on the first encounter.</p>
	 */
	public boolean isPreChild();

	/**
	 * <p>Returns true if this <code>PropertyGroupElement</code> should be visited on the second encounter.</p>
	 */
	public boolean isPostChild();

	/**
	 * <p>Marks the next visit() as a visit on the first encounter.</p>
	 */
	public void setPreChild();

	/**
	 * <p>Marks the next visit() as a visit on the second encounter.</p>
	 */
	public void setPostChild();
}
