/*
 * Lets the user type a URL, downloads that resource to a temporary file on a background thread,
 * and then passes the file to BackupSetupDialog.setupRestore to restore preferences. The OK button
 * is enabled only while the text field parses as a URL. The public downloading flag is shared
 * between the event thread and the worker: OK sets it, Cancel clears it, and the worker checks it
 * on every block it copies and again before handing the file on.
 */
package garrovo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * A dialog box used to download a remote preferences file. 
 *
 */
public class DownloadSetupDialog extends javax.swing.JDialog
{

	/** This variable indicates whether or not the download is in-progress. */
	public boolean downloading = false;

	/** A reference to the main window. */
	private MainFrame mainFrame;

	/** This variable references the downloaded file after the download is done. */
	private File downloadedFile;

	/** A reference to this JDialog so the <code>run()</code> method can identify itself as its parent. */
	private JDialog thisDialog = this;

	private javax.swing.JPanel bottomPanel;
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JButton cancelButton;
	private javax.swing.JPanel fieldPanel;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel labelPanel;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JButton okButton;
	private javax.swing.JLabel statusLabel;
	private javax.swing.JLabel topLabel;
	private javax.swing.JLabel urlLabel;
	private javax.swing.JTextField urlTextField;

	/**
	 * Creates a <code>DownloadSetupDialog</code> instance.
	 *
	 * @param parent the parent window
	 * @param modal whether this window should be modal
	 * @param mainFrame a reference to the main window
	 */
	public DownloadSetupDialog(JDialog parent, boolean modal, MainFrame mainFrame)
	{
		super(parent, modal);
		this.mainFrame = mainFrame;
		initComponents();
		// Runs after initComponents, whose pack() has already given the dialog its size, so
		// centering over the parent uses the real dimensions.
		setLocationRelativeTo(parent);
	}

	
	/**
	 * Builds the layout with OK disabled, so nothing can be downloaded until
	 * urlTextFieldCaretUpdate has accepted the text.
	 */
	private void initComponents()
	{
		mainPanel = new javax.swing.JPanel();
		topLabel = new javax.swing.JLabel();
		jPanel1 = new javax.swing.JPanel();
		labelPanel = new javax.swing.JPanel();
		urlLabel = new javax.swing.JLabel();
		fieldPanel = new javax.swing.JPanel();
		urlTextField = new javax.swing.JTextField();
		bottomPanel = new javax.swing.JPanel();
		statusLabel = new javax.swing.JLabel();
		buttonPanel = new javax.swing.JPanel();
		okButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Download CLI*manager Preferences");
		setResizable(false);
		mainPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
		mainPanel.setLayout(new java.awt.BorderLayout(10, 15));

		topLabel.setText("Use this window to download CLI*manager preferences from a web server.");
		mainPanel.add(topLabel, java.awt.BorderLayout.PAGE_START);

		jPanel1.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createEtchedBorder(),
			javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		jPanel1.setLayout(new java.awt.BorderLayout(10, 0));

		labelPanel.setLayout(new java.awt.GridLayout(1, 0, 5, 5));

		urlLabel.setText("URL:");
		labelPanel.add(urlLabel);

		jPanel1.add(labelPanel, java.awt.BorderLayout.WEST);

		fieldPanel.setLayout(new java.awt.GridLayout(1, 0, 5, 5));

		// Caret events fire on each edit and each caret move, so the URL is checked again after
		// every keystroke.
		urlTextField.addCaretListener(new javax.swing.event.CaretListener() {
			public void caretUpdate(javax.swing.event.CaretEvent evt) { urlTextFieldCaretUpdate(evt); }
		});
		
		fieldPanel.add(urlTextField);

		jPanel1.add(fieldPanel, java.awt.BorderLayout.CENTER);

		mainPanel.add(jPanel1, java.awt.BorderLayout.CENTER);

		bottomPanel.setLayout(new java.awt.BorderLayout());

		bottomPanel.add(statusLabel, java.awt.BorderLayout.LINE_START);

		buttonPanel.setLayout(new java.awt.BorderLayout(2, 0));

		okButton.setText("Ok");
		okButton.setEnabled(false);
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) { okButtonActionPerformed(evt); }
		});

		buttonPanel.add(okButton, java.awt.BorderLayout.WEST);

		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) { cancelButtonActionPerformed(evt); }
		});

		buttonPanel.add(cancelButton, java.awt.BorderLayout.EAST);

		bottomPanel.add(buttonPanel, java.awt.BorderLayout.EAST);

		mainPanel.add(bottomPanel, java.awt.BorderLayout.SOUTH);

		getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

		pack();
	}

	
	private void urlTextFieldCaretUpdate(javax.swing.event.CaretEvent evt)
	{
		boolean enabled = false;

		try
		{
			if (urlTextField.getText().length() > 0)
			{
				@SuppressWarnings("unused")
				URL url = new URL(urlTextField.getText());
				enabled = true;
			}
		}
		catch (MalformedURLException mue)
		{
			/** If this error occurs, we can't read in the URL.  Leave the "OK" button disabled. */
		}

		okButton.setEnabled(enabled);

		// Once a valid URL is entered, Enter triggers OK.
		if (enabled == true)
			getRootPane().setDefaultButton(okButton);
	}

	
	private void okButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		// Set before the thread starts, so a Cancel click during the transfer stops the download
		// instead of closing the dialog.
		downloading = true;

		// Locks the field because the worker reads its text again when it starts.
		urlTextField.setEnabled(false);
		okButton.setEnabled(false);

		/** In another thread, download the file. */
		new Thread(new Runnable()
		{
			public void run()
			{
				statusLabel.setText("Downloading...");

				try
				{
					URL url = new URL(urlTextField.getText());
					String filename = url.getFile();
					// Takes the suffix from the last dot in the URL's file part: "/cfg/prefs.xml"
					// gives ".xml", and a name with no dot gives ".tmp".
					String ext = (filename.lastIndexOf('.') != -1) ? filename.substring(filename.lastIndexOf('.')) : ".tmp";

					downloadedFile = File.createTempFile("cliprefs", ext);
					// The temporary copy is removed when the JVM exits.
					downloadedFile.deleteOnExit();

					BufferedInputStream in = new BufferedInputStream(url.openStream());
					BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(downloadedFile));
					
					byte buf[] = new byte[4096];
					int bytes = 0;

					// Stops at end of stream or as soon as Cancel clears the flag; a block already
					// read is not written once the flag is false.
					while (((bytes = in.read(buf)) != -1) && (downloading))
						out.write(buf, 0, bytes);

					out.close();
					in.close();

					// Only an uncancelled download is handed on, and the dialog change runs on the
					// event thread; thisDialog is used because inside the Runnable "this" is not
					// the dialog.
					if (downloading)
					{
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								setVisible(false);
								dispose();

								BackupSetupDialog bsd = new BackupSetupDialog(thisDialog, mainFrame);
								bsd.setupRestore(downloadedFile);
							}
						});

						// Returning skips re-enabling the controls, since this dialog has been
						// disposed.
						return;
					}
				}
				catch (FileNotFoundException fnfe)
				{
					// openStream reports a missing resource, such as an HTTP 404, this way.
					downloading = false;
					statusLabel.setText("File not found.");
				}
				catch (Exception e)
				{
					downloading = false;
					statusLabel.setText(e.getMessage());
				}

				// Reached after a cancel or a failure, so the user can edit the URL and retry.
				urlTextField.setEnabled(true);
				okButton.setEnabled(true);
			}
		}).start();
	}


	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt)
	{

		// With no download running, Cancel closes the dialog; during one it only clears the flag,
		// and the worker stops and re-enables the controls.
		if (!downloading)
		{
			setVisible(false);
			dispose();
		}
		else
		{
			statusLabel.setText("Download canceled.");
			downloading = false;
		}
	}

}
