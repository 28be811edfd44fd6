/*
 * Checker for ODX 2.2.0, which CheckerLoader finds by this class name; it parses with the odx220
 * binding and leaves all else to AbstractChecker.
 */
package com.torvatec.odxchecker.checker220;

import com.torvatec.odxchecker.impl.AbstractChecker;

import java.io.IOException;
import java.io.InputStream;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

import odx220.ODXDocument;

public class Checker220 extends AbstractChecker
{

   public Checker220()
   {
      super("2.2.0");
   }

   @Override
   protected XmlObject parse(InputStream in) throws XmlException, IOException
   {
      return ODXDocument.Factory.parse(in);
   }
}
