/*
 * Checked exception carrying only a message, thrown for errors in checker loading, PDX loading and
 * setting the rule path.
 */
package com.torvatec.odxchecker;

/**
 * This class represents any Exception that may occur during ODX file parsing, rule file loading and checking.
 *
 */
public class OdxCheckerException extends Exception {
    private static final long serialVersionUID = 1L;
    
    public OdxCheckerException(String msg) {
        super(msg);
    }
    
}
