/*
 * Drives the settings window from the main window's menu. Values saved there must come back in the
 * settings file and in a new settings window. A missing, damaged or unusable settings file must be
 * reported with the matching message.
 */
package drabevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Frame;
import java.io.File;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.junit.Test;

public class SettingsTest extends GuiTest {

    /**
     * Clicks the menu item and closes the expected message first, when one is given. It then polls
     * for about ten seconds for a visible settings window.
     */
    private static SettingsFrame openSettings(MainFrame frame, String message) throws Exception {
        click((JMenuItem) field(frame, "optionItem"));
        if (message != null) {
            assertEquals(MainFrame.readLngMsg(message), closeDialog());
        }
        for (int i = 0; i < 100; i++) {
            for (Frame window : Frame.getFrames()) {
                if (window instanceof SettingsFrame && window.isVisible()) {
                    return (SettingsFrame) window;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no settings window");
    }

    @Test
    public void settingsFromMenuAreSavedAndComeBack() throws Exception {
        settings();
        MainFrame frame = start();
        onEdt(() -> ((JTextField) field(frame, "ipField")).setText("127.0.0.1"));
        // settings() with no arguments leaves no settings file, so opening the window reports
        // propError.
        SettingsFrame set = openSettings(frame, "propError");
        // The IP typed in the main window, not a saved one, shows up in the settings.
        assertEquals("127.0.0.1", ((JTextField) field(set, "stdIpField")).getText());
        JComboBox<?> lang = field(set, "langBox");
        onEdt(() -> {
            ((JTextField) field(set, "stdIsoField")).setText("/tmp/isos");
            ((JComboBox<?>) field(set, "lookBox")).setSelectedIndex(2);
            lang.setSelectedItem("de");
        });
        // Confirms "de" is really an item of the box, since a non-editable combo box ignores a
        // value that is not in its list.
        assertEquals("de", lang.getSelectedItem());
        click((JButton) field(set, "saveSetBut"));
        assertEquals(MainFrame.readLngMsg("propSaved"), closeDialog());
        Properties saved = SettingsFrame.readProperties();
        // hdl was not changed, so its default 0.86 is saved.
        assertEquals("127.0.0.1 /tmp/isos 2 0.86 de", saved.getProperty("stdIp") + " " + saved.getProperty("stdIsoFold") + " "
                + saved.getProperty("look") + " " + saved.getProperty("hdl") + " " + saved.getProperty("lang"));
        click((JButton) field(set, "cancelSetBut"));
        waitFor(() -> !set.isDisplayable());

        SettingsFrame again = openSettings(frame, null);
        assertEquals("/tmp/isos", ((JTextField) field(again, "stdIsoField")).getText());
        assertEquals(2, ((JComboBox<?>) field(again, "lookBox")).getSelectedIndex());
        assertEquals("de", ((JComboBox<?>) field(again, "langBox")).getSelectedItem());
        onEdt(() -> ((JComboBox<?>) field(again, "hdlBox")).setSelectedItem("0.90"));
        click((JButton) field(again, "saveSetBut"));
        // Changing hdl brings the hdlBoxChanged message before propSaved.
        assertEquals(MainFrame.readLngMsg("hdlBoxChanged"), closeDialog());
        assertEquals(MainFrame.readLngMsg("propSaved"), closeDialog());
        assertEquals("0.90", SettingsFrame.readProperties().getProperty("hdl"));
    }

    @Test
    public void damagedOrUnwritableSettingsFileIsReported() throws Exception {
        // The look value "x" is not a number.
        settings("stdIp", "127.0.0.1", "stdIsoFold", "", "look", "x", "hdl", "0.86", "lang", "en", "tray", "0");
        MainFrame frame = start();
        openSettings(frame, "lfError");
        // After lfError is reported, the damaged file is expected to be gone.
        assertFalse(new File("files/properties.conf").exists());

        // A directory in the file's place makes it unusable, giving propError on opening and
        // propFailed on saving.
        new File("files/properties.conf").mkdir();
        SettingsFrame set = openSettings(frame, "propError");
        click((JButton) field(set, "saveSetBut"));
        assertEquals(MainFrame.readLngMsg("propFailed"), closeDialog());
        // Removed here; otherwise the next test could not write its settings file.
        new File("files/properties.conf").delete();
    }
}
