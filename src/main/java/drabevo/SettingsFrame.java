/*
 * Edits the program's saved settings in a fixed-layout window and writes them to
 * files/properties.conf. The constructor builds the widgets through initComponents, adds a
 * platform look choice and the language folders found on disk, then fills the fields from
 * readProperties. Save collects every field into a new Properties object and stores it, replacing
 * the file; Cancel only disposes the window. readProperties is static and Main also calls it at
 * startup; instead of throwing, it marks an unreadable file with an "Error" key.
 */
package drabevo;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SettingsFrame extends JFrame {

    /**
     * Settings as loaded when the window opened; save compares its hdl value with the new one.
     */
    private Properties readedProps;
    private JButton cancelSetBut;
    private JComboBox hdlBox;
    private JLabel hdlLbl;
    private JComboBox langBox;
    private JLabel langLbl;
    private JComboBox lookBox;
    private JLabel lookLbl;
    private JButton saveSetBut;
    private JPanel setButPl;
    private JPanel setPl;
    private JButton stdBrowseBut;
    private JLabel stdFoldLbl;
    private JTextField stdIpField;
    private JLabel stdIpLbl;
    private JTextField stdIsoField;
    private JCheckBox trayCheck;
    private JLabel trayLbl;

    /**
     * ip and iso fill the fields only when no settings file could be read; an empty string leaves
     * a field blank.
     */
    public SettingsFrame(String ip, String iso) {

        initComponents();
        this.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/drabevo/files/param.gif")));
        // The extra entry becomes index 3 of lookBox, after the three fixed looks, so a stored
        // look of 3 means GTK on Linux and Windows on Windows; on other systems there is no index
        // 3.
        if (System.getProperty("os.name").toLowerCase().indexOf("linux") != -1) {
            lookBox.addItem("Java-GTK");
        } else if (System.getProperty("os.name").toLowerCase().indexOf("windows") != -1) {
            lookBox.addItem("Java-Windows");
        }

        // Candidate languages are two-letter names under files/lang, relative to the working
        // directory; when the folder is missing, list returns null and the loop sees no entries.
        File langFold = new File("files/lang");
        FilenameFilter langFilter = new Filter.LangFilter();
        String[] combo = langFold.list(langFilter);
        for (String item : combo != null ? combo : new String[0]) {
            // A language folder is offered only if it holds at least three entries.
            if (new File("files/lang/" + item).list().length >= 3) {
                langBox.addItem(item);
            }
        }

        readedProps = readProperties();
        // A value missing from hdlBox or langBox is simply not selected, but a non-numeric look or
        // tray, or a look index past the list, throws and skips the remaining fields.
        if (readedProps.getProperty("Error") == null) {
            try {
                stdIpField.setText(readedProps.getProperty("stdIp"));
                stdIsoField.setText(readedProps.getProperty("stdIsoFold"));
                lookBox.setSelectedIndex(Integer.parseInt(readedProps.getProperty("look")));
                hdlBox.setSelectedItem(readedProps.getProperty("hdl"));
                langBox.setSelectedItem(readedProps.getProperty("lang"));
                // Only an explicit 0 clears the box, which initComponents leaves checked.
                if (Integer.parseInt(readedProps.getProperty("tray")) == 0) {
                    trayCheck.setSelected(false);
                }
            } catch (Exception e) {
                // The file that failed to apply is deleted, so the next read reports it as missing
                // and defaults are used.
                e.printStackTrace();
                File file = new File("files/properties.conf");
                file.delete();
                JOptionPane.showMessageDialog(this, MainFrame.readLngMsg("lfError"), "Attention", JOptionPane.WARNING_MESSAGE);
            }
        } else {
            JOptionPane.showMessageDialog(this, MainFrame.readLngMsg("propError"), "Information", JOptionPane.INFORMATION_MESSAGE);
            if (ip.length() > 0) {
                stdIpField.setText(ip);
            }
            if (iso.length() > 0) {
                stdIsoField.setText(iso);
            }
        }

        // Without tray support the option is forced off and locked, so saving then writes tray=0.
        if (!SystemTray.isSupported()) {
            trayCheck.setSelected(false);
            trayCheck.setEnabled(false);
        }

        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Subtracting fixed offsets of 200 and 146 puts the window roughly in the middle of the
        // screen.
        this.setLocation((dim.width / 2) - 200, (dim.height / 2) - 146);
        this.setVisible(true);
    }

    /**
     * Creates every widget and places it at absolute coordinates in setPl, which sits above the
     * button row; all visible texts and tips come from MainFrame's language lookups.
     */
    private void initComponents() {

        setPl = new JPanel();
        stdIpLbl = new JLabel();
        stdIpField = new JTextField();
        stdFoldLbl = new JLabel();
        stdIsoField = new JTextField();
        lookLbl = new JLabel();
        lookBox = new javax.swing.JComboBox<>();
        stdBrowseBut = new JButton();
        trayLbl = new JLabel();
        trayCheck = new JCheckBox();
        hdlLbl = new JLabel();
        hdlBox = new javax.swing.JComboBox<>();
        langBox = new javax.swing.JComboBox<>();
        langLbl = new JLabel();
        setButPl = new JPanel();
        saveSetBut = new JButton();
        cancelSetBut = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(MainFrame.readLngText("optionItem"));
        setAlwaysOnTop(true);
        setResizable(false);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        setPl.setBorder(BorderFactory.createTitledBorder(MainFrame.readLngText("optionItem")));
        setPl.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        stdIpLbl.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        stdIpLbl.setIcon(new javax.swing.ImageIcon(getClass().getResource("/drabevo/files/ip.gif")));
        stdIpLbl.setText(MainFrame.readLngText("stdIpLbl"));
        setPl.add(stdIpLbl, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 20, -1, -1));
        setPl.add(stdIpField, new org.netbeans.lib.awtextra.AbsoluteConstraints(170, 20, 160, -1));
        stdIpField.setToolTipText(MainFrame.readLngTips("stdIpField"));

        stdFoldLbl.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        stdFoldLbl.setIcon(new javax.swing.ImageIcon(getClass().getResource("/drabevo/files/isosource.gif")));
        stdFoldLbl.setText(MainFrame.readLngText("stdFoldLbl"));
        setPl.add(stdFoldLbl, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 60, -1, -1));
        setPl.add(stdIsoField, new org.netbeans.lib.awtextra.AbsoluteConstraints(170, 60, 160, -1));

        lookLbl.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        lookLbl.setIcon(new javax.swing.ImageIcon(getClass().getResource("/drabevo/files/lf.gif")));
        lookLbl.setText(MainFrame.readLngText("lookLbl"));
        setPl.add(lookLbl, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 100, -1, -1));

        lookBox.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        // The order of these items matters, because save stores the selected index, not the text,
        // as look: choosing Kunststoff stores look=1.
        lookBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{
                    "Swing-Standard (Metal)", "Kunststoff", "PGS"
                }));
        lookBox.setToolTipText(MainFrame.readLngTips("lookBox"));
        setPl.add(lookBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(170, 100, -1, 20));

        stdBrowseBut.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        stdBrowseBut.setText("...");
        stdBrowseBut.setToolTipText(MainFrame.readLngTips("stdBrowseBut"));
        stdBrowseBut.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                stdBrowseButActionPerformed(evt);
            }
        });
        setPl.add(stdBrowseBut, new org.netbeans.lib.awtextra.AbsoluteConstraints(340, 60, -1, 20));

        trayLbl.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        trayLbl.setIcon(new javax.swing.ImageIcon(getClass().getResource("/drabevo/files/tray.gif")));
        trayLbl.setText(MainFrame.readLngText("trayLbl"));
        setPl.add(trayLbl, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 140, -1, -1));

        trayCheck.setSelected(true);
        trayCheck.setToolTipText(MainFrame.readLngTips("trayCheck"));
        setPl.add(trayCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(170, 140, -1, 20));

        hdlLbl.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        hdlLbl.setIcon(new javax.swing.ImageIcon(getClass().getResource("/drabevo/files/hdl_cmd.gif")));
        hdlLbl.setText(MainFrame.readLngText("hdlLbl"));
        setPl.add(hdlLbl, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 180, -1, -1));

        hdlBox.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        // The chosen text, for example "0.90", is stored as hdl and checked against the earlier
        // value on save.
        hdlBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"0.86", "0.90"}));
        hdlBox.setToolTipText(MainFrame.readLngTips("hdlBox"));
        setPl.add(hdlBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(170, 180, -1, 20));

        langBox.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        setPl.add(langBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(170, 224, -1, 20));

        langLbl.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        langLbl.setIcon(new javax.swing.ImageIcon(getClass().getResource("/drabevo/files/lang.gif")));
        langLbl.setText(MainFrame.readLngText("langLbl"));
        setPl.add(langLbl, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 220, -1, -1));

        getContentPane().add(setPl, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 400, 260));

        setButPl.setLayout(new GridLayout(1, 2, 4, 4));

        saveSetBut.setIcon(new javax.swing.ImageIcon(getClass().getResource("/drabevo/files/target.gif")));
        saveSetBut.setMnemonic('S');
        saveSetBut.setText(MainFrame.readLngText("saveSetBut"));
        saveSetBut.setToolTipText(MainFrame.readLngTips("saveSetBut"));
        saveSetBut.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                saveSetButActionPerformed(evt);
            }
        });
        setButPl.add(saveSetBut);

        cancelSetBut.setIcon(new javax.swing.ImageIcon(getClass().getResource("/drabevo/files/quit.gif")));
        cancelSetBut.setMnemonic('N');
        cancelSetBut.setText(MainFrame.readLngText("cancelSetBut"));
        cancelSetBut.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                cancelSetButActionPerformed(evt);
            }
        });
        setButPl.add(cancelSetBut);

        getContentPane().add(setButPl, new org.netbeans.lib.awtextra.AbsoluteConstraints(75, 260, 250, -1));

        // pack sizes the window from the absolute constraints: the settings panel is 400 by 260
        // and the buttons start at y 260.
        pack();
    }

    private void cancelSetButActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * Builds a new Properties from the widgets, so any key the file held that this window does not
     * show is dropped on save.
     */
    private void saveSetButActionPerformed(ActionEvent evt) {
        FileWriter writer = null;
        Properties props = new Properties();
        props.setProperty("stdIp", stdIpField.getText());
        props.setProperty("stdIsoFold", stdIsoField.getText());
        props.setProperty("look", String.valueOf(lookBox.getSelectedIndex()));
        props.setProperty("hdl", String.valueOf(hdlBox.getSelectedItem()));
        props.setProperty("lang", String.valueOf(langBox.getSelectedItem()));
        if (trayCheck.isSelected()) {
            props.setProperty("tray", "1");
        } else {
            props.setProperty("tray", "0");
        }
        try {
            writer = new FileWriter("files/properties.conf");
            // store writes a header comment followed by the key=value pairs and replaces the
            // earlier file contents.
            props.store(writer, "HDL Dump Helper GUI v2 - Properties");
            writer.close();
            // The hdl notice appears only when a previous value was loaded and differs; after a
            // failed read readedProps holds only the Error key, so no notice is shown.
            if (readedProps.getProperty("hdl") != null && !readedProps.getProperty("hdl").equals(props.getProperty("hdl"))) {
                JOptionPane.showMessageDialog(this, MainFrame.readLngMsg("hdlBoxChanged"), "Information", JOptionPane.INFORMATION_MESSAGE);
            }
            JOptionPane.showMessageDialog(this, MainFrame.readLngMsg("propSaved"), "Information", JOptionPane.INFORMATION_MESSAGE);
        } catch (IOException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, MainFrame.readLngMsg("propFailed"), "Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
            }
        }
    }

    private void stdBrowseButActionPerformed(ActionEvent evt) {
        JFileChooser fc = new JFileChooser();
        // Only folders can be picked; the absolute path replaces the field text, and cancelling
        // leaves the field unchanged.
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnValOpen = fc.showOpenDialog(SettingsFrame.this);
        if (returnValOpen == JFileChooser.APPROVE_OPTION) {
            File fileOpen = fc.getSelectedFile();
            stdIsoField.setText(fileOpen.getAbsolutePath());
        }
    }

    /**
     * Returns the loaded settings, or a Properties holding only Error=IOException when the file is
     * missing or unreadable; callers test for that key instead of catching an exception.
     */
    public static Properties readProperties() {
        Properties props = new Properties();
        try {
            Reader reader = new FileReader("files/properties.conf");
            props.load(reader);
            reader.close();

        } catch (IOException e) {
            e.printStackTrace();
            props.setProperty("Error", "IOException");
        }
        return props;
    }

    /**
     * Opens the window by itself on the event thread, with no default IP or folder.
     */
    public static void main(String args[]) {

        java.awt.EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                new SettingsFrame("", "");
            }
        });
    }
}
