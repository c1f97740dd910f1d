/*
 * Runs real installs and extracts through the main window against the network target 127.0.0.1.
 * Each test checks both the message shown and the bytes that arrive, and that the start button
 * comes back on after a run, even a failed one.
 */
package drabevo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.junit.Test;

public class InstallTest extends GuiTest {

    /**
     * Fills the file with random content of 300000 bytes plus the name's length, so each file
     * differs and the byte comparisons prove that a real copy was made.
     */
    static byte[] iso(String name) throws Exception {
        byte[] data = new byte[300000 + name.length()];
        new Random().nextBytes(data);
        Files.write(Paths.get(name), data);
        return data;
    }

    /** Fills the main window's fields, as a user types them, for the network target. */
    static void fill(MainFrame frame, String source, String name) throws Exception {
        // The fields are set on the Swing event thread, as Swing components require.
        onEdt(() -> {
            ((JTextField) field(frame, "ipField")).setText("127.0.0.1");
            ((JTextField) field(frame, "isoField")).setText(Paths.get(source).toAbsolutePath().toString());
            ((JTextField) field(frame, "nameField")).setText(name);
        });
    }

    @Test
    public void installAndExtractRunTheChosenHdlDump() throws Exception {
        // After this only files/hdl_dump_0.90 exists, so a working run shows that the hdl setting
        // chooses the program.
        settings("stdIp", "", "stdIsoFold", "", "look", "0", "hdl", "0.90", "lang", "en", "tray", "0");
        byte[] data = iso("game.iso");
        MainFrame frame = start();
        JButton startBut = field(frame, "startBut");
        fill(frame, "game.iso", "Game One");
        click(startBut);
        assertEquals("Game One " + MainFrame.readLngMsg("instFrameOK"), closeDialog());
        // The installed game ends up in DISK under its game name.
        assertArrayEquals(data, Files.readAllBytes(DISK.toPath().resolve("Game One")));
        // The button comes back on once the run has finished, so its state is awaited before
        // asserting.
        waitFor(startBut::isEnabled);
        assertTrue(startBut.isEnabled());

        click((JMenuItem) field(frame, "exRadItem"));
        Path back = Paths.get("back.iso");
        // Deleted first, so the final check proves the extract wrote the file.
        Files.deleteIfExists(back);
        fill(frame, "back.iso", "Game One");
        click(startBut);
        assertEquals("Game One " + MainFrame.readLngMsg("exFrameOK"), closeDialog());
        assertArrayEquals(data, Files.readAllBytes(back));
    }

    @Test
    public void installWithoutNameFails() throws Exception {
        // No settings file is written, so every default applies.
        settings();
        iso("game.iso");
        MainFrame frame = start();
        fill(frame, "game.iso", "");
        click((JButton) field(frame, "startBut"));
        // An empty game name fails with instFrameFailed and still re-enables the start button.
        assertEquals(MainFrame.readLngMsg("instFrameFailed"), closeDialog());
        waitFor(((JButton) field(frame, "startBut"))::isEnabled);
        assertTrue(((JButton) field(frame, "startBut")).isEnabled());
    }
}
