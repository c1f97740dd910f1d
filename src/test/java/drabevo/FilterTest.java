/*
 * Checks the four name filters against sample names: the ISO chooser filter, the hard disk and CD
 * device filters, and the language folder filter. What they accept decides what the device boxes,
 * the file chooser and the language list offer.
 */
package drabevo;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FilenameFilter;

import org.junit.Test;

public class FilterTest {

    /**
     * Passes each name with /dev as the folder and joins the accepted ones, in order and separated
     * by spaces. If none is accepted the result is an empty string.
     */
    private static String accepted(FilenameFilter filter, String... names) {
        StringBuilder found = new StringBuilder();
        for (String name : names) {
            if (filter.accept(new File("/dev"), name)) {
                found.append(name).append(' ');
            }
        }
        return found.toString().trim();
    }

    @Test
    public void filtersPickIsoFilesDrivesDisksAndLanguages() {
        Filter.ISOFilter iso = new Filter.ISOFilter();
        assertEquals(true, iso.accept(new File("Game.ISO")));
        // A directory must pass, so the chooser can still open folders.
        assertEquals(true, iso.accept(new File(System.getProperty("java.io.tmpdir"))));
        assertEquals(false, iso.accept(new File("game.bin")));
        assertEquals("sda hdb", accepted(new Filter.HDDFilter(), "sda", "sda1", "hdb", "hdb12", "sr0", "tty"));
        // scd0 passes while scd10 and the numbered cdrom1 are rejected.
        assertEquals("cdrom dvd scd0", accepted(new Filter.CDFilter(), "cdrom", "cdrom1", "dvd", "scd0", "scd10", "sda"));
        assertEquals("en de", accepted(new Filter.LangFilter(), "en", "de", "eng", "e"));
    }
}
