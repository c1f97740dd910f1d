package drabevo;

import java.awt.Component;
import java.awt.Frame;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;

/**
 * Runs the program in the tests' working directory (target/run): files/lang from the repository,
 * the hdl_dump stand-in as files/hdl_dump_<hdl> and the settings a test saves. Finds and closes
 * what the program shows, as a user would.
 */
public abstract class GuiTest {

    static final File DISK = new File("files/disk_127.0.0.1");

    /** Saves key, value, ... as files/properties.conf (none: no settings file) and puts the stand-in in place. */
    static void settings(String... keyValues) throws Exception {
        // Relative to the working directory, as the program's own paths are.
        Path files = Files.createDirectories(Paths.get("files"));
        if (!Files.exists(files.resolve("lang"))) {
            // Needs the system property basedir to point at the repository.
            Files.createSymbolicLink(files.resolve("lang"), Paths.get(System.getProperty("basedir"), "files", "lang"));
        }
        Properties props = new Properties();
        for (int i = 0; i < keyValues.length; i += 2) {
            props.setProperty(keyValues[i], keyValues[i + 1]);
        }
        // Removed first, so a call with no pairs leaves no settings file at all.
        new File("files/properties.conf").delete();
        if (keyValues.length > 0) {
            FileWriter writer = new FileWriter("files/properties.conf");
            props.store(writer, null);
            writer.close();
        }
        // Both versions are removed, so only the one the settings name exists and a run of the
        // other one fails.
        for (String hdl : new String[]{"0.86", "0.90"}) {
            Files.deleteIfExists(files.resolve("hdl_dump_" + hdl));
        }
        Path hdl = files.resolve("hdl_dump_" + props.getProperty("hdl", "0.86"));
        // COPY_ATTRIBUTES keeps the execute permission.
        Files.copy(Paths.get(System.getProperty("basedir"), "stubs", "hdl_dump"), hdl, StandardCopyOption.COPY_ATTRIBUTES);
    }

    static MainFrame start() throws Exception {
        // main gives nothing back, so the visible main window is looked up.
        Main.main(new String[0]);
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof MainFrame && frame.isVisible()) {
                return (MainFrame) frame;
            }
        }
        throw new AssertionError("no main window");
    }

    /** Waits for a message dialog, closes it and gives its message. */
    static String closeDialog() throws Exception {
        // Up to 600 × 100 ms, i.e. about 60 s.
        for (int i = 0; i < 600; i++) {
            for (Window window : Window.getWindows()) {
                // A message dialog's content pane holds its JOptionPane as the first component.
                Component pane = window instanceof JDialog && window.isShowing() ? ((JDialog) window).getContentPane().getComponent(0) : null;
                if (pane instanceof JOptionPane) {
                    onEdt(window::dispose);
                    return String.valueOf(((JOptionPane) pane).getMessage());
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no message shown");
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void onEdt(Runnable run) throws Exception {
        SwingUtilities.invokeAndWait(run);
    }

    /** Queued, not waited for: a click may open a modal dialog. */
    static void click(AbstractButton button) {
        SwingUtilities.invokeLater(button::doClick);
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        // Up to 30 s. On timeout it returns silently, so callers assert afterwards.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
    }

    @After
    public void closeAll() throws Exception {
        // An install still running would show its message in the next test.
        waitFor(() -> Arrays.stream(Frame.getFrames()).noneMatch(frame -> frame instanceof InstFrame && frame.isDisplayable()));
        // Every window and tray icon goes, so the next test starts from nothing.
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
            if (SystemTray.isSupported()) {
                for (TrayIcon icon : SystemTray.getSystemTray().getTrayIcons()) {
                    SystemTray.getSystemTray().remove(icon);
                }
            }
        });
    }
}
