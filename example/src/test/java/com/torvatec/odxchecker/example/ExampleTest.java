/*
 * The example in dynamic mode: no checker is on the test classpath, and the tests run in target/
 * of the project's root, beside libdynamic/, rules/ and samples/.
 */
package com.torvatec.odxchecker.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvatec.odxchecker.impl.OdxChecker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;

import org.apache.logging.log4j.LogManager;
import org.apache.xmlbeans.XmlObject;
import org.junit.jupiter.api.Test;

public class ExampleTest
{

   @Test
   void checksBothVersionsInOneRun() throws Exception
   {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      PrintStream stdout = System.out;
      System.setOut(new PrintStream(output, true));
      try
      {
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
      assertEquals(2, text.split("Short name 'Engine-2017' is no valid identifier \\| ShortNameRule").length - 1, text);
      assertTrue(text.contains("== nothing.pdx\nNoSuchFileException"), text);
   }

   @Test
   void refusesTwoCheckersOnOneClasspath() throws Exception
   {
      URL[] urls = {location(OdxChecker.class), location(XmlObject.class), location(LogManager.class),
         new File("libdynamic/checker201.jar").toURI().toURL(), new File("libdynamic/odx201.jar").toURI().toURL(),
         new File("libdynamic/checker220.jar").toURI().toURL(), new File("libdynamic/odx220.jar").toURI().toURL()};
      try (URLClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader()))
      {
         Class<?> checker = loader.loadClass(OdxChecker.class.getName());
         InvocationTargetException e = assertThrows(InvocationTargetException.class,
            () -> checker.getConstructor().newInstance());
         assertEquals("Found two ODX-Checker in classpath. In static mode only one ODX-Version is supported.",
            e.getCause().getMessage());
      }
   }

   private static URL location(Class<?> clazz)
   {
      return clazz.getProtectionDomain().getCodeSource().getLocation();
   }
}
