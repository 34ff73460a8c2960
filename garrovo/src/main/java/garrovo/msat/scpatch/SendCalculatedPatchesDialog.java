/*
 * Dialog that fetches a remote site's patch list, lets the user prune it, and sends it to the RPS
 * handler with a set of step options picked by radio button. Each widget is built lazily by its
 * getter, starting from initialize, so repeated getter calls return the same component. Patch IDs
 * reach the right-hand list from a background RPS fetch, from a local file, or through the
 * handler's patch list listener; Remove and Re-Add move them between that list and the removed
 * list. Execute joins the remaining IDs and starts the send, and the handler's status messages
 * drive the status label, a hover log popup and the idle or busy state.
 */
package garrovo.msat.scpatch;

import garrovo.Controller;
import garrovo.LAFSetup;

import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.MouseInputAdapter;

/**
 * Every widget field starts null and is filled on the first call to its getter, so code should
 * reach widgets through the getters, not the fields.
 */
public class SendCalculatedPatchesDialog extends SCPatchDialog {
private static final long serialVersionUID = 1L;
private JPanel jContentPane = null;
private JPanel sifLocatorPanel = null;
private JLabel sifLabel = null;
private JTextField sifLocatorTextField = null;
private JPanel patchListPanel = null;
private JPanel southPanel = null;
private JButton executeButton = null;
private JButton cancelButton = null;
private JPanel checkBoxAndSouthButtonPanel = null;
private JPanel checkBoxPanel = null;
private JScrollPane removedPatchesScrollPane = null;
private JScrollPane patchListScrollPane = null;
private JButton removePatchButton = null;
private JPanel patchesButtonPanel = null;
private JButton readdPatchButton = null;
private JLabel patchesButtonPanelLabel = null;
private JList removedPatchesList = null;
private JList patchList = null;
private JLabel rpsRegionLabel = null;
private JTextField rpsRegionField = null;
private JLabel remoteSiteNameLabel = null;
private JPanel southButtonPanel = null;
private JPanel statusPanel = null;
private JLabel statusLabel = null;
private JButton locateSIFOnServerButton = null;
private JButton locateSIFLocalButton = null;
private JLabel remoteDeviceLabel = null;
private JTextField remoteDeviceField = null;
private JTextArea statusLogTextArea = null;
/**
 * Non-null only while the log popup is on screen; hideStatusLogPopup sets it back to null, and
 * mouseEnteredStatusLabel relies on that to avoid stacking a second popup.
 */
private Popup statusLogPopup = null;
private ButtonGroup radioButtonGroup = null;
private JRadioButton genSIFRadioButton = null;
private JRadioButton sendAllRadioButton = null;
private JRadioButton recoverRadioButton = null;
private JScrollPane statusLogTextAreaScrollPane = null;
private JButton closeButton = null;
private JPanel centrePanel = null;
private JPanel mainPanel = null;
private ImageIcon icon = null;

/**
 * Passes no remote site, which leads to the two-argument constructor and its patch list fetch.
 */
public SendCalculatedPatchesDialog(Frame owner) {
	this(owner, null);
}

/**
 * The fetch runs after the three-argument constructor returns, so every widget it touches already
 * exists; the controller is left null.
 */
public SendCalculatedPatchesDialog(Frame owner, String remoteSite) {
	this(owner, remoteSite, null);
	getPatchListForRemoteSite();
}

/**
 * The superclass constructor must run first because initialize builds widgets that read the remote
 * site field and the clipboard adapter it supplies. pack and centring come after the content pane
 * is set, and Enter in the dialog then presses Execute.
 */
public SendCalculatedPatchesDialog(Frame owner, String remoteSite,
		Controller controller) {
	super(owner, remoteSite, controller);
	initialize();
	pack();
	setLocationRelativeTo(owner);
	getRootPane().setDefaultButton(executeButton);
}

/**
 * Keeps the SIF field in step with the new site and then clears both lists and starts a new fetch.
 */
public void setRemoteSite(String remoteSite) {
	super.setRemoteSite(remoteSite);
	getSifLocatorTextField().setText(remoteSite);
	triggerPatchQueryFromRPS();
}

/**
 * Does nothing when the SIF field is empty. Otherwise a worker thread drives the RPS handler
 * through directory, contents and info requests, pausing after each of the first two until the
 * handler reports completion. The lookup buttons are disabled and the dialog is busy for the
 * length of the thread; the finally block restores them even after an interrupt.
 */
private synchronized void getPatchListForRemoteSite() {
	if (getSifLocatorTextField().getText() == null ||

			getSifLocatorTextField().getText().equals(""))
		return;

	Thread myThread = new Thread(new Runnable() {
		// run holds this Runnable's monitor from its start, so a completion message arriving early
		// blocks in waitForThreadCompleteMessage until wait() releases the monitor, and it cannot
		// notify before anyone is waiting.
		public synchronized void run() {
			RPSHandler.StatusMessageListener myRPSMessageHandler = new RPSHandler.StatusMessageListener() {
				public synchronized void statusMessageReceived(String message) {
					// Runs on whatever thread the handler reports from; it needs the same monitor
					// run releases inside wait().
					waitForThreadCompleteMessage(message);
				}
			};

			try {
				getLocateSIFOnServerButton().setEnabled(false);
				getLocateSIFLocalButton().setEnabled(false);
				setIdle(false);
				// initRPSHandler sets the site from the remote site field, and the next call
				// replaces it with the SIF field text, so the SIF field wins for this fetch.
				initRPSHandler();
				getRPSHandler().setTxSiteName(

						getSifLocatorTextField().getText());
				getRPSHandler().addStatusMessageListener(myRPSMessageHandler);
				// each step waits until the RPS thread reports completion
				getRPSHandler().getSIFDirectory();
				wait();
				getRPSHandler().getSIFContents();
				wait();
				// The last step has no wait; its result comes back through the patch list listener
				// added in getRPSHandler. This fetch's listener goes first: it locks this Runnable,
				// which the finally below still holds while it removes the listener.
				getRPSHandler().removeStatusMessageListener(myRPSMessageHandler);
				getRPSHandler().getSIFInfo();
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			} finally {
				getLocateSIFOnServerButton().setEnabled(true);
				getLocateSIFLocalButton().setEnabled(true);
				setIdle(true);
				getRPSHandler().removeStatusMessageListener(myRPSMessageHandler);
			}
		}
		// Ignores every message except the completion marker, which wakes the single wait() in
		// run.
		private synchronized void waitForThreadCompleteMessage(String message) {
			if (message.equals("RPS thread complete")) {
				notify();
			}
		
		}
	}, "Getting patch list for " + getRemoteSiteField().getText());
	myThread.start();
}

/**
 * Idle and busy are opposites here; Execute is enabled only while idle, so a second send cannot
 * start during a busy period.
 */
public void setIdle(boolean b) {
	super.setBusy(!b);
	getExecuteButton().setEnabled(b);
}

private JTextField getRpsRegionField() {
	if (rpsRegionField == null) {
		rpsRegionField = new JTextField();
		// Asking for the handler here also attaches this dialog's patch list and status listeners,
		// as getRPSHandler does on its first call.
		rpsRegionField.setText(getRPSHandler().getSCPRegion());
		rpsRegionField.addMouseListener(clipboardAdapter);
	}
	return rpsRegionField;
}

private ButtonGroup getRadioButtonGroup() {
	if (radioButtonGroup == null) {
		radioButtonGroup = new ButtonGroup();
	}
	return radioButtonGroup;
}

/**
 * This method initializes southButtonPanel
 *
 * @return javax.swing.JPanel
 */
private JPanel getSouthButtonPanel() {
	// Execute and Cancel use the default relative gridx and land in columns 0 and 1; Close is
	// pinned to column 2.
	if (southButtonPanel == null) {
		GridBagConstraints closeButtonConstraints = new GridBagConstraints();
		closeButtonConstraints.gridx = 2;
		closeButtonConstraints.insets = new Insets(0, 5, 0, 0);
		closeButtonConstraints.gridy = 0;
		GridBagConstraints executeButtonConstraints = new GridBagConstraints();
		executeButtonConstraints.anchor = GridBagConstraints.CENTER;
		executeButtonConstraints.insets = new Insets(0, 0, 0, 5);
		executeButtonConstraints.ipadx = 0;
		GridBagConstraints cancelButtonConstraints = new GridBagConstraints();
		southButtonPanel = new JPanel();
		southButtonPanel.setLayout(new GridBagLayout());
		
		southButtonPanel.add(getExecuteButton(),
				executeButtonConstraints);
		southButtonPanel.add(getCancelButton(),
				cancelButtonConstraints);
		southButtonPanel.add(getCloseButton(),
				closeButtonConstraints);
	}
	return southButtonPanel;
}


/**
 * This method initializes statusPanel
 *
 * @return javax.swing.JPanel
 */
private JPanel getStatusPanel() {
	if (statusPanel == null) {
		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		flowLayout.setVgap(0);
		flowLayout.setHgap(2);
		statusPanel = new JPanel();
		statusPanel.setLayout(flowLayout);
		statusPanel.add(getStatusLabel(), null);
	}
	return statusPanel;
}

/**
 * This method initializes statusLabel
 *
 * @return javax.swing.JLabel
 */
private JLabel getStatusLabel() {
	if (statusLabel == null) {
		statusLabel = new JLabel();
		// The blank text gives the label some width before any status arrives, so the mouse can
		// enter it and open the log popup.
		statusLabel.setText("   ");
		statusLabel.addMouseListener(new MouseInputAdapter() {

			public void mouseEntered(java.awt.event.MouseEvent e) {
				mouseEnteredStatusLabel(e);
			}
		});
	}
	return statusLabel;
}

/**
 * Opens the log popup on hover unless one is already showing; the popup is positioned from the
 * label's screen location, which exists only while the label is shown.
 */
private void mouseEnteredStatusLabel(java.awt.event.MouseEvent e) {
	if (statusLogPopup != null) {
		return;
	}
	getStatusLogPopup().show();
}

/**
 * This method initializes locateSIFOnServerButton
 *
 * @return javax.swing.JButton
 */
private JButton getLocateSIFOnServerButton() {
	// Button that reruns the RPS fetch for the site named in the SIF field.
	if (locateSIFOnServerButton == null) {
		locateSIFOnServerButton = new JButton();
		locateSIFOnServerButton.setIcon(new ImageIcon(getClass()
				.getResource("/garrovo/images/Server16.gif")));
		locateSIFOnServerButton.setPreferredSize(new java.awt.Dimension(20,
				20));
		locateSIFOnServerButton.setToolTipText("Server");
		locateSIFOnServerButton
				.addActionListener(new java.awt.event.ActionListener() {

					public void actionPerformed(java.awt.event.ActionEvent e) {
						triggerPatchQueryFromRPS();
					}
				});
	}
	return locateSIFOnServerButton;
}

/**
 * Requests patch query from RPS.
 * 
 */
private void triggerPatchQueryFromRPS() {
	((DefaultListModel) getPatchList().getModel()).clear();
	((DefaultListModel) getRemovedPatchesList().getModel()).clear();
	// Both lists are emptied first so the fetched IDs, which updatePatchList only appends, do not
	// mix with the previous set.
	getPatchListForRemoteSite();
}

/**
 * This method initializes locateSIFLocalButton
 *
 * @return javax.swing.JButton
 */
private JButton getLocateSIFLocalButton() {
	// Button that loads patch IDs from a local file instead of the RPS.
	if (locateSIFLocalButton == null) {
		locateSIFLocalButton = new JButton();
		locateSIFLocalButton.setIcon(new ImageIcon(getClass()
				.getResource("/garrovo/images/Open16.gif")));
		locateSIFLocalButton.setPreferredSize(new java.awt.Dimension(20, 20));
		locateSIFLocalButton.setToolTipText("Local File");
		locateSIFLocalButton
				.addActionListener(new java.awt.event.ActionListener() {

					public void actionPerformed(java.awt.event.ActionEvent e) {
						openButtonActionPerformed(e);
					}
				});
	}
	return locateSIFLocalButton;
}

/**
 * Empties both lists, asks for a file starting in the directory remembered in user preferences,
 * and adds each line of the chosen file to the patch list in upper case. With no stored directory
 * the chooser gets null and opens in its default directory.
 */
private void openButtonActionPerformed(java.awt.event.ActionEvent e) {
	((DefaultListModel) getPatchList().getModel()).clear();
	((DefaultListModel) getRemovedPatchesList().getModel()).clear();
	JFileChooser localSIFChooser = new JFileChooser();
	final String SIF_DIR_KEY = "SIF_directory";
	String sifDirName;
	Preferences prefs = Preferences.userNodeForPackage(getClass());
	sifDirName = prefs.get(SIF_DIR_KEY, null);
	File dir = null;
	if (sifDirName != null) {
	  dir = new File(sifDirName);
	}
	// The SIF field is set to the file path so the user can see where the current list came from;
	// the handler settings are refreshed from the other fields first.
	localSIFChooser.setCurrentDirectory(dir);
	localSIFChooser
			.setDialogTitle("Choose a SIF or Patch List for " + getRemoteSiteField().getText());
	int choice = localSIFChooser.showDialog(this, "Select");
	if (choice == JFileChooser.APPROVE_OPTION) {
		File sifFile = localSIFChooser.getSelectedFile();
		initRPSHandler();
		getSifLocatorTextField().setText(sifFile.getPath());
		
		try {
			BufferedReader reader = new BufferedReader(
			                                     new FileReader(sifFile));
		    String patch = "";
		    try {
				while ((patch = reader.readLine()) != null) {
				   ((DefaultListModel) patchList.getModel()).addElement(patch.toUpperCase());
				}
			} catch (IOException e1) {
				// A read error stops the loop, but lines already read stay in the list.
				statusLabel.setText("Error reading file " + sifFile);
			}
		} catch (FileNotFoundException e1) {
			statusLabel.setText(sifFile + " not found");
		}
		// The directory is saved after any approved choice, even when the file could not be read,
		// so the next chooser opens there.
		prefs.put(SIF_DIR_KEY, localSIFChooser.getCurrentDirectory().getPath());
	}
}

/**
 * This method initialises remoteDeviceField
 *
 * @return javax.swing.JTextField
 */
private JTextField getRemoteDeviceField() {
	if (remoteDeviceField == null) {
		remoteDeviceField = new JTextField();
		// Default device name used when the user leaves the field unchanged; initRPSHandler passes
		// it to the handler.
		remoteDeviceField.setText("SFDEV");
		remoteDeviceField.addMouseListener(clipboardAdapter);
	}
	return remoteDeviceField;
}

/**
 * This method initialises genSIFRadioButton
 *
 * @return javax.swing.JRadioButton
 */
private JRadioButton getGenSIFRadioButton() {
	// Selected at start, so one of the three grouped buttons is selected from the outset.
	if (genSIFRadioButton == null) {
		genSIFRadioButton = new JRadioButton();
		genSIFRadioButton.setText("Poll Inform/Gen SIF");
		genSIFRadioButton.setSelected(true);
		getRadioButtonGroup().add(genSIFRadioButton);
	}
	return genSIFRadioButton;
}

/**
 * This method initialises sendAllRadioButton
 *
 * @return javax.swing.JRadioButton
 */
private JRadioButton getSendAllRadioButton() {
	if (sendAllRadioButton == null) {
		sendAllRadioButton = new JRadioButton();
		sendAllRadioButton.setText("Send Patches");
		getRadioButtonGroup().add(sendAllRadioButton);
	}
	return sendAllRadioButton;
}

/**
 * This method initialises recoverRadioButton
 *
 * @return javax.swing.JRadioButton
 */
private JRadioButton getRecoverRadioButton() {
	if (recoverRadioButton == null) {
		recoverRadioButton = new JRadioButton();
		recoverRadioButton.setText("Recover Previous Step");
		getRadioButtonGroup().add(recoverRadioButton);
	}
	return recoverRadioButton;
}

/**
 * This method initialises closeButton
 *
 * @return javax.swing.JButton
 */
private JButton getCloseButton() {
	if (closeButton == null) {
		closeButton = new JButton();
		closeButton.setText("Close");
		closeButton
				.addActionListener(new java.awt.event.ActionListener() {

					public void actionPerformed(
							java.awt.event.ActionEvent e) {
						closeActionPerformed();
					}
				});
	}
	return closeButton;
}

/**
 * While a transfer is running the user must confirm before the dialog closes; otherwise it closes
 * through the superclass without asking.
 */
protected void closeActionPerformed() {
	if (getRPSHandler().isRunning()) {

		if (!userReallyWantsToCancel()) {
			return;
		}
	}
	super.closeActionPerformed();
}

/**
 * This method initializes centrePanel
 *
 * @return javax.swing.JPanel
 */
private JPanel getCentrePanel() {
	// SIF lookup rows on top, the two patch lists in the middle and the action radio buttons
	// below.
	if (centrePanel == null) {
		java.awt.BorderLayout borderLayout10 = new java.awt.BorderLayout();
		borderLayout10.setHgap(10);
		borderLayout10.setVgap(10);
		centrePanel = new JPanel();
		centrePanel.setLayout(borderLayout10);
		centrePanel.add(getSifLocatorPanel(), java.awt.BorderLayout.NORTH);
		centrePanel.add(getPatchListPanel(), java.awt.BorderLayout.CENTER);
		centrePanel.add(getCheckBoxAndSouthButtonPanel(),
				java.awt.BorderLayout.SOUTH);
	}
	return centrePanel;
}

/**
 * This method initializes mainPanel
 *
 * @return javax.swing.JPanel
 */
private JPanel getMainPanel() {
	if (mainPanel == null) {
		java.awt.BorderLayout borderLayout6 = new java.awt.BorderLayout();
		borderLayout6.setHgap(10);
		borderLayout6.setVgap(10);
		mainPanel = new JPanel();
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		mainPanel.setLayout(borderLayout6);
		mainPanel.add(getCentrePanel(), java.awt.BorderLayout.CENTER);
		mainPanel.add(getSouthButtonPanel(), java.awt.BorderLayout.SOUTH);
	}
	return mainPanel;
}

/**
 * main method
 *
 * @param args
 *            String[]
 */
public static void main(String[] args) {
	// Sets the look and feel before any component is created, then opens a standalone dialog with
	// no owner, site or controller.
	LAFSetup.lafSetup();
	new SendCalculatedPatchesDialog(null).show();
}

/**
 * This method initializes this
 */
private void initialize() {
	setTitle("Send Calculated Patches");
	setContentPane(getJContentPane());
	addComponentListener(new java.awt.event.ComponentAdapter() {

		// The log popup sits at fixed screen coordinates, so it is hidden when the dialog moves
		// instead of being left behind.
		public void componentMoved(java.awt.event.ComponentEvent e) {
			hideStatusLogPopup();
		}
	});
}

/**
 * Safe to call when nothing is shown; clearing the field lets the next hover build a fresh popup
 * instead of reusing one that was hidden.
 */
private void hideStatusLogPopup() {
	if (statusLogPopup == null) {
		return;
	}
	statusLogPopup.hide();
	statusLogPopup = null;
}

/**
 * Creates the handler once through the superclass and registers this dialog's two listeners only
 * on that first call, so messages are not delivered twice. Later calls return the same handler.
 */
protected RPSHandler getRPSHandler() {
	if (rpsHandler == null) {
		rpsHandler = super.getRPSHandler();
		rpsHandler
	    .addPatchListListener(new RPSHandler.PatchListListener() {
		// Patch IDs from getSIFInfo arrive here, which is why the fetch thread does not wait after
		// that step.
		public void patchListReceived(String message) {
			updatePatchList(message);
		}
	});
		rpsHandler
		.addStatusMessageListener(new RPSHandler.StatusMessageListener() {
			public void statusMessageReceived(String message) {
				updateStatus(message);
			}
		});
	}
	return rpsHandler;
}

/**
 * Appends, never replaces; callers clear the list before a new fetch. The message is split on the
 * pipe character, so "P1|P2|P3" adds three entries, while "P1||P2" adds an empty entry between P1
 * and P2 and trailing empty pieces are dropped by split.
 */
private synchronized void updatePatchList(String message) {
	System.out.println("Patch list = |" + message + "|");
	if (message.equals("RPS thread complete")) {
		return;
	}
	String[] patchIDs = message.split("\\|");
	for (int i = 0; i < patchIDs.length; i++) {
		((DefaultListModel) getPatchList().getModel())
		               .addElement(patchIDs[i]);
	}
	
}

/**
 * Handles a few exact messages specially and then shows every message except the completion marker
 * in the status label and appends it to the log. Pipe characters become spaces, so "Sent|3" is
 * shown as "Sent 3".
 */
private void updateStatus(String message) {
	System.out.println("Status message = |" + message + "|");
	if (message.equals("RPS thread complete")) {
		return;
	}
	
	// At session end the handler is marked stopped, the main window is brought forward, the user
	// is told, and the patch list is fetched again to show the site's new state; the message still
	// falls through to the label and log.
	if (message.equals("SessionEnd")) {
		getRPSHandler().setRunning(false);
		// Uses the controller directly, so this path expects a controller to have been supplied.
		controller.mainFrame.show();
		controller.mainFrame.toFront();
		String tabName = controller.getTabName();
		JOptionPane.showMessageDialog(getContentPane(),
				"Patch session has ended.",
				"Patch session for " + tabName,
				JOptionPane.INFORMATION_MESSAGE);
		triggerPatchQueryFromRPS();
	}
	
	// These two failures end the send early, so the dialog is made idle again to re-enable
	// Execute.
	if (message.equals("Not connected to a device.")) {
		setIdle(true);

	}
	if (message.equals("Unable to start local server process.")) {
		setIdle(true);
	}
	
	message = message.replaceAll("\\|", " ");
	getStatusLabel().setText(message);
	getStatusLogTextArea().append(message + "\n");
			}

			/**
			 * This method initializes jContentPane
			 *
			 * @return javax.swing.JPanel
			 */
			private JPanel getJContentPane() {
				if (jContentPane == null) {
					java.awt.BorderLayout borderLayout1 = new java.awt.BorderLayout();
					jContentPane = new JPanel();
					jContentPane.setLayout(borderLayout1);
					jContentPane.add(getMainPanel(), java.awt.BorderLayout.NORTH);
					jContentPane.add(getSouthPanel(), java.awt.BorderLayout.SOUTH);
					
					// Bound for the whole window, so Escape closes the log popup wherever focus
					// is.
					jContentPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
							KeyStroke.getKeyStroke("ESCAPE"), "closeStatusLogPopup");
					jContentPane.getActionMap().put(
							"closeStatusLogPopup", new AbstractAction() {
								public void actionPerformed(
										java.awt.event.ActionEvent e) {
									hideStatusLogPopup();
								}
							});

				}
				return jContentPane;
}

/**
 * This method initializes sifLocatorPanel
 *
 * @return javax.swing.JPanel
 */
private JPanel getSifLocatorPanel() {
	// Row 0 holds the SIF label, the field at column 2 and the two lookup buttons, which fall into
	// columns 3 and 4 by relative placement. The device, region and site rows put their fields at
	// column 2 with width 3 so they line up under the SIF field and both buttons.
	if (sifLocatorPanel == null) {
		GridBagConstraints localButtonConstraints = new GridBagConstraints();
		localButtonConstraints.insets = new Insets(0, 2, 0, 0);
		GridBagConstraints remoteSiteFieldConstraints = new GridBagConstraints();
		remoteSiteFieldConstraints.fill = GridBagConstraints.BOTH;
		remoteSiteFieldConstraints.gridx = 2;
		remoteSiteFieldConstraints.gridy = 4;
		remoteSiteFieldConstraints.insets = new Insets(0, 2, 0, 0);
		remoteSiteFieldConstraints.gridwidth = 3;
		remoteSiteFieldConstraints.weightx = 1.0;
		GridBagConstraints remoteDeviceFieldConstraints = new GridBagConstraints();
		remoteDeviceFieldConstraints.fill = GridBagConstraints.BOTH;
		remoteDeviceFieldConstraints.gridx = 2;
		remoteDeviceFieldConstraints.gridy = 1;
		remoteDeviceFieldConstraints.insets = new Insets(0, 2, 2, 0);
		remoteDeviceFieldConstraints.gridwidth = 3;
		remoteDeviceFieldConstraints.weightx = 1.0;
		GridBagConstraints remoteDeviceLabelConstraints = new GridBagConstraints();
		remoteDeviceLabelConstraints.gridx = 0;
		remoteDeviceLabelConstraints.insets = new Insets(0, 0, 2, 0);
		remoteDeviceLabelConstraints.gridy = 1;
		remoteDeviceLabel = new JLabel();
		remoteDeviceLabel.setText("Remote Device:");
		GridBagConstraints locateServerButtonConstraints = new GridBagConstraints();
		locateServerButtonConstraints.gridwidth = 1;
		locateServerButtonConstraints.insets = new Insets(0, 2, 0, 0);
		GridBagConstraints sifLabelConstraints = new GridBagConstraints();
		sifLabelConstraints.anchor = GridBagConstraints.WEST;
		sifLabelConstraints.insets = new Insets(0, 0, 2, 0);
		GridBagConstraints remoteSiteNameLabelConstraints = new GridBagConstraints();
		remoteSiteNameLabelConstraints.gridx = 0;
		remoteSiteNameLabelConstraints.anchor = GridBagConstraints.WEST;
		remoteSiteNameLabelConstraints.gridy = 4;
		remoteSiteNameLabel = new JLabel();
		remoteSiteNameLabel.setText("Remote Site ID:");
		GridBagConstraints rpsRegionFieldConstraints = new GridBagConstraints();
		rpsRegionFieldConstraints.fill = GridBagConstraints.BOTH;
		rpsRegionFieldConstraints.gridx = 2;
		rpsRegionFieldConstraints.gridy = 2;
		rpsRegionFieldConstraints.insets = new Insets(0, 2, 2, 0);
		rpsRegionFieldConstraints.gridwidth = 3;
		rpsRegionFieldConstraints.weightx = 1.0;
		GridBagConstraints rpsRegionLabelConstraints = new GridBagConstraints();
		rpsRegionLabelConstraints.gridx = 0;
		rpsRegionLabelConstraints.anchor = GridBagConstraints.WEST;
		rpsRegionLabelConstraints.insets = new Insets(0, 0, 2, 0);
		rpsRegionLabelConstraints.gridy = 2;
		rpsRegionLabel = new JLabel();
		rpsRegionLabel.setText("RPS Region:");
		GridBagConstraints sifLocatorFieldConstraints = new GridBagConstraints();
		sifLocatorFieldConstraints.fill = GridBagConstraints.BOTH;
		sifLocatorFieldConstraints.insets = new Insets(0, 2, 2, 0);
		sifLocatorFieldConstraints.gridx = 2;
		sifLocatorFieldConstraints.weightx = 1.0;
		sifLabel = new JLabel();
		sifLabel.setText("SIF:");
		sifLabel.setHorizontalTextPosition(SwingConstants.LEADING);
		sifLocatorPanel = new JPanel();
		sifLocatorPanel.setLayout(new GridBagLayout());
		sifLocatorPanel.add(sifLabel, sifLabelConstraints);
		sifLocatorPanel.add(getSifLocatorTextField(),	sifLocatorFieldConstraints);
		sifLocatorPanel.add(getLocateSIFOnServerButton(), locateServerButtonConstraints);
		sifLocatorPanel.add(getLocateSIFLocalButton(), localButtonConstraints);
		sifLocatorPanel.add(remoteDeviceLabel, remoteDeviceLabelConstraints);
		sifLocatorPanel.add(getRemoteDeviceField(),
				remoteDeviceFieldConstraints);
		sifLocatorPanel.add(rpsRegionLabel, rpsRegionLabelConstraints);
		sifLocatorPanel.add(getRpsRegionField(), rpsRegionFieldConstraints);
		sifLocatorPanel.add(remoteSiteNameLabel,
				remoteSiteNameLabelConstraints);
		sifLocatorPanel.add(getRemoteSiteField(),
				remoteSiteFieldConstraints);
	}
	return sifLocatorPanel;
}

/**
 * This method initializes sifLocatorTextField
 *
 * @return javax.swing.JTextField
 */
private JTextField getSifLocatorTextField() {
	if (sifLocatorTextField == null) {
		sifLocatorTextField = new JTextField();
		// Starts with the remote site ID, which is what the RPS fetch looks up when no file has
		// been chosen.
		sifLocatorTextField.setText(getRemoteSiteField().getText());
		sifLocatorTextField.addMouseListener(clipboardAdapter);
	}
	return sifLocatorTextField;
}

/**
 * This method initialises patchListPanel
 *
 * @return javax.swing.JPanel
 */
private JPanel getPatchListPanel() {
	// Removed list at column 0, buttons at column 1 by relative placement, active list at column
	// 2; both lists weigh 1.0, so they share extra width and height equally.
	if (patchListPanel == null) {
		GridBagConstraints buttonPanelConstraints = new GridBagConstraints();
		buttonPanelConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
		GridBagConstraints patchListScrollConstraints = new GridBagConstraints();
		patchListScrollConstraints.fill = GridBagConstraints.BOTH;
		patchListScrollConstraints.weighty = 1.0;
		patchListScrollConstraints.weightx = 1.0;
		GridBagConstraints removedPatchesScrollConstraints = new GridBagConstraints();
		removedPatchesScrollConstraints.fill = GridBagConstraints.BOTH;
		removedPatchesScrollConstraints.gridy = 0;
		removedPatchesScrollConstraints.weightx = 1.0;
		removedPatchesScrollConstraints.weighty = 1.0;
		removedPatchesScrollConstraints.gridx = 0;
		patchListPanel = new JPanel();
		patchListPanel.setLayout(new GridBagLayout());
		patchListPanel.add(getRemovedPatchesScrollPane(),
				removedPatchesScrollConstraints);
		patchListPanel.add(getPatchesButtonPanel(),
				buttonPanelConstraints);
		patchListPanel.add(getPatchListScrollPane(),
				patchListScrollConstraints);
	}
	return patchListPanel;
}

/**
 * This method initializes southPanel
 *
 * @return javax.swing.JPanel
 */
private JPanel getSouthPanel() {
	if (southPanel == null) {
		java.awt.BorderLayout borderLayout5 = new java.awt.BorderLayout();
		borderLayout5.setHgap(10);
		GridBagConstraints southConstraints = new GridBagConstraints();
		southConstraints.gridx = 1;
		southConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
		southConstraints.gridy = 0;
		southPanel = new JPanel();
		southPanel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		southPanel.setLayout(borderLayout5);
		southPanel.add(getStatusPanel(), java.awt.BorderLayout.SOUTH);
	}
	return southPanel;
}

/**
 * This method initialises executeButton
 *
 * @return javax.swing.JButton
 */
private JButton getExecuteButton() {
	if (executeButton == null) {
		executeButton = new JButton();
		executeButton.setText("Execute");
		executeButton
				.addActionListener(new java.awt.event.ActionListener() {

					public void actionPerformed(
							java.awt.event.ActionEvent e) {
						executeButtonPressed(e);
					}
				});
	}
	return executeButton;
}

/**
 * Builds the RPS step options for the selected action and sends the
 * current patch list.
 */
private void executeButtonPressed(java.awt.event.ActionEvent e) {
	String processorType = "";
	Vector optlist = new Vector();
	int type;
	type = 1;
	setIdle(false);
	
	

	// Gen SIF sends two codes, Send Patches eight and Recover one; the order added is the order
	// passed to setRPSOptions.
	if (getGenSIFRadioButton().isSelected()) {
		optlist.addElement("0");
		optlist.addElement("9");
	} else if (getSendAllRadioButton().isSelected()) {
		optlist.addElement("1");
		optlist.addElement("2");
		optlist.addElement("3");
		optlist.addElement("4");
		optlist.addElement("5");
		optlist.addElement("6");
		optlist.addElement("7");
		optlist.addElement("0");
	} else if (getRecoverRadioButton().isSelected()) {
		optlist.addElement("20");
	} else {
		return;
	}
	
	// Joins the IDs in list order, lower case, comma separated with no trailing comma: a list of
	// P1 and P2 becomes "p1,p2", and an empty list gives "".
	String patches = "";
	for (int i = 0; i < ((DefaultListModel)getPatchList().getModel()).size(); i++) {
		patches += ((String)((DefaultListModel)getPatchList().getModel())
		                                          .get(i)).toLowerCase();
		if (i+1 < ((DefaultListModel)getPatchList().getModel()).size()) {
			patches += ",";
		}
	}

	// processorType is never changed above, so "none" is what gets sent.
	if (processorType.equals(""))
		processorType = "none";
	
	// Every character of the site ID must fall between 32 and 126 inclusive; a tab (9) or any
	// non-ASCII character stops the send and makes the dialog idle again.
	for (int count = 0; count < getRemoteSiteField()
			.getText().length(); count++) {
		int chr = (int) getRemoteSiteField().getText()
				.charAt(count);
		if (chr <= 31 || chr >= 127) {
			JOptionPane.showMessageDialog(getContentPane(),
					"Please enter a valid site name (printable). Invalid site name.");
			getStatusLabel().setText("Invalid site name...\n");
			setIdle(true);
			return;
		}
	}
	
	// The handler is refreshed from the device, site and region fields only after validation, so a
	// rejected send leaves its settings as they were.
	initRPSHandler();
	getRPSHandler().setType(type);
	getRPSHandler().setRPSOptions(optlist);
	getRPSHandler().sendListOfPatches(patches, processorType);
}

/**
 * This method initializes cancelButton
 *
 * @return javax.swing.JButton
 */
private JButton getCancelButton() {
	if (cancelButton == null) {
		cancelButton = new JButton();
		cancelButton.setText("Cancel Transfer");
		cancelButton
				.addActionListener(new java.awt.event.ActionListener() {

					public void actionPerformed(
							java.awt.event.ActionEvent e) {
						cancelActionRequested();
					}
				});
	}
	return cancelButton;
}

/**
 * Cancels the transfer and stops the SCP listener before marking the dialog idle, so Execute comes
 * back only after both calls return.
 */
protected void cancelActionRequested() {
	getRPSHandler().cancel();
	getRPSHandler().stopSCPListener();
	setIdle(true);
}

/**
 * This method initializes checkBoxAndSouthButtonPanel
 *
 * @return javax.swing.JPanel
 */
private JPanel getCheckBoxAndSouthButtonPanel() {
	// The border layout's south slot is left empty; only the radio panel is added, in the centre.
	if (checkBoxAndSouthButtonPanel == null) {
		java.awt.BorderLayout borderLayout21 = new java.awt.BorderLayout();
		borderLayout21.setVgap(10);
		checkBoxAndSouthButtonPanel = new JPanel();
		checkBoxAndSouthButtonPanel.setLayout(borderLayout21);
		checkBoxAndSouthButtonPanel.add(getCheckBoxPanel(),
				java.awt.BorderLayout.CENTER);
	}
	return checkBoxAndSouthButtonPanel;
}

/**
 * This method initializes checkBoxPanel
 *
 * @return javax.swing.JPanel
 */
private JPanel getCheckBoxPanel() {
	// Gen SIF, Send Patches and Recover stack in rows 0, 1 and 2 of one left-aligned column.
	if (checkBoxPanel == null) {
		GridBagConstraints genSIFConstraints = new GridBagConstraints();
		genSIFConstraints.gridx = 1;
		genSIFConstraints.anchor = GridBagConstraints.WEST;
		genSIFConstraints.gridy = 0;
		GridBagConstraints recoverConstraints = new GridBagConstraints();
		recoverConstraints.gridx = 1;
		recoverConstraints.anchor = GridBagConstraints.WEST;
		recoverConstraints.gridy = 2;
		GridBagConstraints sendAllConstraints = new GridBagConstraints();
		sendAllConstraints.gridx = 1;
		sendAllConstraints.anchor = GridBagConstraints.WEST;
		sendAllConstraints.gridy = 1;
		checkBoxPanel = new JPanel();
		checkBoxPanel.setLayout(new GridBagLayout());
		checkBoxPanel.add(getGenSIFRadioButton(), genSIFConstraints);
		checkBoxPanel.add(getSendAllRadioButton(),
				sendAllConstraints);
		checkBoxPanel.add(getRecoverRadioButton(),
				recoverConstraints);
	}
	return checkBoxPanel;
}

/**
 * This method initializes removedPatchesScrollPane
 *
 * @return javax.swing.JScrollPane
 */
private JScrollPane getRemovedPatchesScrollPane() {
	if (removedPatchesScrollPane == null) {
		removedPatchesScrollPane = new JScrollPane();
		removedPatchesScrollPane
				.setPreferredSize(new java.awt.Dimension(125, 150));
		removedPatchesScrollPane.setViewportView(getRemovedPatchesList());
	}
	return removedPatchesScrollPane;
}

/**
 * This method initialises patchListScrollPane
 *
 * @return javax.swing.JScrollPane
 */
private JScrollPane getPatchListScrollPane() {
	if (patchListScrollPane == null) {
		patchListScrollPane = new JScrollPane();
		patchListScrollPane
				.setPreferredSize(new java.awt.Dimension(125, 150));
		patchListScrollPane.setViewportView(getPatchList());
	}
	return patchListScrollPane;
}

/**
 * This method initializes removePatchButton
 *
 * @return javax.swing.JButton
 */
private JButton getRemovePatchButton() {
	if (removePatchButton == null) {
		removePatchButton = new JButton();
		removePatchButton.setText("Remove");
		removePatchButton.setIcon(new ImageIcon(getClass().getResource(
				"/garrovo/images/expandleft.gif")));
		removePatchButton
				.addActionListener(new java.awt.event.ActionListener() {

					public void actionPerformed(
							java.awt.event.ActionEvent e) {
						removePatchButtonPressed(e);
					}
				});
	}
	return removePatchButton;
}

/**
 * Copies the selected IDs into the removed list, then removes from the active list every value now
 * in the removed list, matched by equality. removeElement drops only the first match, so with P1
 * listed twice and the second one selected, the first P1 is removed and the selected one stays.
 * Any ID already in the removed list that is also still active is removed as well.
 */
private void removePatchButtonPressed(java.awt.event.ActionEvent e) {
	int[] indices = getPatchList()
			.getSelectedIndices();
	for (int i = 0; i < indices.length; i++) {
		String patchID = (String)((DefaultListModel)getPatchList().getModel()).get(indices[i]);
		((DefaultListModel)getRemovedPatchesList().getModel())
							.addElement(patchID);
	}

	// Removal is by value, after the copy, because removing by index while walking the selection
	// would shift the later indices.
	Object[] removedPatchIDs = ((DefaultListModel)getRemovedPatchesList()
			.getModel()).toArray();
	for (int i = 0; i < removedPatchIDs.length; i++) {
		Object patchID = removedPatchIDs[i];
		((DefaultListModel)getPatchList().getModel())
				.removeElement(patchID);
	}
}

/**
 * This method initializes patchesButtonPanel
 *
 * @return javax.swing.JPanel
 */
private JPanel getPatchesButtonPanel() {
	// The Patches label is in row 0, Remove in row 1 and Re-Add in row 3; row 2 is empty, and
	// Re-Add's top inset adds a gap.
	if (patchesButtonPanel == null) {
		GridBagConstraints labelConstraints = new GridBagConstraints();
		labelConstraints.gridx = 0;
		labelConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
		labelConstraints.gridy = 0;
		patchesButtonPanelLabel = new JLabel();
		patchesButtonPanelLabel.setText("Patches");
		GridBagConstraints readdConstraints = new GridBagConstraints();
		readdConstraints.gridx = 0;
		readdConstraints.fill = GridBagConstraints.HORIZONTAL;
		readdConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
		readdConstraints.gridy = 3;
		GridBagConstraints removeConstraints = new GridBagConstraints();
		removeConstraints.gridx = 0;
		removeConstraints.fill = GridBagConstraints.HORIZONTAL;
		removeConstraints.gridy = 1;
		patchesButtonPanel = new JPanel();
		patchesButtonPanel.setLayout(new GridBagLayout());
		patchesButtonPanel.add(getRemovePatchButton(),
				removeConstraints);
		patchesButtonPanel.add(getReaddPatchButton(),
				readdConstraints);
		patchesButtonPanel.add(patchesButtonPanelLabel,
				labelConstraints);
	}
	return patchesButtonPanel;
}

/**
 * This method initializes readdPatchButton
 *
 * @return javax.swing.JButton
 */
private JButton getReaddPatchButton() {
	if (readdPatchButton == null) {
		readdPatchButton = new JButton();
		readdPatchButton.setText("Re-Add");
		readdPatchButton.setHorizontalTextPosition(SwingConstants.LEADING);
		readdPatchButton.setIcon(new ImageIcon(getClass().getResource(
				"/garrovo/images/expandright.gif")));
		readdPatchButton
				.addActionListener(new java.awt.event.ActionListener() {

					public void actionPerformed(
							java.awt.event.ActionEvent e) {
						readdPatchButtonPressed(e);
					}
				});
	}
	return readdPatchButton;
}

/**
 * Appends the selected removed IDs to the end of the active list, not back at their old positions,
 * then drops each one from the removed list by value, first match only.
 */
private void readdPatchButtonPressed(java.awt.event.ActionEvent e) {
	int[] indices = getRemovedPatchesList()
			.getSelectedIndices();
	Vector readdedPatchIDs = new Vector();
	for (int i = 0; i < indices.length; i++) {
		String patchID = (String)((DefaultListModel)getRemovedPatchesList().getModel())
					.get(indices[i]);
		readdedPatchIDs.add(patchID);
		((DefaultListModel)getPatchList().getModel())
				.addElement(patchID);
	}
	for (Iterator i = readdedPatchIDs.iterator(); i.hasNext();) {
		Object patchID = i.next();
		((DefaultListModel)getRemovedPatchesList().getModel())
				.removeElement(patchID);
	}

}

/**
 * This method initializes removedPatchesList
 *
 * @return javax.swing.JList
 */
private JList getRemovedPatchesList() {
	// Both lists are built with a DefaultListModel, which every cast to DefaultListModel in this
	// class depends on.
	if (removedPatchesList == null) {
		removedPatchesList = new JList(new DefaultListModel());
	}
	return removedPatchesList;
}

/**
 * This method initializes patchList
 *
 * @return javax.swing.JList
 */
private JList getPatchList() {
	if (patchList == null) {
		patchList = new JList(new DefaultListModel());
	}		
	return patchList;
}

/**
 * Pushes the device, site ID and region fields into the handler; called before each fetch, file
 * load and send so the handler uses what the fields show at that moment.
 */
private void initRPSHandler() {
	getRPSHandler().setDevice(getRemoteDeviceField().getText());		
	getRPSHandler().setTxSiteName(getRemoteSiteField().getText());
	getRPSHandler().setSCPRegion(getRpsRegionField().getText());
}

/**
 * This method initializes statusLogTextArea
 *
 * @return javax.swing.JTextArea
 */
private JTextArea getStatusLogTextArea() {
	if (statusLogTextArea == null) {
		statusLogTextArea = new JTextArea();
		statusLogTextArea.setToolTipText("Press ESC key to close.");
		statusLogTextArea.setCursor(new Cursor(Cursor.TEXT_CURSOR));
	}
	return statusLogTextArea;
}

/** 
 * Generate a Popup that will contain the status log
 */
private Popup getStatusLogPopup() {
	PopupFactory factory = PopupFactory
			.getSharedInstance();
	statusLogPopup = factory.getPopup(getStatusLabel(),
			getStatusLogTextAreaScrollPane(), getStatusLabel()
					.getLocationOnScreen().x + 5, getStatusLabel()
					.getLocationOnScreen().y + 25);
	return statusLogPopup;
}

/**
 * This method initializes statusLogTextAreaScrollPane
 *
 * @return javax.swing.JScrollPane
 */
private JScrollPane getStatusLogTextAreaScrollPane() {
	// The log area is wrapped once and reused by every popup, so the log text persists between
	// hovers.
	if (statusLogTextAreaScrollPane == null) {
		statusLogTextAreaScrollPane = new JScrollPane();
		statusLogTextAreaScrollPane.setPreferredSize(new java.awt.Dimension(
				400, 200));
		statusLogTextAreaScrollPane
				.setMaximumSize(new java.awt.Dimension(32767, 32767));
		statusLogTextAreaScrollPane
				.setMinimumSize(new java.awt.Dimension(100, 22));
		statusLogTextAreaScrollPane
				.setToolTipText("Press ESC key to close.");
		statusLogTextAreaScrollPane
				.setViewportView(getStatusLogTextArea());
	}
	return statusLogTextAreaScrollPane;

}

/**
 * Loaded from the classpath on first request and cached.
 */
public ImageIcon getIcon() {
	if (icon == null) {
		icon = new ImageIcon(getClass().getResource(
		"/garrovo/images/PatchCalc16.gif"));
	}
	return icon;
}

}
