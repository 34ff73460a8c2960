/*
 * Presents a non-modal dialog where the user builds a list of file transfers between local files
 * and a remote device, then runs them through a dmscom Transfer using the inherited controller.
 * Each Add turns the editor fields into a row of a FileTransferTableModel. Transfer takes all rows
 * and checks those flagged for sending, then hands the rest to a new Transfer. Status messages
 * from that Transfer go to two listeners: the dialog's handler, which updates the table, status
 * label and log, and a progress monitor. The field dmscomTransfer is non-null while a transfer
 * runs and drives the idle/busy state, the Transfer and Cancel buttons and the close confirmation.
 */
package garrovo.msat.scpatch;

import garrovo.ClipboardMouseAdapter;
import garrovo.ContextDialog;
import garrovo.Controller;
import garrovo.LAFSetup;
import garrovo.msat.dmscom.DmscomInfo;
import garrovo.msat.dmscom.Transfer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.ProgressMonitor;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.MouseInputAdapter;

/**
 * Each component getter builds its widget on the first call and caches it in a field, so layout
 * code and handlers share the same instances and later calls never rebuild them.
 */
public class FileTransferDialog extends ContextDialog {
  private static final long serialVersionUID = 1L;

  private JPanel jContentPane = null;
  private JPanel editorPanel = null;
  private JLabel recordLengthLabel = null;
  private JLabel recordTypeLabel = null;
  private JLabel localFileLabel = null;
  private JLabel remoteFileLabel = null;
  private JPanel localFilePanel = null;
  private JTextField localFileTextField = null;
  private JButton browseLocalFileButton = null;
  private JTextField remoteFileTextField = null;
  private JSpinner recordLengthSpinner = null;
  private JLabel transferTypeLabel = null;
  private JComboBox transferTypeComboBox = null;
  private JComboBox recordTypeComboBox = null;
  private JLabel actionLabel = null;
  private JComboBox actionComboBox = null;
  private JScrollPane transferListScrollPane = null;
  private JTable transferListTable = null;
  private JPanel southButtonPanel = null;
  private JButton transferButton = null;
  private JButton cancelButton = null;
  private JPanel remoteFilePanel = null;
  private JButton browseRemoteFileButton = null;
  private JPanel mainButtonPanel = null;
  private JButton addButton = null;
  private JButton removeButton = null;
  private FileTransferTableModel fileTableModel = null;
  private JPanel statusPanel = null;
  private JLabel statusLabel = null;
  /**
   * Set only while the status log popup is showing; null means hidden, which both
   * hideStatusLogPopup and mouseEnteredStatusLabel test.
   */
  private Popup statusLogPopup = null;
  private JScrollPane statusLogTextAreaScrollPane = null;
  private JTextArea statusLogTextArea = null;
  /**
   * Non-null from the start of a transfer until it ends, fails to start or is cancelled; this
   * decides whether closing asks for confirmation and whether Add re-enables Transfer.
   */
  private Transfer dmscomTransfer = null;
  private JPanel jPanel = null;
  private JButton closeButton = null;
private ImageIcon icon = null;
/**
 * One adapter instance is shared by the local file, remote file and record length inputs.
 */
ClipboardMouseAdapter clipboardAdapter = new ClipboardMouseAdapter();
/**
 * Preference key for the last local directory, read and written by browseLocalFileButtonPressed.
 */
static final String LOCALFILE_DIR_KEY = "local_file_directory";
/**
 * Preference key for the remote volume name, saved from the second path segment on Add and used to
 * prefill the remote path when a local file is chosen.
 */
static final String REMOTEFILE_VOL_KEY = "remote_file_volume";

/**
 * Builds the dialog without a controller, so isConnected is false and remote browsing and
 * transfers report that no device is connected.
 */
public FileTransferDialog(Frame owner) {
	this(owner, null);
}

/**
 * Components are built and packed before the controller is set; the remote browse button starts
 * disabled and is enabled here only when the controller reports a connection.
 */
public FileTransferDialog(Frame owner, Controller controller) {
    super(owner);
    initialize();
    pack();
    setController(controller);
    getBrowseRemoteFileButton().setEnabled(isConnected());

    setLocationRelativeTo(owner);
    // Closing through the window frame is routed to closeActionPerformed instead of disposing
    // directly, so a running transfer gets the same confirmation and cancellation as the Close
    // button.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
			closeActionPerformed();
		}
	});
}
/**
 * Returns true only when the user picks Yes; No or dismissing the box keeps the dialog open.
 */
private boolean userReallyWantsToCancel() {
	return JOptionPane.showConfirmDialog(getContentPane(),
											"Closing this window will cancel the operation in progress. "+
											"Are you sure you want to cancel?",
											"Operation in progress ...",
											JOptionPane.YES_NO_OPTION,
											JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
}
private JPanel getRemoteFilePanel() {
	if (remoteFilePanel == null) {
        GridBagConstraints textFieldConstraints = new GridBagConstraints();
        textFieldConstraints.gridx = 1;
        textFieldConstraints.fill = GridBagConstraints.BOTH;
        textFieldConstraints.weightx = 1.0;
        textFieldConstraints.gridy = 0;
        GridBagConstraints buttonConstraints = new GridBagConstraints();
        buttonConstraints.insets = new Insets(0, 2, 0, 0);
        remoteFilePanel = new JPanel();
        remoteFilePanel.setLayout(new GridBagLayout());
        remoteFilePanel.add(getRemoteFileTextField(), textFieldConstraints);
        remoteFilePanel.add(getBrowseRemoteFileButton(), buttonConstraints);
	}
	return remoteFilePanel;
}
private JButton getBrowseRemoteFileButton() {
	if (browseRemoteFileButton == null) {
        browseRemoteFileButton = new JButton();
        browseRemoteFileButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Open16.gif")));
        // Starts disabled; the constructor and the end of each transfer enable it according to the
        // connection state.
        browseRemoteFileButton.setEnabled(false);
        browseRemoteFileButton.setMargin(new Insets(0, 0, 0, 0));
        browseRemoteFileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            		browseRemoteFileButtonPressed();
            	}
			});
	}
	return browseRemoteFileButton;
}
/**
 * Opens a chooser over the device's file system through DMSFileSystemView and copies the chosen
 * file's absolute path into the remote field. The connection is checked first because the remote
 * view is built from the controller.
 */
private void browseRemoteFileButtonPressed() {
  if (!isConnected()) {
        JOptionPane.showMessageDialog(getContentPane(),
										  "You are not connected to a remote device.",
										  "Error polling remote device ...",
										  JOptionPane.ERROR_MESSAGE);
	    return;
  }
  JFileChooser remoteFileChooser = new JFileChooser(new DMSFileSystemView(controller));
  // Unlike the other two keys this one is local to the method, but it is stored in the same
  // per-package preferences node.
  String REMOTEFILE_DIR_KEY = "remote_file_directory";
  Preferences prefs = Preferences.userNodeForPackage(this.getClass());
  String remoteDirPathName = prefs.get(REMOTEFILE_DIR_KEY, null);
  File remoteDir = null;
  if (remoteDirPathName != null) {
	remoteDir = new File(remoteDirPathName);
  }
  // With no saved directory remoteDir is null and JFileChooser falls back to its default
  // directory.
  remoteFileChooser.setCurrentDirectory(remoteDir);
  remoteFileChooser.setDialogTitle("Choose a remote file ...");
  int choice = remoteFileChooser.showDialog(this, "Select");
  if (choice == JFileChooser.APPROVE_OPTION) {
  	File remoteFile = remoteFileChooser.getSelectedFile();
  	getRemoteFileTextField().setText(remoteFile.getAbsolutePath());
  	// The directory is remembered only on approval, so cancelling the chooser leaves the saved
  	// location unchanged.
  	prefs.put(REMOTEFILE_DIR_KEY, remoteFileChooser.getCurrentDirectory().getPath());
  }
}
private JPanel getMainButtonPanel() {
	if (mainButtonPanel == null) {
        GridBagConstraints removeButtonConstraints = new GridBagConstraints();
        removeButtonConstraints.gridx = GridBagConstraints.RELATIVE;
        removeButtonConstraints.insets = new Insets(5, 5, 0, 0);
        removeButtonConstraints.gridy = GridBagConstraints.RELATIVE;
        GridBagConstraints addButtonConstraints = new GridBagConstraints();
        addButtonConstraints.gridx = GridBagConstraints.RELATIVE;
        addButtonConstraints.insets = new Insets(5, 0, 0, 0);
        addButtonConstraints.gridy = GridBagConstraints.RELATIVE;
        mainButtonPanel = new JPanel();
        mainButtonPanel.setLayout(new GridBagLayout());
        mainButtonPanel.add(getAddButton(), addButtonConstraints);
        mainButtonPanel.add(getRemoveButton(), removeButtonConstraints);
	}
	return mainButtonPanel;
}
private JButton getAddButton() {
	if (addButton == null) {
        addButton = new JButton();
        addButton.setText("Add");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            		addButtonPressed();
            	}
			});
	}
	return addButton;
}
/**
 * Checks the local path, the remote path and the remote path's shape in that order, showing an
 * error and keeping the fields as typed on the first failure.
 */
private void addButtonPressed() {
	String localFile = getLocalFileTextField().getText();
	if (localFile == null  ||  localFile.equals("")) {
		JOptionPane.showMessageDialog(this, "A transfer cannot be initiated without a local filename specified.", "Missing or Invalid Entry", JOptionPane.ERROR_MESSAGE);
		return;
	}
	String remoteFile = getRemoteFileTextField().getText();
	if (remoteFile == null  ||  remoteFile.equals("")) {
		JOptionPane.showMessageDialog(this, "A transfer cannot be initiated without a remote filename specified.", "Missing or Invalid Entry", JOptionPane.ERROR_MESSAGE);
		return;
	}
	// The remote path must have the form /volume/name. "/SFDEV/REPORT$TXT" splits into "",
	// "SFDEV", "REPORT$TXT", length 3, and passes; "/A/B/C" gives 4 parts and "A/B/C" lacks the
	// leading slash, so both are refused.
	String parts[] = remoteFile.split("/");
	if (parts.length != 3 || !remoteFile.startsWith("/")) {
		JOptionPane.showMessageDialog(this, "A transfer cannot be initiated without a store file device specified.", "Missing or Invalid Entry", JOptionPane.ERROR_MESSAGE);
		return;
	}
	Preferences prefs = Preferences.userNodeForPackage(this.getClass());
	// Element 1 is the volume, saved so that later local browsing builds remote names on the same
	// volume.
	prefs.put(REMOTEFILE_VOL_KEY, remoteFile.split("/")[1]);

	String transferType = (String) getTransferTypeComboBox().getSelectedItem();
	String action = (String) getActionComboBox().getSelectedItem();
	// The spinner's number model holds Integer values, so this cast matches the model set in
	// getRecordLengthSpinner.
	int recordLength = (Integer) getRecordLengthSpinner().getValue();
	String recordType = (String) getRecordTypeComboBox().getSelectedItem();
	getFileTransferTableModel().add(localFile, remoteFile, transferType, action, recordLength, recordType);
	// At least one row now exists, so Transfer becomes available unless a transfer is running.
	if (dmscomTransfer == null) {
		setIdle(true);
	}
	// Both path fields are cleared only after a successful add; the combo boxes and spinner keep
	// their settings for the next entry.
	getLocalFileTextField().setText("");
	getRemoteFileTextField().setText("");
}
private JButton getRemoveButton() {
	if (removeButton == null) {
        removeButton = new JButton();
        removeButton.setText("Remove");
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            		removeButtonPressed();
            	}
			});
	}
	return removeButton;
}
/**
 * Removes every selected row in one call; with no selection the array is empty.
 */
private void removeButtonPressed() {
	int selectedRows[] = getTransferListTable().getSelectedRows();
	getFileTransferTableModel().remove(selectedRows);
	// Once the list is empty Transfer is disabled through setIdle(false), which also marks the
	// dialog busy via setBusy(true).
	if (getFileTransferTableModel().data.size() <1) {
		setIdle(false);
	}
}
private JPanel getStatusPanel() {
	if (statusPanel == null) {
        FlowLayout flowLayout = new FlowLayout();
        flowLayout.setAlignment(FlowLayout.LEFT);
        flowLayout.setHgap(2);
        flowLayout.setVgap(0);
        statusPanel = new JPanel();
        statusPanel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
        statusPanel.setLayout(flowLayout);
        statusPanel.add(getStatusLabel(), null);
	}
	return statusPanel;
}
private JLabel getStatusLabel() {
	if (statusLabel == null) {
        statusLabel = new JLabel();
        // Four spaces give the label a non-zero size so the mouse can enter it before any status
        // text arrives.
        statusLabel.setText("    ");
        statusLabel.addMouseListener(new MouseInputAdapter() {
            public void mouseEntered(MouseEvent e) {
            	    	mouseEnteredStatusLabel(e);
            	}
			});
	}
	return statusLabel;
}
/**
 * Shows the status log on hover; the null check stops a second popup from being created over one
 * that is already showing.
 */
private void mouseEnteredStatusLabel(java.awt.event.MouseEvent e) {
    if (statusLogPopup != null) {
        return;
    }
    getStatusLogPopup().show();
}
private JPanel getJPanel() {
	if (jPanel == null) {
        BorderLayout panelLayout = new BorderLayout();
        panelLayout.setHgap(10);
        panelLayout.setVgap(10);
        jPanel = new JPanel();
        jPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        jPanel.setLayout(panelLayout);
        jPanel.add(getTransferListScrollPane(), BorderLayout.CENTER);
        jPanel.add(getEditorPanel(), BorderLayout.NORTH);
        jPanel.add(getSouthButtonPanel(), BorderLayout.SOUTH);
	}
	return jPanel;
}
private JButton getCloseButton() {
	if (closeButton == null) {
        closeButton = new JButton();
        closeButton.setText("Close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            		closeActionPerformed();
            	}
			});
	}
	return closeButton;
}
/**
 * With a transfer running the user must confirm first; then the dialog is hidden and disposed and
 * cancelActionRequested stops any running transfer, or only clears the field when none exists.
 */
private void closeActionPerformed() {
	if (dmscomTransfer != null) {
		if (!userReallyWantsToCancel()) {
			return;
		}
	}
	setVisible(false);
	dispose();
	cancelActionRequested();
}
/**
 * Runs the dialog standalone, with the look and feel set up and no controller.
 */
public static void main(String[] args) {
	  LAFSetup.lafSetup();
	  new FileTransferDialog(null).show();
}
private void initialize() {
    setTitle("File Transfer");
    // Non-modal, so the owner frame stays usable while a transfer runs.
    setModal(false);
	setContentPane(getJContentPane());
	// The popup is placed at screen coordinates taken when it is shown, so moving the dialog hides
	// it rather than leaving it behind.
	addComponentListener(new java.awt.event.ComponentAdapter() {
		public void componentMoved(java.awt.event.ComponentEvent e) {
			hideStatusLogPopup();
		}
	});
}
private JPanel getJContentPane() {
	if (jContentPane == null) {
        BorderLayout contentLayout = new BorderLayout();
        jContentPane = new JPanel();
        jContentPane.setLayout(contentLayout);
        jContentPane.add(getJPanel(), BorderLayout.CENTER);
        jContentPane.add(getStatusPanel(), BorderLayout.SOUTH);
        // Escape anywhere in the focused window hides the status log popup; with no popup showing
        // the action does nothing.
        jContentPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "closeStatusLogPopup");
        jContentPane.getActionMap().put("closeStatusLogPopup", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
            		hideStatusLogPopup();
            	}
			});
	}
	return jContentPane;
}
/**
 * Hides the popup and clears the field so the next hover builds a fresh one; with nothing shown it
 * returns at once.
 */
private void hideStatusLogPopup() {
	if (statusLogPopup == null) {
		return;
	}
	statusLogPopup.hide();
	statusLogPopup = null;
}
/**
 * Lays out the editor on a grid: row 0 holds action and transfer type, row 1 record length and
 * record type, rows 2 and 3 the local and remote file panels spanning columns 4 to 6, and row 4
 * the Add/Remove buttons. Labels sit in column 1 or 5 with their inputs in column 4 or 6.
 */
private JPanel getEditorPanel() {
	if (editorPanel == null) {
        GridBagConstraints mainButtonPanelConstraints = new GridBagConstraints();
        mainButtonPanelConstraints.gridx = 1;
        mainButtonPanelConstraints.gridwidth = 6;
        mainButtonPanelConstraints.gridy = 4;
        GridBagConstraints labelDefaultConstraints = new GridBagConstraints();
        labelDefaultConstraints.gridx = GridBagConstraints.RELATIVE;
        labelDefaultConstraints.gridy = GridBagConstraints.RELATIVE;
        GridBagConstraints remoteFilePanelConstraints = new GridBagConstraints();
        remoteFilePanelConstraints.gridx = 4;
        remoteFilePanelConstraints.fill = GridBagConstraints.BOTH;
        remoteFilePanelConstraints.insets = new Insets(2, 5, 0, 0);
        remoteFilePanelConstraints.gridwidth = 3;
        remoteFilePanelConstraints.weightx = 1.0;
        remoteFilePanelConstraints.gridy = 3;
        GridBagConstraints actionComboConstraints = new GridBagConstraints();
        actionComboConstraints.fill = GridBagConstraints.VERTICAL;
        actionComboConstraints.gridy = 0;
        actionComboConstraints.weightx = 1.0;
        actionComboConstraints.anchor = GridBagConstraints.WEST;
        actionComboConstraints.insets = new Insets(0, 5, 0, 0);
        actionComboConstraints.gridx = 4;
        GridBagConstraints actionLabelConstraints = new GridBagConstraints();
        actionLabelConstraints.gridx = 1;
        actionLabelConstraints.anchor = GridBagConstraints.WEST;
        actionLabelConstraints.gridy = 0;
        actionLabel = new JLabel();
        actionLabel.setText("Action:");
        GridBagConstraints recordTypeComboConstraints = new GridBagConstraints();
        recordTypeComboConstraints.fill = GridBagConstraints.VERTICAL;
        recordTypeComboConstraints.gridy = 1;
        recordTypeComboConstraints.weightx = 1.0;
        recordTypeComboConstraints.anchor = GridBagConstraints.WEST;
        recordTypeComboConstraints.insets = new Insets(2, 5, 0, 0);
        recordTypeComboConstraints.gridx = 6;
        GridBagConstraints transferTypeComboConstraints = new GridBagConstraints();
        transferTypeComboConstraints.fill = GridBagConstraints.VERTICAL;
        transferTypeComboConstraints.gridy = 0;
        transferTypeComboConstraints.weightx = 1.0;
        transferTypeComboConstraints.anchor = GridBagConstraints.WEST;
        transferTypeComboConstraints.insets = new Insets(0, 5, 0, 0);
        transferTypeComboConstraints.gridx = 6;
        GridBagConstraints transferTypeLabelConstraints = new GridBagConstraints();
        transferTypeLabelConstraints.gridx = 5;
        transferTypeLabelConstraints.anchor = GridBagConstraints.WEST;
        transferTypeLabelConstraints.gridy = 0;
        transferTypeLabel = new JLabel();
        transferTypeLabel.setText("Transfer Type:");
        GridBagConstraints recordLengthSpinnerConstraints = new GridBagConstraints();
        recordLengthSpinnerConstraints.gridx = 4;
        recordLengthSpinnerConstraints.anchor = GridBagConstraints.WEST;
        recordLengthSpinnerConstraints.insets = new Insets(2, 5, 0, 0);
        recordLengthSpinnerConstraints.gridy = 1;
        GridBagConstraints localFilePanelConstraints = new GridBagConstraints();
        localFilePanelConstraints.gridx = 4;
        localFilePanelConstraints.weightx = 1.0;
        localFilePanelConstraints.fill = GridBagConstraints.BOTH;
        localFilePanelConstraints.insets = new Insets(2, 5, 0, 0);
        localFilePanelConstraints.gridwidth = 3;
        localFilePanelConstraints.gridy = 2;
        GridBagConstraints remoteFileLabelConstraints = new GridBagConstraints();
        remoteFileLabelConstraints.gridx = 1;
        remoteFileLabelConstraints.anchor = GridBagConstraints.WEST;
        remoteFileLabelConstraints.insets = new Insets(2, 0, 0, 0);
        remoteFileLabelConstraints.gridy = 3;
        remoteFileLabel = new JLabel();
        remoteFileLabel.setText("Remote File:");
        GridBagConstraints localFileLabelConstraints = new GridBagConstraints();
        localFileLabelConstraints.gridx = 1;
        localFileLabelConstraints.anchor = GridBagConstraints.WEST;
        localFileLabelConstraints.insets = new Insets(2, 0, 0, 0);
        localFileLabelConstraints.gridy = 2;
        localFileLabel = new JLabel();
        localFileLabel.setText("Local File:");
        GridBagConstraints recordTypeLabelConstraints = new GridBagConstraints();
        recordTypeLabelConstraints.gridx = 5;
        recordTypeLabelConstraints.insets = new Insets(2, 0, 0, 0);
        recordTypeLabelConstraints.anchor = GridBagConstraints.WEST;
        recordTypeLabelConstraints.gridy = 1;
        recordTypeLabel = new JLabel();
        recordTypeLabel.setText("Record Type:");
        GridBagConstraints recordLengthLabelConstraints = new GridBagConstraints();
        recordLengthLabelConstraints.gridx = 1;
        recordLengthLabelConstraints.anchor = GridBagConstraints.WEST;
        recordLengthLabelConstraints.gridy = 1;
        recordLengthLabel = new JLabel();
        recordLengthLabel.setText("Record Length:");
        editorPanel = new JPanel();
        editorPanel.setLayout(new GridBagLayout());
        editorPanel.add(getMainButtonPanel(), mainButtonPanelConstraints);
        editorPanel.add(recordLengthLabel, recordLengthLabelConstraints);
        editorPanel.add(recordTypeLabel, recordTypeLabelConstraints);
        editorPanel.add(localFileLabel, localFileLabelConstraints);
        editorPanel.add(remoteFileLabel, remoteFileLabelConstraints);
        editorPanel.add(getLocalFilePanel(), localFilePanelConstraints);
        editorPanel.add(getRecordLengthSpinner(), recordLengthSpinnerConstraints);
        editorPanel.add(transferTypeLabel, transferTypeLabelConstraints);
        editorPanel.add(getTransferTypeComboBox(), transferTypeComboConstraints);
        editorPanel.add(getRecordTypeComboBox(), recordTypeComboConstraints);
        editorPanel.add(actionLabel, actionLabelConstraints);
        editorPanel.add(getActionComboBox(), actionComboConstraints);
        editorPanel.add(getRemoteFilePanel(), remoteFilePanelConstraints);
	}
	return editorPanel;
}
private JPanel getLocalFilePanel() {
	if (localFilePanel == null) {
        GridBagConstraints browseButtonConstraints = new GridBagConstraints();
        browseButtonConstraints.gridx = 1;
        browseButtonConstraints.insets = new Insets(0, 2, 0, 0);
        browseButtonConstraints.gridy = 0;
        GridBagConstraints textFieldConstraints = new GridBagConstraints();
        textFieldConstraints.fill = GridBagConstraints.BOTH;
        textFieldConstraints.weightx = 1.0;
        localFilePanel = new JPanel();
        localFilePanel.setLayout(new GridBagLayout());
        localFilePanel.add(getLocalFileTextField(), textFieldConstraints);
        localFilePanel.add(getBrowseLocalFileButton(), browseButtonConstraints);
	}
	return localFilePanel;
}
private JTextField getLocalFileTextField() {
	if (localFileTextField == null) {
        localFileTextField = new JTextField();
        localFileTextField.addMouseListener(clipboardAdapter);
	}
	return localFileTextField;
}
private JButton getBrowseLocalFileButton() {
	if (browseLocalFileButton == null) {
        browseLocalFileButton = new JButton();
        browseLocalFileButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Open16.gif")));
        browseLocalFileButton.setMargin(new Insets(0, 0, 0, 0));
        browseLocalFileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	    		browseLocalFileButtonPressed();
				}
			});
	}
	return browseLocalFileButton;
}
/**
 * Lets the user pick a local file and derives a remote path for it on the saved volume, or on
 * "SFDEV" when no volume has been saved yet.
 */
private void browseLocalFileButtonPressed() {
	JFileChooser localFileChooser = new JFileChooser();
	Preferences prefs = Preferences.userNodeForPackage(this.getClass());
	String localDirPathName = prefs.get(LOCALFILE_DIR_KEY, null);
	String remoteVolName = prefs.get(REMOTEFILE_VOL_KEY, "SFDEV");
	File localDir = null;
	if (localDirPathName != null) {
		localDir = new File(localDirPathName);
	}
	localFileChooser.setCurrentDirectory(localDir);
	localFileChooser.setDialogTitle("Choose a local file ...");
	int choice = localFileChooser.showDialog(this, "Select");
	if (choice == JFileChooser.APPROVE_OPTION) {
    	File localFile = localFileChooser.getSelectedFile();
    	getLocalFileTextField().setText(localFile.getAbsolutePath());
    	
    	String localFileName = localFile.getName();
    	// The dot is escaped because split takes a regular expression. Only the first two tokens
    	// are used, both uppercased and joined by "$": "report.txt" gives "/SFDEV/REPORT$TXT",
    	// "a.b.c" gives "/SFDEV/A$B", and "readme" gives "/SFDEV/README$" with an empty extension.
    	String[] tokens = localFileName.split("\\.");
    	String name = "", extension = "";
    	if (tokens.length > 1) extension = tokens[1];
    	if (tokens.length > 0) name = tokens[0];
    	getRemoteFileTextField().setText("/"+remoteVolName+"/"+name.toUpperCase()+"$"+extension.toUpperCase());
    	
    	// The directory is saved only when a file was selected.
    	prefs.put(LOCALFILE_DIR_KEY, localFileChooser.getCurrentDirectory().getPath());
	}
}


private JTextField getRemoteFileTextField() {
	if (remoteFileTextField == null) {
        remoteFileTextField = new JTextField();
        remoteFileTextField.addMouseListener(clipboardAdapter);
        remoteFileTextField.setText("/<device name>/< file name>");
    }
	return remoteFileTextField;
}
private JSpinner getRecordLengthSpinner() {
	if (recordLengthSpinner == null) {
        recordLengthSpinner = new JSpinner();
        // Starts at 64 and allows 1 to 1024 in steps of 1.
        recordLengthSpinner.setModel(new SpinnerNumberModel(64, 1, 1024, 1));
        recordLengthSpinner.addMouseListener(clipboardAdapter);
    }
	return recordLengthSpinner;
}
private JComboBox getTransferTypeComboBox() {
	if (transferTypeComboBox == null) {
        transferTypeComboBox = new JComboBox(new String[] {"ASCII", "Binary"});
	}
	return transferTypeComboBox;
}
private JComboBox getRecordTypeComboBox() {
	if (recordTypeComboBox == null) {
        recordTypeComboBox = new JComboBox(new String[] {"Variable", "Fixed"});
	}
	return recordTypeComboBox;
}
private JComboBox getActionComboBox() {
	if (actionComboBox == null) {
        actionComboBox = new JComboBox(new String[] {"Send", "Receive"});
	}
	return actionComboBox;
}
private JScrollPane getTransferListScrollPane() {
	if (transferListScrollPane == null) {
        transferListScrollPane = new JScrollPane();
        transferListScrollPane.setPreferredSize(new Dimension(400, 100));
        transferListScrollPane.setViewportView(getTransferListTable());
        transferListScrollPane.getViewport().setBackground(Color.white);
	}
	return transferListScrollPane;
}
private JTable getTransferListTable() {
	if (transferListTable == null) {
        transferListTable = new JTable();
        // The table shows the shared model, so rows added or removed through
        // getFileTransferTableModel appear here directly.
        transferListTable.setModel(getFileTransferTableModel());
	}
	return transferListTable;
}
private FileTransferTableModel getFileTransferTableModel() {
	if (fileTableModel == null) {
        fileTableModel = new FileTransferTableModel();
	}
	return fileTableModel;
}
private JPanel getSouthButtonPanel() {
	if (southButtonPanel == null) {
        GridBagConstraints closeButtonConstraints = new GridBagConstraints();
        closeButtonConstraints.gridx = 2;
        closeButtonConstraints.insets = new Insets(0, 5, 0, 0);
        closeButtonConstraints.gridy = 0;
        GridBagConstraints cancelButtonConstraints = new GridBagConstraints();
        cancelButtonConstraints.insets = new Insets(0, 5, 0, 0);
        southButtonPanel = new JPanel();
        southButtonPanel.setLayout(new GridBagLayout());
        southButtonPanel.add(getTransferButton(), new GridBagConstraints());
        southButtonPanel.add(getCancelButton(), cancelButtonConstraints);
        southButtonPanel.add(getCloseButton(), closeButtonConstraints);
	}
	return southButtonPanel;
}
private JButton getTransferButton() {
	if (transferButton == null) {
        transferButton = new JButton();
        transferButton.setText("Transfer");
        // Disabled until the first row is added through addButtonPressed.
        transferButton.setEnabled(false);
        transferButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            		transferButtonPressed();
            }
		});
	}
	return transferButton;
}
/**
 * Idle and busy are opposites here: setIdle(true) clears the inherited busy state and enables
 * Transfer, and setIdle(false) sets busy and disables it.
 */
public void setIdle(boolean b) {
	super.setBusy(!b);
	getTransferButton().setEnabled(b);
}
private void transferButtonPressed() {
	Object[] list = getFileTransferTableModel().getTransferList();
	startTransfer(list);
}
/**
 * Checks every row before starting. Each row flagged for sending whose recorded file size is zero,
 * unless its local name begins with "leg:", is reported and removed from the table, and then the
 * whole transfer is abandoned so the user can review what remains.
 */
private void startTransfer(Object[] list) {
	boolean filesOK = true;
	Vector dmscomInfo = new Vector();
	int removed = 0;
	for (int i=0; i<list.length; i++) {
		FileTransferTableModel.TableRecord record = (FileTransferTableModel.TableRecord) list[i];
		DmscomInfo dmsInfo = record.dmsInfo;
		if (dmsInfo.fileSize==0 && dmsInfo.action==true && !dmsInfo.localFilename.startsWith("leg:")) {
			filesOK = false;
			File file = new File(dmsInfo.localFilename);
			// The message tells a regular file that exists with size zero apart from a path that
			// is not a regular file.
			if (file.isFile()) {
				JOptionPane.showMessageDialog(this, "File "+dmsInfo.localFilename+" is zero length.", "Invalid Item Selected", JOptionPane.ERROR_MESSAGE);
			} else {
				JOptionPane.showMessageDialog(this, "File "+dmsInfo.localFilename+" does not exist.", "Invalid Item Selected", JOptionPane.ERROR_MESSAGE);
			}
			// Positions in list stay as they were, so the index is reduced by the count already
			// removed to track the model after earlier removals: with rows 1 and 2 bad, i=1
			// removes index 1, then i=2 removes index 1 again.
			getFileTransferTableModel().remove(i - removed++);
		} else {
			dmscomInfo.add(dmsInfo);
		}
	}
	if (!filesOK) {
		return;
	}
	
	// When not connected the user is told and the list is kept for a later attempt.
	if (!isConnected()) {
	    JOptionPane.showMessageDialog(this, "You are not connected to a device.", "Transfer failed", JOptionPane.ERROR_MESSAGE);
	}
	else {
		// Forwards each status message to transferStatusMessageHandler on this dialog.
		Transfer.TransferStatusListener listener = new Transfer.TransferStatusListener() {
			public void statusMessageReceived(Transfer.TranferStatus message) {
				transferStatusMessageHandler(message);
			}
		};

		try {		
			dmscomTransfer = new Transfer(controller, dmscomInfo);
			dmscomTransfer.addTransferStatusListener(listener);
			// A new progress monitor is attached for each transfer and receives the same messages
			// as the dialog's handler.
			dmscomTransfer.addTransferStatusListener(new FileTransferMonitor(this));
			// The dialog goes busy and remote browsing is disabled before transferFiles runs, so
			// the exception path below has to undo both.
			setIdle(false);
			getBrowseRemoteFileButton().setEnabled(false);
			dmscomTransfer.transferFiles();
		} catch(IOException e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), "Connection Transfer Exception", JOptionPane.ERROR_MESSAGE);
			setIdle(true);
			getBrowseRemoteFileButton().setEnabled(isConnected());
			dmscomTransfer = null;
		}
	}
}
/**
 * Shows a progress dialog driven by the same status messages: a type 2 message sets the current
 * file and resets the counters, type 1 messages add bytes, and a type 0 text of "Closed",
 * "Transfer failed!" or "Transfer succeeded!" closes it.
 */
private class FileTransferMonitor extends ProgressMonitor implements Transfer.TransferStatusListener {
	private int progress = 0;
	private float percent_complete = 0.0f;
	private DmscomInfo info = null;
	
	public FileTransferMonitor(Component parent) {
		// The range 0 to 100 holds only until the first type 2 message sets a real maximum.
		super(parent, "Transfering file ...", "", 0, 100);
	}
	
	public void statusMessageReceived(Transfer.TranferStatus message) {
		int type = message.getMessageType();
		switch(type) {
			case 0 :
				String msg = message.getTextMessage();
				if (msg.equals("Closed")  || msg.equals("Transfer failed!") || msg.equals("Transfer succeeded!")) {
					close();
				}
				break;
			case 2 :
				info = message.getDmscomInfo();
				if (info.action) {
					// For sending, the maximum is the file size in bytes, so progress counts bytes
					// sent directly.
					setMaximum((int)info.fileSize);
				} else {
					// For receiving no size is used; the maximum starts at 1000 and grows as bytes
					// arrive.
					setMaximum(1000);
				}
				progress = 0;
				percent_complete = 0.0f;
				break;
			case 1 :
			    StringBuffer note = new StringBuffer();
				// Byte counts that arrive before any type 2 message are ignored, since the note
				// and percentage need info.
				if (info == null) {
					return;
				}
				progress += message.getBytesTransferred();
				// With fileSize 2000 and progress 500 this gives 500/2000*100 = 25, shown as "25%
				// complete".
				percent_complete = (float)progress / info.fileSize * 100;
				if (info.action == true) {
					note = note.append("Sending "+info.localFilename+" ("+progress+" bytes out of "+info.fileSize+")");
					note.append(". "+(Math.round(percent_complete))+"% complete.");
				} else {
					// When receiving, the percentage is taken against the current maximum: with
					// max 1000 and progress 1200 the note reads 1200 out of 1000 and the maximum
					// then grows to 2000 for later updates.
					int max = getMaximum();
					percent_complete = (float)progress / max * 100;
					note = note.append("Receiving "+info.dmsFilename+" ("+progress+" bytes out of "+max+")");
					note.append(". "+(Math.round(percent_complete))+"% complete.");
					if (progress > max) {
						setMaximum(max+1000);
					}
				}
			    setNote(note.toString());
			    setProgress(progress);
			    break;
		}
	}
}

/**
 * Without a controller this is always false.
 */
private boolean isConnected() {
    return controller != null  &&  controller.isConnected();
}

/**
 * Handles each status message from the running Transfer. Type 0 text goes to the status label and
 * the log, and the exact texts "Transfer succeeded!" and "Transfer failed!" end the transfer. Type
 * 2 makes its DmscomInfo the current row in the table model, and type 1 adds bytes to that row and
 * rewrites its status text.
 */
private void transferStatusMessageHandler(Transfer.TranferStatus message) {
	int type = message.getMessageType();
	switch(type) {
		case 0 :
			String text = message.getTextMessage();
			getStatusLabel().setText(text);
			getStatusLogTextArea().append(text + "\n");
			if (text.equals("Transfer succeeded!")  ||  text.equals("Transfer failed!")) {
				// The end of a transfer restores idle and browsing, clears dmscomTransfer so
				// closing no longer asks, brings the controller's main frame forward and reports
				// the result under the controller's tab name.
				setIdle(true);
				getBrowseRemoteFileButton().setEnabled(isConnected());
				dmscomTransfer = null;
				controller.mainFrame.show();
				controller.mainFrame.toFront();
				String tabName = controller.getTabName();
				JOptionPane.showMessageDialog(getContentPane(), text, "Transfer ended for " + tabName, JOptionPane.INFORMATION_MESSAGE);
				getCancelButton().setEnabled(false);
			}
			break;
		case 2 :
			getFileTransferTableModel().setCurrentTransferRecord(message.getDmscomInfo());
			// Cancel is enabled from the first type 2 message until the transfer ends.
			getCancelButton().setEnabled(true);
			break;
		case 1 :
			StringBuffer transferStatus = new StringBuffer();
			// Byte messages that arrive before any current record is set are dropped.
			DmscomInfo info = getFileTransferTableModel().getInfoForCurrentTransfer();
			if (info == null) {
				return;
			}
			getFileTransferTableModel().addBytesTransferredToCurrentTransfer(message.getBytesTransferred());
			// Sends show bytes against the recorded file size; receives show only the running
			// count.
			if (info.action == true) {
				transferStatus.append("Sent "+getFileTransferTableModel().getBytesTransferredForCurrentTransfer()+" bytes out of "+info.fileSize);
			} else {
				transferStatus.append("Received "+getFileTransferTableModel().getBytesTransferredForCurrentTransfer()+" bytes");
			}
			getFileTransferTableModel().setStatusForCurrentTransfer(transferStatus.toString());
			break;
	}
}
private JButton getCancelButton() {
	if (cancelButton == null) {
        cancelButton = new JButton();
        cancelButton.setText("Cancel Transfer");
        // Disabled until a type 2 message arrives in transferStatusMessageHandler.
        cancelButton.setEnabled(false);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            		cancelActionRequested();
            	}
			});
	}
	return cancelButton;
}
/**
 * Stops the running transfer if there is one, and clears the field in every case, so afterwards
 * closing no longer asks for confirmation.
 */
private void cancelActionRequested() {
	if (dmscomTransfer != null) {
		dmscomTransfer.stopTransfer();
	}
	dmscomTransfer = null;
}
/**
 * Builds a new popup on each call and stores it in statusLogPopup, placed 5 pixels right of and 25
 * pixels below the status label's screen position; getLocationOnScreen requires the label to be
 * showing.
 */
private Popup getStatusLogPopup() {
	PopupFactory factory = PopupFactory.getSharedInstance();
	statusLogPopup = factory.getPopup(getStatusLabel(), getStatusLogTextAreaScrollPane(), getStatusLabel().getLocationOnScreen().x + 5, getStatusLabel().getLocationOnScreen().y + 25);
	return statusLogPopup;
}
private JScrollPane getStatusLogTextAreaScrollPane() {
	if (statusLogTextAreaScrollPane == null) {
		statusLogTextAreaScrollPane = new JScrollPane();
		statusLogTextAreaScrollPane.setPreferredSize(new Dimension(400, 200));
		statusLogTextAreaScrollPane.setMaximumSize(new Dimension(32767, 32767));
		statusLogTextAreaScrollPane.setMinimumSize(new Dimension(100, 22));
		// The tooltip points to the Escape binding set up in getJContentPane.
		statusLogTextAreaScrollPane.setToolTipText("Press ESC key to close.");
		statusLogTextAreaScrollPane.setViewportView(getStatusLogTextArea());
	}
	return statusLogTextAreaScrollPane;
}
private JTextArea getStatusLogTextArea() {
	if (statusLogTextArea == null) {
		statusLogTextArea = new JTextArea();
		statusLogTextArea.setToolTipText("Press ESC key to close.");
		statusLogTextArea.setCursor(new Cursor(Cursor.TEXT_CURSOR));
	}
	return statusLogTextArea;
}
/**
 * The icon is loaded on the first call and cached for later calls.
 */
public ImageIcon getIcon() {
	if (icon == null) {
		icon = new ImageIcon(getClass().getResource("/garrovo/images/Ftpgui16.gif"));
	}
	return icon;
}
}
