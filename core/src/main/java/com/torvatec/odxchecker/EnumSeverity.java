/*
 * Severity of a rule or a violation, as given by ICheckRule and IMessage.
 */
package com.torvatec.odxchecker;

public enum EnumSeverity {
    ERROR, WARNING;
}
