/*
 * Maps each report language to the short code that IChecker.setRuleLanguage(String) expects.
 */
package com.torvatec.odxchecker;

/**
 * Languages in which rules can be reported, each with its abbreviation (e.g. "DE", "EN").
 */
public enum EnumRuleLanguage {
    GERMAN("DE"), ENGLISH("EN");
    
    /**
     * Fixed per constant; getAbbreviation returns it unchanged.
     */
    private String abbreviation;
    
    private EnumRuleLanguage(String abbreviation) {
        this.abbreviation = abbreviation;
    }
    
    public String getAbbreviation() {
        return this.abbreviation;
    }
}
