/*
 * Builds the About dialog: a tabbed window with a splash image, a legal notice, a list of bundled
 * libraries whose license page loads when one is selected, and a live table of runtime facts. The
 * constructor fills the library list model, then lets initComponents attach it to the JList, wires
 * the selection listener, loads the pages and starts a java.util.Timer that refreshes the
 * environment table once per second. closeDialog is the exit path for both the OK button and the
 * window close event, and it cancels that timer before disposing the window. Links clicked in the
 * license pane are handed to Utils.openURLInBrowser.
 */
package garrovo;

import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

/**
 * CLI*manager main "About" dialog.  This dialog not only displays
 * general information about the program, but it also shows the programs
 * legal notice and third-party library licenses.  It also allows the user
 * to invoke the garbage collector while the program is running.
 */

public class AboutDialog extends javax.swing.JDialog implements javax.swing.event.HyperlinkListener {

	/**
	 * Constructor
	 */
	public AboutDialog(MainFrame parent, boolean modal) {
		super(parent, modal);
		// Kept so the selection listener, which runs later, can resolve license resources through
		// the parent frame's class.
		mainFrame = parent;

		// Set up the third-party libraries list.
		Vector thirdPartyPackages = new Vector();
		// Each entry pairs the name shown in the list with a classpath resource path; the leading
		// slash makes getResource resolve it from the classpath root rather than relative to the
		// class's package.
		thirdPartyPackages.add(new ThirdPartyPackage("JGoodies Looks", "/garrovo/jgoodies_license.htm"));
		thirdPartyPackages.add(new ThirdPartyPackage("Rhino Interpreter", "/garrovo/rhino_license.htm"));
		thirdPartyPackages.add(new ThirdPartyPackage("JSCH Secure Channel", "/garrovo/jsch_license.htm"));
		thirdPartyPackages.add(new ThirdPartyPackage("JCalendar", "/garrovo/jcalendar_license.htm"));
		thirdPartyPackages.add(new ThirdPartyPackage("XMLBeans", "/garrovo/apache_license.htm"));
		thirdPartyPackages.add(new ThirdPartyPackage("Quartz", "/garrovo/cliagent/schedulingservice/Quartz_license.htm"));
		thirdPartyPackages.add(new ThirdPartyPackage("Log4J", "/garrovo/log4j_license.htm"));
		thirdPartyPackages.add(new ThirdPartyPackage("Commons Logging", "/garrovo/commonslogging_license.htm"));
		thirdPartyPackages.add(new ThirdPartyPackage("Jacob Java-COM Bridge", "/garrovo/jacob_license.htm"));
		thirdPartyPackages.add(new ThirdPartyPackage("RXTX", "/garrovo/rxtx_license.htm"));
		thirdPartyPackages.add(new ThirdPartyPackage("SwingX", "/garrovo/swingx_license.htm"));
		// Sorting uses ThirdPartyPackage.compareTo, which ignores case, so "Commons Logging" ends
		// up first and "Jacob Java-COM Bridge" sorts ahead of "JCalendar" because 'a' comes before
		// 'c'.
		java.util.Collections.sort(thirdPartyPackages);
		for (int i = 0; i < thirdPartyPackages.size(); i++) {
			thirdPartyModel.addElement(thirdPartyPackages.get(i));
		}

		initComponents();
		// Must follow initComponents, which sets the dialog to non-resizable; in the reverse order
		// the window would stay fixed in size.
		setModal(modal);
		setResizable(true);

		// Set up the listener to monitor changes to the selected library
		thirdPartyList.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {
			javax.swing.ListSelectionModel selection = thirdPartyList.getSelectionModel();

			public void valueChanged(javax.swing.event.ListSelectionEvent e) {
				// Under single selection this is the one chosen package, or null when the
				// selection is cleared, in which case the pane keeps its current page.
				ThirdPartyPackage tpp = (ThirdPartyPackage) thirdPartyList.getSelectedValue();
				if (tpp != null) {
					try {
						// If the resource cannot be read, the IOException is swallowed and the
						// previously shown license stays in the pane.
						thirdPartyLicense.setPage(mainFrame.getClass().getResource(tpp.licenseFile));
					} catch (java.io.IOException exc) {
					}
				}
			}
		});
		// Activate the list to start things.
		thirdPartyList.setSelectedIndex(0);

		// Load the legal notice
		try {
			// Loaded the same way as the license pages; a read failure leaves the Legal tab empty.
			legalEditorPane.setPage(parent.getClass().getResource("/garrovo/legal.htm"));
		} catch (java.io.IOException e) {
		}

		// Hide the support tab.
		jTabbedPane1.removeTabAt(3);

		// Set up the font for the legal notice based on the font for the version label.
		javax.swing.text.html.StyleSheet sheet = ((javax.swing.text.html.HTMLEditorKit) legalEditorPane.getEditorKit()).getStyleSheet();
		// Copies the version label's font so the HTML text matches the dialog; for a label font of
		// family Dialog at size 12 the rule reads "body {font-family: Dialog; font-size: 12pt}".
		sheet.addRule("body {font-family: " + versionLabel.getFont().getFamily() + "; font-size: " + versionLabel.getFont().getSize() + "pt}");
		// Pressing Enter in the dialog triggers OK and so closes it.
		getRootPane().setDefaultButton(okButton);
		setLocationRelativeTo(parent);

		// Start updating the environment settings screen every second
		java.util.TimerTask envUpdateTask = new java.util.TimerTask() {
			// Runs on the Timer's own background thread, so the refresh is posted to the Swing
			// event thread with invokeLater rather than touching the table model here.
			public void run() {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// A full data change makes the table ask getValueAt again for every cell,
						// which is how the memory figures and connection counts stay current.
						envModel.fireTableDataChanged();
					}
				});
			}
		};
		// The model reads frame state through this reference; until it is set, the frame-based
		// rows show empty strings.
		envModel.setMainFrame(parent);
		// The first run is immediate (delay 0), then every 1000 ms until closeDialog cancels the
		// timer.
		timer.schedule(envUpdateTask, 0, 1000);

		// Only the license pane gets this listener, so links inside the legal notice are not
		// opened.
		thirdPartyLicense.addHyperlinkListener(this);
	}

	/**
	 * List entry whose toString supplies the text the JList displays and whose case-insensitive
	 * name comparison drives the sort.
	 */
	private class ThirdPartyPackage implements Comparable {
		public String name;
		public String licenseFile;

		public ThirdPartyPackage(String name, String licenseFile) {
			this.name = name;
			this.licenseFile = licenseFile;
		}

		public String toString() {
			return name;
		}

		public int compareTo(Object o) {
			return name.compareToIgnoreCase(((ThirdPartyPackage) o).name);
		}
	}

	/**
	 * Replaces the text that initComponents sets on the version label.
	 */
	public void setVersion(String version) {
		versionLabel.setText(version);
	}

	/**
	 * Tabs are added in the order About, Legal, Third Party, Support, Environment, which puts
	 * Support at index 3, the index the constructor removes; inserting a tab ahead of it would
	 * make that removal hit a different tab.
	 */
	private void initComponents() //GEN-BEGIN:initComponents
  {
		jPanel1 = new javax.swing.JPanel();
		jTabbedPane1 = new javax.swing.JTabbedPane();
		jPanel2 = new javax.swing.JPanel();
		jLabel1 = new javax.swing.JLabel();
		jPanel41 = new javax.swing.JPanel();
		jScrollPane11 = new javax.swing.JScrollPane();
		legalEditorPane = new javax.swing.JEditorPane();
		jPanel411 = new javax.swing.JPanel();
		jLabel2 = new javax.swing.JLabel();
		jScrollPane2 = new javax.swing.JScrollPane();
		thirdPartyList = new javax.swing.JList();
		jScrollPane111 = new javax.swing.JScrollPane();
		thirdPartyLicense = new javax.swing.JEditorPane();
		jPanel412 = new javax.swing.JPanel();
		jScrollPane112 = new javax.swing.JScrollPane();
		supportEditorPane = new javax.swing.JEditorPane();
		jPanel4 = new javax.swing.JPanel();
		jPanel5 = new javax.swing.JPanel();
		jScrollPane1 = new javax.swing.JScrollPane();
		envTable = new javax.swing.JTable();
		jPanel6 = new javax.swing.JPanel();
		copyButton = new javax.swing.JButton();
		gcButton = new javax.swing.JButton();
		jPanel3 = new javax.swing.JPanel();
		versionLabel = new javax.swing.JLabel();
		okButton = new javax.swing.JButton();

		setTitle("About CLI*manager");
		setResizable(false);
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				closeDialog(evt);
			}
		});

		jPanel1.setLayout(new java.awt.BorderLayout());

		jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 10, 12, 10));
		jTabbedPane1.setPreferredSize(new java.awt.Dimension(445, 316));
		jPanel2.setLayout(new java.awt.BorderLayout());

		jPanel2.setBorder(javax.swing.BorderFactory.createEmptyBorder(14, 10, 12, 10));
		jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/splash.gif")));
		jPanel2.add(jLabel1, java.awt.BorderLayout.CENTER);

		jTabbedPane1.addTab("About", jPanel2);

		jPanel41.setLayout(new java.awt.BorderLayout());

		jPanel41.setBorder(javax.swing.BorderFactory.createEmptyBorder(14, 10, 12, 10));
		jScrollPane11.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		legalEditorPane.setEditable(false);
		jScrollPane11.setViewportView(legalEditorPane);

		jPanel41.add(jScrollPane11, java.awt.BorderLayout.CENTER);

		jTabbedPane1.addTab("Legal", jPanel41);

		jPanel411.setLayout(new java.awt.BorderLayout(10, 10));

		jPanel411.setBorder(javax.swing.BorderFactory.createEmptyBorder(14, 10, 12, 10));
		jLabel2.setText("CLI*manager makes use of the following third-party unmodified binary packages:");
		jPanel411.add(jLabel2, java.awt.BorderLayout.NORTH);

		thirdPartyList.setModel(thirdPartyModel);
		// Single selection keeps getSelectedValue tied to exactly one package for the license
		// listener.
		thirdPartyList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		jScrollPane2.setViewportView(thirdPartyList);

		jPanel411.add(jScrollPane2, java.awt.BorderLayout.WEST);

		jScrollPane111.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		thirdPartyLicense.setEditable(false);
		jScrollPane111.setViewportView(thirdPartyLicense);

		jPanel411.add(jScrollPane111, java.awt.BorderLayout.CENTER);

		jTabbedPane1.addTab("Third Party", jPanel411);

		jPanel412.setLayout(new java.awt.BorderLayout());

		jPanel412.setBorder(javax.swing.BorderFactory.createEmptyBorder(14, 10, 12, 10));
		jScrollPane112.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		supportEditorPane.setEditable(false);
		jScrollPane112.setViewportView(supportEditorPane);

		jPanel412.add(jScrollPane112, java.awt.BorderLayout.CENTER);

		jTabbedPane1.addTab("Support", jPanel412);

		jPanel4.setLayout(new java.awt.BorderLayout());

		jPanel4.setBorder(javax.swing.BorderFactory.createEmptyBorder(14, 10, 6, 10));
		jPanel5.setLayout(new java.awt.BorderLayout(0, 5));

		envTable.setModel(envModel);
		envTable.setRowSelectionAllowed(false);
		jScrollPane1.setViewportView(envTable);

		jPanel5.add(jScrollPane1, java.awt.BorderLayout.CENTER);

		jPanel6.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 0));

		copyButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/Copy16.gif")));
		copyButton.setText("Copy");
		copyButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				copyButtonActionPerformed(evt);
			}
		});

		jPanel6.add(copyButton);

		gcButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/images/DeleteAll16.gif")));
		gcButton.setText("GC");
		gcButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				gcButtonActionPerformed(evt);
			}
		});

		jPanel6.add(gcButton);

		jPanel5.add(jPanel6, java.awt.BorderLayout.SOUTH);

		jPanel4.add(jPanel5, java.awt.BorderLayout.CENTER);

		jTabbedPane1.addTab("Environment", jPanel4);

		jPanel1.add(jTabbedPane1, java.awt.BorderLayout.CENTER);

		getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

		jPanel3.setLayout(new java.awt.BorderLayout());

		jPanel3.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 10, 10, 10));
		versionLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		versionLabel.setText("Version 1.1b6");
		jPanel3.add(versionLabel, java.awt.BorderLayout.WEST);

		okButton.setText("OK");
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});

		jPanel3.add(okButton, java.awt.BorderLayout.EAST);

		getContentPane().add(jPanel3, java.awt.BorderLayout.SOUTH);

		// Sizes the dialog to its components' preferred sizes, chiefly the tabbed pane's 445 by
		// 316.
		pack();
	}//GEN-END:initComponents

	/**
	 * Request a garbage collection pass.
	 */
	private void gcButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_gcButtonActionPerformed
		// Only a request; the JVM decides when or whether to collect, and any effect shows in the
		// free heap row on the next one-second refresh.
		java.lang.System.gc();
	}//GEN-LAST:event_gcButtonActionPerformed

	/**
	 * Copy the environment data to the system clipboard.
	 */
	private void copyButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_copyButtonActionPerformed
		// Builds one line per table row as name, tab, value, newline, e.g. "Processors\t4\n"; a
		// null value would be appended as the text "null".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < envModel.getRowCount(); i++) {
			sb.append(envModel.getValueAt(i, 0));
			sb.append("\t");
			sb.append(envModel.getValueAt(i, 1));
			sb.append("\n");
		}
		java.awt.datatransfer.StringSelection contents = new java.awt.datatransfer.StringSelection(sb.toString());
		// The selection acts as its own clipboard owner, and its text replaces whatever the system
		// clipboard held.
		java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, contents);
	}//GEN-LAST:event_copyButtonActionPerformed

	/**
	 * OK button pressed, so close the window.
	 */
	private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
		// Passes null because closeDialog does not use its event argument.
		closeDialog(null);
	}//GEN-LAST:event_okButtonActionPerformed

	/**
	 * Override default close behaviour to explicitly hide and dispose window.
	 */
	private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
		// Don't need to update the environment anymore because we're going away.
		timer.cancel();

		// The timer is already cancelled at this point, so showing this same instance again would
		// leave the environment table without refreshes.
		setVisible(false);
		dispose();
	}//GEN-LAST:event_closeDialog

	/* Declare my instance variables */
	private MainFrame mainFrame;
	private AboutEnvironmentTableModel envModel = new AboutEnvironmentTableModel();
	/**
	 * The no-argument Timer runs a non-daemon thread, which ends when closeDialog calls cancel.
	 */
	private java.util.Timer timer = new java.util.Timer();

	/**
	 * Open any URLs clicked by the user in the web browser.
	 */
	public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent e) {
		// ENTERED and EXITED events from hovering are ignored; only a click opens the link.
		if (e.getEventType() == javax.swing.event.HyperlinkEvent.EventType.ACTIVATED) {
			Utils.openURLInBrowser(e.getURL().toString());
		}
	}

	//GEN-BEGIN:variables
  // Variables declaration - do not modify
  private javax.swing.JButton copyButton;
  private javax.swing.JTable envTable;
  private javax.swing.JButton gcButton;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JLabel jLabel2;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JPanel jPanel2;
  private javax.swing.JPanel jPanel3;
  private javax.swing.JPanel jPanel4;
  private javax.swing.JPanel jPanel41;
  private javax.swing.JPanel jPanel411;
  private javax.swing.JPanel jPanel412;
  private javax.swing.JPanel jPanel5;
  private javax.swing.JPanel jPanel6;
  private javax.swing.JScrollPane jScrollPane1;
  private javax.swing.JScrollPane jScrollPane11;
  private javax.swing.JScrollPane jScrollPane111;
  private javax.swing.JScrollPane jScrollPane112;
  private javax.swing.JScrollPane jScrollPane2;
  private javax.swing.JTabbedPane jTabbedPane1;
  private javax.swing.JEditorPane legalEditorPane;
  private javax.swing.JButton okButton;
  private javax.swing.JEditorPane supportEditorPane;
  private javax.swing.JEditorPane thirdPartyLicense;
  private javax.swing.JList thirdPartyList;
  /**
   * Field initializers run before the constructor body, so the model exists for the constructor to
   * fill before initComponents attaches it.
   */
  private DefaultListModel thirdPartyModel = new DefaultListModel();
  private javax.swing.JLabel versionLabel;
  // End of variables declaration//GEN-END:variables

}
