/*
 * Version-aware checker contract that adds to IChecker's operations the ODX version in use, the
 * currently active subsets of rules and rule groups, and typed errors. A few signatures differ
 * from IChecker: setRuleLanguage takes an EnumRuleLanguage, and loadPdx and setRulePath throw
 * OdxCheckerException where IChecker declares no exception or MalformedURLException. The usual
 * order is to set the rule location or path, load a PDX or set the files, call check, and then
 * read violations or write reports.
 */
package com.torvatec.odxchecker;

import java.io.File;
import java.io.Writer;
import java.net.URL;
import java.util.List;
import java.util.Map;

public interface IOdxChecker {
    /**
     * Version as an enum constant, ODX_201 or ODX_220.
     */
    public EnumOdxVersion getOdxVersion();
    
    public String getVersion();
    
    /**
     * As in IChecker, meaningful only after check has run.
     */
    public List<IDiagLayer> getDiagLayers();

    /**
     * Loads a PDX file.
     * 
     * @param file a PDX file that may be either ODX 2.0.1 or ODX 2.2.0 version.
     * @throws OdxCheckerException 
     */
    public List<IMessage> loadPdx(File file) throws OdxCheckerException;
    
    /**
     * Checks the loaded ODX data set using the previously loaded collection of rules.
     * 
     * @see #setRulesLocation(URL, List)
     * @see #setRulePath(File)
     */
    public void check();
    
    /**
     * Uses the provided progress instance to report the progress of the check.
     *                                                                     <p>
     * @param progress the progress to report to
     */
    public void check(IProgress progress);

    /**
     * File names to be checked, as in IChecker.setFilesToBeChecked.
     */
    public void setFilesToBeChecked(List<String> filesToBeChecked);
    
    /**
     * Clears all data (PDX files, diag layers, ...).
     */
    public void clearData();
    
    /**
     * Returns the report format.<p>
     */
    public String getReportFormat();
    
    /**
     * Returns all groups of the given rule set.
     */
    public List<IRuleGroup> getRuleGroups();

    /**
     * Returns all groups of the given rule set that are currently active.
     */
    public List<IRuleGroup> getCurrentRuleGroups();
    
    /**
     * Returns the language as a string code, although the setter takes an EnumRuleLanguage.
     */
    public String getRuleLanguage();
    
    /**
     * Read side of setRuleMask.
     */
    public Map<String, String> getRuleMask();
    
    /**
     * Returns all rules of the given rule set.
     */
    public List<IRuleWrapper> getRules();
    
    /**
     * Returns all rules of the given rule set that are currently loaded.
     */
    public List<IRuleWrapper> getCurrentRules();
    
    /**
     * Return the location of the rule set.
     */
    public String getRulesLocation();
    
    /**
     * Violation messages gathered during checking, each an IMessage.
     */
    public List<IMessage> getRuleViolations();
    
    /**
     * Reloads the rules.
     */
    public void reloadRules();
    
    /**
     * This function creates a overview about rules used.<p>
     * For each rule the following fields are written into the given stream:<br>
     * <ul>
     * <li>rule name</li>
     * <li>group name</li>
     * <li>rule description</li>
     * </ul>
     * 
     * @param output stream 
     */
    public void reportRuleSet(Writer output);
    
    /**
     * This function has to be called after the check() function.<br>
     * <br>
     * For each rule violation the following fields are written into the given stream:<br>
     * <ul>
     * <li>ruleviolation message</li>
     * <li>rule name</li>
     * <li>rule description</li>
     * <li>rule group name</li>
     * <li>diaglayer references (Short-Name, Long Name)</li>
     * <li>path differentiator</li>
     * </ul>
     *
     * @param output stream where the information of violations are written
     */
    public void reportResult(Writer output);

    /**
     * When set, messages include the short and long names of their diag layers.
     */
    public void setLongnameSupportInRuleMsg(boolean flag);

    /**
     * Set the rule language to the given language (e.g. 'DE' for German, 'EN' for English)<br> 
     * 
     * @param ruleLanguage the language in which the rules should be reported
     */
    public void setRuleLanguage(EnumRuleLanguage ruleLanguage);
    
    /**
     * The mask maps rule names to rule group names, as in IChecker.
     */
    public void setRuleMask(Map<String, String> mask);
    
    /**
     * Sets the directory where the rule set is stored.<p>
     * 
     * @param rulePath the rule set
     */
    public void setRulePath(File rulePath) throws OdxCheckerException;
    
    /**
     * Sets the URL and a list names of rule files.<br>
     * 
     * @param url The URL to load the rule set from
     * @param ruleFiles the list with names of rule files
     */
    public void setRulesLocation(URL url, List<String> ruleFiles);
    
    /**
     * Paired with getReportFormat.
     */
    public void setReportFormat(String reportFormat);
}
