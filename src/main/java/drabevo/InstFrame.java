/*
 * Shows a small always-on-top progress window while an external command runs, for the actions
 * "install" or "extract". The constructor builds the window, labels it from the command array and
 * starts a DoInstall thread, which calls install and then disposes the frame. install launches the
 * command, sends the password when one was given, and turns each output line into a progress
 * value, status text and tray tooltip. On both success and failure it reports in a dialog and
 * calls MainFrame.afterInstall with the action.
 */
package drabevo;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class InstFrame extends JFrame {

	private JProgressBar instProgress;
	private JLabel instLbl;
	private JLabel statusLbl;
	private String pw = "";
	/**
	 * Command and arguments passed unchanged to Runtime.exec; the item named on screen is at index
	 * 3, or at index 4 when the first element contains "sudo".
	 */
	String[] exec;
	private Thread th;
	private MainFrame main;
	private String act;

	public InstFrame(String[] ex, String pass, MainFrame mFrame, String action) {
		super(MainFrame.readLngText("instRadItem"));
		this.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/drabevo/files/install.gif")));
		this.getContentPane().setLayout(new GridLayout(3, 1));
		this.setSize(300, 100);
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		this.setLocation((dim.width / 2) - 150, (dim.height / 2) - 50);
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.setAlwaysOnTop(true);
		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		pw = pass;
		exec = ex;
		main = mFrame;
		act = action;

		JPanel lblPl = new JPanel(new FlowLayout(FlowLayout.CENTER));
		instLbl = new JLabel("");
		statusLbl = new JLabel("");
		statusLbl.setFont(new Font("Dialog", Font.PLAIN, 12));
		lblPl.add(statusLbl);
		instProgress = new JProgressBar();
		instProgress.setValue(0);
		instProgress.setMaximum(100);
		instProgress.setStringPainted(true);
		add(instLbl);
		add(instProgress);
		add(lblPl);

		this.setVisible(true);

		// Any other action leaves the label empty and keeps the install title and icon.
		if (action.equals("install")) {
			if (exec[0].indexOf("sudo") != -1) {
				instLbl.setText(MainFrame.readLngMsg("jobLbl1") + " " + exec[4] + " ...");
			} else {
				instLbl.setText(MainFrame.readLngMsg("jobLbl1") + " " + exec[3] + " ...");
			}
			this.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/drabevo/files/install.gif")));
		} else if (action.equals("extract")) {
			if (exec[0].indexOf("sudo") != -1) {
				instLbl.setText(MainFrame.readLngText("instLblEx") + " " + exec[4] + " ...");
			} else {
				instLbl.setText(MainFrame.readLngText("instLblEx") + " " + exec[3] + " ...");
			}
			this.setTitle(MainFrame.readLngText("instFrameEx"));
			this.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/drabevo/files/download.gif")));
		}

		// The worker starts only after the window is visible, so install updates a frame already
		// on screen.
		th = new Thread(new DoInstall(this));
		th.start();
	}

	public void install() {

		Process proc = null;
		try {
			proc = Runtime.getRuntime().exec(exec);
			BufferedReader in = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			// A password of zero or one character is not sent; otherwise it goes to the command's
			// standard input, which is closed before any output is read.
			if (pw.length() > 1) {
				BufferedWriter out = new BufferedWriter(new OutputStreamWriter(proc.getOutputStream()));
				out.write(pw);
				out.flush();
				out.close();
			}

			String s;
			String p = "";
			char[] look;
			String remainingStr = MainFrame.readLngText("instStatStr");
			// Each progress line starts with the percentage, right-aligned in three characters
			do {
				s = in.readLine();
				look = s.substring(0, 3).toCharArray();
				// Digits have codes above 47 and the padding blank does not, so leading blanks are
				// skipped: "  7%" gives p = "7" and " 42%" gives p = "42".
				if (look[0] > 47 && look[1] > 47 && look[2] > 47) {
					p = "" + look[0] + look[1] + look[2];
				} else if (look[1] > 47 && look[2] > 47) {
					p = "" + look[1] + look[2];
				} else if (look[2] > 47) {
					p = "" + look[2];
				}
				// If no position holds a digit, p keeps the previous line's value.
				instProgress.setValue(Integer.parseInt(p));
				// Longer lines must contain "remaining": the text from position 5 up to it is
				// kept, and the word itself is replaced with the translated instStatStr.
				if (s.length() > 10) {
					statusLbl.setText(s.substring(5, s.indexOf("remaining")) + remainingStr + s.substring(s.indexOf("remaining") + 9, s.length()));
				}
				if (SystemTray.isSupported() && SystemTray.getSystemTray().getTrayIcons().length > 0) {
					TrayIcon[] tray = SystemTray.getSystemTray().getTrayIcons();
					tray[0].setToolTip(MainFrame.readLngText("instTrayPr") + " " + p + "%");
				}
			} while (s.length() <= 15 || !s.substring(0, 3).equals("100"));

			proc.waitFor();
			in.close();
			this.setVisible(false);

			int index = 3;
			if (exec[0].indexOf("sudo") != -1) {
				index = 4;
			}

			if (act.equals("install")) {
				JOptionPane.showMessageDialog(main, exec[index] + " " + MainFrame.readLngMsg("instFrameOK"), "Information", JOptionPane.INFORMATION_MESSAGE);
			} else if (act.equals("extract")) {
				JOptionPane.showMessageDialog(main, exec[index] + " " + MainFrame.readLngMsg("exFrameOK"), "Information", JOptionPane.INFORMATION_MESSAGE);
			}

			if (SystemTray.isSupported() && SystemTray.getSystemTray().getTrayIcons().length > 0) {
				TrayIcon[] tray = SystemTray.getSystemTray().getTrayIcons();
				tray[0].setToolTip(MainFrame.NAME);
				if (act.equals("install")) {
					tray[0].displayMessage(MainFrame.readLngMsg("trayJob1"), exec[index] + " " + MainFrame.readLngMsg("trayJob2"), TrayIcon.MessageType.INFO);
				} else if (act.equals("extract")) {
					tray[0].displayMessage(MainFrame.readLngMsg("trayEx1"), exec[index] + " " + MainFrame.readLngMsg("trayEx2"), TrayIcon.MessageType.INFO);
				}
			}
			// Called on the failure path as well, so MainFrame is told about the run either way.
			main.afterInstall(act);
		} catch (Exception e) {
			// A failed run must not leave the command working on the disk.
			if (proc != null) {
				proc.destroy();
			}
			this.setVisible(false);
			e.printStackTrace();
			if (act.equals("install")) {
				JOptionPane.showMessageDialog(main, MainFrame.readLngMsg("instFrameFailed"), "Error", JOptionPane.ERROR_MESSAGE);
			} else if (act.equals("extract")) {
				JOptionPane.showMessageDialog(main, MainFrame.readLngMsg("exFrameFailed"), "Error", JOptionPane.ERROR_MESSAGE);
			}
			main.afterInstall(act);
		}
	}
}
