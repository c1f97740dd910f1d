/*
 * Starts the program with and without a settings file. It checks the look, the language of the
 * start button and the saved IP that the main window shows.
 */
package drabevo;

import static org.junit.Assert.assertEquals;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.junit.Test;

public class StartTest extends GuiTest {

    @Test
    public void startOpensMainWindowInSavedLookAndLanguage() throws Exception {
        settings("stdIp", "127.0.0.1", "stdIsoFold", "", "look", "1", "hdl", "0.86", "lang", "de", "tray", "0");
        MainFrame frame = start();
        // Look "1" is the second entry of the main window's look list.
        assertEquals("com.incors.plaf.kunststoff.KunststoffLookAndFeel", UIManager.getLookAndFeel().getClass().getName());
        assertEquals("Spiel installieren", ((JButton) field(frame, "startBut")).getText());
        assertEquals("127.0.0.1", ((JTextField) field(frame, "ipField")).getText());
    }

    @Test
    public void startWithoutSettingsUsesMetalAndEnglish() throws Exception {
        settings();
        MainFrame frame = start();
        // With no file, the look falls back to index 0 and the language to en.
        assertEquals("javax.swing.plaf.metal.MetalLookAndFeel", UIManager.getLookAndFeel().getClass().getName());
        assertEquals("Install game", ((JButton) field(frame, "startBut")).getText());
    }
}
