/*
 * Starts the program: it reads the saved settings and briefly shows and closes a splash window
 * when they are missing or the tray option is on. It then opens the main frame if the Java runtime
 * is new enough, and otherwise shows an error.
 */
package drabevo;

import java.util.Properties;

import javax.swing.JOptionPane;

public class Main {

    public static void main(String[] args) {

        Properties props = SettingsFrame.readProperties();
        if (props.getProperty("Error") != null || props.getProperty("tray").equals("1")) {
            Splash init = new Splash("splash");
            init.dispose();
        }
        String version = System.getProperty("java.runtime.version");
        // Versions not starting with "1.", such as "17.0.2", pass at once; older ones are compared
        // as text, so "1.5.0_22" fails and "1.6.0_45" passes.
        if (!version.startsWith("1.") || version.compareTo("1.6") >= 0) {
            new MainFrame();
        } else {
            Splash init = new Splash("splash");
            JOptionPane.showMessageDialog(init,"You need at least Java 6 to run this program!\nPlease update to the latest version.","Error",JOptionPane.ERROR_MESSAGE);
            init.dispose();
        }

    }
}
