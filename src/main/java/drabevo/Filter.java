/*
 * Groups file filters: a Swing chooser filter that shows .iso files and folders, and three name
 * filters for directory listings that keep short hard-disk device names, short optical device
 * names and two-letter language folders.
 */
package drabevo;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

public class Filter {

    public static class ISOFilter extends FileFilter {

        @Override
        public boolean accept(File f) {
            return f.getName().toLowerCase().endsWith(".iso") || f.isDirectory();
        }

        @Override
        public String getDescription() {
            return "ISO-Files (*.iso)";
        }
    }

    public static class HDDFilter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String name) {
            // Names of at most three characters pass, so sda or hdb is kept but sda1 is rejected.
            return (name.startsWith("sd") && (name.length() < 4)) || (name.startsWith("hd") && (name.length() < 4));
        }
    }

    public static class CDFilter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String name) {
            // cdr and dvd allow up to two more characters and scd up to one, so dvd1 passes while
            // scd10 does not.
            return (name.startsWith("cdr") && (name.length() < 6)) || (name.startsWith("dvd") && (name.length() < 6)) || (name.startsWith("scd") && (name.length() < 5));
        }
    }

    public static class LangFilter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String name) {
            return name.length() == 2;
        }
    }
}
