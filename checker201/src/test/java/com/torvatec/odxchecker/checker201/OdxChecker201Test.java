/*
 * OdxChecker in static mode with the 2.0.1 checker alone on the classpath, run with the sample
 * rule set and PDX files that the build leaves in target/ of the project's root.
 */
package com.torvatec.odxchecker.checker201;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvatec.odxchecker.EnumOdxVersion;
import com.torvatec.odxchecker.EnumRuleLanguage;
import com.torvatec.odxchecker.EnumSeverity;
import com.torvatec.odxchecker.ICheckRule;
import com.torvatec.odxchecker.IDiagLayer;
import com.torvatec.odxchecker.IMessage;
import com.torvatec.odxchecker.IProgress;
import com.torvatec.odxchecker.IRuleGroup;
import com.torvatec.odxchecker.IRuleWrapper;
import com.torvatec.odxchecker.OdxCheckerException;
import com.torvatec.odxchecker.impl.OdxChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.xmlbeans.XmlObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class OdxChecker201Test
{

   /**
    * The relative path resolves against this module's folder, so ../target is the target folder of
    * the project's root, where the sample PDX files lie.
    */
   private static final File SAMPLE201 = new File("../target/samples/sample201.pdx");
   /**
    * Parses as 2.0.1, yet the base variant's short name 'Bad-Name' holds a hyphen, so the Naming
    * rule reports one N001 for every copy of this text that is loaded; the last file test loads it
    * twice and expects two N001.
    */
   private static final String GOOD = "<ODX MODEL-VERSION=\"2.0.1\"><DIAG-LAYER-CONTAINER><SHORT-NAME>C</SHORT-NAME>"
      + "<BASE-VARIANTS><BASE-VARIANT><SHORT-NAME>Bad-Name</SHORT-NAME><LONG-NAME>B</LONG-NAME></BASE-VARIANT>"
      + "</BASE-VARIANTS></DIAG-LAYER-CONTAINER></ODX>";

   /**
    * JUnit gives each test a fresh empty folder; pdx() always writes test.pdx there, so a second
    * call within one test would overwrite the first archive.
    */
   @TempDir
   Path dir;

   /**
    * Each test gets a new OdxChecker from setUp, so loaded files, masks, languages and formats
    * never carry over from one test to the next.
    */
   private OdxChecker checker;

   /** A rule whose init() fails. */
   public static class FailingInitRule implements ICheckRule
   {
      /**
       * Returning false makes reloadRules log the class and skip it, although it implements
       * ICheckRule; the class is public and static with an implicit public no-argument
       * constructor, so reflection can create it.
       */
      public boolean init() { return false; }
      public String getRuleGroupName() { return "Failing"; }
      public String getDescription(String language) { return ""; }
      public EnumSeverity getLevel() { return EnumSeverity.ERROR; }
      public int getPrio() { return 0; }
      public List<IMessage> check(XmlObject diagLayer) { return new ArrayList<>(); }
   }

   @BeforeEach
   void setUp() throws OdxCheckerException
   {
      // Every test starts from the sample rule set; a test that needs another set replaces it with
      // setRulesLocation.
      checker = new OdxChecker();
      checker.setRulePath(new File("../target/rules"));
   }

   /**
    * Takes pairs of entry name and content, e.g. ("a.odx-d", text); an odd count fails on
    * namesAndContents[i + 1]. Entries are written in argument order, the order in which loadPdx
    * reports their errors, and the archive is closed before it is returned so ZipFile can read it.
    */
   private File pdx(String... namesAndContents) throws IOException
   {
      File file = dir.resolve("test.pdx").toFile();
      try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file)))
      {
         for (int i = 0; i < namesAndContents.length; i += 2)
         {
            zip.putNextEntry(new ZipEntry(namesAndContents[i]));
            zip.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
         }
      }
      return file;
   }

   private static List<String> codes(List<IMessage> messages)
   {
      // Sorting makes the assertions independent of rule priority and layer order.
      return messages.stream().map(IMessage::getCode).sorted().collect(Collectors.toList());
   }

   @Test
   void checksSamplePdx() throws OdxCheckerException
   {
      // An empty list means every ODX entry of the sample parsed.
      assertEquals(List.of(), checker.loadPdx(SAMPLE201));
      assertEquals(EnumOdxVersion.ODX_201, checker.getOdxVersion());
      checker.check();

      List<IMessage> violations = checker.getRuleViolations();
      // The sample is expected to break exactly two rules, one in each group.
      assertEquals(List.of("D001", "N001"), codes(violations));
      IMessage shortName = violations.stream().filter(m -> m.getCode().equals("N001")).findFirst().get();
      assertEquals("ShortNameRule", shortName.getRule());
      assertEquals("Naming", shortName.getRuleGroup());
      assertEquals(EnumSeverity.ERROR, shortName.getLevel());
      assertEquals("The short name must be a valid identifier.", shortName.getRuleDescription());
      assertEquals("Engine-2017", shortName.getDiaglayerSN());
      assertEquals("Engine control unit 2017", shortName.getDiaglayerLN());
      // The path is the PDX path and the entry name joined by '!', as loadPdx keys its documents.
      assertTrue(shortName.getFilepath().endsWith("sample201.pdx!engine.odx-d"));
      assertEquals("Short name 'Engine-2017' is no valid identifier", shortName.getMsg());

      // Class names are the element names of the layers, in the order check collects them.
      assertEquals(List.of("PROTOCOL:UDS_On_CAN", "BASE-VARIANT:Engine", "ECU-VARIANT:Engine-2017"),
         checker.getDiagLayers().stream().map(l -> l.getClassName() + ":" + l.getShortName())
            .collect(Collectors.toList()));

      // clearData drops the loaded documents, so the second check finds no layer and reports
      // nothing; it also shows that check replaces earlier results instead of adding to them.
      checker.clearData();
      checker.check();
      assertEquals(List.of(), checker.getRuleViolations());
      assertEquals(List.<IDiagLayer>of(), checker.getDiagLayers());
   }

   @Test
   void ruleMaskDecidesActiveRulesAndGroupStatus() throws OdxCheckerException
   {
      // Only the key counts: applyRuleMask tests containsKey with the rule's simple class name, so
      // ShortNameRule becomes active and every other rule inactive; the value "Naming" is never
      // read.
      checker.setRuleMask(Map.of("ShortNameRule", "Naming"));
      Map<String, IRuleGroup> groups = checker.getRuleGroups().stream()
         .collect(Collectors.toMap(IRuleGroup::getName, g -> g));
      // Naming is active because every rule in it is active; Documentation has no active rule
      // left, so it is inactive rather than mixed.
      assertEquals(IRuleGroup.Status.active, groups.get("Naming").getStatus());
      assertEquals(IRuleGroup.Status.inactive, groups.get("Documentation").getStatus());
      // The description comes from a rule that implements IRuleGroupInfoProvider.
      assertEquals("Texts that document diag layers", groups.get("Documentation").getDescription());
      // Each group carries the ODX version of the checker that loaded it.
      assertEquals("2.0.1", groups.get("Naming").getVersion());

      checker.loadPdx(SAMPLE201);
      checker.check();
      assertEquals(List.of("N001"), codes(checker.getRuleViolations()));

      // A null mask activates every rule again; check runs over the documents that are still
      // loaded.
      checker.setRuleMask(null);
      checker.check();
      assertEquals(List.of("D001", "N001"), codes(checker.getRuleViolations()));
   }

   @Test
   void reportsInLanguageAndFormat() throws OdxCheckerException
   {
      checker.setRuleLanguage(EnumRuleLanguage.GERMAN);
      checker.setLongnameSupportInRuleMsg(true);
      checker.loadPdx(SAMPLE201);
      checker.check();

      StringWriter text = new StringWriter();
      checker.reportRuleSet(text);
      // The text format leaves out the header line, so two lines mean two rules in the sample set.
      assertEquals(2, text.toString().lines().count());
      assertTrue(text.toString().contains("ShortNameRule | Naming | Der Kurzname muss ein gueltiger Bezeichner sein."));

      // The format name is compared case-insensitively; any value other than CSV gives text.
      checker.setReportFormat("CSV");
      StringWriter csv = new StringWriter();
      checker.reportResult(csv);
      List<String> lines = csv.toString().lines().collect(Collectors.toList());
      assertEquals("\"Message\",\"Rule\",\"Description\",\"Group\",\"Short-Name\",\"Long-Name\",\"Path\"", lines.get(0));
      // With long-name support the message ends in "(short name, long name)"; the Path column
      // holds the xpath of the finding, not the file path.
      assertTrue(lines.contains("\"Short name 'Engine-2017' is no valid identifier (Engine-2017, Engine control unit 2017)\","
         + "\"ShortNameRule\",\"Der Kurzname muss ein gueltiger Bezeichner sein.\",\"Naming\",\"Engine-2017\","
         + "\"Engine control unit 2017\",\"SHORT-NAME\""), lines.toString());
   }

   @Test
   void cancelStopsTheCheckAndKeepsWhatWasFound() throws OdxCheckerException
   {
      List<String> steps = new ArrayList<>();
      checker.loadPdx(SAMPLE201);
      checker.check(new IProgress()
      {
         public void updateGUIInProgress(String msg, int current, int max)
         {
            steps.add(msg + " " + current + "/" + max);
         }

         public boolean isCanceled()
         {
            // False before the first progress call and true after it. Trace: step 0 finds no
            // cancel, records "ShortNameRule 0/2" and runs that rule; step 1 sees the cancel and
            // returns, so only N001 is kept.
            return !steps.isEmpty();
         }
      });
      // Rules run in priority order: ShortNameRule (1) before LongNameRule (2).
      assertEquals(List.of("ShortNameRule 0/2"), steps);
      assertEquals(List.of("N001"), codes(checker.getRuleViolations()));
   }

   @Test
   void skipsClassesThatAreNoUsableRules() throws Exception
   {
      // The empty temp folder adds no classes, so all three names resolve through the parent
      // loader: FailingInitRule fails init, this test class is no ICheckRule and no.such.Rule is
      // not found, leaving no rule at all.
      checker.setRulesLocation(dir.toUri().toURL(), List.of(FailingInitRule.class.getName(),
         OdxChecker201Test.class.getName(), "no.such.Rule"));
      assertEquals(List.<IRuleWrapper>of(), checker.getRules());
   }

   @Test
   void unparsableEntriesAndFilesBecomeErrorsAndAreLeftOut() throws Exception
   {
      // One entry parses; broken.odx-d is not well-formed and other.odx-d has no ODX root, so both
      // are expected to fail to parse.
      List<IMessage> messages = checker.loadPdx(pdx("good.odx-d", GOOD, "broken.odx-d", "<ODX MODEL-VERSION=\"2.0.1\">",
         "other.odx-d", "<NO-ODX/>"));
      // Only the two failing entries give messages, in the order of the archive.
      assertEquals(2, messages.size());
      assertEquals(EnumSeverity.ERROR, messages.get(0).getLevel());
      assertTrue(messages.get(0).getMsg().contains("broken.odx-d"), messages.get(0).getMsg());
      assertTrue(messages.get(1).getMsg().contains("other.odx-d"), messages.get(1).getMsg());

      Path onDisk = Files.writeString(dir.resolve("disk.odx-d"), GOOD);
      // The file list is read only when check runs, so the missing file becomes a LOAD violation
      // there instead of an exception here. good.odx-d from the archive and disk.odx-d each give
      // one N001.
      checker.setFilesToBeChecked(List.of(onDisk.toString(), dir.resolve("missing.odx-d").toString()));
      checker.check();
      assertEquals(List.of("LOAD", "N001", "N001"), codes(checker.getRuleViolations()));
   }

   @Test
   void loadPdxRejectsWhatItCannotCheck() throws Exception
   {
      // A PDX without MODEL-VERSION is expected to be refused with an exception rather than a
      // message list.
      OdxCheckerException noVersion = assertThrows(OdxCheckerException.class,
         () -> checker.loadPdx(pdx("a.odx-d", "<ODX><DIAG-LAYER-CONTAINER/></ODX>")));
      assertTrue(noVersion.getMessage().startsWith("ODX-Version not found in PDX"));

      File noZip = Files.writeString(dir.resolve("plain.pdx"), "no zip").toFile();
      // The message is expected to start with the simple class name of the zip failure.
      assertTrue(assertThrows(OdxCheckerException.class, () -> checker.loadPdx(noZip)).getMessage()
         .startsWith("ZipException"));

      checker.loadPdx(SAMPLE201);
      // With only the 2.0.1 checker on the class path, a 2.2.0 PDX is refused with this message.
      assertEquals("sample220.pdx: ODX-Version 2.2.0 but no checker220", assertThrows(OdxCheckerException.class,
         () -> checker.loadPdx(new File("../target/samples/sample220.pdx"))).getMessage());
      // The refused file leaves the loaded 2.0.1 data checkable.
      assertEquals(EnumOdxVersion.ODX_201, checker.getOdxVersion());
      checker.check();
      assertEquals(List.of("D001", "N001"), codes(checker.getRuleViolations()));
   }
}
