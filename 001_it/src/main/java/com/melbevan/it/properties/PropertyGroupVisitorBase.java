package com.melbevan.it.properties;

import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.LogFactory;

/**
 * <p>Base class implementation for concrete PropertyGroupVisitors.  Note that the methods in
 * this class are empty shells and are not necessary to add to subclasses.  Leaving out a method
 * and using one defined by this class is perfectly acceptable.</p>
 */
public abstract class PropertyGroupVisitorBase implements PropertyGroupVisitor
{
	/** <p>Class Name for logging purposes</p> */
	private static final String CLASS_NAME = PropertyGroupVisitorBase.class.getName();
	private static final ILogger log = LogFactory.getInstance().getLogger(CLASS_NAME);

	/**
	 * A single flag drives both isPreChild and isPostChild, so exactly one of them is true at any
	 * time; it starts in the post-child state.
	 */
	protected boolean	isPreChild = false;
	/**
	 * Both flags default to false, so a visitor that sets neither is never asked to visit the
	 * parent group.
	 */
	protected boolean	parentBefore = false;
	protected boolean	parentAfter = false;

	/**
	 * <p>Start visiting a <code>PropertyGroup</code> (usually a child of the current PropertyGroup)</p>
	 *
	 * @param	propGroup	<code>PropertyGroup</code> to visit
	 */
	public void visit(PropertyGroup propGroup)
	{
		// Empty on purpose; subclasses override only the visits they need.
		final String METHOD_NAME = "visit(PropertyGroup)";
		log.entering(CLASS_NAME, METHOD_NAME);
		log.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * <p>Start visiting a <code>Property</code> (usually a child of the current PropertyGroup)</p>
	 *
	 * @param	prop	<code>Property</code> to visit
	 */
	public void visit(Property prop)
	{
		final String METHOD_NAME = "visit(Property)";
		log.entering(CLASS_NAME, METHOD_NAME);
		log.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * <p>Used by the hierarchical traversal algorithms to determine whether a parent PropertyGroup
	 * should be visited prior to children.  Returns false unless changed with
	 * <code>setVisitParentBeforeChildren</code>.</p>
	 */
	public boolean visitParentBeforeChildren()
	{
		final String METHOD_NAME = "visitParentBeforeChildren";
		log.entering(CLASS_NAME, METHOD_NAME);
		log.exiting(CLASS_NAME, METHOD_NAME);
		return parentBefore;
	}

	/**
	 * <p>Used by the hierarchical traversal algorithms to determine whether a parent PropertyGroup
	 * should be visited after children.  The default behavior of PropertyGroupVisitorBase is to not
	 * visit the PropertyGroup after children.</p>
	 */
	public boolean visitParentAfterChildren()
	{
		final String METHOD_NAME = "visitParentAfterChildren";
		log.entering(CLASS_NAME, METHOD_NAME);
		log.exiting(CLASS_NAME, METHOD_NAME);
		return parentAfter;
	}

	public void setVisitParentBeforeChildren(boolean parentBefore)
	{
		final String METHOD_NAME = "setVisitParentBeforeChildren";
		log.entering(CLASS_NAME, METHOD_NAME);
		this.parentBefore = parentBefore;
		log.exiting(CLASS_NAME, METHOD_NAME);
	}

	public void setVisitParentAfterChildren(boolean parentAfter)
	{
		final String METHOD_NAME = "setVisitParentAfterChildren";
		log.entering(CLASS_NAME, METHOD_NAME);
		this.parentAfter = parentAfter;
		log.exiting(CLASS_NAME, METHOD_NAME);
	}

	/** {@inheritDoc}*/
	public boolean isPreChild()
	{
		final String METHOD_NAME = "isPreChild";
		log.entering(CLASS_NAME, METHOD_NAME);
		log.exiting(CLASS_NAME, METHOD_NAME);
		return isPreChild;
	}

	/** {@inheritDoc}*/
	public boolean isPostChild()
	{
		final String METHOD_NAME = "isPostChild";
		log.entering(CLASS_NAME, METHOD_NAME);
		log.exiting(CLASS_NAME, METHOD_NAME);
		// Always the negation of isPreChild, so it is true until setPreChild is called.
		return !isPreChild;
	}

	/** {@inheritDoc}*/
	public void setPreChild()
	{
		final String METHOD_NAME = "setPreChild";
		log.entering(CLASS_NAME, METHOD_NAME);
		isPreChild = true;
		log.exiting(CLASS_NAME, METHOD_NAME);
	}

	/** {@inheritDoc}*/
	public void setPostChild()
	{
		final String METHOD_NAME = "setPostChild";
		log.entering(CLASS_NAME, METHOD_NAME);
		isPreChild = false;
		log.exiting(CLASS_NAME, METHOD_NAME);
	}
}
