/*
 * Builds a Swing test window around a TermPanel, with menus that open an SSH session, load a text
 * file onto the screen, clear it and print terminal test patterns. Keystrokes from the panel go
 * into key_out, through a pipe into key_in, and on to a ConnectionHelper. The connection's output
 * goes into conn_out and through a second pipe to conn_in, where a reader thread prints it with
 * term. Components are built lazily by get* methods that create each one once, and the last
 * address and user name are kept in Preferences between runs.
 */
package garrovo.term2;

import garrovo.Utils;
import garrovo.node.SSHUserInfo;
import garrovo.protocols.Connection;
import garrovo.protocols.ConnectionHelper;
import garrovo.protocols.ssh.DefaultSsh2Parameters;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * The frame is also a TerminalKeyListener, so its keyTyped can forward raw key characters into the
 * open connection's key pipe.
 */
public class TermTest extends javax.swing.JFrame implements TerminalKeyListener {
	/**
	 * The look and feel is installed before any component is created, so every component picks it
	 * up; if installing it fails, the exception is ignored and Swing's default look is used.
	 */
	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel(new PlasticXPLookAndFeel());
		} catch (Exception e) {}
		new TermTest().setVisible(true);
	}

	/**
	 * Obtained from cliTerm in getCLITerm, so it stays null until initialize has built the panel;
	 * printTestPattern, sshShowMessage and the input thread all print through it.
	 */
	private Terminal term = null;
	private JPanel jPanel = null;
	private TermPanel cliTerm = null;
	private JMenuBar menuBar = null;
	private JMenu terminalMenu = null;
	private JMenuItem connectMenuItem = null;
	private JMenuItem loadMenuItem = null;
	private JCheckBoxMenuItem debugMenuItem = null;
	private JMenuItem clearMenuItem = null;
	private JMenuItem exitMenuItem = null;
	private JDialog connectDialog = null;
	private JPanel jContentPane = null;
	private JPanel jPanel1 = null;
	private JLabel jLabel = null;
	private JLabel jLabel1 = null;
	private JPanel jPanel2 = null;
	private JPanel jPanel3 = null;
	private JTextField userField = null;
	private JTextField addressField = null;
	private JPasswordField passwordField = null;
	private JButton connectButton = null;
	private JButton cancelButton1 = null;
	/**
	 * User node for the Terminal class's package; keys "lastaddress" and "lastuser" are written on
	 * Connect and read back each time the dialog is shown.
	 */
	private Preferences prefs;
	/**
	 * Lets the anonymous Runnable in the Connect handler pass this frame as a key listener, since
	 * inside that Runnable the word this means the Runnable.
	 */
	private TermTest thisTermTest = this;
	private Connection connection;
	/**
	 * Buffered write end of the keystroke pipe; it stays null until the first Connect, and each
	 * listener checks it so keys typed before then are dropped. A new pipe replaces it on every
	 * Connect.
	 */
	private BufferedOutputStream key_out;
	/**
	 * Buffered read end of the pipe that carries the connection's output; only inputThread reads
	 * it.
	 */
	private BufferedInputStream conn_in;
	private Thread inputThread;
	/**
	 * Password copied from the dialog at Connect time and handed back by sshGetPassword.
	 */
	private String sshPassword = null;
	private JMenu patternMenu = null;
	/**
	 * One listener is shared by all Tests menu items: each item's action command holds its pattern
	 * index as text ("0" to "6"), which is parsed and passed to printTestPattern; a non-numeric
	 * command would throw NumberFormatException.
	 */
	private ActionListener testListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			printTestPattern(Integer.parseInt(e.getActionCommand()));
		}
	};

	/**
	 * This is the default constructor
	 */
	public TermTest() {
		super();
		// Assigned before initialize, so any component built afterwards can read the saved values.
		prefs = Preferences.userNodeForPackage(Terminal.class);
		initialize();
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	/**
	 * Returns the frame itself, like getThisFrame.
	 */
	public JFrame getThis() {
		return this;
	}

	/**
	 * Clears the screen first so the file's text replaces what was shown, then reads it in chunks
	 * of up to 4096 chars with the platform's default charset and prints each chunk to the panel
	 * as it arrives. An empty file leaves the screen cleared; any error is only printed as a stack
	 * trace.
	 */
	public void load(File f) {
		cliTerm.clearTerminal();
		try {
			BufferedReader in = new BufferedReader(new FileReader(f));
			char buf[] = new char[4096];
			int len;
			while ((len = in.read(buf)) != -1)
				cliTerm.print(new String(buf, 0, len));
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method initializes addressField	
	 * 	
	 * @return javax.swing.JTextField	
	 */    
	private JTextField getAddressField() {
		if (addressField == null) {
			addressField = new JTextField();
			addressField.setPreferredSize(new Dimension(150, 21));
			// Prefilled with the last saved address, or empty on the first run; getConnectDialog
			// sets it again every time the dialog is shown.
			addressField.setText(prefs.get("lastaddress", ""));
		}
		return addressField;
	}

	/**
	 * This method initializes cancelButton1	
	 * 	
	 * @return javax.swing.JButton	
	 */    
	private JButton getCancelButton1() {
		if (cancelButton1 == null) {
			cancelButton1 = new JButton();
			cancelButton1.setText("Cancel");
			cancelButton1.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Only hides the dialog; the same dialog is reused, and its fields are reset
					// when it is next shown.
					connectDialog.setVisible(false);
				}
			});
		}
		return cancelButton1;
	}

	/**
	 * This method initializes debugMenuItem	
	 * 	
	 * @return javax.swing.JCheckBoxMenuItem	
	 */    
	private JCheckBoxMenuItem getDebugMenuItem() {
		if (debugMenuItem == null) {
			debugMenuItem = new JCheckBoxMenuItem("Debug");
			debugMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
				}
			});
		}
		return debugMenuItem;
	}

	/**
	 * This method initializes clearMenuItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */    
	private JMenuItem getClearMenuItem() {
		if (clearMenuItem == null) {
			clearMenuItem = new JMenuItem("Clear");
			clearMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Clears the panel's screen, as load and printTestPattern also do before they
					// print.
					cliTerm.clearTerminal();
				}
			});
		}
		return clearMenuItem;
	}

	/**
	 * This method initializes cliTerm	
	 * 	
	 * @return TermPanel	
	 */    
	private TermPanel getCLITerm() {
		if (cliTerm == null) {
			cliTerm = new TermPanel();
			// This listener connects the panel to the open session. When no connection has been
			// made (key_out is null), every callback that writes is a no-op.
			cliTerm.addTerminalListener(new DefaultTerminalListener() {
				public void passThroughKeyTyped(KeyEvent e, String sequence) {
					if (key_out != null)
					try {
						// A non-null sequence (a multi-character string for the key) is sent as
						// bytes in the default charset; otherwise the single key char is sent, and
						// write(int) keeps only its low 8 bits.
						if (sequence != null) key_out.write(sequence.getBytes());
						else key_out.write(e.getKeyChar());
						// Flushing after every key pushes it through the BufferedOutputStream into
						// the pipe at once, instead of holding it until the buffer fills.
						key_out.flush();
					} catch (IOException exc) {
						exc.printStackTrace();
					}
				}
				public void sendTerminalSequence(String s) {
					if (key_out != null)
						try {
							// Each terminal sequence is sent with a trailing newline appended.
							key_out.write((s + "\n").getBytes());
							key_out.flush();
						} catch (IOException exc) {
							exc.printStackTrace();
						}
				}
				public void setColumnCount(int cols) {
					// New frame width = char width × cols + frame border (frame width minus text
					// area width) + 8 pixels. Example: 8 px chars, 80 cols, a 666 px frame around
					// a 640 px area: 640 + 26 + 8 = 674.
					int newwidth = cliTerm.getTermArea().getCharWidth() * (cols + 0) + getSize().width - cliTerm.getTermArea().getWidth() + 8;
					// Resizing and validating happen only when the width actually changes, so
					// repeated calls with the same column count do nothing.
					if (newwidth != getWidth()) {
						setSize(newwidth, getSize().height);
						validate();
					}
				}
				public void sizeChanged(int rows, int cols) {
				}
			});
			// term exists only after the panel is built, which is why initialize must run
			// getJPanel before any pattern or connection output is printed.
			term = cliTerm.getTerminal();
			// Keeps up to 1000 lines of scrollback.
			term.setScrollbackLines(1000);
		}
		return cliTerm;
	}

	/**
	 * This method initializes connectButton	
	 * 	
	 * @return javax.swing.JButton	
	 */    
	private JButton getConnectButton() {
		if (connectButton == null) {
			connectButton = new JButton();
			connectButton.setText("Connect");
			connectButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The connection setup runs on a new thread, so the action handler returns at
					// once while connecting and any SSH prompts proceed.
					new Thread(new Runnable() {
						public void run() {
							// The address and user are saved before the connection is attempted,
							// so they are remembered even if it fails.
							prefs.put("lastaddress", addressField.getText());
							prefs.put("lastuser", userField.getText());
							connectDialog.setVisible(false);
							cliTerm.getTermArea().disableCommandPrompt();
							// The frame is registered so its keyTyped also forwards keys; it is
							// removed again after helper.start returns or setup throws.
							cliTerm.getTermArea().addTerminalKeyListener(thisTermTest);
							try {
								PipedInputStream key_in;
								PipedOutputStream key_pos;
								// Keystroke pipe: key_out (buffered) feeds key_pos, which is
								// joined to key_in, the stream the helper reads as input for the
								// remote side. The two ends of a Java pipe must be used by
								// different threads, and a writer blocks while the pipe's buffer
								// is full.
								key_pos = new PipedOutputStream(key_in = new PipedInputStream());
								key_out = new BufferedOutputStream(key_pos);

								PipedOutputStream conn_out;
								// Reverse pipe: the helper writes the remote output to conn_out,
								// and inputThread reads it from conn_in.
								PipedInputStream conn_pis = new PipedInputStream();
								conn_out = new PipedOutputStream(conn_pis);
								conn_in = new BufferedInputStream(conn_pis);

								HashMap<String, Object[]> parms;
								(parms = new DefaultSsh2Parameters()).put("host", new Object[] { addressField.getText() });
								parms.put("user_name", new Object[] { userField.getText() });
								// An anonymous SSHUserInfo routes each callback to this frame's
								// private ssh* methods; it is also given the typed password in its
								// constructor.
								parms.put("user_info", new Object[] { new SSHUserInfo(new String(passwordField.getPassword())) {
									public String getPassword() { return sshGetPassword(); }
									public String getPassphrase() { return sshGetPassphrase(); }
									public boolean promptPassphrase(String message) { return sshPromptPassphrase(message); }
									public boolean promptPassword(String message) { return sshPromptPassword(message); }
									public void showMessage(String message) { sshShowMessage(message); }
									public boolean promptYesNo(String s) { return sshPromptYesNo(s); }
								} });
								// A separate copy of the password that sshGetPassword returns.
								sshPassword = new String(passwordField.getPassword());
								ConnectionHelper helper = new ConnectionHelper(
									ConnectionHelper.SSH2,
									key_in,
									conn_out
								);
								helper.setConnectionParameters(parms);
								connection = helper.getConnection();   
								// Reads up to 65535 bytes at a time, decodes them with the default
								// charset and prints them. It stops on end of stream, or on an
								// IOException, which piped streams throw once the writer side is
								// closed or its thread has died.
								inputThread = new Thread(new Runnable() {
									public void run() {
										byte[] buf = new byte[65535];
										try {
											while (true) {
												int len = conn_in.read(buf);
												if (len == -1) break; // end of stream
												term.print(new String(buf, 0, len));
											}
										} catch (java.io.IOException e) {} // connection closed
									}
								}, "Terminal In");
								// The reader is started before the helper, so output is drained
								// from the start and the helper's writes to the pipe do not stall
								// on a full buffer.
								inputThread.start();
								helper.start();
							} catch (Exception e) {
								e.printStackTrace();
								// On failure, the stack trace and a one-line notice go to the
								// console only, not to the terminal.
								System.out.println("Call to " + addressField.getText() + " failed");
							}
							cliTerm.getTermArea().removeTerminalKeyListener(thisTermTest);
						}
					}).start();
				}
			});
		}
		return connectButton;
	}

	/**
	 * Returns the password captured at the last Connect, or null if Connect has not run.
	 */
	private String sshGetPassword() {
		return sshPassword;
	}

	/**
	 * No passphrase is ever supplied.
	 */
	private String sshGetPassphrase() {
		return null;
	}

	/**
	 * Passphrase prompts are always answered false.
	 */
	private boolean sshPromptPassphrase(String message) {
		return false;
	}

	/**
	 * Prints the prompt text to standard output and answers true without any user input.
	 */
	private boolean sshPromptPassword(String message) {
		System.out.print(message);
		return true;
	}

	/**
	 * A message is treated as a host key mismatch only when it contains both "SOMETHING NASTY" and
	 * "The fingerprint for the ". The fingerprint text is cut from that phrase up to ".\nPlease
	 * contact", or to the end of the message if that marker is absent. For example, "...SOMETHING
	 * NASTY...The fingerprint for the X key is\nab.\nPlease contact..." gives "The fingerprint for
	 * the X key is\nab". Any other message is printed whole after Utils.lf2crlf.
	 */
	private void sshShowMessage(String message) {
		if (message.indexOf("SOMETHING NASTY") != -1 && message.indexOf("The fingerprint for the ") != -1) {
			String key = message.substring(message.indexOf("The fingerprint for the "));
			if (key.indexOf(".\nPlease contact") != -1) key = key.substring(0, key.indexOf(".\nPlease contact"));

			term.print("******** WARNING ********\n");
			term.print("The key sent by the remote host does not match the expected fingerprint.\n");
			term.print("Either there is an eavesdropper (\"man-in-the-middle attack\"), or the\n");
			term.print("remote key has been changed.\n");
			term.print(Utils.lf2crlf(key.trim()) + "\n");
			term.print("If the remote key has been changed, remove the old key from the local\n");
			term.print("cache using \"SSH Host Keys\" in the Tools menu.\n");
		} else term.print(Utils.lf2crlf(message) + "\n");
	}

	/**
	 * A message containing "The authenticity" gets the question icon, and any other gets the
	 * warning icon. Only an explicit Yes returns true, so No or closing the dialog answers false.
	 */
	private boolean sshPromptYesNo(String s) {
		boolean initialkey = (s.indexOf("The authenticity") != -1);
		int messageType = initialkey ? JOptionPane.QUESTION_MESSAGE : JOptionPane.WARNING_MESSAGE;
		return JOptionPane.showConfirmDialog(getThisFrame(), s, "SSH", JOptionPane.YES_NO_OPTION, messageType) == JOptionPane.YES_OPTION;
	}


	/**
	 * This method initializes connectDialog	
	 * 	
	 * @return javax.swing.JDialog	
	 */
	private JDialog getConnectDialog() {
		// Built once as a modal dialog owned by this frame.
		if (connectDialog == null) {
			connectDialog = new JDialog(this, true);
			connectDialog.setTitle("Connect...");
			connectDialog.setResizable(false);
			// getJContentPane builds jPanel3, and with it connectButton, so this call must come
			// before setDefaultButton; otherwise a null default button would be set and Enter
			// would not trigger Connect.
			connectDialog.setContentPane(getJContentPane());
			connectDialog.getRootPane().setDefaultButton(connectButton);
			connectDialog.pack();
		}


		// Fields are reset from prefs each time the dialog is shown, and the password is cleared.
		// Because lastuser defaults to "", this overwrites the "testuser" text set in
		// getUserField.
		addressField.setText(prefs.get("lastaddress", ""));
		userField.setText(prefs.get("lastuser", ""));
		passwordField.setText("");
		connectDialog.setLocationRelativeTo(this);
		// Focus goes to the first empty field. For example, a saved address with no saved user
		// puts the cursor in the user field, and with both saved it goes to the password.
		if (addressField.getText().length() == 0) addressField.grabFocus();
		else if (userField.getText().length() == 0) userField.grabFocus();
		else passwordField.grabFocus();
		
		return connectDialog;
	}

	/**
	 * This method initializes connectMenuItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */    
	private JMenuItem getConnectMenuItem() {
		if (connectMenuItem == null) {
			connectMenuItem = new JMenuItem("Connect...");
			connectMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Showing the modal dialog blocks here until Connect or Cancel hides it.
					getConnectDialog().setVisible(true);
				}
			});
		}
		return connectMenuItem;
	}

	/**
	 * This method initializes exitMenuItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getExitMenuItem() {
		if (exitMenuItem == null) {
			exitMenuItem = new JMenuItem("Exit");
			exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Disposes the frame; it does not stop threads the Connect action started.
					dispose();
				}
			});
		}
		return exitMenuItem;
	}

	/**
	 * This method initializes jContentPane
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			// The 5-pixel vertical gap given to the constructor is replaced by 10. Labels sit to
			// the west, fields in the center and buttons to the south.
			BorderLayout borderLayout = new BorderLayout(5, 5);
			borderLayout.setVgap(10);
			jContentPane = new JPanel();
			jContentPane.setLayout(borderLayout);
			jContentPane.add(getJPanel1(), "West");
			jContentPane.add(getJPanel2(), "Center");
			jContentPane.add(getJPanel3(), "South");
		}
		return jContentPane;
	}

	/**
	 * This method initializes jPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			jPanel = new JPanel();
			jPanel.setLayout(new BorderLayout(0, 5));
			jPanel.add(getCLITerm(), "Center");
		}
		return jPanel;
	}

	/**
	 * This method initializes jPanel1
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			jLabel1 = new JLabel();
			jLabel1.setText("Password:");
			jLabel = new JLabel();
			jLabel.setText("Username:");
			jPanel1 = new JPanel();
			// Three label rows that line up with jPanel2's three fields: address, user name,
			// password.
			jPanel1.setLayout(new GridLayout(3, 1, 0, 2));
			jPanel1.add(new JLabel("SSH Address:"), new JLabel("SSH Address:").getName());
			jPanel1.add(jLabel, null);
			jPanel1.add(jLabel1, null);
		}
		return jPanel1;
	}

	/**
	 * This method initializes jPanel2
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel2() {
		if (jPanel2 == null) {
			// With the default zero columns, the row count of 3 decides the grid; a 2-pixel gap
			// matches jPanel1 so each label stays level with its field.
			GridLayout gridLayout = new GridLayout();
			gridLayout.setRows(3);
			gridLayout.setVgap(2);
			jPanel2 = new JPanel();
			jPanel2.setLayout(gridLayout);
			jPanel2.add(getAddressField(), null);
			jPanel2.add(getUserField(), null);
			jPanel2.add(getPasswordField(), null);
		}
		return jPanel2;
	}

	/**
	 * This method initializes jPanel3
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel3() {
		if (jPanel3 == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setVgap(0);
			GridLayout gridLayout = new GridLayout();
			gridLayout.setRows(3);
			gridLayout.setVgap(2);
			jPanel3 = new JPanel();
			jPanel3.setLayout(flowLayout);
			// Building connectButton here is what lets getConnectDialog make it the dialog's
			// default button.
			jPanel3.add(getConnectButton(), null);
			jPanel3.add(getCancelButton1(), null);
		}
		return jPanel3;
	}

	/**
	 * This method initializes loadMenuItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */    
	private JMenuItem getLoadMenuItem() {
		if (loadMenuItem == null) {
			loadMenuItem = new JMenuItem("Load...");
			loadMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Only an approved file selection is loaded; cancelling the chooser leaves the
					// screen unchanged.
					JFileChooser jfc = new JFileChooser();
					if (jfc.showOpenDialog(getThisFrame()) == JFileChooser.APPROVE_OPTION) {
						load(jfc.getSelectedFile());
					}
				}
			});	
		}
		return loadMenuItem;
	}

	/**
	 * This method initializes passwordField	
	 * 	
	 * @return javax.swing.JPasswordField	
	 */
	private JPasswordField getPasswordField() {
		if (passwordField == null) {
			passwordField = new JPasswordField();
		}
		return passwordField;
	}

	/**
	 * This method initializes patternMenu	
	 * 	
	 * @return javax.swing.JMenu	
	 */
	private JMenu getTestsMenu() {
		// Each item's label is set next to its action command "0" to "6", which selects the
		// matching case in printTestPattern; moving an item must keep its label and command
		// together.
		if (patternMenu == null) {
			patternMenu = new JMenu();
			patternMenu.setText("Tests");
			JMenuItem item = new JMenuItem("Graphic Rendition");
			item.setActionCommand("0");
			item.addActionListener(testListener);
			patternMenu.add(item);
			item = new JMenuItem("80-Column Border");
			item.setActionCommand("1");
			item.addActionListener(testListener);
			patternMenu.add(item);
			item = new JMenuItem("132-Column Border");
			item.setActionCommand("2");
			item.addActionListener(testListener);
			patternMenu.add(item);
			item = new JMenuItem("80-Column AutoWrap");
			item.setActionCommand("3");
			item.addActionListener(testListener);
			patternMenu.add(item);
			item = new JMenuItem("132-Column AutoWrap");
			item.setActionCommand("4");
			item.addActionListener(testListener);
			patternMenu.add(item);
			item = new JMenuItem("");
			item.setActionCommand("5");
			item.addActionListener(testListener);
			patternMenu.add(item);
			item = new JMenuItem("MAPCI");
			item.setActionCommand("6");
			item.addActionListener(testListener);
			patternMenu.add(item);
		}
		return patternMenu;
	}

	/**
	 * This method initializes terminalMenu	
	 * 	
	 * @return javax.swing.JMenu	
	 */
	private JMenu getTerminalMenu() {
		// Menu order: Connect and Load, then Debug and Clear, then Exit, separated into three
		// groups.
		if (terminalMenu == null) {
			terminalMenu = new JMenu();
			terminalMenu.setText("Terminal");
			terminalMenu.add(getConnectMenuItem());
			terminalMenu.add(getLoadMenuItem());
			terminalMenu.addSeparator();
			terminalMenu.add(getDebugMenuItem());
			terminalMenu.add(getClearMenuItem());
			terminalMenu.addSeparator();
			terminalMenu.add(getExitMenuItem());
		}
		return terminalMenu;
	}

	/**
	 * This method initializes the terminal menu bar	
	 * 	
	 * @return javax.swing.JMenuBar	
	 */
	private JMenuBar getTerminalMenuBar() {
		if (menuBar == null) {
			menuBar = new JMenuBar();
			menuBar.add(getTerminalMenu());
			menuBar.add(getTestsMenu());
		}
		return menuBar;
	}

	private JFrame getThisFrame() {
		return this;
	}

	/**
	 * This method initializes userField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getUserField() {
		if (userField == null) {
			userField = new JTextField();
			// Placeholder text only; getConnectDialog replaces it with the saved user name each
			// time the dialog opens.
			userField.setText("testuser");
		}
		return userField;
	}

	/**
	 * This method initializes this
	 *
	 * @return void
	 */
	private void initialize() {
		// Sizes the frame to 666×524, then installs the menu bar and content pane. getJPanel
		// builds cliTerm and sets term, which the menu actions rely on.
		this.setSize(new Dimension(666, 524));
		this.setJMenuBar(getTerminalMenuBar());
		this.setContentPane(getJPanel());
		this.setTitle("CLI*manager Terminal Test");
	}

	/**
	 * Always clears the screen first; an index with no matching case leaves the screen cleared and
	 * prints nothing.
	 */
	private void printTestPattern(int pattern) {
		cliTerm.clearTerminal();
		switch (pattern) {
			// Each label is printed after a cursor move and an attribute sequence; some sequences
			// mix reset or empty parameters into the list, so the output also shows how parameter
			// lists are applied.
			case 0:
				// graphic rendition test pattern
				term.print("\033[1;24r" +		// scrolling region
				"\033[2J" +					// clear screen
				"\033[1;20HGraphic rendition test pattern:" +
				"\033[4;1H" +
				"\033[0m" +	"vanilla" +
				"\033[4;40H" +
				"\033[0;1m" +		"bold" +
				"\033[6;6H" +
				"\033[;4m" +	"underline" +
				"\033[6;45H" +
				"\033[;1m" +		"\033[4m" +		"bold underline" +
				"\033[8;1H" +
				"\033[0;5m" +	"blink" +
				"\033[8;40H" +
				"\033[0;5;1m" +		"bold blink" +
				"\033[10;6H" +
				"\033[0;4;5m" +		"underline blink" +
				"\033[10;45H" +
				"\033[0;1;4;5m" +		"bold underline blink" +
				"\033[12;1H" +
				"\033[1;4;5;0;7m" +		"negative" +
				"\033[12;40H" +
				"\033[0;1;7m" +		"bold negative" +
				"\033[14;6H" +
				"\033[0;4;7m" +		"underline negative" +
				"\033[14;45H" +
				"\033[0;1;4;7m" +	"bold underline negative" +
				"\033[16;1H" +
				"\033[1;4;;5;7m" +		"blink negative" +
				"\033[16;40H" +
				"\033[0;1;5;7m" +		"bold blink negative" +
				"\033[18;6H" +
				"\033[0;4;5;7m" +	"underline blink negative" +
				"\033[18;45H" +
				"\033[0;1;4;5;7m" +	"bold underline blink negative" +
				"\033[m" +					// reset attributes
				"\033[?5l" +					// normal video
				"\033[23;1H" +
				"\033[0K" +		// erase to end of line
				"Dark background.");
				break;
			// Border and cursor-movement pattern for an 80-column, 24-line screen; the explanatory
			// text is placed at column 13.
			case 1: {
					term.print("");
				term.print("\033[1C+\033[0C\033[2D\033[1C+\033[0C\033[2D\033[1C+\033[0C\033[2D\033[1C+\033[0C\033[2D\033[1C+\033[0C\033[2D\033[1C\033[23;70H\033[42C\033[2D" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b" +
						"\033[1;1H\033[10A\033[1A\033[0A" +
						"\033[24;80H" + // bottom right corner
						"\033[10B\033[1B\033[0B\033[10;12H" +
						"                                                          \033[1B\033[58D" +
						"                                                          \033[1B\033[58D" +
						"                                                          \033[1B\033[58D" +
						"                                                          \033[1B\033[58D" +
						"                                                          \033[1B\033[58D" +
						"                                                          \033[1B\033[58D" +
						"\033[5A" +
						"\033[1CThe screen should be cleared,  and have an unbroken bor-\033[12;13Hder of *'s and +'s around the edge,   and exactly in the\033[13;13Hmiddle  there should be a frame of E's around this  text\033[14;13Hwith  one (1) free position around it.");
				}
				break;
			// The same pattern sized for 132 columns: the corner move uses column 132, and the
			// text block starts at column 38/39 instead of 12/13.
			case 2: {
					term.print("");
					term.print("");
				term.print("\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"+\033[1D\033[1C\033[0D\b+\033[1D\033[1C\033[0D\b" +
						"\033[1;1H\033[10A\033[1A\033[0A" +
						"\033[24;132H" + // bottom right corner
						"\033[10B\033[1B\033[0B\033[10;38H" +
						"                                                          \033[1B\033[58D" +
						"                                                          \033[1B\033[58D" +
						"                                                          \033[1B\033[58D" +
						"                                                          \033[1B\033[58D" +
						"                                                          \033[1B\033[58D" +
						"                                                          \033[1B\033[58D" +
						"\033[5A" +
						"\033[1CThe screen should be cleared,  and have an unbroken bor-\033[12;39Hder of *'s and +'s around the edge,   and exactly in the\033[13;39Hmiddle  there should be a frame of E's around this  text\033[14;39Hwith  one (1) free position around it.");
				}
				break;
			case 3:
				term.print("");
				break;
			case 4:
				term.print("");
				break;
			case 5:
				term.print("");
				break;
			case 6: {
				term.print("");
			} // case 6
		} // switch pattern
	} // printTestPattern

	/**
	 * Forwards the key's char to the open connection and flushes at once; write(int) keeps only
	 * its low 8 bits, so a char above 0xFF loses its high byte. Before the first Connect, key_out
	 * is null and the key is dropped.
	 */
	public void keyTyped(TerminalKeyEvent e) {
		if (key_out != null) {
			try {
				key_out.write(e.getKeyChar());
				key_out.flush();
			} catch (IOException exc) {
				exc.printStackTrace();
			}
		}
	}

}
