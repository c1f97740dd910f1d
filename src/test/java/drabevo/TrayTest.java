/*
 * Checks that the started main window gets one tray icon named after the program, that iconifying
 * hides the window and the icon's action shows it again, and that install progress appears in the
 * tooltip until the dialog closes.
 */
package drabevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.WindowEvent;

import javax.swing.JButton;

import org.junit.Assume;
import org.junit.Test;

public class TrayTest extends GuiTest {

    @Test
    public void trayIconShowsProgressAndTogglesTheWindow() throws Exception {
        // Skips on platforms without a tray, where getSystemTray would throw.
        Assume.assumeTrue("no system tray here", SystemTray.isSupported());
        settings("stdIp", "127.0.0.1", "stdIsoFold", "", "look", "0", "hdl", "0.86", "lang", "en", "tray", "1");
        InstallTest.iso("game.iso");
        MainFrame frame = start();
        TrayIcon[] icons = SystemTray.getSystemTray().getTrayIcons();
        assertEquals(1, icons.length);
        assertEquals(MainFrame.NAME, icons[0].getToolTip());

        onEdt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_ICONIFIED)));
        assertFalse(frame.isVisible());
        // Invokes the first listener directly with a null event, so no real click on the icon is
        // needed.
        onEdt(() -> icons[0].getActionListeners()[0].actionPerformed(null));
        assertTrue(frame.isVisible());

        InstallTest.fill(frame, "game.iso", "Tray Game");
        click((JButton) field(frame, "startBut"));
        String done = MainFrame.readLngText("instTrayPr") + " 100%";
        // The tooltip updates asynchronously, so the test polls for the localized prefix plus
        // 100%.
        waitFor(() -> done.equals(icons[0].getToolTip()));
        assertEquals(done, icons[0].getToolTip());
        closeDialog();
        waitFor(() -> MainFrame.NAME.equals(icons[0].getToolTip()));
        assertEquals(MainFrame.NAME, icons[0].getToolTip());
    }
}
