/*
 * A non-modal dialog that builds a list of patches and sends them to remote devices through the
 * RPS handler. Add and Open only ask the handler to look up patch IDs. The handler's single-patch
 * listener then appends a list entry ending in the current device field text, plus a ListRecord at
 * the same index, so the model and patchListRecords must change together. Send groups entries by
 * the second whitespace token of each entry and queues one send per distinct device in
 * pendingSends. Each "SessionEnd" status starts the next queued send. Status messages go to a
 * label and to a log popup that opens when the pointer enters the label.
 */
package garrovo.msat.scpatch;

import garrovo.Controller;
import garrovo.LAFSetup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;

/** ****************************************************************************************
 * Creates a dialog that sends patches by explicit remote name.
 */
public class SendSinglePatchDialog extends SCPatchDialog {

	private static final long serialVersionUID = 1L;

	private JPanel jContentPane = null;

	private JPanel containerPanel = null;
	private JScrollPane patchListScrollPane = null;
	private JPanel southButtonPanel = null;
	private JButton sendPatchesButton = null;
	private JButton cancelButton = null;

	private JPanel mainButtonPanel = null;
	private JButton addButton = null;
	private JButton openButton = null;
	private JButton clearButton = null;
	private JButton deleteButton = null;

	private JPanel editableFieldsPanel = null;

	private JLabel patchIDFieldLabel = null;
	private JLabel patchRemoteNameFieldLabel = null;
	private JLabel recordLengthSpinnerLabel = null;
	private JLabel rpsRegionFieldLabel = null;
	private JLabel remoteSiteFieldLabel = null;

	private JTextField patchIDField = null;
	private JTextField patchRemoteNameField = null;
	private JSpinner recordLengthSpinner = null;

	private JPanel mainPanel = null;

	private JLabel remoteDeviceFieldLabel = null;
	private JTextField remoteDeviceField = null;

	private JTextField rpsRegionField = null;

	private JList patchList = null;

	private JPanel southPanel = null;
	private JPanel statusPanel = null;
	private JLabel statusLabel = null;

	/**
	 * Non-null only while the log popup is on screen; mouseEnteredStatusLabel checks it so
	 * hovering again does not stack a second popup.
	 */
	private Popup statusLogPopup = null;
	private JTextArea statusLogTextArea = null;
	private JScrollPane statusLogTextAreaScrollPane = null;

	private JPanel jPanel = null;

	private JButton closeButton = null;

	private ImageIcon icon = null;
	/**
	 * Parallel to the list model: entry i of the model and record i here describe the same patch,
	 * and send, delete and selection all index both with the same number.
	 */
	private Vector patchListRecords = null;
	// Device, patch list and processor type of each device still to be sent; the handler runs one
	// session at a time, so each is sent when the session before it has ended.
	private Vector pendingSends = new Vector();

	public SendSinglePatchDialog(Frame owner) {
		this(owner, (String)null);
	}


	public SendSinglePatchDialog(Frame owner, String remoteSite) {
		this(owner, remoteSite, null);
	}

	/**
	 * initialize builds the content pane before pack, so the packed size comes from the finished
	 * layout and centring on the owner uses that size.
	 */
	public SendSinglePatchDialog(Frame owner, String remoteSite, Controller controller) {
		super(owner, remoteSite, controller);
		initialize();
		pack();
		setLocationRelativeTo(owner);
	}

	private JPanel getJPanel() {
		if (jPanel == null) {
			BorderLayout panelLayout = new BorderLayout();
			panelLayout.setHgap(10);
			panelLayout.setVgap(10);
			jPanel = new JPanel();
			jPanel.setLayout(panelLayout);
			jPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			jPanel.add(getPatchListScrollPane(), BorderLayout.CENTER);
			jPanel.add(getContainerPanel(), BorderLayout.EAST);
            jPanel.add(getSouthButtonPanel(), BorderLayout.SOUTH);
		}
		return jPanel;
	}

	private JButton getCloseButton() {
		if (closeButton == null) {
			closeButton = new JButton();
			closeButton.setText("Close");
			closeButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					closeActionPerformed();
				}
			});
		}
		return closeButton;
	}

	/**
	 * Stopping is confirmed only while the handler reports a transfer in progress; if the user
	 * declines, the dialog stays open and the transfer continues.
	 */
	protected void closeActionPerformed(){
		if (getRPSHandler().isRunning() &&
			! userReallyWantsToCancel())
		{
			return;
		}
		super.closeActionPerformed();
	}

	/**
	 * Starts the dialog on its own with no owner and no controller, after the look and feel is set
	 * up.
	 */
	public static void main(String[] args) {
		garrovo.LAFSetup.lafSetup();
		new SendSinglePatchDialog(null).show();
	}

	/**
	 * The popup sits at fixed screen coordinates taken when it opened, so moving the dialog hides
	 * it rather than leaving it detached from the status label.
	 */
	private void initialize() {
		setModal(false);
		setTitle("Send Single Patch");
		setContentPane(getJContentPane());
		addComponentListener(new ComponentAdapter(){
			public void componentMoved(ComponentEvent e){
				hideStatusLogPopup();
			}
		});
	}

	/**
	 * Called for each patch path the handler returns; the handler's completion message is skipped
	 * so it never becomes a list entry.
	 */
	private void updatePatchList(String message){
		if (message.equals("RPS thread complete"))
			return;
		// The device text is read when the callback runs, not when Add was pressed. The send loop
		// later takes the second whitespace token of this string as the device, so a message "p1"
		// with device "SFDEV" becomes "p1 SFDEV" and groups under SFDEV.
		message = message + " " + getRemoteDeviceField().getText();
		ListRecord record = new ListRecord();
		record.patchPatch = message;
		// getSinglePatchPath runs each lookup on a thread named after the patch ID sent, and the
		// listener is called on that thread.
		record.fileName = Thread.currentThread().getName();
		getPatchListRecords().add(record);
		((DefaultListModel)getPatchList().getModel()).addElement(message);
	}

	/**
	 * Created on first use, so callers never see null even before any patch has been added.
	 */
	private Vector getPatchListRecords(){
		if (patchListRecords == null)
			patchListRecords = new Vector();
		return patchListRecords;
	}

	/**
	 * One record per list entry, at the same index: the displayed text and the patch ID that was
	 * looked up for the entry.
	 */
	private class ListRecord {
		String patchPatch = "";
		String fileName = "";
	}

	/**
	 * The null check means the two listeners are attached only when this method first finds no
	 * handler; later calls return the same instance without registering them again.
	 */
	protected RPSHandler getRPSHandler(){
		if (rpsHandler == null) {
			rpsHandler = super.getRPSHandler();
			rpsHandler.addSinglePatchListener(new RPSHandler.SinglePatchListener(){
				public void patchPathReceived(String message){
					updatePatchList(message);
				}
			});
			rpsHandler.addStatusMessageListener(new RPSHandler.StatusMessageListener(){
				public void statusMessageReceived(String message){
					updateStatus(message);
				}
			});
		}
		return rpsHandler;
	}

	/**
	 * Runs for every status message from the handler. "SessionEnd" sends the next device's patches
	 * while any are still to be sent; after the last one it marks the handler as stopped, brings
	 * the main frame forward, and reports the end of the transfer before the dialog returns to idle.
	 */
	private void updateStatus(String message){
		if (message.equals("RPS thread complete"))
			return;
		// A failed connection ends the attempt, so the dialog goes back to idle and Send is
		// enabled again.
		if (message.equals("Not connected to a device."))
		{
			setIdle(true);
		}

		if (message.equals("SessionEnd") && !pendingSends.isEmpty())
		{
			sendNextDevice();
		}
		else if (message.equals("SessionEnd"))
		{
			getRPSHandler().setRunning(false);
			controller.mainFrame.show();
			controller.mainFrame.toFront();
			String tabName = controller.getTabName();
			JOptionPane.showMessageDialog(getContentPane(), "Patch transfer has ended.", "Patch transfer for " + tabName, JOptionPane.INFORMATION_MESSAGE);
			setIdle(true);
		}
		// Label and log are updated for every message except the completion notice, including
		// "SessionEnd" after the modal end-of-transfer message box is closed.
		getStatusLabel().setText(message);
		getStatusLogTextArea().append(message + "\n");
	}


	/**
	 * Idle and busy are opposites here: idle clears the busy state and enables Send; not idle sets
	 * busy and disables it.
	 */
	public void setIdle(boolean b){
		super.setBusy(!b);
		getSendPatchesButton().setEnabled(b);
	}

	private JTextArea getStatusLogTextArea() {
		if (statusLogTextArea == null) {
			statusLogTextArea = new JTextArea();
			statusLogTextArea.setToolTipText("Press ESC key to close.");
		}
		return statusLogTextArea;
	}

	/**
	 * A fresh popup is made on each call and placed 5 pixels right and 25 pixels below the label's
	 * screen position, just under it. Storing it lets hideStatusLogPopup find it.
	 */
	private Popup getStatusLogPopup(){
		PopupFactory factory = PopupFactory.getSharedInstance();
		statusLogPopup = factory.getPopup(getStatusLabel(),
										  getStatusLogTextAreaScrollPane(),
										  getStatusLabel().getLocationOnScreen().x + 5,
										  getStatusLabel().getLocationOnScreen().y + 25);
		return statusLogPopup;
	}
	/**
	 * Resetting to null lets the next hover over the status label open a new popup.
	 */
	private void hideStatusLogPopup(){
		if (statusLogPopup == null)
			return;
		statusLogPopup.hide();
		statusLogPopup = null;
	}
	/**
	 * The scroll pane wraps the shared log text area, so each popup shows the full log gathered so
	 * far.
	 */
	private JScrollPane getStatusLogTextAreaScrollPane() {
		if (statusLogTextAreaScrollPane == null) {
			statusLogTextAreaScrollPane = new JScrollPane();
			statusLogTextAreaScrollPane.setPreferredSize(new Dimension(400,200));
			statusLogTextAreaScrollPane.setMaximumSize(new Dimension(32767,32767));
			statusLogTextAreaScrollPane.setMinimumSize(new Dimension(100,22));
			statusLogTextAreaScrollPane.setToolTipText("Press ESC key to close.");
			statusLogTextAreaScrollPane.setViewportView(getStatusLogTextArea());
		}
		return statusLogTextAreaScrollPane;
	}

	/**
	 * This method initializes jContentPane
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			BorderLayout contentLayout = new BorderLayout();
            jContentPane = new JPanel();
			jContentPane.setLayout(contentLayout);
			jContentPane.add(getJPanel(), BorderLayout.CENTER);
			jContentPane.add(getSouthPanel(), BorderLayout.SOUTH);
			// The ESC binding uses WHEN_IN_FOCUSED_WINDOW, so it closes the log popup wherever
			// focus is inside the dialog.
			jContentPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "closeStatusLogPopup");
			jContentPane.getActionMap().put("closeStatusLogPopup", new AbstractAction(){
				public void actionPerformed(ActionEvent e){
					hideStatusLogPopup();
				}
			});
		}
		return jContentPane;
	}

	private JPanel getContainerPanel(){
		if (containerPanel == null) {
			BorderLayout containerLayout = new BorderLayout();
			containerPanel = new JPanel();
			containerPanel.setLayout(containerLayout);
			containerPanel.add(getMainPanel(), BorderLayout.NORTH);
		}
		return containerPanel;
	}

	private JScrollPane getPatchListScrollPane(){
		if (patchListScrollPane == null) {
			patchListScrollPane = new JScrollPane();
			patchListScrollPane.setPreferredSize(new Dimension(200,100));
			patchListScrollPane.setViewportView(getPatchList());
			patchListScrollPane.getViewport().setBackground(Color.white);
		}
		return patchListScrollPane;
	}

	/**
	 * Send takes the first grid column by default, then Cancel at column 1 and Close at column 2,
	 * each with a 5-pixel left gap.
	 */
	private JPanel getSouthButtonPanel(){
		if (southButtonPanel == null) {
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 2;
			gridBagConstraints3.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints3.gridy = 0;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints4.gridy = 0;
			gridBagConstraints4.gridx = 1;
			southButtonPanel = new JPanel();
			southButtonPanel.setLayout(new GridBagLayout());
			southButtonPanel.add(getSendPatchesButton(), new GridBagConstraints());
			southButtonPanel.add(getCancelButton(), gridBagConstraints4);
			southButtonPanel.add(getCloseButton(), gridBagConstraints3);
		}
		return southButtonPanel;
	}

	private JPanel getSouthPanel(){
		if (southPanel == null) {
			BorderLayout southLayout = new BorderLayout();
			southLayout.setHgap(10);
			southLayout.setVgap(5);
			southPanel = new JPanel();
			southPanel.setLayout(southLayout);
			southPanel.add(getStatusPanel(), BorderLayout.CENTER);
		}
		return southPanel;
	}

	private JPanel getStatusPanel(){
		if (statusPanel == null) {
			statusPanel = new JPanel();
			statusPanel.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.SoftBevelBorder.LOWERED));
			FlowLayout layout = new FlowLayout();
			layout.setAlignment(FlowLayout.LEFT);
			layout.setVgap(0);
			layout.setHgap(2);
			statusPanel.setLayout(layout);
			statusPanel.add(getStatusLabel());
		}
		return statusPanel;
	}

	private JLabel getStatusLabel(){
		if (statusLabel == null) {
			statusLabel = new JLabel();
			// The spaces give the label some width before any message arrives, so the pointer can
			// enter it and open the log.
			statusLabel.setText("   ");
			statusLabel.addMouseListener(new MouseInputAdapter(){
				public void mouseEntered(MouseEvent e){
					mouseEnteredStatusLabel(e);
				}
			});
		}
		return statusLabel;
	}
	/**
	 * Does nothing while a popup is already showing; the popup stays until ESC or a dialog move
	 * hides it.
	 */
	private void mouseEnteredStatusLabel(MouseEvent e){
		if (statusLogPopup != null)
			return;
		getStatusLogPopup().show();
	}


	private JButton getSendPatchesButton() {
		if (sendPatchesButton == null) {
			sendPatchesButton = new JButton();
			// Starts disabled; setIdle(true) enables it, which happens when a list entry is
			// selected or a session ends.
			sendPatchesButton.setEnabled(false);
			sendPatchesButton.setText("Send Patches");
			sendPatchesButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					sendPatchesButtonActionPerformed(e);
				}
			});
		}
		return sendPatchesButton;
	}

	/**
	 * Sends every list entry, not just the selected one. It first collects distinct devices in the
	 * order they first appear, then builds one comma-joined patch string per device from the
	 * records' lower-cased IDs.
	 */
	private void sendPatchesButtonActionPerformed(ActionEvent e){

		/* Disable the Send Patches button */
		setIdle(false);
		// Cleared first so entries left in the queue by an earlier click are not sent along with
		// this one.
		pendingSends.clear();
		String processorType = "";
		String site = "";
		// Create a list of strings to hold each remote device on which the patches need to be sent
		List devices = new List();
		String device="";
		String patches = "";
		int i = 0;
		int no_of_patches = ((DefaultListModel)getPatchList().getModel()).size();
		// For loop to get the names of the remote devices on which patches need to be sent
		for (i = 0; i < no_of_patches; i++)
		{
			String item = (String)((DefaultListModel)getPatchList().getModel()).get(i);
			String[] tokens = item.split("\\s+");
			// An entry with no second token groups under the empty device name.
			device = tokens.length > 1 ? tokens[1] : ""; //device now contains the name of remote device
			// flag marks a device already in the list. For entries "x A", "y B", "z A" the loop
			// yields devices A, B: the third entry finds A and adds nothing.
			int flag=0;
			// Check if the remote device is already present in the list
			if (devices.getItemCount() == 0)
			{
				// This is an empty list, just add an element to the list
				devices.add(device);
			}
			else
			{
				// This is not an empty list, check if device is already present
				int j=0;
				for (j = 0; j < devices.getItemCount(); j++)
				{
					if (devices.getItem(j).equals(device))
					{
						flag = 1;
					}
				}
				if (flag == 0)
				{
					devices.add(device);
				}
				flag = 0;
			}
		}

		// processorType is still empty at this point, so every queued send carries "brisc".
		if (processorType.equals("")) {
			processorType = "brisc";
		}
		// Patches are gathered per distinct device, joined by commas, and each device's list is
		// sent to that device in a session of its own. With devices A and B and entries "x A",
		// "y B", "z A", "x,z" goes to A and then "y" to B.
		for (int j=0; j<devices.getItemCount(); j++)
		{
			for (i = 0; i < no_of_patches; i++)
			{
				String item = (String)((DefaultListModel)getPatchList().getModel()).get(i);
				String[] tokens = item.split("\\s+");
				device = tokens.length > 1 ? tokens[1] : ""; //device now contains the name of remote device
				if (devices.getItem(j).equals(device)) {
					if (!patches.equals(""))
						patches = patches + ",";
					ListRecord record = (ListRecord)getPatchListRecords().get(i);
					patches = patches + record.fileName.toLowerCase();
				}
			}
			site = getRemoteSiteField().getText();
			// Check if the site name contains non printable ASCII characters
			for (int count=0; count<site.length(); count++)
			{
				// Character codes 0 to 31 and 127 and above are rejected; a tab (9) in the site
				// name ends the method before initRPSHandler, so nothing is sent.
				int chr = (int)site.charAt(count);
				if (chr <= 31 || chr >= 127)
				{
					new JOptionPane("Please enter a valid site name (printable). Invalid site name.").setVisible(true);
					getStatusLabel().setText("Invalid site name...\n");
					return;
				}
			}
			pendingSends.add(new String[] {devices.getItem(j), patches, processorType});
			patches = "";
		}
		// The handler is given the current site and region field values just before sending, so
		// edits made since the last Add or Open take effect; each device's patches go to the
		// device of their list entries.
		initRPSHandler();
		getRPSHandler().setType(0);
		// With an empty list no device is queued and patches is empty, so one empty patch list
		// goes to the device taken from the field. Otherwise only the first device is sent here
		// and "SessionEnd" sends the rest.
		if (pendingSends.isEmpty())
			getRPSHandler().sendListOfPatches(patches, processorType);
		else
			sendNextDevice();
	}

	/**
	 * Takes the oldest queued entry, so devices go out in the order they first appeared in the
	 * list. The device is set before the send so the patches reach the device of their entries.
	 * The caller must make sure the queue is not empty.
	 */
	private void sendNextDevice(){
		String[] next = (String[])pendingSends.remove(0);
		getRPSHandler().setDevice(next[0]);
		getRPSHandler().sendListOfPatches(next[1], next[2]);
	}

	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText("Cancel Transfer");
			cancelButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					cancelActionRequested();
				}
			});
		}
		return cancelButton;
	}

	protected void cancelActionRequested(){
		// The queue is emptied before cancelling, so a "SessionEnd" caused by the cancel takes the
		// end-of-transfer branch instead of starting the next device.
		pendingSends.clear();
		getRPSHandler().cancel();
		getRPSHandler().stopSCPListener();
		setIdle(true);
	}

	private JPanel getMainButtonPanel() {
		if (mainButtonPanel == null) {
			GridBagConstraints deleteConstraints = new GridBagConstraints();
			deleteConstraints.insets = new Insets(0, 2, 0, 0);
			GridBagConstraints clearConstraints = new GridBagConstraints();
			clearConstraints.insets = new Insets(0, 2, 0, 0);
			// Add, Open and Delete take columns 0 to 2 in order; Clear is placed at column 4 and
			// stretched to the row height.
			clearConstraints.gridx = 4;
			clearConstraints.gridy = 0;
			clearConstraints.fill = GridBagConstraints.VERTICAL;
			GridBagConstraints openConstraints = new GridBagConstraints();
			openConstraints.insets = new Insets(0, 2, 0, 0);
			mainButtonPanel = new JPanel();
			mainButtonPanel.setLayout(new GridBagLayout());
			mainButtonPanel.add(getAddButton(), new GridBagConstraints());
			mainButtonPanel.add(getOpenButton(), openConstraints);
			mainButtonPanel.add(getDeleteButton(), deleteConstraints);
			mainButtonPanel.add(getClearButton(), clearConstraints);
		}
		return mainButtonPanel;
	}

	private JButton getAddButton()
	{
		if (addButton == null)
		{
			addButton = new JButton();
			addButton.setText("Add");
			addButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Add16.gif")));
			addButton.setToolTipText("Add patch to list");
			addButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e) {
					addButtonActionPerformed(e);
				}
			});
		}
		return addButton;
	}

	/**
	 * The patch path comes back asynchronously through patchPathReceived, on the lookup thread
	 * that is named after the requested ID; that name becomes the record's file name.
	 */
	private void addButtonActionPerformed(ActionEvent e){
		initRPSHandler();
		getRPSHandler().getSinglePatchPath(getPatchIDField().getText());
	}

	/**
	 * Copies the device, site and region fields into the handler; it runs before every lookup and
	 * every send, so the handler always works with the values in the fields at that moment.
	 */
	private void initRPSHandler(){
		getRPSHandler().setDevice(getRemoteDeviceField().getText());
		getRPSHandler().setTxSiteName(getRemoteSiteField().getText());
		getRPSHandler().setSCPRegion(getRpsRegionField().getText());
	}

	private JButton getOpenButton()
	{
		if (openButton == null) {
			openButton = new JButton();
			openButton.setText("Open");
			openButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Open16.gif")));
			openButton.setToolTipText("Open local SIF");
			openButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e) {
					openButtonActionPerformed(e);
				}
			});
		}
		return openButton;
	}

	private void openButtonActionPerformed(ActionEvent e)
	{
		JFileChooser localSIF = new JFileChooser();
		// Put it in the last directory from which a SIF was opened
		final String SIF_DIR_KEY = "SIF_directory";
		// The last directory is kept in the user preferences node for this class's package, so it
		// survives restarts.
		Preferences prefs = Preferences.userNodeForPackage(getClass());
		String sifDirName = prefs.get(SIF_DIR_KEY, null);
		File dir = null;
		if (sifDirName != null) {
			dir = new File(sifDirName);
		}
		// A null directory, when nothing is stored yet, leaves the chooser at its default
		// directory.
		localSIF.setCurrentDirectory(dir);
		localSIF.setDialogTitle("Choose a SIF or Patch List for " + getRemoteSiteField().getText());
		int choice = localSIF.showDialog(this, "Select");
		if(choice == JFileChooser.APPROVE_OPTION) {
			File sifFile = localSIF.getSelectedFile();
			String patch = "";
			initRPSHandler();
			// Pass each patch listed in the patch list file to the RPSHandler
			try {
			    BufferedReader reader = new BufferedReader(new FileReader(sifFile));
			    try {
			        // Each line of the file is requested as one patch ID, blank lines included.
			        // Results arrive later through the single-patch listener, one list entry per
			        // lookup.
			        while( (patch = reader.readLine()) != null )
			        	getRPSHandler().getSinglePatchPath(patch);
			    }
			    catch (IOException ex) {
			        statusLabel.setText("Error reading file " + sifFile);
			    }
			} catch (FileNotFoundException ex) {
		        statusLabel.setText(sifFile + " not found");
			}
			// The directory is saved whenever a file was chosen, even if reading it failed.
			prefs.put(SIF_DIR_KEY, localSIF.getCurrentDirectory().getPath());
		}
	}

	private JButton getClearButton() {
		if (clearButton == null) {
			clearButton = new JButton();
			clearButton.setText("Clear");
			clearButton.setToolTipText("Clear all patch information");
			clearButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					clearButtonActionPerformed(e);
				}
			});
		}
		return clearButton;
	}

	/**
	 * Clears the text fields, the list model and the records together, which keeps the two lists
	 * the same length.
	 */
	private void clearButtonActionPerformed(ActionEvent e){
		getPatchIDField().setText(null);
		getRemoteDeviceField().setText(null);
		getPatchRemoteNameField().setText(null);
		getStatusLabel().setText("    ");
		((DefaultListModel)getPatchList().getModel()).clear();
		getPatchListRecords().clear();
	}

	private JButton getDeleteButton() {
		if (deleteButton == null) {
			deleteButton = new JButton();
			deleteButton.setText("Delete");
			deleteButton.setEnabled(false);
			deleteButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Delete16.gif")));
			deleteButton.setToolTipText("Remove patch from list");
			deleteButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					deleteButtonActionPerformed(e);
				}
			});
		}
		return deleteButton;
	}

	/**
	 * Reads the field directly, which is set by the time the Delete button can be pressed, since
	 * Delete stays disabled until a list entry is selected.
	 */
	private void deleteButtonActionPerformed(ActionEvent e){
		int index = patchList.getSelectedIndex();
		if (index < 0)
			return;
		// Keep the records in step with the list entries
		getPatchListRecords().remove(index);
		((DefaultListModel)patchList.getModel()).remove(index);
		getPatchRemoteNameField().setText(null);
	}

	/**
	 * Rows from top: Patch ID, Remote Device, Remote Name, Record Length, RPS Region, Remote Site
	 * ID. The text fields fill their cell and take the extra width, while the spinner stays at its
	 * own size, anchored left.
	 */
	private JPanel getEditableFieldsPanel() {
		if (editableFieldsPanel == null) {
			GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
			gridBagConstraints16.gridx = 0;
			gridBagConstraints16.anchor = GridBagConstraints.WEST;
			gridBagConstraints16.insets = new Insets(2, 0, 0, 0);
			gridBagConstraints16.gridy = 5;
			GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
			gridBagConstraints15.fill = GridBagConstraints.BOTH;
			gridBagConstraints15.gridy = 5;
			gridBagConstraints15.weightx = 1.0;
			gridBagConstraints15.insets = new Insets(2, 5, 0, 0);
			gridBagConstraints15.gridx = 1;
			GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
			gridBagConstraints14.gridx = 0;
			gridBagConstraints14.anchor = GridBagConstraints.WEST;
			gridBagConstraints14.insets = new Insets(2, 0, 0, 0);
			gridBagConstraints14.gridy = 4;
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.fill = GridBagConstraints.BOTH;
			gridBagConstraints13.gridy = 4;
			gridBagConstraints13.weightx = 1.0;
			gridBagConstraints13.insets = new Insets(2, 5, 0, 0);
			gridBagConstraints13.gridx = 1;
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.fill = GridBagConstraints.BOTH;
			gridBagConstraints12.gridy = 1;
			gridBagConstraints12.weightx = 1.0;
			gridBagConstraints12.insets = new Insets(2, 5, 0, 0);
			gridBagConstraints12.gridx = 1;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.anchor = GridBagConstraints.WEST;
			gridBagConstraints11.insets = new Insets(2, 0, 0, 0);
			gridBagConstraints11.gridy = 1;
			remoteDeviceFieldLabel = new JLabel();
			remoteDeviceFieldLabel.setText("Remote Device:");
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 1;
			gridBagConstraints10.anchor = GridBagConstraints.WEST;
			gridBagConstraints10.insets = new Insets(2, 5, 0, 0);
			gridBagConstraints10.gridy = 3;
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.fill = GridBagConstraints.BOTH;
			gridBagConstraints9.gridy = 2;
			gridBagConstraints9.weightx = 1.0;
			gridBagConstraints9.insets = new Insets(2, 5, 0, 0);
			gridBagConstraints9.gridx = 1;
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.fill = GridBagConstraints.BOTH;
			gridBagConstraints8.gridy = 0;
			gridBagConstraints8.weightx = 1.0;
			gridBagConstraints8.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints8.gridx = 1;
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 0;
			gridBagConstraints7.anchor = GridBagConstraints.WEST;
			gridBagConstraints7.insets = new Insets(2, 0, 0, 0);
			gridBagConstraints7.gridy = 3;
			recordLengthSpinnerLabel = new JLabel();
			recordLengthSpinnerLabel.setText("Record Length:");
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.anchor = GridBagConstraints.WEST;
			gridBagConstraints6.insets = new Insets(2, 0, 0, 0);
			gridBagConstraints6.gridy = 2;
			patchRemoteNameFieldLabel = new JLabel();
			patchRemoteNameFieldLabel.setText("Remote Name:");
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.anchor = GridBagConstraints.WEST;
			gridBagConstraints5.gridy = 0;
			patchIDFieldLabel = new JLabel();
			patchIDFieldLabel.setText("Patch ID:");
			rpsRegionFieldLabel = new JLabel();
			rpsRegionFieldLabel.setText("RPS Region:");
			remoteSiteFieldLabel = new JLabel();
			remoteSiteFieldLabel.setText("Remote Site ID:");
			editableFieldsPanel = new JPanel();
			editableFieldsPanel.setLayout(new GridBagLayout());
			editableFieldsPanel.add(patchIDFieldLabel, gridBagConstraints5);
			editableFieldsPanel.add(patchRemoteNameFieldLabel, gridBagConstraints6);
			editableFieldsPanel.add(recordLengthSpinnerLabel, gridBagConstraints7);
			editableFieldsPanel.add(getPatchIDField(), gridBagConstraints8);
			editableFieldsPanel.add(getPatchRemoteNameField(), gridBagConstraints9);
			editableFieldsPanel.add(getRecordLengthSpinner(), gridBagConstraints10);
			editableFieldsPanel.add(remoteDeviceFieldLabel, gridBagConstraints11);
			editableFieldsPanel.add(getRemoteDeviceField(), gridBagConstraints12);
			editableFieldsPanel.add(rpsRegionFieldLabel, gridBagConstraints14);
			editableFieldsPanel.add(getRpsRegionField(), gridBagConstraints13);
			editableFieldsPanel.add(remoteSiteFieldLabel, gridBagConstraints16);
			editableFieldsPanel.add(getRemoteSiteField(), gridBagConstraints15);
		}
		return editableFieldsPanel;
	}

	private JTextField getRpsRegionField() {
		if (rpsRegionField == null) {
			rpsRegionField = new JTextField();
			// Starts from the handler's current region; calling this creates the handler and
			// registers its listeners if that has not happened yet.
			rpsRegionField.setText(getRPSHandler().getSCPRegion());
			rpsRegionField.addMouseListener(clipboardAdapter);
		}
		return rpsRegionField;
	}

	private JTextField getPatchIDField() {
		if (patchIDField == null) {
			patchIDField = new JTextField();
			patchIDField.addMouseListener(clipboardAdapter);
		}
		return patchIDField;
	}

	private JTextField getPatchRemoteNameField() {
		if (patchRemoteNameField == null) {
			patchRemoteNameField = new JTextField();
			patchRemoteNameField.addMouseListener(clipboardAdapter);
		}
		return patchRemoteNameField;
	}

	private JSpinner getRecordLengthSpinner() {
		if (recordLengthSpinner == null) {
			recordLengthSpinner = new JSpinner();
			// Starts at 128 and steps by 1 between 1 and 4096.
			recordLengthSpinner.setModel(new SpinnerNumberModel(128, 1, 4096, 1));
			recordLengthSpinner.addMouseListener(clipboardAdapter);
		}
		return recordLengthSpinner;
	}

	private JPanel getMainPanel() {
		if (mainPanel == null) {
			BorderLayout mainLayout = new BorderLayout();
			mainLayout.setVgap(10);
			mainPanel = new JPanel();
			mainPanel.setLayout(mainLayout);
			mainPanel.add(getMainButtonPanel(), BorderLayout.NORTH);
			mainPanel.add(getEditableFieldsPanel(), BorderLayout.CENTER);
		}
		return mainPanel;
	}

	private JTextField getRemoteDeviceField() {
		if (remoteDeviceField == null) {
			remoteDeviceField = new JTextField();
			// "SFDEV" is the initial device, so Add works without typing a device name.
			remoteDeviceField.setText("SFDEV");
			remoteDeviceField.addMouseListener(clipboardAdapter);
		}
		return remoteDeviceField;
	}

	private JList getPatchList() {
		if (patchList == null) {
			patchList = new JList(new DefaultListModel());
			patchList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			patchList.addListSelectionListener(new ListSelectionListener(){
				public void valueChanged(ListSelectionEvent e){
					patchListSelectionChanged(e);
				}
			});
		}
		return patchList;
	}
	/**
	 * With no selection, Delete and Send are both disabled. With a selection, the remote name
	 * shows the upper-cased patch ID plus "$PATCH", so a record "ab12" shows "AB12$PATCH", and
	 * Send is enabled.
	 */
	private void patchListSelectionChanged(ListSelectionEvent e){
		int index = ((JList)e.getSource()).getSelectedIndex();
		if (index < 0) {
			getDeleteButton().setEnabled(false);
			setIdle(false);
			return;
		}
		((DefaultListModel)getPatchList().getModel()).get(index);
		ListRecord record = (ListRecord)getPatchListRecords().get(index);
		getPatchRemoteNameField().setText(record.fileName.toUpperCase() + "$PATCH");
		getDeleteButton().setEnabled(true);
		setIdle(true);
	}
	/**
	 * Loaded on first call and cached, so later calls return the same icon.
	 */
	public ImageIcon getIcon() {
		if (icon == null) {
			icon = new ImageIcon(getClass().getResource("/garrovo/images/SinglePatch16.gif"));
		}
		return icon;
	}

}
