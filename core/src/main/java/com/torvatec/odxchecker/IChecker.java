/*
 * Contract of a checker for one ODX version, which CheckerLoader instantiates by reflection and
 * hands out through getCheckers. A caller configures the rules (location or path, mask, language),
 * names the files to check or loads a PDX, runs check, and then reads violations and diag layers
 * or writes reports. The Javadoc requires getDiagLayers and reportResult to follow check. Rule
 * language and rule mask are passed as plain strings and string maps, so a caller holding an
 * EnumRuleLanguage passes its abbreviation.
 */
package com.torvatec.odxchecker;

import java.io.File;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Two check overloads exist: check() without progress reporting, and check(IProgress), which takes
 * an IProgress that receives progress updates and exposes a cancel flag.
 */
public interface IChecker {
    /**
     * Returns a list of all diaglayers.<br>
     * The fields 'class name', 'short name' and 'long name' are filled.<br>
     * This function must be called after the check() function.<br>
     */
    public List<IDiagLayer> getDiagLayers();
    
    /**
     * Set the rule language to the given language (e.g. 'DE' for German, 'EN' for English)<br> 
     * 
     * @param language in which the rules should be reported
     */
    public void setRuleLanguage(String language);
    
    /**
     * Read side of setRuleLanguage; the language is a code string such as "DE" or "EN", matching
     * EnumRuleLanguage.getAbbreviation.
     */
    public String getRuleLanguage();
    
    /**
     * Sets the URL and a list names of rule files.<br>
     * 
     * @param url which references to a rule set 
     * @param rules list of file names with rules.
     */
    public void setRulesLocation(URL url, List<String>rules);
    
    /**
     * Sets the directory where the rule set is stored.<p>
     * 
     * @param rulePath directory of the rule set
     * @exception MalformedURLException 
     */
    public void setRulePath(File rulePath) throws MalformedURLException;
    
    /**
     * Reloads the rules.<p>
     */
    public void reloadRules();
   
    /**
     * Return the location of the rule set.
     */
    public String getRulesLocation();
    
    /**
     * Returns a list of all rules.<p>
     */
    public List<IRuleWrapper> getRules();
    
    /**
     * Returns a list of all rule groups.<p>
     */
    public List<IRuleGroup> getRuleGroups();
    
    /**
     * Returns a list of all messages created while checking the data.<p>
     */
    public List<IMessage> getRuleViolations();
    
    /**
     * Checks the ODX/PDX against the rules.
     */
    public void check();
    
    /**
     * Sets a list with file names to be checked.
     * 
     * @param filenames of files to be checked
     */
    void setFilesToBeChecked(List<String> filenames);

    /**
     * Uses the provided progress instance to report the progress of the check.
     *                                                                     <p>
     * @param monitor the progress to report to
     */
    public void check(IProgress monitor);
    
    /**
     * Stores the mask of active rules<p>
     * 
     * @param mask with rule name and rule group name
     */
    public void setRuleMask(Map<String,String> mask);
    
    /**
     * Read side of setRuleMask; the map pairs rule names with rule group names.
     */
    public Map<String,String> getRuleMask();
    
    /**
     * Sets the report format.<p>
     * 
     * @param reportFormat the report format
     */
    public void setReportFormat(String reportFormat);
    
    /**
     * Returns the report format.<p>
     */
    public String getReportFormat();
    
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
     * Removes all parsed files and diaglayers from data model
     */
    public void clearData();
    
    /**
     * If the flag is set all messages contain a reference to the according diag layers.
     * 
     * @param flag include long and short names in rule messages
     */
    public void setLongnameSupportInRuleMsg(boolean flag);
    
    /**
     * Loads a PDX and returns messages as a list, declaring no checked exception;
     * IOdxChecker.loadPdx has the same shape but throws OdxCheckerException.
     */
    public List<IMessage> loadPdx(File file);
    
    /**
     * Return all ODX versions supported by {@link IChecker}.
     */
    public List<String> getVersions();
}
