/*
 * Identifies an ODX version, as returned by IOdxChecker.getOdxVersion.
 */
package com.torvatec.odxchecker;

public enum EnumOdxVersion {
    ODX_201, ODX_220;
}
