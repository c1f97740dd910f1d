package drabevo;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * Small undecorated window showing /drabevo/files/<name>.gif, centred and visible at once.
 */
public class Splash extends JWindow {

    /**
     * Shown as soon as it is built; name is the image's base name, without folder or ".gif".
     */
    public Splash(String name) {
        getContentPane().add(new JLabel(new ImageIcon(getClass().getResource("/drabevo/files/" + name + ".gif"))));
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }
}
