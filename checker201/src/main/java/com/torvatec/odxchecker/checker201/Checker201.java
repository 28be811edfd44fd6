/*
 * Checker for ODX 2.0.1, which CheckerLoader finds by this class name; it parses with the odx201
 * binding and leaves all else to AbstractChecker.
 */
package com.torvatec.odxchecker.checker201;

import com.torvatec.odxchecker.impl.AbstractChecker;

import java.io.IOException;
import java.io.InputStream;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

import odx201.ODXDocument;

public class Checker201 extends AbstractChecker
{

   public Checker201()
   {
      super("2.0.1");
   }

   @Override
   protected XmlObject parse(InputStream in) throws XmlException, IOException
   {
      return ODXDocument.Factory.parse(in);
   }
}
