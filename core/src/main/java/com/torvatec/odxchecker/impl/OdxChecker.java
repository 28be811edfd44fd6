/*
 * Routes ODX checking to one of several version-specific checkers supplied by a CheckerLoader.
 * loadPdx reads the MODEL-VERSION attribute from the PDX archive, selects the 2.0.1 or 2.2.0
 * checker, points the thread's context class loader at that checker's class loader, and lets that
 * checker load the file. Per-document calls such as check, reports and violations then go to the
 * checker selected there, so loadPdx should come first. Configuration setters and clearData go to
 * every checker, so settings carry over when a later PDX switches version. getRuleGroups and
 * getRules combine the results of all checkers.
 */
package com.torvatec.odxchecker.impl;

import com.torvatec.odxchecker.EnumOdxVersion;
import com.torvatec.odxchecker.EnumRuleLanguage;
import com.torvatec.odxchecker.IChecker;
import com.torvatec.odxchecker.IDiagLayer;
import com.torvatec.odxchecker.IMessage;
import com.torvatec.odxchecker.IOdxChecker;
import com.torvatec.odxchecker.IProgress;
import com.torvatec.odxchecker.IRuleGroup;
import com.torvatec.odxchecker.IRuleWrapper;
import com.torvatec.odxchecker.OdxCheckerException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * BMW_ODXChecker loads two checkers. One for ODX-Version 2.0.1 and another for 2.2.0.<br>
 * The generic functions of BMW_ODXChecker call selects the right checker based on
 * the ODX-Version.
 */
public class OdxChecker implements IOdxChecker
{

   private static final Logger log = Logger
      .getLogger(OdxChecker.class.getName());

   /**
    * Target of every per-document delegation; it starts as the first checker in the loader's list
    * and is replaced by each loadPdx that finds a checker for its file's version.
    */
   private IChecker checkerCurrent = null;

   private CheckerLoader checkerLoader;

   /**
    * Null until a loadPdx detects a version that a checker serves, which getOdxVersion() then returns.
    */
   private EnumOdxVersion odxVersion = null;

   /**
    * Returned by getVersion when no manifest on the classpath carries the version attribute.
    */
   private String jarVersion = "<BMW_ODXChecker_JAR-Version not found in manifest>";

   /**
    * The manifest is read before the loader is built; choosing a default checker gives the
    * delegating methods a target before any loadPdx.
    */
   public OdxChecker() throws OdxCheckerException
   {
      readJarVersionFromManifest();
      checkerLoader = new CheckerLoader();
      checkerCurrent = checkerLoader.getCheckers().get(0);
      
   }

   /** read BMW_ODXChecker_JAR-Version from manifest */
   private void readJarVersionFromManifest()
   {
      log.info("BMW_ODXChecker searching for BMW_ODXChecker_JAR-Version in Manifest...");
      try
      {
         // get manifests from resources
         Enumeration<URL> resources = getClass().getClassLoader().getResources("META-INF/MANIFEST.MF");

         // Every manifest visible to the class loader is examined without stopping early, so if
         // several carry the attribute the last one enumerated wins.
         while (resources.hasMoreElements())
         {
            // An unreadable manifest is skipped so that the search still reaches the others.
            try (InputStream manifestStream = resources.nextElement().openStream())
            {
               Manifest manifest = new Manifest(manifestStream);
               // check that this is your manifest with the attribute BMW_ODXChecker_JAR-Version
               Attributes attributes = manifest.getMainAttributes();
               String jarVersion = attributes.getValue("BMW_ODXChecker_JAR-Version");
               if (jarVersion != null)
               {
                  this.jarVersion = jarVersion;
                  log.info("BMW_ODXChecker BMW_ODXChecker_JAR-Version found in manifest: " + jarVersion);
               }
            }
            catch (IOException e)
            {
            }
         }
      }
      catch (IOException e)
      {
      }
   }

   @Override
   public List<IMessage> loadPdx(File pdxFile) throws OdxCheckerException
   {
      // Throws if no version is found or no checker serves it, which leaves the previously selected
      // checker and version in place.
      EnumOdxVersion version = getOdxVersion(pdxFile);
      IChecker checker;

      // Any result other than ODX_201 takes the 2.2.0 branch; getOdxVersion returns only those two
      // values.
      if (version == EnumOdxVersion.ODX_201)
      {
         // ODX-Version 2.0.1
         checker = checkerLoader.getChecker201();
         if (checker == null)
         {
            throw new OdxCheckerException(pdxFile.getName()
               + ": ODX-Version 2.0.1 but no checker201");
         }
         // The context class loader is switched only if the loader provides one, and it stays set
         // on the calling thread after this method returns.
         if (checkerLoader.getClassLoaderOdx201() != null)
         {
            Thread.currentThread().setContextClassLoader(
               checkerLoader.getClassLoaderOdx201());
         }
      }
      else
      {
         // ODX-Version 2.2.0
         checker = checkerLoader.getChecker220();
         if (checker == null)
         {
            throw new OdxCheckerException(pdxFile.getName()
               + ": ODX-Version 2.2.0 but no checker220");
         }
         if (checkerLoader.getClassLoaderOdx220() != null)
         {
            Thread.currentThread().setContextClassLoader(
               checkerLoader.getClassLoaderOdx220());
         }
      }

      checkerCurrent = checker;
      odxVersion = version;

      // load pdx
      return checkerCurrent.loadPdx(pdxFile);
   }

   @Override
   public void check()
   {
      checkerCurrent.check();
   }

   @Override
   public void check(IProgress progress)
   {
      checkerCurrent.check(progress);
   }


   @Override
   public void setFilesToBeChecked(List<String> filesToBeChecked)
   {

      // Unlike the configuration setters, this reaches only the current checker, so it has to be
      // called after the loadPdx that selects it.
      checkerCurrent.setFilesToBeChecked(filesToBeChecked);

   }

   @Override
   public void clearData()
   {
      // Clears every checker, not just the current one.
      checkerLoader.getCheckers().forEach(IChecker::clearData);
   }

   @Override
   public String getReportFormat()
   {
      return checkerCurrent.getReportFormat();
   }

   @Override
   public List<IRuleGroup> getRuleGroups()
   {
      // Concatenates groups from all checkers in loader order without removing duplicates;
      // getCurrentRuleGroups gives only the selected checker's groups.
      List<IRuleGroup> ruleGroups = new ArrayList<>();
      for (IChecker checker : checkerLoader.getCheckers())
      {
         ruleGroups.addAll(checker.getRuleGroups());
      }
      return ruleGroups;
   }

   @Override
   public List<IRuleGroup> getCurrentRuleGroups()
   {

      return checkerCurrent.getRuleGroups();
   }

   @Override
   public String getRuleLanguage()
   {
      return checkerCurrent.getRuleLanguage();
   }

   @Override
   public Map<String, String> getRuleMask()
   {
      return checkerCurrent.getRuleMask();
   }

   @Override
   public List<IRuleWrapper> getRules()
   {
      List<IRuleWrapper> rules = new ArrayList<>();
      for (IChecker checker : checkerLoader.getCheckers())
      {
         rules.addAll(checker.getRules()); 
      }
      return rules;
   }

   @Override
   public List<IRuleWrapper> getCurrentRules()
   {
      // Returns null instead of a list when no checker is current.
      if (checkerCurrent == null)
         return null;
      return checkerCurrent.getRules();
   }

   @Override
   public String getRulesLocation()
   {
      return checkerCurrent.getRulesLocation();
   }

   @Override
   public List<IMessage> getRuleViolations()
   {
      return checkerCurrent.getRuleViolations();
   }

   @Override
   public void reloadRules()
   {
      checkerCurrent.reloadRules();
   }

   @Override
   public void reportResult(Writer report)
   {
      checkerCurrent.reportResult(report);

   }

   @Override
   public void reportRuleSet(Writer report)
   {
      checkerCurrent.reportRuleSet(report);
   }

   @Override
   public void setLongnameSupportInRuleMsg(boolean useLongname)
   {
      // Broadcast to all checkers so the setting holds whichever version a later loadPdx selects.
      checkerLoader.getCheckers().forEach(checker -> checker.setLongnameSupportInRuleMsg(useLongname));
   }

   @Override
   public void setReportFormat(String format)
   {
      checkerLoader.getCheckers().forEach(checker -> checker.setReportFormat(format));
   }

   @Override
   public void setRuleLanguage(EnumRuleLanguage lang)
   {
      // Checkers receive the language as its abbreviation string.
      checkerLoader.getCheckers().forEach(checker -> checker.setRuleLanguage(lang.getAbbreviation()));
   }

   @Override
   public void setRuleMask(Map<String, String> ruleMask)
   {
      checkerLoader.getCheckers().forEach(checker -> checker.setRuleMask(ruleMask));
   }

   @Override
   public void setRulePath(File rulePath) throws OdxCheckerException
   {
      try
      {
         // A MalformedURLException stops the loop, so checkers earlier in the list keep the new
         // path and later ones keep the old one.
         for (IChecker checker : checkerLoader.getCheckers())
         {
            checker.setRulePath(rulePath);
         }
      }
      catch (MalformedURLException e)
      {
         throw new OdxCheckerException(e.getClass().getSimpleName() + ": " + e.getMessage());
      }
   }

   @Override
   public void setRulesLocation(URL rulePath, List<String> classNames)
   {
      checkerLoader.getCheckers().forEach(checker -> checker.setRulesLocation(rulePath, classNames));
   }

   /** @return ODX-Version of pdxFile */
   private EnumOdxVersion getOdxVersion(File pdxFile) throws OdxCheckerException
   {
      // Opens the PDX as a zip archive and scans only entries whose names end in .odx-d or .odx-f,
      // compared case-insensitively.
      try (ZipFile zfile = new ZipFile(pdxFile))
      {
         EnumOdxVersion odxVersion = null;
         Enumeration<? extends ZipEntry> en = zfile.entries();
         while (en.hasMoreElements())
         {
            ZipEntry entry = en.nextElement();
            if (entry.getName().toLowerCase().endsWith(".odx-d")
               || entry.getName().toLowerCase().endsWith(".odx-f"))
            {
               InputStream is = zfile.getInputStream(entry);
               Scanner scanner = new Scanner(is);

               // Horizon 0 means the whole entry is searched; the case-insensitive pattern allows
               // spaces around the equals sign, e.g. model-version = "2.2.0".
               String odxVersionFile = scanner.findWithinHorizon(
                  "(?i)MODEL-VERSION *= *\"2.2.0\"", 0);
               if (odxVersionFile != null)
               {
                  odxVersion = EnumOdxVersion.ODX_220;
                  log.info(zfile.getName() + ": " + entry.getName() + ": "
                     + odxVersionFile);
               }
               else
               {
                  // When 2.2.0 is absent the same entry is searched for 2.0.1. For example, an
                  // entry Base.ODX-D containing MODEL-VERSION="2.0.1" fails the first search,
                  // matches here and yields ODX_201.
                  odxVersionFile = scanner.findWithinHorizon(
                     "(?i)MODEL-VERSION *= *\"2.0.1\"", 0);
                  if (odxVersionFile != null)
                  {
                     odxVersion = EnumOdxVersion.ODX_201;
                     log.info(zfile.getName() + ": " + entry.getName() + ": "
                        + odxVersionFile);
                  }
               }
               scanner.close();
               is.close();
               // The first entry that yields a version decides for the whole archive; later
               // entries are not read.
               if (odxVersion != null)
                  break;
            }
         }
         if (odxVersion == null)
         {
            throw new OdxCheckerException(
               "ODX-Version not found in PDX (e.g. MODEL-VERSION=\"2.2.0\"");
         }
         return odxVersion;
      }
      catch (IOException e)
      {
         // I/O failures reach the caller as an OdxCheckerException whose message starts with the
         // exception's simple class name.
         throw new OdxCheckerException(e.getClass().getSimpleName() + ": "
            + e.getMessage());
      }
   }

   @Override
   public List<IDiagLayer> getDiagLayers() 
   {
      return checkerCurrent.getDiagLayers();
   }
   
   @Override
   public EnumOdxVersion getOdxVersion()
   {
      return odxVersion;
   }

   @Override
   public String getVersion()
   {
      return jarVersion;
   }
}
