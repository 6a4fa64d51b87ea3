/*
 * Collects named filter conditions for the AuthorizationProvider isAuthorized overloads, mapping
 * each name to a list of distinct string values in the order they were first added. Values arrive
 * singly or as arrays, and the array form funnels through the single-value form so the duplicate
 * rule applies everywhere. The getters hand back the stored list and map views themselves, so a
 * caller changing them changes this object.
 */
package com.melbevan.it.security.plugins;

import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.LogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataConditions
{
    /** Used to specify the name of this class when logging. */
  private static final String CLASS_NAME = DataConditions.class.getName();

  private static final ILogger log = LogFactory.getInstance().getLogger(CLASS_NAME);

    /**
     * Name to ArrayList of values; an entry appears on the first add for a name and is dropped
     * only by removeCondition or clear.
     */
    private Map dataCondMap = new HashMap();
    
    public DataConditions()
    {
        final String METHOD_NAME = "DataConditions()";
        log.entering(CLASS_NAME, METHOD_NAME);
        
        //No operations
        
        log.exiting(CLASS_NAME, METHOD_NAME);
        
    }//end method DataConditions()
    
    /**
     * Same as the empty constructor followed by one addCondition call.
     */
    public DataConditions(String name, String value)
    {
        final String METHOD_NAME = "DataConditions(String, String)";
        log.entering(CLASS_NAME, METHOD_NAME);
        
        addCondition(name, value);
        
        log.exiting(CLASS_NAME, METHOD_NAME);
        
    }//end method DataConditions(String, String)
    
    public DataConditions(String name, String[] values)
    {
        final String METHOD_NAME = "DataConditions(String, String[])";
        log.entering(CLASS_NAME, METHOD_NAME);
        
        addCondition(name, values);
        
        log.exiting(CLASS_NAME, METHOD_NAME);
        
    }//end method DataConditions(String, String[])
    
    public void addCondition(String name, String value)
    {
        final String METHOD_NAME = "addCondition(String, String)";
        log.entering(CLASS_NAME, METHOD_NAME);
        
        // The list is created on the first value for a name and kept in the map, so later adds
        // append to it.
        List list = (List) dataCondMap.get(name);
        if(list == null)
        {
            list = new ArrayList();
            dataCondMap.put(name,list);
        }
        
        // contains compares with equals, so adding east, west, east to one name leaves [east,
        // west].
        if(!list.contains(value)) list.add(value);
        
        log.exiting(CLASS_NAME, METHOD_NAME);
        
    }//end method addCondition(String, String)

    public void addCondition(String name, String[] values)
    {
        final String METHOD_NAME = "addCondition(String, String[])";
        log.entering(CLASS_NAME, METHOD_NAME);
        
        // The list is created even when the array is empty, so the name is then present with an
        // empty list: getConditionValues returns that list and getConditionValue returns null.
        List list = (List) dataCondMap.get(name);
        if(list == null)
        {
            list = new ArrayList();
            dataCondMap.put(name,list);
        }
        
        for(int i=0; i<values.length; i++)
        {
            // Each element goes through the single-value add, so duplicates inside the array are
            // dropped too.
            addCondition(name, values[i]);
        }
        
        log.exiting(CLASS_NAME, METHOD_NAME);
        
    }//end method addCondition(String, String[])

    /**
     * Returns the stored list, or null for a name never added.
     */
    public List getConditionValues(String conditionName)
    {
        final String METHOD_NAME = "getConditionValues";
        log.entering(CLASS_NAME, METHOD_NAME);
        
        List list = (List) dataCondMap.get(conditionName);
        
        log.exiting(CLASS_NAME, METHOD_NAME);
        
        return list;
    }//end method getConditionValues(String)

    public String getConditionValue(String conditionName)
    {
        final String METHOD_NAME = "getConditionValue";
        log.entering(CLASS_NAME, METHOD_NAME);
        
        String firstValue = null;
        List list = (List) dataCondMap.get(conditionName);
        if(list != null && !list.isEmpty())
        {
            // The first value in order of addition; null when the name is unknown or its list is
            // empty.
            firstValue = (String) list.get(0);
        }
        
        log.exiting(CLASS_NAME, METHOD_NAME);
        
        return firstValue;
    }//end method getConditionValue(String)
    
    public Set getConditionNames()
    {
        final String METHOD_NAME = "getConditionNames";
        log.entering(CLASS_NAME, METHOD_NAME);
        
        // HashMap's key set is a view backed by the map, so removing a name through it removes
        // that condition.
        Set returnSet = dataCondMap.keySet();
        
        log.exiting(CLASS_NAME, METHOD_NAME);
        
        return returnSet;
    }//end method getConditionNames()

    public Set getDataConditions()
    {
        final String METHOD_NAME = "getDataConditions";
        log.entering(CLASS_NAME, METHOD_NAME);
        
        Set returnSet = dataCondMap.entrySet();
        
        log.exiting(CLASS_NAME, METHOD_NAME);
        
        return returnSet;
    }//end method getDataConditions()

    public void clear()
    {
        final String METHOD_NAME = "clear";
        log.entering(CLASS_NAME, METHOD_NAME);
        
        dataCondMap.clear();
        
        log.exiting(CLASS_NAME, METHOD_NAME);
        
        return;
    }//end method clear()

    public List removeCondition(String dcName)
    {
        final String METHOD_NAME = "removeCondition";
        log.entering(CLASS_NAME, METHOD_NAME);
        
        // Returns the removed list, or null if the name was absent.
        List oldValues = (List) dataCondMap.remove(dcName);
        
        log.exiting(CLASS_NAME, METHOD_NAME);
        
        return oldValues;
    }//end method removeCondition(String)

    public boolean equals(Object object)
    {
        if ( !(object instanceof DataConditions) )
            return false;
        // Compares name-to-list entries; List equality is order-sensitive, so [east, west] and
        // [west, east] under the same name are not equal.
        return getDataConditions().equals( ((DataConditions)object).getDataConditions() );
    }//end method equals( )
    
    public String toString()
    {
        // Uses HashMap formatting, for example {region=[east, west]}; the order of several names
        // is not fixed.
        return dataCondMap.toString();
    }

}//end class DataConditions
