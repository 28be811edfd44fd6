/*
 * The example in dynamic mode: no checker is on the test classpath, and the tests run in target/
 * of the project's root, beside libdynamic/, rules/ and samples/.
 */
package com.torvatec.odxchecker.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvatec.odxchecker.OdxCheckerException;
import com.torvatec.odxchecker.impl.OdxChecker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.xmlbeans.XmlObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ExampleTest
{

   @Test
   void checksBothVersionsInOneRun() throws Exception
   {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      PrintStream stdout = System.out;
      // Standard output is captured with auto-flush and restored in finally, even if main throws.
      System.setOut(new PrintStream(output, true));
      try
      {
         // Paths are relative to target/ of the project's root; nothing.pdx does not exist there.
         Example.main(new String[] {"rules", "samples/sample201.pdx", "samples/sample220.pdx", "nothing.pdx"});
      }
      finally
      {
         System.setOut(stdout);
      }
      String text = output.toString();
      assertTrue(text.startsWith("Checker version: 1.0.0"), text);
      assertTrue(text.contains("ODX version: ODX_201"), text);
      assertTrue(text.contains("ODX version: ODX_220"), text);
      // Splitting counts the occurrences: parts minus one. In the text report the message is
      // followed by " | ShortNameRule" (the pipe escaped for the regex), and each of the two
      // samples is expected to give it once.
      assertEquals(2, text.split("Short name 'Engine-2017' is no valid identifier \\| ShortNameRule").length - 1, text);
      // A missing PDX is expected to print the simple name of the exception right after its header
      // line.
      assertTrue(text.contains("== nothing.pdx\nNoSuchFileException"), text);
   }

   @Test
   void refusesTwoCheckersOnOneClasspath() throws Exception
   {
      // Core, XMLBeans and Log4j come from their code locations, plus the jars of both checkers;
      // the platform parent hides the test's own class path, so OdxChecker is loaded afresh with
      // both checkers visible.
      URL[] urls = {location(OdxChecker.class), location(XmlObject.class), location(LogManager.class),
         new File("libdynamic/checker201.jar").toURI().toURL(), new File("libdynamic/odx201.jar").toURI().toURL(),
         new File("libdynamic/checker220.jar").toURI().toURL(), new File("libdynamic/odx220.jar").toURI().toURL()};
      try (URLClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader()))
      {
         Class<?> checker = loader.loadClass(OdxChecker.class.getName());
         // Reflection wraps the constructor's exception, so its message is read from the cause.
         InvocationTargetException e = assertThrows(InvocationTargetException.class,
            () -> checker.getConstructor().newInstance());
         assertEquals("Found two ODX-Checker in classpath. In static mode only one ODX-Version is supported.",
            e.getCause().getMessage());
      }
   }

   /**
    * Dynamic mode with the 2.2.0 jars missing, in a child JVM that runs main in a folder of its
    * own: the refused checker leaves none of that folder's files open, neither the 2.0.1 jar nor
    * a manifest read from the class path.
    */
   @Test
   void refusedDynamicLoadLeavesNoFileOpen(@TempDir Path dir) throws Exception
   {
      // The child's folder gets only the 2.0.1 jars, so the 2.2.0 checker cannot be found there.
      Files.createDirectories(dir.resolve("libdynamic"));
      Files.copy(Path.of("libdynamic/checker201.jar"), dir.resolve("libdynamic/checker201.jar"));
      Files.copy(Path.of("libdynamic/odx201.jar"), dir.resolve("libdynamic/odx201.jar"));
      Files.createDirectories(dir.resolve("META-INF"));
      // With this manifest in it, the folder on the child's class path holds a manifest that class
      // loading may open.
      Files.writeString(dir.resolve("META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\n");
      // The child runs main below with the test class path plus the folder, inside that folder;
      // its error output is dropped so only standard output is compared.
      Process child = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
         System.getProperty("java.class.path") + File.pathSeparator + dir, ExampleTest.class.getName())
         .directory(dir.toFile()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
      // Reading all output before waitFor keeps the child from blocking on a full pipe.
      String output = new String(child.getInputStream().readAllBytes()).trim();
      assertEquals(0, child.waitFor());
      assertEquals("ClassNotFoundException: com.torvatec.odxchecker.checker220.Checker220, open: []", output);
   }

   /** The child JVM of refusedDynamicLoadLeavesNoFileOpen. */
   public static void main(String[] args) throws IOException
   {
      // Stays null, and prints as "null", if the constructor succeeds.
      String refused = null;
      try
      {
         new OdxChecker();
      }
      catch (OdxCheckerException e)
      {
         refused = e.getMessage();
      }
      List<String> open = new ArrayList<>();
      // On Linux each entry in /proc/self/fd is a link to a file this process holds open.
      try (DirectoryStream<Path> descriptors = Files.newDirectoryStream(Path.of("/proc/self/fd")))
      {
         for (Path descriptor : descriptors)
         {
            try
            {
               Path file = Files.readSymbolicLink(descriptor);
               // Only files below the working folder count, i.e. the copied jars and the manifest.
               if (file.startsWith(Path.of("").toAbsolutePath()))
                  open.add(file.toString());
            }
            catch (IOException e)
            {
               // The directory stream's own descriptor is gone once the listing ends.
            }
         }
      }
      System.out.println(refused + ", open: " + open);
   }

   private static URL location(Class<?> clazz)
   {
      // The jar or class folder the class was loaded from.
      return clazz.getProtectionDomain().getCodeSource().getLocation();
   }
}
