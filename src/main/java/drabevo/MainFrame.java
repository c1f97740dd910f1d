/*
 * Turns the form fields into an hdl_dump argument list, which is either run at once in an
 * InstFrame or queued as a job for a later batch. The constructor reads the settings first, so the
 * saved language and look are in place before initComponents builds the labelled widgets. It then
 * fills the device boxes from /dev and, when the settings ask for it, adds a tray icon. Starting a
 * run or a batch disables the three action buttons through setWorking(false), and only
 * afterInstall turns them back on.
 */
package drabevo;

import java.awt.AWTException;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * Main window: builds the hdl_dump command from its fields and hands it to InstFrame, keeps the
 * job list and the tray icon. Settings and languages are read from files/ in the working
 * directory.
 */
public class MainFrame extends JFrame {

    /**
     * Used both as the window title and as the tray icon's tooltip.
     */
    static final String NAME = "HDL Dump Helper GUI";
    /**
     * Language folder under files/lang; read from the settings by each new main window, or on the
     * first text read when there is none.
     */
    private static String lang;
    /**
     * The hdl_dump program that is run, files/hdl_dump_<hdl> from the settings.
     */
    private String hdlDump;
    /**
     * Folder the file chooser opens in. It starts as the stdIsoFold setting, then follows the last
     * approved choice, and is passed to the settings window as its starting value.
     */
    private String isoFolder;
    /**
     * Commands queued by the add-job button. Entry i here matches entry i of jobModel, and
     * afterInstall("jobs") clears both together so they stay in step.
     */
    private final List<String[]> jobs = new ArrayList<String[]>();
    private final DefaultListModel<String> jobModel = new DefaultListModel<String>();
    private JButton addJobBut;
    private JButton browseBut;
    private JComboBox<String> cdBox;
    private JRadioButton cdMedRad;
    private JRadioButton cdRad;
    private JRadioButton dvdMedRad;
    private JRadioButtonMenuItem exRadItem;
    private JComboBox<String> hddBox;
    private JRadioButton hddRad;
    private JRadioButtonMenuItem instRadItem;
    private JTextField ipField;
    private JTextField isoField;
    private JRadioButton isoRad;
    private JList<String> jobList;
    private JTextField nameField;
    private JRadioButton netRad;
    private JMenuItem optionItem;
    private JPasswordField passField;
    private JMenuItem quitItem;
    private JButton runJobsBut;
    private JButton startBut;

    public MainFrame() {
        super(NAME);
        Properties props = SettingsFrame.readProperties();
        // Must be set before initComponents, because every readLngText call there reads it. A
        // missing key gives "en".
        lang = props.getProperty("lang", "en");
        // Same order as the settings' look box, whose index is saved under "look".
        String[] looks = {"javax.swing.plaf.metal.MetalLookAndFeel", "com.incors.plaf.kunststoff.KunststoffLookAndFeel",
            "com.pagosoft.plaf.PgsLookAndFeel", System.getProperty("os.name").toLowerCase().indexOf("windows") != -1
            ? "com.sun.java.swing.plaf.windows.WindowsLookAndFeel" : "com.sun.java.swing.plaf.gtk.GTKLookAndFeel"};
        try {
            // A look value that is not a number, or that falls outside 0..3, throws here and is
            // caught below, so the default look stays. For example, look "1" picks the Kunststoff
            // entry.
            UIManager.setLookAndFeel(looks[Integer.parseInt(props.getProperty("look", "0"))]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Comes after the look is set, because Swing components take their UI delegates from the
        // look that is current when they are created.
        initComponents();
        this.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/drabevo/files/install.gif")));
        // A missing stdIp gives null, and setText treats that as empty text.
        ipField.setText(props.getProperty("stdIp"));
        isoFolder = props.getProperty("stdIsoFold", "");
        // The path is relative to the working directory. With no hdl setting it is
        // files/hdl_dump_0.86.
        hdlDump = "files/hdl_dump_" + props.getProperty("hdl", "0.86");
        // Only bare device names go into the boxes; command() puts /dev/ back in front.
        addDevices(hddBox, new Filter.HDDFilter());
        addDevices(cdBox, new Filter.CDFilter());

        // The tray icon is made only when the tray setting is exactly "1" and the platform has a
        // system tray. Otherwise minimising works as usual.
        if (props.getProperty("tray", "0").equals("1") && SystemTray.isSupported()) {
            TrayIcon trayIcon = new TrayIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/drabevo/files/tray.gif")), NAME);
            trayIcon.setImageAutoSize(true);
            trayIcon.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    trayIconActionPerformed(evt);
                }
            });
            try {
                SystemTray.getSystemTray().add(trayIcon);
            } catch (AWTException e) {
                e.printStackTrace();
            }
            addWindowListener(new WindowAdapter() {

                @Override
                public void windowIconified(WindowEvent evt) {
                    // Minimising hides the window completely, so the tray icon's action becomes
                    // the way to show it again.
                    setVisible(false);
                }
            });
        }

        // The constructor centres and shows the window itself, so callers only need to construct
        // it.
        this.setLocationRelativeTo(null);
        this.setVisible(true);
    }

    private void initComponents() {

        // Every panel uses absolute positions. The four panels stack at y 0, 85, 170 and 285 with
        // heights 85, 85, 115 and 130, so the column ends at 415 and the start button sits at 420.
        JPanel targetPl = new JPanel(new AbsoluteLayout());
        JPanel sourcePl = new JPanel(new AbsoluteLayout());
        JPanel gamePl = new JPanel(new AbsoluteLayout());
        JPanel jobPl = new JPanel(new AbsoluteLayout());
        JPanel jobButPl = new JPanel(new GridLayout(1, 2, 4, 4));
        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu(readLngText("fileMenu"));
        ButtonGroup modeGroup = new ButtonGroup();
        ButtonGroup targetGroup = new ButtonGroup();
        ButtonGroup sourceGroup = new ButtonGroup();
        ButtonGroup mediumGroup = new ButtonGroup();
        // Install mode is selected from the start, which matches the start button's initial text.
        instRadItem = new JRadioButtonMenuItem(readLngText("instRadItem"), true);
        exRadItem = new JRadioButtonMenuItem(readLngText("exRadItem"));
        optionItem = new JMenuItem(readLngText("optionItem"));
        quitItem = new JMenuItem(readLngText("quitItem"));
        netRad = new JRadioButton(readLngText("netRad"), true);
        hddRad = new JRadioButton(readLngText("hddRad"));
        isoRad = new JRadioButton(readLngText("isoRad"), true);
        cdRad = new JRadioButton(readLngText("cdRad"));
        cdMedRad = new JRadioButton("CD");
        dvdMedRad = new JRadioButton("DVD", true);
        ipField = new JTextField();
        isoField = new JTextField();
        nameField = new JTextField();
        passField = new JPasswordField();
        hddBox = new JComboBox<String>();
        cdBox = new JComboBox<String>();
        jobList = new JList<String>(jobModel);
        browseBut = new JButton("...");
        addJobBut = new JButton(readLngText("addJobBut"));
        runJobsBut = new JButton(readLngText("runJobsBut"));
        // Reuses the install menu item's text because the window starts in install mode;
        // modeItemActionPerformed swaps it later.
        startBut = new JButton(readLngText("instRadItem"));

        // Closing this window ends the whole program.
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setResizable(false);
        getContentPane().setLayout(new AbsoluteLayout());

        instRadItem.setIcon(new ImageIcon(getClass().getResource("/drabevo/files/install.gif")));
        exRadItem.setIcon(new ImageIcon(getClass().getResource("/drabevo/files/download.gif")));
        optionItem.setIcon(new ImageIcon(getClass().getResource("/drabevo/files/param.gif")));
        quitItem.setIcon(new ImageIcon(getClass().getResource("/drabevo/files/quit.gif")));
        // One listener serves both mode items. It reads exRadItem's state, so a click on either
        // item leads to the same update.
        ActionListener modeListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                modeItemActionPerformed(evt);
            }
        };
        instRadItem.addActionListener(modeListener);
        exRadItem.addActionListener(modeListener);
        optionItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                optionItemActionPerformed(evt);
            }
        });
        quitItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                System.exit(0);
            }
        });
        modeGroup.add(instRadItem);
        modeGroup.add(exRadItem);
        fileMenu.add(instRadItem);
        fileMenu.add(exRadItem);
        fileMenu.addSeparator();
        fileMenu.add(optionItem);
        fileMenu.add(quitItem);
        menuBar.add(fileMenu);
        setJMenuBar(menuBar);

        targetPl.setBorder(BorderFactory.createTitledBorder(readLngText("targetPl")));
        // The network and local disk options share targetGroup, so only one can be selected.
        // Network starts selected.
        targetPl.add(dialogFont(netRad, targetGroup), new AbsoluteConstraints(20, 20, -1, -1));
        targetPl.add(ipField, new AbsoluteConstraints(170, 20, 160, -1));
        ipField.setToolTipText(readLngTips("ipField"));
        targetPl.add(dialogFont(hddRad, targetGroup), new AbsoluteConstraints(20, 50, -1, -1));
        targetPl.add(hddBox, new AbsoluteConstraints(170, 50, 160, 20));
        getContentPane().add(targetPl, new AbsoluteConstraints(0, 0, 400, 85));

        sourcePl.setBorder(BorderFactory.createTitledBorder(readLngText("sourcePl")));
        sourcePl.add(dialogFont(isoRad, sourceGroup), new AbsoluteConstraints(20, 20, -1, -1));
        sourcePl.add(isoField, new AbsoluteConstraints(170, 20, 160, -1));
        browseBut.setToolTipText(readLngTips("browseBut"));
        browseBut.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                browseButActionPerformed(evt);
            }
        });
        // A null group leaves the browse button as a plain button.
        sourcePl.add(dialogFont(browseBut, null), new AbsoluteConstraints(340, 20, -1, 20));
        sourcePl.add(dialogFont(cdRad, sourceGroup), new AbsoluteConstraints(20, 50, -1, -1));
        sourcePl.add(cdBox, new AbsoluteConstraints(170, 50, 160, 20));
        getContentPane().add(sourcePl, new AbsoluteConstraints(0, 85, 400, 85));

        gamePl.setBorder(BorderFactory.createTitledBorder(readLngText("gamePl")));
        gamePl.add(label("nameLbl", "/drabevo/files/isosource.gif"), new AbsoluteConstraints(20, 20, -1, -1));
        gamePl.add(nameField, new AbsoluteConstraints(170, 20, 160, -1));
        nameField.setToolTipText(readLngTips("nameField"));
        gamePl.add(label("mediumLbl", "/drabevo/files/hdl_cmd.gif"), new AbsoluteConstraints(20, 50, -1, -1));
        gamePl.add(dialogFont(cdMedRad, mediumGroup), new AbsoluteConstraints(170, 50, -1, -1));
        gamePl.add(dialogFont(dvdMedRad, mediumGroup), new AbsoluteConstraints(240, 50, -1, -1));
        gamePl.add(label("passLbl", "/drabevo/files/target.gif"), new AbsoluteConstraints(20, 80, -1, -1));
        gamePl.add(passField, new AbsoluteConstraints(170, 80, 160, -1));
        passField.setToolTipText(readLngTips("passField"));
        getContentPane().add(gamePl, new AbsoluteConstraints(0, 170, 400, 115));

        jobPl.setBorder(BorderFactory.createTitledBorder(readLngText("jobPl")));
        jobPl.add(new JScrollPane(jobList), new AbsoluteConstraints(20, 20, 360, 70));
        addJobBut.setToolTipText(readLngTips("addJobBut"));
        addJobBut.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                addJobButActionPerformed(evt);
            }
        });
        jobButPl.add(dialogFont(addJobBut, null));
        runJobsBut.setToolTipText(readLngTips("runJobsBut"));
        runJobsBut.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                runJobsButActionPerformed(evt);
            }
        });
        jobButPl.add(dialogFont(runJobsBut, null));
        jobPl.add(jobButPl, new AbsoluteConstraints(20, 95, 360, -1));
        getContentPane().add(jobPl, new AbsoluteConstraints(0, 285, 400, 130));

        startBut.setIcon(new ImageIcon(getClass().getResource("/drabevo/files/install.gif")));
        startBut.setToolTipText(readLngTips("startBut"));
        startBut.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                startButActionPerformed(evt);
            }
        });
        getContentPane().add(startBut, new AbsoluteConstraints(100, 420, 200, -1));

        // The window is sized once from the absolute constraints, since it is not resizable.
        pack();
    }

    /**
     * Sets the plain 12-point Dialog font and joins the group when one is given. It returns the
     * same button with its own type, so the call can sit inside add().
     */
    private static <T extends AbstractButton> T dialogFont(T button, ButtonGroup group) {
        button.setFont(new Font("Dialog", Font.PLAIN, 12));
        if (group != null) {
            group.add(button);
        }
        return button;
    }

    private JLabel label(String key, String icon) {
        JLabel lbl = new JLabel(readLngText(key), new ImageIcon(getClass().getResource(icon)), JLabel.LEADING);
        lbl.setFont(new Font("Dialog", Font.PLAIN, 12));
        return lbl;
    }

    /**
     * Adds the entries directly under /dev that the filter accepts, in alphabetical order. For
     * HDDFilter the tests expect whole disks such as sda and hdb, but not partitions such as sda1.
     */
    private static void addDevices(JComboBox<String> box, java.io.FilenameFilter filter) {
        String[] devices = new File("/dev").list(filter);
        Arrays.sort(devices);
        for (String device : devices) {
            box.addItem(device);
        }
    }

    private void modeItemActionPerformed(ActionEvent evt) {
        // Extract always writes to the ISO file, never to a drive.
        boolean ex = exRadItem.isSelected();
        // In extract mode cdRad is disabled so a drive cannot be picked as the source. Switching
        // back to install enables it again but leaves the ISO source selected.
        if (ex) {
            isoRad.setSelected(true);
        }
        cdRad.setEnabled(!ex);
        // The button's text and icon follow the mode, using the same text key as the matching menu
        // item.
        startBut.setText(readLngText(ex ? "exRadItem" : "instRadItem"));
        startBut.setIcon(new ImageIcon(getClass().getResource(ex ? "/drabevo/files/download.gif" : "/drabevo/files/install.gif")));
    }

    private void optionItemActionPerformed(ActionEvent evt) {
        // Passes the IP currently typed in this window, not the saved one, together with the
        // current chooser folder, as the settings window's starting values.
        new SettingsFrame(ipField.getText(), isoFolder);
    }

    private void browseButActionPerformed(ActionEvent evt) {
        JFileChooser fc = new JFileChooser(isoFolder);
        fc.setFileFilter(new Filter.ISOFilter());
        // Extract writes the ISO, so it asks for a place to save. Install reads one, so it asks
        // for an existing file.
        int returnVal = exRadItem.isSelected() ? fc.showSaveDialog(this) : fc.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            isoField.setText(fc.getSelectedFile().getAbsolutePath());
            // The next chooser then opens where this one ended. This is kept only for this window
            // and is not written to the settings here.
            isoFolder = fc.getCurrentDirectory().getAbsolutePath();
            // Choosing a file also switches the source to ISO.
            isoRad.setSelected(true);
        }
    }

    private void startButActionPerformed(ActionEvent evt) {
        String act = exRadItem.isSelected() ? "extract" : "install";
        // The buttons go off before the run so a second command cannot start. Only afterInstall
        // turns them on again.
        setWorking(false);
        String[] exec = command(act);
        // The password is read from the field now, and only when the command begins with sudo.
        new InstFrame(exec, password(exec), this, act);
    }

    private void addJobButActionPerformed(ActionEvent evt) {
        // Always builds an install command, whatever the menu mode. It is built from the fields as
        // they are at the click, so later edits do not change the queued job.
        String[] job = command("install");
        jobs.add(job);
        // The entry shows the game name plus the command's last element, which is the source; for
        // example "First (/isos/first.iso)".
        jobModel.addElement(nameField.getText() + " (" + job[job.length - 1] + ")");
    }

    private void runJobsButActionPerformed(ActionEvent evt) {
        // The buttons are disabled before the batch begins.
        setWorking(false);
        new DoJobs(this).start();
    }

    private void trayIconActionPerformed(ActionEvent evt) {
        // Restoring the normal state first keeps a minimised window from coming back still
        // minimised. The click then toggles between hidden and shown.
        setExtendedState(NORMAL);
        setVisible(!isVisible());
    }

    /**
     * install: hdl_dump inject_cd|inject_dvd target name source; extract: hdl_dump extract target
     * name iso. A local disk needs root, so "sudo" goes in front.
     */
    private String[] command(String act) {
        // An install from a drive gives /dev/ plus the chosen drive; anything else gives the ISO
        // field's text. Extract therefore always uses the ISO field, even if cdRad is still
        // selected.
        String source = act.equals("install") && cdRad.isSelected() ? "/dev/" + cdBox.getSelectedItem() : isoField.getText();
        // The local disk gives /dev/<name>, and the network target gives the IP field's text.
        String target = hddRad.isSelected() ? "/dev/" + hddBox.getSelectedItem() : ipField.getText();
        // Extract ignores the medium. Install picks inject_cd or inject_dvd from the CD/DVD
        // choice.
        String cmd = act.equals("extract") ? "extract" : cdMedRad.isSelected() ? "inject_cd" : "inject_dvd";
        List<String> exec = new ArrayList<String>();
        if (hddRad.isSelected()) {
            exec.add("sudo");
        }
        exec.addAll(Arrays.asList(hdlDump, cmd, target, nameField.getText(), source));
        return exec.toArray(new String[0]);
    }

    /**
     * The password field goes to InstFrame only for a command run with sudo.
     */
    private String password(String[] exec) {
        // Commands without sudo get an empty string rather than null.
        return exec[0].equals("sudo") ? new String(passField.getPassword()) : "";
    }

    /**
     * true enables the start, add-job and run-jobs buttons together; false disables all three.
     */
    private void setWorking(boolean done) {
        startBut.setEnabled(done);
        addJobBut.setEnabled(done);
        runJobsBut.setEnabled(done);
    }

    /**
     * Runs the listed installs one after another, each in its own InstFrame, waiting until
     * DoInstall has disposed it.
     */
    public void doJobs() {
        for (int i = 0; i < jobs.size(); i++) {
            // Disabled again before every job, because afterInstall, which always re-enables the
            // buttons, may have been called after the previous job.
            setWorking(false);
            String[] job = jobs.get(i);
            // The password comes from the field at run time, not from when the job was queued.
            InstFrame frame = new InstFrame(job, password(job), this, "install");
            // Blocks, polling every 200 ms, until the frame is disposed. A wait like this must run
            // off the Swing event thread, or the window would freeze.
            while (frame.isDisplayable()) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // When interrupted, the remaining jobs are skipped and both lists are kept.
                    return;
                }
            }
        }
    }

    public void afterInstall(String act) {
        // Only the "jobs" act shows the done message and empties both lists; any other act just
        // re-enables the buttons. The clear runs after the modal dialog is closed.
        if (act.equals("jobs")) {
            JOptionPane.showMessageDialog(this, readLngMsg("jobsDone"), "Information", JOptionPane.INFORMATION_MESSAGE);
            jobs.clear();
            jobModel.clear();
        }
        setWorking(true);
    }

    /**
     * The three public readers differ only in the file they use: text, msg or tips.
     */
    public static String readLngText(String key) {
        return readLng("text", key);
    }

    public static String readLngMsg(String key) {
        return readLng("msg", key);
    }

    public static String readLngTips(String key) {
        return readLng("tips", key);
    }

    /**
     * Reads key from files/lang/<lang>/<file>.properties; gives the key itself when it cannot.
     */
    private static String readLng(String file, String key) {
        // Falls back to the settings when no main window has set lang yet.
        if (lang == null) {
            lang = SettingsFrame.readProperties().getProperty("lang", "en");
        }
        // The file is read fresh on every call, so nothing is cached between texts.
        Properties texts = new Properties();
        try {
            // Reads through a UTF-8 Reader, because loading from the byte stream directly would
            // decode the file as ISO-8859-1.
            Reader reader = new InputStreamReader(new FileInputStream("files/lang/" + lang + "/" + file + ".properties"), "UTF-8");
            texts.load(reader);
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A missing file or key leaves the key itself. For example, the start button would then
        // read "instRadItem".
        return texts.getProperty(key, key);
    }
}
