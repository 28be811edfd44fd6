/*
 * Three mutable string fields naming a diagnostic layer (class, short and long name); DiagLayer
 * implements it.
 */
package com.torvatec.odxchecker;

public interface IDiagLayer {

    public String getClassName();

    public String getShortName();

    public String getLongName();
    
    public void setClassName(String className);
    
    public void setShortName(String shortName);
    
    public void setLongName(String longName);
}
