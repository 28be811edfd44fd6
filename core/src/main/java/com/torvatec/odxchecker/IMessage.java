/*
 * One rule violation: the rule and group that raised it, a code, the text, the severity, the path
 * and XmlObject it points at, the diag layer names and the file path. Message implements it.
 */
package com.torvatec.odxchecker;

import org.apache.xmlbeans.XmlObject;

public interface IMessage {
    
    /**
     * Get the rule name the message is coming from
     */
    public String getRule();
    
    /**
     * Get Violation Code (e.g. A001101)
     */
    public String getCode();
    
    /**
     * Get Message Text
     */
    public String getMsg();
    
    /**
     * Get Severity Level
     */
    public EnumSeverity getLevel();

    /**
     * Return path differentiator for that message
     */
    public String getXpath();
    
    /**
     * Return the xml object pointed to by the xpath
     */
    public XmlObject getXpathObject();
    
    /**
     * Return the description of the rule the message is coming from
     */
    public String getRuleDescription();
    
    /**
     * Return the diagLayer Long Name the Rule Violation is assigned to
     */
    public String getDiaglayerLN();
    
    /**
     * Return the diagLayer Short Name the Rule Violation is assigned to
     */
    public String getDiaglayerSN();
    
    /**
     * Return the Rule Group the rule was assigned to
     */
    public String getRuleGroup();
    
    /**
     * Path of the file the violation belongs to; unlike most other getters, Message may return
     * null here.
     */
    public String getFilepath();
}
