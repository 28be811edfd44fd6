/*
 * Pairs an ICheckRule with a nullable Boolean active flag.
 */
package com.torvatec.odxchecker;

public interface IRuleWrapper {
    public Boolean getActive();

    public ICheckRule getRule();

    public void setActive(Boolean active);
}
