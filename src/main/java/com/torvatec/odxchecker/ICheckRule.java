/*
 * Contract for a single check rule: its group name, a description per language code, a severity, a
 * priority and an init step that reports success as a boolean.
 */
package com.torvatec.odxchecker;

public interface ICheckRule {
    /**
     * Initialize rule
     */
    boolean init();
    
    /**
     * Get group name of the rule
     */
    String getRuleGroupName();
    
    /**
     * Get description. <br>
     * <br>
     * Language can be 
     * <ul>
     *  <li>EN for English </li> 
     *  <li>DE for German</li> 
     * </ul>
     */
    String getDescription(String language);
    
    /**
     * Get severity level
     */
    EnumSeverity getLevel();
    
    /**
     * Get priority
     */
    int getPrio();
}
