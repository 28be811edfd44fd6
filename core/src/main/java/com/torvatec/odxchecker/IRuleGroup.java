/*
 * A named, versioned group of rules whose status is active, inactive or mixed.
 */
package com.torvatec.odxchecker;

public interface IRuleGroup {
    public enum Status {
        active,
        inactive,
        mixed;
    }

    public String getName();

    public String getDescription();
    
    public Status getStatus();

    public String getVersion();
}
