/*
 * Finds and instantiates the version-specific IChecker implementations, either from this class's
 * own classpath (static mode) or from jar files in ./libdynamic (dynamic mode). The constructor
 * tries static mode first. It throws OdxCheckerException for any invalid mix of checker and ODX
 * library classes, and it falls back to dynamic mode only when no checker class is present. Static
 * mode yields exactly one checker and leaves both class loaders null; dynamic mode yields both
 * checkers, each from its own URLClassLoader.
 */
package com.torvatec.odxchecker.impl;

import com.torvatec.odxchecker.IChecker;
import com.torvatec.odxchecker.OdxCheckerException;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class CheckerLoader {

    private static final Logger log = Logger.getLogger(CheckerLoader.class.getName());
    
    /**
     * Each message names one invalid classpath combination found by loadOneCheckerStatic, and each
     * is both logged and thrown.
     */
    private static final String ERR_STATIC_TWO_CHECKER = "Found two ODX-Checker in classpath. In static mode only one ODX-Version is supported.";
    private static final String ERR_STATIC_TWO_ODX_LIBS = "Found two ODX-Libs in classpath. In static mode only one ODX-Version is supported.";
    private static final String ERR_STATIC_ODX201_CHECKER220 = "Found ODX checker220 and odx201 in classpath. Combination not vald!";
    private static final String ERR_STATIC_ODX220_CHECKER201 = "Found ODX checker201 and odx220 in classpath. Combination not vald!";
    private static final String ERR_STATIC_CHECKER201_NO_ODX201 = "Found ODX checker201 but no odx201 in classpath!";
    private static final String ERR_STATIC_CHECKER220_NO_ODX220 = "Found ODX checker220 but no odx220 in classpath!";
    
    /**
     * Set only by dynamic loading; both stay null in static mode.
     */
    private URLClassLoader classLoaderOdx201 = null;
    private URLClassLoader classLoaderOdx220 = null;
    /**
     * Static mode sets at most one of these; dynamic mode sets both.
     */
    private IChecker checker201 = null;
    private IChecker checker220 = null;
    
    /**
     * Construction succeeds only with at least one checker: static mode returns true after
     * creating one; otherwise dynamic mode either creates both or throws.
     */
    protected CheckerLoader() throws OdxCheckerException {
        if (!loadOneCheckerStatic()) {
            loadBothCheckerDynamic();
        }
    }
    
    private boolean loadBothCheckerDynamic() throws OdxCheckerException {
        log.info("loadBothCheckerDynamic()");
        
        // Relative paths resolve against the JVM's working directory, not against the location of
        // this class. URLClassLoader does not check that the jars exist, so a missing jar surfaces
        // as ClassNotFoundException from loadClass.
        try {
            // Load odx201 checker 
            URL[] urlsOdx201 = new URL[] {
                new File("./libdynamic/checker201.jar").toURI().toURL(),
                new File("./libdynamic/odx201.jar").toURI().toURL(),
                new File("./libdynamic/odx201-cc.jar").toURI().toURL()
            };
            // A separate loader per version keeps the 201 and 220 jar sets apart, so classes with
            // the same name in both sets do not clash.
            classLoaderOdx201 = new URLClassLoader(urlsOdx201);
            
            Class<?> clazzChecker201 = classLoaderOdx201.loadClass("com.torvatec.odxchecker.checker201.Checker201");
            checker201 = (IChecker) clazzChecker201.newInstance();
            
            // Load odx220 checker
            URL[] urlsOdx220 = new URL[] {
                new File("./libdynamic/checker220.jar").toURI().toURL(),
                new File("./libdynamic/odxlib.jar").toURI().toURL(),
                new File("./libdynamic/odx220.jar").toURI().toURL(),
                new File("./libdynamic/odxcc220.jar").toURI().toURL()
            };
            classLoaderOdx220 = new URLClassLoader(urlsOdx220);
            
            Class<?> clazzChecker220 = classLoaderOdx220.loadClass("com.torvatec.odxchecker.checker220.Checker220");
            checker220 = (IChecker) clazzChecker220.newInstance();
            
        } catch (MalformedURLException | InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            // The text is the exception's simple class name, a colon and its message; it is logged
            // and then rethrown as OdxCheckerException, after the loaders created so far close their jars.
            String err = e.getClass().getSimpleName() + ": " + e.getMessage(); 
            log.severe(err);
            for (URLClassLoader loader : new URLClassLoader[] {classLoaderOdx201, classLoaderOdx220}) {
                try {
                    if (loader != null) {
                        loader.close();
                    }
                } catch (IOException closeError) {
                }
            }
            throw new OdxCheckerException(err);
        }
        log.info("Dynamic loading of ODX201 and ODX220 successful.");
        return true;
    }
    
    /**
     * Returns true after creating the single checker found on the classpath, returns false when
     * neither checker class is present, and throws for any invalid combination.
     */
    private boolean loadOneCheckerStatic() throws OdxCheckerException {
        log.info("loadOneCheckerStatic()");
        
        Class<?> clazzChecker201;
        Class<?> clazzChecker220;
        Class<?> clazzOdx201;
        Class<?> clazzOdx220;
        
        // Each lookup turns ClassNotFoundException into null, so the four results record what is
        // present; getClass() gives the runtime class, so a subclass's loader is used.
        try {
            clazzChecker201 = getClass().getClassLoader().loadClass("com.torvatec.odxchecker.checker201.Checker201");
        } catch (ClassNotFoundException e) {
            clazzChecker201 = null;
        }
        
        try {
            clazzChecker220 = getClass().getClassLoader().loadClass("com.torvatec.odxchecker.checker220.Checker220");
        } catch (ClassNotFoundException e) {
            clazzChecker220 = null;
        }
        
        try {
            clazzOdx201 = getClass().getClassLoader().loadClass("odx201.ODX");
        } catch (ClassNotFoundException e) {
            clazzOdx201 = null;
        }
        
        try {
            clazzOdx220 = getClass().getClassLoader().loadClass("odx220.ODX");
        } catch (ClassNotFoundException e) {
            clazzOdx220 = null;
        }
        
        // Both Checkers are in the classpath -> throw new exception
        if (clazzChecker201 != null && clazzChecker220 != null) {
            log.severe(ERR_STATIC_TWO_CHECKER);
            throw new OdxCheckerException(ERR_STATIC_TWO_CHECKER);
        } else
        
        // Both ODX libs are in the classpath -> throw new exception
        if (clazzOdx201 != null && clazzOdx220 != null) {
            log.severe(ERR_STATIC_TWO_ODX_LIBS);
            throw new OdxCheckerException(ERR_STATIC_TWO_ODX_LIBS);
        } else 
        
        // ODX Checker220 is in classpath but the ODX-Lib is odx201 -> not vald!
        if (clazzOdx201 != null && clazzChecker220 != null) {
            log.severe(ERR_STATIC_ODX201_CHECKER220);
            throw new OdxCheckerException(ERR_STATIC_ODX201_CHECKER220);
        } else 
        
        // ODX Checker201 is in classpath but the ODX-Lib is odx220 -> not vald!
        if (clazzOdx220 != null && clazzChecker201 != null) {
            log.severe(ERR_STATIC_ODX220_CHECKER201);
            throw new OdxCheckerException(ERR_STATIC_ODX220_CHECKER201);
        } else 
        
        // ODX Checker201 is in classpath but the ODX-Lib odx201 is missing -> not vald!
        if (clazzChecker201 != null && clazzOdx201 == null) {
            log.severe(ERR_STATIC_CHECKER201_NO_ODX201);
            throw new OdxCheckerException(ERR_STATIC_CHECKER201_NO_ODX201);
        } else 
        
        // ODX Checker220 is in classpath but the ODX-Lib odx220 is missing -> not vald!
        if (clazzChecker220 != null && clazzOdx220 == null) {
            log.severe(ERR_STATIC_CHECKER220_NO_ODX220);
            throw new OdxCheckerException(ERR_STATIC_CHECKER220_NO_ODX220);
        } 
        
        // Nothing found in the classpath (next step is to try to load all jars from the folder ./libdynamic)
        else if (clazzChecker201 == null && clazzChecker220 == null) {
            log.info("No ODX checker found in classpath -> try to load jars dynamic from ./libdynamic");
            return false;
        } 
        
        // Load existing checkers
        else {
            try {
                if (clazzChecker220 != null) {
                    log.info("Found ODX-Checker 220 -> running in ODX version 220");
                    checker220 = (IChecker) clazzChecker220.newInstance();
                }
                if (clazzChecker201 != null) {
                    log.info("Found ODX-Checker 201 -> running in ODX version 201");
                    checker201 = (IChecker) clazzChecker201.newInstance();
                }
            } catch (InstantiationException | IllegalAccessException e) {
                String err = e.getClass().getSimpleName() + ": " + e.getMessage();
                log.severe(err);
                throw new OdxCheckerException(err);
            }
            return true;
        }
    }
    
    /**
     * Null when that version was not loaded, as for the other version in static mode.
     */
    protected IChecker getChecker201() {
        return this.checker201;
    }

    protected IChecker getChecker220() {
        return this.checker220;
    }
    
    protected URLClassLoader getClassLoaderOdx201() {
        return this.classLoaderOdx201;
    }
    
    protected URLClassLoader getClassLoaderOdx220() {
        return this.classLoaderOdx220;
    }
    
    /**
     * Builds a new list on each call, with 201 before 220 and nulls skipped; after construction it
     * holds one checker in static mode and two in dynamic mode.
     */
    protected List<IChecker> getCheckers() {
        List<IChecker> checkers = new ArrayList<IChecker>();
        
        if (checker201 != null) {
            checkers.add(checker201);
        }
        if (checker220 != null) {
            checkers.add(checker220);
        }
        return checkers;
    }
}
