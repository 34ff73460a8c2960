/*
 * Downloads and installs one UpgradeVersion through an UpgradeClient on a background thread,
 * showing progress on a bar and a message label. Showing the dialog starts the upgrade: the worker
 * fetches the package with postdata, installs components, rewrites the launcher classpaths when
 * the client reports a new classpath, and repoints the VM when the version carries a new JRE. Only
 * a run that completes every step sets successful and closes the dialog, and callers read the
 * result through upgradeSuccessful(). A download failure offers Retry, while an install failure
 * hides Retry and turns Cancel into OK.
 */
package garrovo.upgrade;

import garrovo.MainOptions;
import garrovo.Utils;

import java.text.DecimalFormat;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class UpgradeProgressDialog extends javax.swing.JDialog {
	private static final long serialVersionUID = 1L;
	UpgradeVersion version;
	boolean canceled = false;
	/**
	 * Set true only after every install step has finished; it is never reset, so a later retry
	 * cannot clear it.
	 */
	boolean successful = false;
	String resourcename;
	/**
	 * Sent unchanged to getUpgrade on every attempt, including retries.
	 */
	String postdata;
	/**
	 * Formats the byte count when the size is unknown; in a locale that groups thousands with
	 * commas, 12345 shows as "12,345 bytes".
	 */
	DecimalFormat df;
	UpgradeClient uc;
	private JPanel jPanel5;
	private JButton retryButton;
	private JPanel jPanel4;
	private JPanel jPanel3;
	private JPanel jPanel2;
	private JPanel jPanel1;
	private JLabel messageLabel;
	private JProgressBar progressBar;
	private JLabel packageLabel;
	private JButton cancelButton;
	private JLabel jLabel11;

	public UpgradeProgressDialog(java.awt.Frame parent, boolean modal, UpgradeVersion v, String p) {
		super(parent, modal);
		version = v;
		postdata = p;
		initComponents();
		packageLabel.setText(version.packageName+" "+version.versionString+" ("+version.status+")");
		// A known size makes progress values byte offsets up to that size. Zero or a negative size
		// switches to indeterminate mode, where the listener writes the raw byte count as the bar
		// text instead.
		if (version.size > 0) {
			progressBar.setMaximum(version.size);
		} else {
			progressBar.setIndeterminate(true);
		}
		df = new DecimalFormat();
	}

        /**
         * Used for the install phase, which has no byte count, so the bar shows a moving indicator
         * with the given text instead of a percentage.
         */
        public void setBarIndeterminate(boolean state, String message) {
            progressBar.setIndeterminate(state);
            progressBar.setStringPainted(true);
            progressBar.setString(message);
        }

	/** Start upgrade in a separate thread.
	 */
	public void startUpgrade() {
		messageLabel.setText("Contacting Upgrade Server...");
		progressBar.setVisible(true);	
		// Each call builds a new thread and a new UpgradeClient, so a retry starts from a fresh
		// client with its own listener.
		Thread upgradeThread = new Thread( 
			new Runnable() {
				public void run() {
					uc = new UpgradeClient(resourcename);
					uc.addUpgradeListener(
						new UpgradeListener() {
							public void upgradeProgress(int b){
								progressBar.setValue(b);
								// With a known size the bar keeps its default percentage text,
								// because initComponents turned on string painting.
								if (version.size<=0)
									progressBar.setString(df.format(b)+" bytes");
							}
							public void setMessage(String s) {
								messageLabel.setText(s);
                                                        }			
                                                }
                                          );
					messageLabel.setText("Upgrade in Progress...");
					// This outer catch only sees an UpgradeException from getUpgrade, which is the
					// download phase, and offers Retry. Any exception in the install phase,
					// including the UpgradeExceptions thrown there, lands in the inner catch,
					// which offers no retry.
					try {
						uc.getUpgrade(version, postdata);
						try {
							messageLabel.setText("Installing components...");
							setBarIndeterminate(true, "Installing...");
							// A false result is turned into an exception so that the inner catch
							// reports it like any other install failure.
							if (uc.installComponents() == false)
								throw new UpgradeException("Problem installing required components.");

							// The stored plugin classpath, or "" when the preference is absent, is
							// appended with no separator: "a.jar;" plus "b.jar" gives
							// "a.jar;b.jar".
							if (uc.newclasspath != null) {
                                                            String pluginClasspath = MainOptions.prefsNode.get("pluginclasspath", "") ;
                                                            // The launchers are updated in order, and the first
                                                            // failure ends the loop, so launchers earlier in the
                                                            // list keep their new classpath.
                                                            String launchers[] = {"garrovo", "clibatch", "clipoller", "Log Viewer", "abimport", "reset_garrovo"};
                                                            for (int i = 0; i < launchers.length; i++) {
                                                                messageLabel.setText("Updating " + launchers[i] + " classpath...");
                                                                try {
                                                                    Utils.updateClassPath(launchers[i], uc.newclasspath + pluginClasspath);
                                                                } catch (java.lang.Exception e) {
                                                                    throw new UpgradeException("Unable to update classpath in " + launchers[i] + ".lax");
                                                                }
                                                            }
							}

                                                        if (version.hasNewJRE()) {
                                                            messageLabel.setText("Updating JRE VM path...");
                                                            Preferences prefs = MainOptions.prefsNode;
                                                            // The current VM path is saved under "oldjrepath"
                                                            // before the rewrite, and it stays saved even if the
                                                            // rewrite then fails.
                                                            prefs.put("oldjrepath", Utils.getVMExecutable());
                                                            try {
                                                                // The path is relative and built with the platform
                                                                // separator, for example JRE6\bin\java.exe on
                                                                // Windows.
                                                                Utils.updateVMExecutable("JRE6" + System.getProperty("file.separator") + "bin" + System.getProperty("file.separator") + "java.exe");
                                                            } catch (java.lang.Exception e) {
                                                                throw new UpgradeException("Unable to update JRE VM path in garrovo.lax");
                                                            }
                                                        }

							// Reached only when every earlier step has finished without throwing.
							successful = true;
							System.gc();
							closeDialog(null);
						} catch (Exception e) {
							e.printStackTrace();
							messageLabel.setText("Upgrade Failed: "+e.getMessage());
							// After an install failure a retry would download again, so Retry is
							// hidden, and Cancel becomes OK so the user can only close the dialog.
							retryButton.setEnabled(false);
							retryButton.setVisible(false);
							cancelButton.setText("OK");
						}
					} catch (UpgradeException e) {
						e.printStackTrace();
						messageLabel.setText(e.getMessage());
						// Hiding the bar leaves the error message on its own, and Retry becomes
						// available again.
						progressBar.setVisible(false);
						retryButton.setEnabled(true);
                                                retryButton.setVisible(true);
					}
				}
			}, "startUpgrade"
		);
		upgradeThread.start();
	}
	
	public boolean upgradeSuccessful() {
		return successful;
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is
	 * always regenerated by the Form Editor.
	 */
	private void initComponents() {
		jPanel1 = new JPanel();
		messageLabel = new JLabel();
		jPanel2 = new JPanel();
		jPanel4 = new JPanel();
		packageLabel = new JLabel();
		progressBar = new JProgressBar();
		jPanel5 = new JPanel();
		retryButton = new JButton();
		cancelButton = new JButton();
		jPanel3 = new JPanel();
		jLabel11 = new JLabel();

		setTitle("Upgrade...");
		// Every time the dialog is shown, a new upgrade thread starts.
		addComponentListener(new java.awt.event.ComponentAdapter() {
			public void componentShown(java.awt.event.ComponentEvent evt) {
				formComponentShown(evt);
			}
		});

		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				closeDialog(evt);
			}
		});

		jPanel1.setLayout(new java.awt.BorderLayout(0, 10));

		jPanel1.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(0, 10, 0, 10)));
		messageLabel.setText("Upgrade in Progress...");
		messageLabel.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
		messageLabel.setPreferredSize(new java.awt.Dimension(125, 40));
		jPanel1.add(messageLabel, java.awt.BorderLayout.NORTH);

		jPanel2.setLayout(new java.awt.BorderLayout(5, 0));

		jPanel4.setLayout(new java.awt.GridLayout(2, 0, 0, 2));

		packageLabel.setText("ProjectTree 1.0.5 (Beta)");
		jPanel4.add(packageLabel);

		progressBar.setPreferredSize(new java.awt.Dimension(250, 20));
		progressBar.setStringPainted(true);
		jPanel4.add(progressBar);

		jPanel2.add(jPanel4, java.awt.BorderLayout.CENTER);

		jPanel1.add(jPanel2, java.awt.BorderLayout.CENTER);

		retryButton.setText("Retry");
		retryButton.setVisible(false);
		retryButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				retryButtonActionPerformed(evt);
			}
		});

		jPanel5.add(retryButton);

		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		jPanel5.add(cancelButton);

		jPanel1.add(jPanel5, java.awt.BorderLayout.SOUTH);

		getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

		jLabel11.setIcon(new javax.swing.ImageIcon(getClass().getResource("/garrovo/upgrade/upgrade.gif")));
		jLabel11.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		jPanel3.add(jLabel11);

		getContentPane().add(jPanel3, java.awt.BorderLayout.WEST);

		pack();
	}//GEN-END:initComponents

	private void retryButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_retryButtonActionPerformed
		// Disabling Retry prevents a second start while this attempt runs; only a later download
		// failure enables it again.
		retryButton.setEnabled(false);
		startUpgrade();
	}//GEN-LAST:event_retryButtonActionPerformed

	private void formComponentShown(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentShown
		startUpgrade();
	}//GEN-LAST:event_formComponentShown

	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
		// Closing does not stop a worker thread that is still running.
		canceled = true;
		closeDialog(null);
	}//GEN-LAST:event_cancelButtonActionPerformed

	/** Closes the dialog */
	private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
		setVisible(false);
		dispose();
	}//GEN-LAST:event_closeDialog


}
