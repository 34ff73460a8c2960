package garrovo.upgrade;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Lists the versions the upgrade server offers, with the notes of the selected one, and lets
 * the user choose the version to install. getChosenVersion is null when the user cancels.
 */
public class UpgradeForm extends JDialog {

	UpgradeVersion[] versions;
	UpgradeVersion chosenVersion = null;

	public UpgradeForm(Frame parent, boolean modal, UpgradeVersion[] versions) {
		super(parent, modal);
		this.versions = versions;
		initComponents();
		if (versions.length > 0)
			versionList.setSelectedIndex(0);
		getRootPane().setDefaultButton(upgradeButton);
		pack();
	}

	/**
	 * Get the version the user chose.
	 *
	 * @return The chosen version, or null if the dialog was canceled.
	 */
	public UpgradeVersion getChosenVersion() {
		return chosenVersion;
	}

	private JPanel jPanel1;
	private JPanel jPanel2;
	private JLabel messageLabel;
	private JList versionList;
	private JScrollPane jScrollPane1;
	private JScrollPane jScrollPane2;
	private JEditorPane notesArea;
	private JButton upgradeButton;
	private JButton cancelButton;

	private void initComponents()
	{// GEN-BEGIN:initComponents
		jPanel1 = new JPanel();
		messageLabel = new JLabel();
		jScrollPane1 = new JScrollPane();
		versionList = new JList(versions);
		jScrollPane2 = new JScrollPane();
		notesArea = new JEditorPane();
		jPanel2 = new JPanel();
		upgradeButton = new JButton();
		cancelButton = new JButton();

		//======== this ========
		setTitle("Upgrade");
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				closeDialog(e);
			}
		});

		//======== jPanel1 ========
		{
			jPanel1.setLayout(new BorderLayout(0, 10));
			jPanel1.setBorder(new EmptyBorder(new Insets(10, 10, 0, 10)));

			//---- messageLabel ----
			messageLabel.setIcon(new ImageIcon(getClass().getResource("/garrovo/upgrade/upgrade.gif")));
			messageLabel.setText("New versions are available.  Choose the version to install:");
			messageLabel.setIconTextGap(10);
			jPanel1.add(messageLabel, BorderLayout.NORTH);

			//---- versionList ----
			versionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			versionList.addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					versionListValueChanged(e);
				}
			});
			jScrollPane1.setViewportView(versionList);
			jScrollPane1.setPreferredSize(new Dimension(120, 160));
			jPanel1.add(jScrollPane1, BorderLayout.WEST);

			//---- notesArea ----
			// the notes of a version are HTML
			notesArea.setContentType("text/html");
			notesArea.setEditable(false);
			jScrollPane2.setViewportView(notesArea);
			jScrollPane2.setPreferredSize(new Dimension(300, 160));
			jPanel1.add(jScrollPane2, BorderLayout.CENTER);
		}
		getContentPane().add(jPanel1, BorderLayout.CENTER);

		//---- upgradeButton ----
		upgradeButton.setText("Upgrade");
		upgradeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				upgradeButtonActionPerformed(e);
			}
		});
		jPanel2.add(upgradeButton);

		//---- cancelButton ----
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				closeDialog(null);
			}
		});
		jPanel2.add(cancelButton);

		getContentPane().add(jPanel2, BorderLayout.SOUTH);
	}// GEN-END:initComponents

	private void versionListValueChanged(ListSelectionEvent e)
	{
		UpgradeVersion v = (UpgradeVersion) versionList.getSelectedValue();
		upgradeButton.setEnabled(v != null);
		if (v == null)
		{
			notesArea.setText("");
			return;
		}
		String text = "<html><b>Version " + v.versionString + "</b>";
		if (v.status.length() > 0)
			text += " (" + v.status + ")";
		if (v.date.length() > 0)
			text += "<br>Date: " + v.date;
		if (v.size > 0)
			text += "<br>Size: " + v.size + " bytes";
		text += "<br><br>" + v.notes + "</html>";
		notesArea.setText(text);
		notesArea.setCaretPosition(0);
	}

	private void upgradeButtonActionPerformed(ActionEvent evt)
	{
		chosenVersion = (UpgradeVersion) versionList.getSelectedValue();
		closeDialog(null);
	}

	/** Closes the dialog */
	private void closeDialog(WindowEvent evt)
	{
		setVisible(false);
		dispose();
	}
}
