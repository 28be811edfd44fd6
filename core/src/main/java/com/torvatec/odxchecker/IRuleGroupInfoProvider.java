/*
 * Looks up a rule group's description by its group name.
 */
package com.torvatec.odxchecker;

public interface IRuleGroupInfoProvider {
    String getRuleGroupDescription(String ruleGroupName);
}
