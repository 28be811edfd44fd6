/*
 * Value object for one rule violation: every field is set in the constructor and only getters
 * follow, so an instance does not change after creation.
 */
package com.torvatec.odxchecker.impl;

import com.torvatec.odxchecker.EnumSeverity;
import com.torvatec.odxchecker.IMessage;

import org.apache.xmlbeans.XmlObject;

public class Message implements IMessage {
    
    private String rule;
    private String code;
    private String msg;
    private EnumSeverity level;
    private String xpath;
    private XmlObject xpathObject;
    private String ruleDesc;
    private String diaglayerLN;
    private String diaglayerSN;
    private String ruleGroup;
    private String filePath;
    
    /**
     * Argument order differs from field order, with ruleGroup second, right after rule. Null rule,
     * code, msg, xpath, ruleDesc, diaglayerLN and diaglayerSN become empty strings, so their
     * getters never return null; level, xpathObject, ruleGroup and filePath are kept as given and
     * may be null.
     */
    public Message(String rule, String ruleGroup, String code, String msg, EnumSeverity level, String xpath, XmlObject xpathObject,
            String ruleDesc, String diaglayerLN, String diaglayerSN, String filePath) {
        
        this.rule = rule == null ? "" : rule;
        this.code = code == null ? "" : code;
        this.msg = msg == null ? "" : msg;
        this.level = level;
        this.xpath = xpath == null ? "" : xpath;
        // The XmlObject reference is stored as given and shared with the caller.
        this.xpathObject = xpathObject;
        this.ruleDesc = ruleDesc == null ? "" : ruleDesc;
        this.diaglayerLN = diaglayerLN == null ? "" : diaglayerLN;
        this.diaglayerSN = diaglayerSN == null ? "" : diaglayerSN;
        this.ruleGroup = ruleGroup;
        
        this.filePath = filePath;
    }
    
    public String getCode() {
        return this.code;
    }
    
    public String getMsg() {
        return this.msg;
    }
    
    public EnumSeverity getLevel() {
        return this.level;
    }
    
    public String getXpath() {
        return this.xpath;
    }
    
    public String getRule() {
        return this.rule;
    }
    
    public String getRuleDescription() {
        return this.ruleDesc;
    }
    
    public String getDiaglayerLN() {
        return this.diaglayerLN;
    }
    
    public String getDiaglayerSN() {
        return this.diaglayerSN;
    }
    
    public String getRuleGroup() {
        return this.ruleGroup;
    }
    
    public XmlObject getXpathObject() {
        return this.xpathObject;
    }

    public String getFilepath() {
        return filePath;
    }
}
