/*
 * OdxChecker in static mode with the 2.2.0 checker alone on the classpath.
 */
package com.torvatec.odxchecker.checker220;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torvatec.odxchecker.EnumOdxVersion;
import com.torvatec.odxchecker.IMessage;
import com.torvatec.odxchecker.impl.OdxChecker;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

public class OdxChecker220Test
{

   @Test
   void checksSamplePdx() throws Exception
   {
      // The same rule set as the 2.0.1 test; the 2.2.0 sample is expected to break the same two
      // rules, so the rules work on both bindings.
      OdxChecker checker = new OdxChecker();
      checker.setRulePath(new File("../target/rules"));
      // An empty list means all entries parsed.
      assertEquals(List.of(), checker.loadPdx(new File("../target/samples/sample220.pdx")));
      assertEquals(EnumOdxVersion.ODX_220, checker.getOdxVersion());
      checker.check();
      assertEquals(List.of("D001", "N001"), checker.getRuleViolations().stream().map(IMessage::getCode).sorted()
         .collect(Collectors.toList()));
   }
}
