/*
 * Shared implementation of IChecker for every ODX version. It loads the caller's rule classes,
 * parses the ODX files of a PDX or of a file list, runs the active rules in priority order over
 * each diag layer and reports the violations. A subclass adds only its ODX version and the parser
 * of its own binding.
 */
package com.torvatec.odxchecker.impl;

import com.torvatec.odxchecker.EnumSeverity;
import com.torvatec.odxchecker.ICheckRule;
import com.torvatec.odxchecker.IChecker;
import com.torvatec.odxchecker.IDiagLayer;
import com.torvatec.odxchecker.IMessage;
import com.torvatec.odxchecker.IProgress;
import com.torvatec.odxchecker.IRuleGroup;
import com.torvatec.odxchecker.IRuleGroupInfoProvider;
import com.torvatec.odxchecker.IRuleWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * Calls go in this order: set the rules, load PDX files or set a file list, check, then report.
 * Documents build up over several loadPdx calls until clearData, while each check rebuilds the
 * layers and the violations.
 */
public abstract class AbstractChecker implements IChecker
{

   private static final Logger log = Logger.getLogger(AbstractChecker.class.getName());

   /**
    * Lists of the DIAG-LAYER-CONTAINER whose children are the diag layers, in the order checked.
    */
   private static final String[] LAYER_LISTS = {"PROTOCOLS", "FUNCTIONAL-GROUPS", "BASE-VARIANTS",
      "ECU-VARIANTS", "ECU-SHARED-DATAS"};

   /** Code of the messages for ODX files that could not be read or parsed. */
   public static final String CODE_LOAD_ERROR = "LOAD";

   /**
    * Compared with the report format case-insensitively in report.
    */
   public static final String REPORT_FORMAT_TEXT = "TEXT";
   public static final String REPORT_FORMAT_CSV = "CSV";

   /** One diag layer found by check, with the file it stands in. */
   private record Layer(XmlObject xml, DiagLayer info, String file)
   {
   }

   private final String odxVersion;
   /**
    * Null means no rules: reloadRules then leaves the list empty.
    */
   private URL rulesUrl = null;
   /**
    * Kept so that reloadRules can create the same classes again.
    */
   private List<String> ruleClassNames = new ArrayList<>();
   /**
    * getRules returns this list itself, so callers see later reloads and mask changes.
    */
   private final List<IRuleWrapper> rules = new ArrayList<>();
   /**
    * Null means every rule is active.
    */
   private Map<String, String> ruleMask = null;
   /**
    * Passed to getDescription of each rule for reports and messages.
    */
   private String ruleLanguage = "EN";
   private String reportFormat = REPORT_FORMAT_TEXT;
   private boolean longnameSupport = false;
   /** Documents of the loaded PDX files by their path, PDX path and entry name joined by '!'. */
   private final Map<String, XmlObject> documents = new LinkedHashMap<>();
   /**
    * Read only when check runs, never stored in documents.
    */
   private List<String> filesToBeChecked = new ArrayList<>();
   /**
    * Rebuilt by each check; the getters hand out these lists themselves.
    */
   private final List<IDiagLayer> diagLayers = new ArrayList<>();
   private final List<IMessage> violations = new ArrayList<>();

   /**
    * @param odxVersion the ODX version this checker reads, e.g. "2.2.0"
    */
   protected AbstractChecker(String odxVersion)
   {
      this.odxVersion = odxVersion;
   }

   /**
    * Parses one ODX file with the binding of this checker's version.
    */
   protected abstract XmlObject parse(InputStream in) throws XmlException, IOException;

   @Override
   public List<String> getVersions()
   {
      return Collections.singletonList(odxVersion);
   }

   @Override
   public void setRulesLocation(URL url, List<String> rules)
   {
      // The list is copied, so later changes to the caller's list do not change what reloadRules
      // creates; the rules are created at once.
      this.rulesUrl = url;
      this.ruleClassNames = new ArrayList<>(rules);
      reloadRules();
   }

   @Override
   public void setRulePath(File rulePath) throws MalformedURLException
   {
      // Turns each .class file below the folder into a class name, e.g. com/x/ShortNameRule.class
      // becomes com.x.ShortNameRule; classes that are no rules are skipped later by reloadRules.
      // If the folder cannot be walked, a warning is logged and the names gathered so far,
      // possibly none, are set.
      URL url = rulePath.toURI().toURL();
      Path root = rulePath.toPath();
      List<String> classNames = new ArrayList<>();
      try (Stream<Path> files = Files.walk(root))
      {
         files.map(file -> root.relativize(file).toString())
            .filter(name -> name.endsWith(".class"))
            .map(name -> name.substring(0, name.length() - ".class".length()).replace(File.separatorChar, '.'))
            .forEach(classNames::add);
      }
      catch (IOException e)
      {
         log.warning("Rule path " + rulePath + " not readable: " + e);
      }
      setRulesLocation(url, classNames);
   }

   @Override
   public String getRulesLocation()
   {
      return rulesUrl == null ? null : rulesUrl.toString();
   }

   @Override
   public void reloadRules()
   {
      // Cleared first, so a null URL leaves no rules behind.
      rules.clear();
      if (rulesUrl == null)
         return;
      // A new loader each time, so changed rule classes are read afresh.
      ClassLoader loader = new URLClassLoader(new URL[] {rulesUrl}, getClass().getClassLoader());
      for (String className : ruleClassNames)
      {
         try
         {
            // Needs a public no-argument constructor; a missing one, or an exception thrown in it,
            // arrives as a ReflectiveOperationException, and that class is skipped.
            Object rule = loader.loadClass(className).getConstructor().newInstance();
            if (!(rule instanceof ICheckRule))
               log.warning(className + ": not an ICheckRule, skipped");
            else if (!((ICheckRule) rule).init())
               log.warning(className + ": init() failed, skipped");
            else
               rules.add(new RuleWrapper((ICheckRule) rule));
         }
         catch (ReflectiveOperationException | LinkageError e)
         {
            log.warning(className + ": not loadable as a rule, skipped: " + e);
         }
      }
      // New wrappers take their active flag from the current mask.
      applyRuleMask();
      log.info(rules.size() + " rules loaded from " + rulesUrl);
   }

   @Override
   public List<IRuleWrapper> getRules()
   {
      return rules;
   }

   @Override
   public void setRuleMask(Map<String, String> mask)
   {
      this.ruleMask = mask;
      applyRuleMask();
   }

   @Override
   public Map<String, String> getRuleMask()
   {
      return ruleMask;
   }

   /** Without a mask every rule is active; with one, exactly those whose names it holds. */
   private void applyRuleMask()
   {
      for (IRuleWrapper rule : rules)
      {
         // The key is the simple class name, so rule classes of the same name in different
         // packages share one mask entry.
         rule.setActive(ruleMask == null || ruleMask.containsKey(ruleName(rule.getRule())));
      }
   }

   private static String ruleName(ICheckRule rule)
   {
      return rule.getClass().getSimpleName();
   }

   @Override
   public List<IRuleGroup> getRuleGroups()
   {
      // LinkedHashMap keeps the groups in the order their first rule was loaded.
      Map<String, List<IRuleWrapper>> byGroup = new LinkedHashMap<>();
      for (IRuleWrapper rule : rules)
      {
         byGroup.computeIfAbsent(rule.getRule().getRuleGroupName(), name -> new ArrayList<>()).add(rule);
      }
      List<IRuleGroup> groups = new ArrayList<>();
      byGroup.forEach((name, members) -> {
         // A null active flag counts as inactive.
         long active = members.stream().filter(rule -> Boolean.TRUE.equals(rule.getActive())).count();
         // E.g. 3 members with 3 active give active, with 0 inactive, with 2 mixed; a group always
         // has at least one member.
         IRuleGroup.Status status = active == members.size() ? IRuleGroup.Status.active
            : active == 0 ? IRuleGroup.Status.inactive : IRuleGroup.Status.mixed;
         // Taken from the first rule of the whole set, not only of this group, that provides a
         // non-null description for this name; an empty string if none does.
         String description = rules.stream().map(IRuleWrapper::getRule)
            .filter(rule -> rule instanceof IRuleGroupInfoProvider)
            .map(rule -> ((IRuleGroupInfoProvider) rule).getRuleGroupDescription(name))
            .filter(Objects::nonNull).findFirst().orElse("");
         groups.add(new RuleGroup(name, description, status, odxVersion));
      });
      return groups;
   }

   @Override
   public void setRuleLanguage(String language)
   {
      this.ruleLanguage = language;
   }

   @Override
   public String getRuleLanguage()
   {
      return ruleLanguage;
   }

   @Override
   public void setReportFormat(String reportFormat)
   {
      this.reportFormat = reportFormat;
   }

   @Override
   public String getReportFormat()
   {
      return reportFormat;
   }

   @Override
   public void setLongnameSupportInRuleMsg(boolean flag)
   {
      this.longnameSupport = flag;
   }

   @Override
   public List<IMessage> loadPdx(File file)
   {
      List<IMessage> messages = new ArrayList<>();
      // A file that cannot be opened as a zip becomes one LOAD message for the PDX path instead of
      // an exception.
      try (ZipFile zip = new ZipFile(file))
      {
         for (ZipEntry entry : Collections.list(zip.entries()))
         {
            if (FileFilter.ODX.accept(entry.getName()))
            {
               // The key joins PDX path and entry name with '!'; loading the same PDX again
               // replaces its documents under the same keys.
               load(file.getPath() + "!" + entry.getName(), zip.getInputStream(entry), documents, messages);
            }
         }
      }
      catch (IOException e)
      {
         messages.add(loadError(file.getPath(), e));
      }
      return messages;
   }

   @Override
   public void setFilesToBeChecked(List<String> filenames)
   {
      // Copied, so the caller's list can change without affecting the next check.
      this.filesToBeChecked = new ArrayList<>(filenames);
   }

   /** Parses one ODX file into documents; a file that does not parse becomes an error message. */
   private void load(String path, InputStream in, Map<String, XmlObject> documents, List<IMessage> messages)
   {
      // The stream is closed whether or not parsing succeeds; a failed parse puts nothing in the
      // map, so the file is left out of the check.
      try (in)
      {
         documents.put(path, parse(in));
      }
      catch (XmlException | IOException e)
      {
         messages.add(loadError(path, e));
      }
   }

   private static IMessage loadError(String path, Exception e)
   {
      log.warning(path + ": " + e.getMessage());
      // Carries only the code, the text "path: error", ERROR level and the path as file; the rule,
      // group and layer fields stay null.
      return new Message(null, null, CODE_LOAD_ERROR, path + ": " + e.getMessage(), EnumSeverity.ERROR,
         null, null, null, null, null, path);
   }

   @Override
   public void check()
   {
      check(null);
   }

   @Override
   public void check(IProgress monitor)
   {
      violations.clear();
      diagLayers.clear();
      // A copy, so files from the list are parsed afresh on each check and never join the loaded
      // documents.
      Map<String, XmlObject> toCheck = new LinkedHashMap<>(documents);
      for (String filename : filesToBeChecked)
      {
         try
         {
            // A file that cannot be opened throws here and is caught below; a file that does not
            // parse is reported by load. Both land in the violations ahead of any rule findings.
            load(filename, new FileInputStream(filename), toCheck, violations);
         }
         catch (IOException e)
         {
            violations.add(loadError(filename, e));
         }
      }
      List<Layer> layers = new ArrayList<>();
      toCheck.forEach((path, document) -> {
         for (String list : LAYER_LISTS)
         {
            // Takes every child element of each list, whatever its name, per document and in the
            // order of LAYER_LISTS; the element's local name, e.g. BASE-VARIANT, becomes the class
            // name.
            for (XmlObject xml : document.selectPath("./ODX/DIAG-LAYER-CONTAINER/" + list + "/*"))
            {
               DiagLayer info = new DiagLayer();
               try (XmlCursor cursor = xml.newCursor())
               {
                  info.setClassName(cursor.getName().getLocalPart());
               }
               info.setShortName(childText(xml, "SHORT-NAME"));
               info.setLongName(childText(xml, "LONG-NAME"));
               diagLayers.add(info);
               layers.add(new Layer(xml, info, path));
            }
         }
      });
      // Only active rules, in ascending priority; the sort is stable, so rules of equal priority
      // keep their load order.
      List<ICheckRule> active = rules.stream().filter(rule -> Boolean.TRUE.equals(rule.getActive()))
         .map(IRuleWrapper::getRule).sorted(Comparator.comparingInt(ICheckRule::getPrio))
         .collect(Collectors.toList());
      for (int step = 0; step < active.size(); step++)
      {
         // Cancelling is checked before each rule, not between layers; returning keeps the
         // violations and layers found so far.
         if (monitor != null && monitor.isCanceled())
         {
            log.info("Check canceled after " + step + " of " + active.size() + " rules");
            return;
         }
         ICheckRule rule = active.get(step);
         if (monitor != null)
            monitor.updateGUIInProgress(ruleName(rule), step, active.size());
         for (Layer layer : layers)
         {
            for (IMessage found : rule.check(layer.xml()))
            {
               violations.add(message(rule, found, layer.info(), layer.file()));
            }
         }
      }
   }

   /** Text of the named child element, or null when there is none. */
   private static String childText(XmlObject xml, String name)
   {
      try (XmlCursor cursor = xml.newCursor())
      {
         return cursor.toChild(name) ? cursor.getTextValue() : null;
      }
   }

   private IMessage message(ICheckRule rule, IMessage found, IDiagLayer layer, String file)
   {
      String text = found.getMsg();
      if (longnameSupport)
         text += " (" + layer.getShortName() + ", " + layer.getLongName() + ")";
      // Rule name, group and level come from the rule; code, text and xpath come from what the
      // rule found.
      return new Message(ruleName(rule), rule.getRuleGroupName(), found.getCode(), text, rule.getLevel(),
         found.getXpath(), found.getXpathObject(), rule.getDescription(ruleLanguage),
         layer.getLongName(), layer.getShortName(), file);
   }

   @Override
   public List<IMessage> getRuleViolations()
   {
      return violations;
   }

   @Override
   public List<IDiagLayer> getDiagLayers()
   {
      return diagLayers;
   }

   @Override
   public void reportRuleSet(Writer output)
   {
      List<String[]> lines = new ArrayList<>();
      // In text format this header line is left out by report.
      lines.add(new String[] {"Rule", "Group", "Description"});
      for (IRuleWrapper wrapper : rules)
      {
         ICheckRule rule = wrapper.getRule();
         lines.add(new String[] {ruleName(rule), rule.getRuleGroupName(), rule.getDescription(ruleLanguage)});
      }
      report(output, lines);
   }

   @Override
   public void reportResult(Writer output)
   {
      List<String[]> lines = new ArrayList<>();
      lines.add(new String[] {"Message", "Rule", "Description", "Group", "Short-Name", "Long-Name", "Path"});
      for (IMessage m : violations)
      {
         // The Path column takes the xpath of the finding, not the file path.
         lines.add(new String[] {m.getMsg(), m.getRule(), m.getRuleDescription(), m.getRuleGroup(),
            m.getDiaglayerSN(), m.getDiaglayerLN(), m.getXpath()});
      }
      report(output, lines);
   }

   /**
    * Writes one line per entry: in CSV with the header line first, every field quoted; as plain
    * text without the header, fields separated by " | ".
    */
   private void report(Writer output, List<String[]> lines)
   {
      // Any value other than CSV, null included, gives text.
      boolean csv = REPORT_FORMAT_CSV.equalsIgnoreCase(reportFormat);
      try
      {
         for (String[] fields : lines.subList(csv ? 0 : 1, lines.size()))
         {
            List<String> values = new ArrayList<>();
            for (String field : fields)
            {
               // Null fields are written empty.
               String value = Objects.toString(field, "");
               // Inner quotes are doubled, e.g. a"b is written as "a""b".
               values.add(csv ? "\"" + value.replace("\"", "\"\"") + "\"" : value);
            }
            output.write(String.join(csv ? "," : " | ", values) + System.lineSeparator());
         }
         output.flush();
      }
      catch (IOException e)
      {
         // A failed write is only logged; lines written before it stay in the output.
         log.severe("Report not written: " + e);
      }
   }

   @Override
   public void clearData()
   {
      // Rules, mask, language and report format stay set.
      documents.clear();
      filesToBeChecked = new ArrayList<>();
      diagLayers.clear();
      violations.clear();
   }
}
