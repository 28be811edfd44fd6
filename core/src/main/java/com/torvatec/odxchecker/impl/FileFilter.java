/*
 * File-name filter usable both by Swing file choosers and by java.io listing calls, since it
 * extends the Swing filter and implements java.io.FileFilter. A filter matches by case-sensitive
 * name suffix and builds a display description from its name and suffixes. Two shared instances
 * exist: ODX for the ODX file suffixes, and DIR, which accepts only directories.
 */
package com.torvatec.odxchecker.impl;

import java.io.File;

public class FileFilter extends javax.swing.filechooser.FileFilter implements java.io.FileFilter {

    public static FileFilter ODX = new FileFilter("ODX-Files", new String[] {".odx", ".odx-d", ".odx-c", ".odx-cs", ".odx-v", ".odx-m", ".odx-f", ".odx-fd", ".odx-e"});
    /**
     * Null suffixes give a description of just "Directory"; the overriding accept(File) replaces
     * suffix matching with a directory test.
     */
    public static FileFilter DIR = new FileFilter("Directory", (String[])null)
    {
        public boolean accept(File file) 
        {
            return file.isDirectory();
        }
    };

    /**
     * Holds the caller's array itself, not a copy, so changes to that array change what the filter
     * matches.
     */
    private String[] ext;
    private String desc;

    /**
     * Einfacher Filter, dessen Komponente auf einer Erweiterung -ein String- (zB. "*.java") basiert.
     *
     * @param name der Name des Filters.
     * @param ext  Erweiterung auf die der Dateinamensfilter eingeschraenkt werden soll.
     */
    public FileFilter(String name, String ext) {
        // Wraps the single suffix in a one-element array; assign then stores that same array.
        this.ext = new String[1];
        this.ext[0] = ext;
        assign(name, this.ext);
    }

    /**
     * Einfacher Filter, dessen Komponente auf einem Suffix -ein String Array- (zB. "*.java", "*.doc") basiert.
     *
     * @param name der Name des Filters.
     * @param ext  Erweiterungen auf die der Dateinamensfilter eingeschraenkt werden soll.
     */
    public FileFilter(String name, String[] ext) {
        assign(name, ext);
    }

    /**
     * Initialisierung.
     * Aus Name und Erweiterungen wird die Beschreibung erstellt.
     */
    private void assign(String name, String[] ext) {
        // zunaechst die Erweiterung kopieren
        this.ext = ext;

        // Beschreibung aus Name und Erweiterungen sammeln
        StringBuffer descBuffer = new StringBuffer();
        descBuffer.append(name);

        if (ext != null) {
            descBuffer.append(" (");
            // The loop ends on the last index rather than by a loop condition; for example, name
            // "X" with {".a", ".b"} gives "X (.a, .b)".
            for (int i = 0; ; i++) {
                descBuffer.append(this.ext[i]);
                if (i == ext.length - 1) {
                    descBuffer.append(")");
                    break;
                } else descBuffer.append(", ");
            }
        }

        // Wert in Membervariable sichern
        desc = descBuffer.toString();
    }

    /**
     * Gibt an ob die uebergebene Datei den Filterkriterien entspricht; Verzeichnisse werden nicht akzeptiert.
     *
     * @param file Datei, welche auf die Filterkriterien hin zu ueberpruefen ist.
     */
    public boolean accept(File file) {
        // Directories are rejected here, unlike in the DIR instance's override.
        if (file.isDirectory()) {
            return false;
        } else {
            // Only the last path segment is tested, and matching is case-sensitive, so "A.ODX"
            // fails the ODX filter.
            String name = file.getName();

            for (int i = 0; i < ext.length; i++) {
                if (name.endsWith(ext[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Pruefen ob die Datei, die mit dem uebergebenen Filename korrespondiert, den Filterkriterien entspricht.
     *
     * @param fileName Datei, welche auf den Filterkriterien hin zu ueberpruefen ist.
     */
    public boolean accept(String fileName) {
        // Tests the whole string without a directory check, so a full path works as well as a bare
        // name.
        for (int i = 0; i < ext.length; i++) {
            if (fileName.endsWith(ext[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Beschreibung/Bezeichnung des Filters zurueck geben.
     */
    public String getDescription() {
        return desc;
    }
}
