/*
 * Queues two installs through the job buttons and runs them as one batch. It checks that they run
 * in queue order with a success message each, then the batch message, that both games arrive, and
 * that the job list ends empty.
 */
package drabevo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JList;

import org.junit.Test;

public class JobsTest extends GuiTest {

    @Test
    public void listedInstallsRunInTurnAndEmptyTheList() throws Exception {
        settings();
        byte[] first = InstallTest.iso("first.iso");
        byte[] second = InstallTest.iso("second.iso");
        MainFrame frame = start();
        InstallTest.fill(frame, "first.iso", "First");
        click((JButton) field(frame, "addJobBut"));
        InstallTest.fill(frame, "second.iso", "Second");
        click((JButton) field(frame, "addJobBut"));
        JList<?> list = field(frame, "jobList");
        // Clicks are only queued on the event thread, so the list size is awaited before
        // asserting.
        waitFor(() -> list.getModel().getSize() == 2);
        assertEquals(2, list.getModel().getSize());

        click((JButton) field(frame, "runJobsBut"));
        // The dialogs come in queue order: First, then Second, then jobsDone.
        assertEquals("First " + MainFrame.readLngMsg("instFrameOK"), closeDialog());
        assertEquals("Second " + MainFrame.readLngMsg("instFrameOK"), closeDialog());
        assertEquals(MainFrame.readLngMsg("jobsDone"), closeDialog());
        assertArrayEquals(first, Files.readAllBytes(DISK.toPath().resolve("First")));
        assertArrayEquals(second, Files.readAllBytes(DISK.toPath().resolve("Second")));
        // The list is cleared only after the modal jobsDone dialog closes, so its emptying is
        // awaited.
        waitFor(() -> list.getModel().getSize() == 0);
        assertEquals(0, list.getModel().getSize());
    }
}
