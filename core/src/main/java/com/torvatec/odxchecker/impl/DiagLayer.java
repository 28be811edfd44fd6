/*
 * Plain mutable holder for a diag layer's class, short and long name. All three start null and the
 * setters store values unchecked, so each getter returns null until its field is set.
 */
package com.torvatec.odxchecker.impl;

import com.torvatec.odxchecker.IDiagLayer;

public class DiagLayer implements IDiagLayer {

    private String className = null;
    private String shortName = null;
    private String longName = null;

    public String getClassName() {
        return className;
    }

    public String getShortName() {
        return shortName;
    }

    public String getLongName() {
        return longName;
    }
    
    public void setClassName(String className) {
        this.className = className;
    }
    
    public void setShortName(String shortName) {
        this.shortName = shortName;
    }
    
    public void setLongName(String longName) {
        this.longName = longName;
    }
}
