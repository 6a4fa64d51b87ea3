package com.melbevan.it.properties;

import java.util.Comparator;

/**
 * <p>Comparator that lets you compare <code>PropertyGroupElement</code> objects by name.</p>
 */
class PropertyGroupComparator implements Comparator
{
	public int compare(Object o1, Object o2)
	{
		// Orders by name using String.compareTo, which is case-sensitive; a null name throws
		// NullPointerException.
		return ((PropertyGroupElement)o1).getName().compareTo(((PropertyGroupElement)o2).getName());
	}
}
