/*
 * Sample rule: a diag layer's short name must be a valid identifier. It also describes both
 * sample rule groups.
 */
package com.torvatec.odxchecker.samples;

import com.torvatec.odxchecker.EnumSeverity;
import com.torvatec.odxchecker.ICheckRule;
import com.torvatec.odxchecker.IMessage;
import com.torvatec.odxchecker.IRuleGroupInfoProvider;
import com.torvatec.odxchecker.impl.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlObject;

public class ShortNameRule implements ICheckRule, IRuleGroupInfoProvider
{

   @Override
   public boolean init()
   {
      return true;
   }

   @Override
   public String getRuleGroupName()
   {
      return "Naming";
   }

   @Override
   public String getDescription(String language)
   {
      return "DE".equals(language) ? "Der Kurzname muss ein gueltiger Bezeichner sein."
         : "The short name must be a valid identifier.";
   }

   @Override
   public EnumSeverity getLevel()
   {
      return EnumSeverity.ERROR;
   }

   @Override
   public int getPrio()
   {
      return 1;
   }

   @Override
   public List<IMessage> check(XmlObject diagLayer)
   {
      List<IMessage> found = new ArrayList<>();
      XmlObject[] shortNames = diagLayer.selectPath("./SHORT-NAME");
      // A missing SHORT-NAME becomes the empty string, which fails the pattern below, so an absent
      // name is reported as well.
      String shortName = shortNames.length == 0 ? "" : ((SimpleValue) shortNames[0]).getStringValue();
      // matches requires the whole string to fit: a letter or underscore first, then letters,
      // digits or underscores, e.g. "ECU_1" passes while "1ECU" and "ECU-1" are reported.
      if (!shortName.matches("[A-Za-z_][A-Za-z0-9_]*"))
      {
         // The location is the SHORT-NAME element when one exists, otherwise the diag layer, so
         // the message points as close to the bad value as it can.
         found.add(new Message(null, null, "N001", "Short name '" + shortName + "' is no valid identifier",
            null, "SHORT-NAME", shortNames.length == 0 ? diagLayer : shortNames[0], null, null, null, null));
      }
      return found;
   }

   @Override
   public String getRuleGroupDescription(String ruleGroupName)
   {
      // Also covers "Documentation", the group of LongNameRule; a switch on a null String throws
      // NullPointerException.
      switch (ruleGroupName)
      {
         case "Naming":
            return "Names of diag layers";
         case "Documentation":
            return "Texts that document diag layers";
         default:
            // Any group name other than these two has no description here.
            return null;
      }
   }
}
