/*
 * Contract for a single check rule: its group name, a description per language code, a severity, a
 * priority, an init step that reports success as a boolean, and the check of one diag layer.
 */
package com.torvatec.odxchecker;

import java.util.List;

import org.apache.xmlbeans.XmlObject;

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
    
    /**
     * Check one diag layer and return its violations. Each gives at least the code, the message
     * text, the xpath and the XmlObject it points at; the checker adds the rule, the diag layer
     * and the file.
     */
    List<IMessage> check(XmlObject diagLayer);
}
