/*
 * Example caller of IOdxChecker: checks each PDX file given with the rule set in the given folder
 * and writes the rule set and the violations to standard output.
 */
package com.torvatec.odxchecker.example;

import com.torvatec.odxchecker.EnumRuleLanguage;
import com.torvatec.odxchecker.IMessage;
import com.torvatec.odxchecker.IOdxChecker;
import com.torvatec.odxchecker.IProgress;
import com.torvatec.odxchecker.OdxCheckerException;
import com.torvatec.odxchecker.impl.OdxChecker;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class Example
{

   public static void main(String[] args) throws OdxCheckerException
   {
      // Needs the rule folder and at least one more argument.
      if (args.length < 2)
      {
         System.err.println("Usage: Example RULE-FOLDER [--lang DE|EN] [--format TEXT|CSV] PDX-FILE...");
         return;
      }
      IOdxChecker checker = new OdxChecker();
      System.out.println("Checker version: " + checker.getVersion());
      checker.setRulePath(new File(args[0]));
      List<String> pdxFiles = new ArrayList<>();
      // Options may stand anywhere after the folder; every other argument, even an unknown option
      // or a trailing --lang without a value, is taken as a PDX path.
      for (int i = 1; i < args.length; i++)
      {
         if (args[i].equals("--lang") && i + 1 < args.length)
         {
            String code = args[++i];
            // The code must match an abbreviation exactly; an unknown code leaves the language as
            // it was.
            for (EnumRuleLanguage language : EnumRuleLanguage.values())
            {
               if (language.getAbbreviation().equals(code))
                  checker.setRuleLanguage(language);
            }
         }
         else if (args[i].equals("--format") && i + 1 < args.length)
            checker.setReportFormat(args[++i]);
         else
            pdxFiles.add(args[i]);
      }

      IProgress progress = new IProgress()
      {
         public void updateGUIInProgress(String msg, int current, int max)
         {
            // Shown one-based, e.g. index 0 of 2 prints "(1/2)".
            System.out.println("Checking " + msg + " (" + (current + 1) + "/" + max + ")");
         }

         public boolean isCanceled()
         {
            return false;
         }
      };
      // One writer for all reports, sharing standard output with the println lines.
      PrintWriter out = new PrintWriter(System.out);
      for (String pdx : pdxFiles)
      {
         System.out.println("== " + pdx);
         try
         {
            for (IMessage message : checker.loadPdx(new File(pdx)))
               System.out.println(message.getLevel() + ": " + message.getMsg());
         }
         catch (OdxCheckerException e)
         {
            // A refused PDX is reported and skipped; the remaining files are still checked.
            System.out.println(e.getMessage());
            continue;
         }
         System.out.println("ODX version: " + checker.getOdxVersion());
         checker.check(progress);
         System.out.println("-- Rule set");
         checker.reportRuleSet(out);
         System.out.println("-- Violations");
         checker.reportResult(out);
         // The next PDX is checked on its own.
         checker.clearData();
      }
   }
}
