package garrovo.upgrade;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class CheckDialog extends JDialog {

	String checkingMessage = "Checking for new versions.  Please wait...";
	String failMessage = "Unable to contact the upgrade server.";
	String noNewerMessage = "No newer versions are available.";

	String resourcename;
	String packageName;
	String version;

	boolean upgradesFound = false;
	boolean canceled = false;

	UpgradeVersion[] availableVersions = null;

	/**
	 * An new CheckDialog with the given parent, manner, resourcename,
	 * packageName, and version.
	 * 
	 * @param parent
	 *            The parent frame.
	 * @param modal
	 *            True if this is a modal dialog.
	 * @param resourcename
	 *            The resource name.
	 * @param packageName
	 *            The package name.
	 * @param version
	 *            The version.
	 */
	public CheckDialog(Frame parent, boolean modal, String resourcename, String packageName, String version) {
		super(parent, modal);
		initComponents();

		this.resourcename = resourcename;
		this.packageName = packageName;
		this.version = version;
	}

	/**
	 * Check for new versions.
	 */
	public void checkForNewVersions() {

		messageLabel.setText(checkingMessage);

		// Query the upgrade resource on a background thread.
		Thread t = new Thread(new Runnable() {
			public void run() {
				UpgradeClient uc = new UpgradeClient(resourcename);
				try {
					availableVersions = uc.getVersions(packageName, version, false);
				} catch (UpgradeException e) {
					messageLabel.setText(failMessage);
					retryButton.setVisible(true);
					retryButton.setEnabled(true);
					return;
				}

				if (upgradesFound = (availableVersions.length > 0)) {
					closeDialog(null);
				} else {
					// No versions available...
					messageLabel.setText(noNewerMessage);
					retryButton.setVisible(false);
					retryButton.setEnabled(false);
					cancelButton.setText("OK");
					getRootPane().setDefaultButton(cancelButton);
				}
				return;
			}
		}, "checkForNewVersions");
		t.start();
	}

	/**
	 * Get a flag indicating whether or not upgrades were found.
	 * 
	 * @return True if upgrades were found.
	 */
	public boolean getUpgradesFound() {
		return upgradesFound;
	}

	/**
	 * Get a flag indicating whether or not the dialog was canceled.
	 * 
	 * @return True if the dialog was canceled.
	 */
	public boolean getCanceled() {
		return canceled;
	}

	private JLabel messageLabel;

	private JButton retryButton;
	private JButton cancelButton;

	private JPanel jPanel1;
	private JPanel jPanel2;

	private void initComponents()
	{// GEN-BEGIN:initComponents
		jPanel1 = new JPanel();
		messageLabel = new JLabel();
		jPanel2 = new JPanel();
		retryButton = new JButton();
		cancelButton = new JButton();

		//======== this ========
		setTitle("Check for Upgrade...");
		addComponentListener(new ComponentAdapter()
		{
			public void componentShown(ComponentEvent e)
			{
				formComponentShown(e);
			}
		});
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				closeDialog(e);
			}
		});

		//======== jPanel1 ========
		{
			jPanel1.setLayout(new BorderLayout());
			jPanel1.setBorder(new EmptyBorder(new Insets(10, 10, 0, 10)));

			//---- messageLabel ----
			messageLabel.setIcon(new ImageIcon(getClass().getResource("/garrovo/upgrade/upgrade.gif")));
			messageLabel.setText("Checking for new versions.  Please wait...");
			messageLabel.setIconTextGap(10);
			jPanel1.add(messageLabel, BorderLayout.NORTH);
		}
		getContentPane().add(jPanel1, BorderLayout.CENTER);

		//---- retryButton ----
		retryButton.setText("Retry");
		retryButton.setRequestFocusEnabled(false);
		retryButton.setVisible(false);
		retryButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				retryButtonActionPerformed(e);
			}
		});
		jPanel2.add(retryButton);

		//---- cancelButton ----
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancelButtonActionPerformed(e);
			}
		});
		jPanel2.add(cancelButton);

		getContentPane().add(jPanel2, BorderLayout.SOUTH);

		pack();
	}// GEN-END:initComponents

	private void retryButtonActionPerformed(ActionEvent evt)
	{// GEN-FIRST:event_retryButtonActionPerformed
		messageLabel.setText(checkingMessage);
		retryButton.setEnabled(false);
		checkForNewVersions();
	}// GEN-LAST:event_retryButtonActionPerformed

	private void cancelButtonActionPerformed(ActionEvent evt)
	{// GEN-FIRST:event_cancelButtonActionPerformed
		canceled = true;
		closeDialog(null);
	}// GEN-LAST:event_cancelButtonActionPerformed

	private void formComponentShown(ComponentEvent e)
	{// GEN-FIRST:event_formComponentShown
		checkForNewVersions();
	}// GEN-LAST:event_formComponentShown

	/** Closes the dialog */
	private void closeDialog(WindowEvent evt)
	{// GEN-FIRST:event_closeDialog
		setVisible(false);
		dispose();
	}// GEN-LAST:event_closeDialog

}
