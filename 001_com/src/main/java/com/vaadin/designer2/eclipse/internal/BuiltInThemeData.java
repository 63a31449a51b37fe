/*
 * Holds the string constants of one built-in theme class, named by its fully qualified name, in
 * two maps: constant name to value, kept in insertion order for listing, and value back to name
 * for reverse lookup.
 */
package com.vaadin.designer2.eclipse.internal;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

class BuiltInThemeData{
    public static final String THEME_NAME = "THEME_NAME"; //$NON-NLS-1$

    private final Map<String, String> myConstants;
    private final String myFqn;
    private final Map<String, String> myValues;

    BuiltInThemeData(String fqn) {
        myFqn = fqn;
        myConstants = new LinkedHashMap<>();
        myValues = new HashMap<>();
    }

    /**
     * THEME_NAME is never stored. If two names share a value, the reverse map keeps the later
     * name, so getConstant returns the name added last.
     */
    void addConstant(String name, String value){
        if (THEME_NAME.equals(name)) {
            return;
        }
        myConstants.put( name, value);
        myValues.put( value, name );
    }

    String getConstant(String value){
        return myValues.get(value);
    }
    
    Collection<String> getConstants(){
        return Collections.unmodifiableCollection(myConstants.keySet());
    }

    String getFqn() {
        return myFqn;
    }
    
    String getValue(String constantName){
        return myConstants.get(constantName);
    }
}
