/*
 * Sample rule: a diag layer should have a long name that is not blank.
 */
package com.torvatec.odxchecker.samples;

import com.torvatec.odxchecker.EnumSeverity;
import com.torvatec.odxchecker.ICheckRule;
import com.torvatec.odxchecker.IMessage;
import com.torvatec.odxchecker.impl.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlObject;

/**
 * Reports at most one message per diag layer, and only the first direct LONG-NAME child is
 * examined, so later LONG-NAME siblings are ignored.
 */
public class LongNameRule implements ICheckRule
{

   @Override
   public boolean init()
   {
      return true;
   }

   @Override
   public String getRuleGroupName()
   {
      return "Documentation";
   }

   @Override
   public String getDescription(String language)
   {
      return "DE".equals(language) ? "Eine Diagnoseschicht sollte einen Langnamen haben."
         : "A diag layer should have a long name.";
   }

   @Override
   public EnumSeverity getLevel()
   {
      return EnumSeverity.WARNING;
   }

   @Override
   public int getPrio()
   {
      return 2;
   }

   @Override
   public List<IMessage> check(XmlObject diagLayer)
   {
      List<IMessage> found = new ArrayList<>();
      XmlObject[] longNames = diagLayer.selectPath("./LONG-NAME");
      // The length test short-circuits, so the cast is only reached when an element exists;
      // isBlank also catches whitespace-only text, e.g. "  " is reported like a missing name.
      if (longNames.length == 0 || ((SimpleValue) longNames[0]).getStringValue().isBlank())
      {
         // The diag layer itself is given as the location, because there may be no LONG-NAME
         // element to point at.
         found.add(new Message(null, null, "D001", "Diag layer has no long name", null, "LONG-NAME",
            diagLayer, null, null, null, null));
      }
      // An empty list means the layer passed.
      return found;
   }
}
