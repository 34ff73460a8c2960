/*
 * Edits the SPAT settings kept under the "spat" preferences node: a Perl executable, an
 * interpreter path, a module directory and a script button directory. The constructor builds the
 * whole component tree through initialize and the lazy getters, then fills the fields from stored
 * preferences, falling back to splitting one older command value when neither newer key exists.
 * Caret listeners re-run checkForOkEnabled, which decides whether OK can be pressed. OK writes all
 * four fields back and sets okPressed, which getStartCommand and getModuleDirectory require before
 * returning anything; Cancel closes without writing, so both getters return null.
 */
package garrovo.spat;

import garrovo.ClipboardMouseAdapter;
import garrovo.MainFrame;
import garrovo.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class SpatConfigDialog extends JDialog {
	private JPanel jContentPane = null;
	private JPanel jPanel = null;
	private JPanel jPanel1 = null;
	private JPanel jPanel2 = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private JPanel jPanel3 = null;
	private JPanel jPanel4 = null;
	private JLabel jLabel = null;
	private JLabel jLabel1 = null;
	private JPanel jPanel5 = null;
	private JTextField directoryTextField = null;
	private JButton directoryButton = null;
	private JPanel jPanel6 = null;
	private JTextField spatTextField = null;
	private JButton commandButton = null;
	private JTextArea jTextArea = null;
	/**
	 * Kept so the anonymous listeners can pass the dialog as the chooser parent, since inside them
	 * "this" is the listener.
	 */
	private JDialog thisDialog = this;
	private MainFrame mainFrame;
	/**
	 * Set only by the OK handler; while false, both public getters return null.
	 */
	private boolean okPressed = false;
	private JPanel jPanel7 = null;
	private JLabel jLabel2 = null;
	private JPanel jPanel8 = null;
	private JTextField perlTextField = null;
	private JButton jButton = null;
	/**
	 * True only when the fields were filled from the older "localspatcommand" value, telling the
	 * OK handler to delete that key once the split values are saved.
	 */
	private boolean loadedOldSpatSettings = false;
	private JLabel jLabel3 = null;
	private JPanel jPanel9 = null;
	private JTextField scriptButtonTextField = null;
	private JButton scriptDirectoryButton = null;
	
	public SpatConfigDialog(MainFrame mainFrame, boolean modal) {
		super(mainFrame, modal);
		this.mainFrame = mainFrame;
		// Must run first: it creates every field through the getters, and the listener and setText
		// calls below would otherwise act on null fields.
		initialize();
		
		ClipboardMouseAdapter clipboardAdapter = new ClipboardMouseAdapter();
		perlTextField.addMouseListener(clipboardAdapter);
		spatTextField.addMouseListener(clipboardAdapter);
		directoryTextField.addMouseListener(clipboardAdapter);
		scriptButtonTextField.addMouseListener(clipboardAdapter);
		setLocationRelativeTo(mainFrame);
		
		// Every key read here is written back under this same node by the OK handler, so a later
		// dialog sees what was last confirmed.
		Preferences prefs = mainFrame.options.getPreferences().node("spat");
		
		String perlExecutable = prefs.get("perlexecutable", null);
		if (perlExecutable != null)
			perlTextField.setText(perlExecutable);
		
		String spatInterpreter = prefs.get("spatinterpreter", null);
		if (spatInterpreter != null)
			spatTextField.setText(spatInterpreter);
		
		// The older single value is consulted only when both newer keys are absent, so one saved
		// newer key is enough to ignore it.
		if ((perlExecutable == null) && (spatInterpreter == null)) {
			String startCommand = prefs.get("localspatcommand",null);
			// The space test runs on the trimmed value, so a value whose only spaces are at its
			// ends is ignored like a value with no space.
			if ((startCommand != null) && (startCommand.trim().indexOf(' ') != -1)) {
				startCommand = startCommand.trim();
				// Text before the first space becomes the Perl path and the rest, trimmed again,
				// the interpreter: for "perl  spat.pl" the first space is at index 4, giving
				// "perl" and then " spat.pl" trimmed to "spat.pl".
				perlTextField.setText(startCommand.substring(0, startCommand.indexOf(' ')));
				spatTextField.setText(startCommand.substring(startCommand.indexOf(' ') + 1).trim());
				loadedOldSpatSettings = true;
			}
		}
		
		String localSpatDirectory = prefs.get("localmoduledirectory",null);
		if (localSpatDirectory != null)
			directoryTextField.setText(localSpatDirectory);
		
		String scriptButtonDirectory = prefs.get("buttondirectory",null);
		if (scriptButtonDirectory != null)
			scriptButtonTextField.setText(scriptButtonDirectory);
	}
	
	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
        this.setTitle("SPAT Configuration");
        this.setContentPane(getJContentPane());
        // Packing sizes the dialog from the preferred sizes, chiefly the 350 by 20 text fields.
        this.pack();
	}

	/**
	 * This method initializes jContentPane	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJContentPane() {
		// Each getter builds its component on the first call and returns the same instance
		// afterwards, so initialize's single call here builds the whole tree once.
		if (jContentPane == null) {
			BorderLayout borderLayout1 = new BorderLayout();
			borderLayout1.setVgap(10);
			jContentPane = new JPanel();
			jContentPane.setLayout(borderLayout1);
			jContentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			jContentPane.add(getJPanel(), BorderLayout.CENTER);
			jContentPane.add(getJPanel2(), BorderLayout.SOUTH);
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
			BorderLayout borderLayout4 = new BorderLayout();
			borderLayout4.setVgap(10);
			jPanel = new JPanel();
			jPanel.setLayout(borderLayout4);
			// The read-only explanation sits on top and the form below it.
			jPanel.add(getJTextArea(), BorderLayout.NORTH);
			jPanel.add(getJPanel7(), BorderLayout.CENTER);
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
			BorderLayout borderLayout = new BorderLayout();
			borderLayout.setHgap(5);
			jPanel1 = new JPanel();
			jPanel1.setLayout(borderLayout);
			// Labels go west and fields center, so any extra width goes to the text fields rather
			// than the labels.
			jPanel1.add(getJPanel3(), BorderLayout.WEST);
			jPanel1.add(getJPanel4(), BorderLayout.CENTER);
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
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setVgap(0);
			jPanel2 = new JPanel();
			jPanel2.setLayout(flowLayout);
			jPanel2.add(getOkButton(), null);
			jPanel2.add(getCancelButton(), null);
		}
		return jPanel2;
	}

	/**
	 * This method initializes okButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText("OK");
			// Starts disabled; only checkForOkEnabled turns it on once the required values are
			// valid.
			okButton.setEnabled(false);
			okButton.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					okPressed=true;
					// Field text is stored exactly as shown, so a blank field is saved as an empty
					// string rather than removed.
					Preferences prefs = mainFrame.options.getPreferences().node("spat");
					prefs.put("perlexecutable", perlTextField.getText());
					prefs.put("spatinterpreter", spatTextField.getText());
					prefs.put("localmoduledirectory", directoryTextField.getText());
					prefs.put("buttondirectory", scriptButtonTextField.getText());
					
					// The older key is removed only after its split values have been saved under
					// the newer keys.
					if (loadedOldSpatSettings)
						prefs.remove("localspatcommand");
					
					// The dialog's fields stay readable after dispose, so callers can still use
					// the getters once it has closed.
					hide();
					dispose();
				}
			});
		}
		return okButton;
	}
	
	/**
	 * Enables OK only when the interpreter field is non-empty and the directory field names an
	 * existing directory; for example, a path to an existing plain file passes exists() but fails
	 * isDirectory(), so OK stays disabled. The Perl and script button fields play no part in this
	 * test.
	 */
	private void checkForOkEnabled() {
		okButton.setEnabled((spatTextField.getText().length() > 0) && 
						    (directoryTextField.getText().length() > 0) &&
						    ((new File(directoryTextField.getText()).exists()) &&
						    (new File(directoryTextField.getText()).isDirectory())));
		// Making OK the default button lets Enter activate it whenever it is enabled.
		getRootPane().setDefaultButton(okButton);
	}

	/**
	 * This method initializes cancelButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText("Cancel");
			cancelButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// okPressed stays false here, so no preference is written and both getters
					// return null.
					hide();
					dispose();
				}
			});
		}
		return cancelButton;
	}

	/**
	 * This method initializes jPanel3	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel3() {
		if (jPanel3 == null) {
			jLabel3 = new JLabel();
			jLabel3.setText("Script Button Directory");
			jLabel2 = new JLabel();
			jLabel2.setText("Perl Executable");
			jLabel1 = new JLabel();
			jLabel1.setText("Module Directory");
			jLabel = new JLabel();
			jLabel.setText("SPAT Interpreter");
			// Four rows, added in the same order as the field rows in jPanel4, so each label lines
			// up with its field; changing one order without the other mislabels the fields.
			GridLayout gridLayout = new GridLayout();
			gridLayout.setRows(4);
			gridLayout.setVgap(2);
			jPanel3 = new JPanel();
			jPanel3.setLayout(gridLayout);
			jPanel3.add(jLabel2, null);
			jPanel3.add(jLabel, null);
			jPanel3.add(jLabel1, null);
			jPanel3.add(jLabel3, null);
		}
		return jPanel3;
	}

	/**
	 * This method initializes jPanel4	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel4() {
		if (jPanel4 == null) {
			GridLayout gridLayout1 = new GridLayout();
			gridLayout1.setRows(4);
			gridLayout1.setVgap(2);
			jPanel4 = new JPanel();
			jPanel4.setLayout(gridLayout1);
			// Order matches the labels: Perl, interpreter, module directory, script button
			// directory.
			jPanel4.add(getJPanel8(), null);
			jPanel4.add(getJPanel6(), null);
			jPanel4.add(getJPanel5(), null);
			jPanel4.add(getJPanel9(), null);
		}
		return jPanel4;
	}

	/**
	 * This method initializes jPanel5	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel5() {
		if (jPanel5 == null) {
			BorderLayout borderLayout2 = new BorderLayout();
			borderLayout2.setHgap(3);
			jPanel5 = new JPanel();
			jPanel5.setOpaque(false);
			jPanel5.setLayout(borderLayout2);
			jPanel5.add(getJTextField(), BorderLayout.CENTER);
			jPanel5.add(getJButton(), BorderLayout.EAST);
		}
		return jPanel5;
	}

	/**
	 * This method initializes directoryTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextField() {
		if (directoryTextField == null) {
			directoryTextField = new JTextField();
			directoryTextField.setPreferredSize(new Dimension(350, 20));
			// Every caret move, including each typed character, re-runs checkForOkEnabled so the
			// OK state follows the current text.
			directoryTextField.addCaretListener(new javax.swing.event.CaretListener() {
				public void caretUpdate(javax.swing.event.CaretEvent e) {    
					checkForOkEnabled();
				}
			});
		}
		return directoryTextField;
	}

	/**
	 * This method initializes directoryButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton() {
		if (directoryButton == null) {
			directoryButton = new JButton();
			directoryButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Open16.gif")));
			directoryButton.setMargin(new Insets(0, 0, 0, 0));
			directoryButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					// The chooser starts from the field's current text, and only a non-null result
					// replaces it.
					String dir = Utils.getPathFromChooser(thisDialog,JFileChooser.DIRECTORIES_ONLY,"SPAT Module Directory",directoryTextField.getText(),null,null);
					if (dir != null)
						directoryTextField.setText(dir);
				}
			});
		}
		return directoryButton;
	}

	/**
	 * This method initializes jPanel6	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel6() {
		if (jPanel6 == null) {
			BorderLayout borderLayout3 = new BorderLayout();
			borderLayout3.setHgap(3);
			jPanel6 = new JPanel();
			jPanel6.setOpaque(false);
			jPanel6.setLayout(borderLayout3);
			jPanel6.add(getJTextField1(), BorderLayout.CENTER);
			jPanel6.add(getJButton1(), BorderLayout.EAST);
		}
		return jPanel6;
	}

	/**
	 * This method initializes spatTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextField1() {
		if (spatTextField == null) {
			spatTextField = new JTextField();
			spatTextField.setPreferredSize(new Dimension(350, 20));
			spatTextField.addCaretListener(new javax.swing.event.CaretListener() {
				public void caretUpdate(javax.swing.event.CaretEvent e) {    
					checkForOkEnabled();
				}
			});
		}
		return spatTextField;
	}

	/**
	 * This method initializes commandButton	
	 * 	
	 * @return javax.swing.JButton
	 */
	private JButton getJButton1() {
		if (commandButton == null) {
			commandButton = new JButton();
			commandButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Open16.gif")));
			commandButton.setMargin(new Insets(0, 0, 0, 0));
			commandButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					// Limited to files, since the interpreter is a single file rather than a
					// directory.
					String dir = Utils.getPathFromChooser(thisDialog,JFileChooser.FILES_ONLY,"SPAT Interpreter",spatTextField.getText(),null,null);
					if (dir != null)
						spatTextField.setText(dir);
				}
			});
		}
		return commandButton;
	}

	/**
	 * This method initializes jTextArea	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getJTextArea() {
		if (jTextArea == null) {
			jTextArea = new JTextArea();
			jTextArea.setOpaque(false);
			jTextArea.setEditable(false);
			jTextArea.setLineWrap(true);
			jTextArea.setWrapStyleWord(true);
			jTextArea.setRows(2);
			jTextArea.setMargin(new Insets(0, 0, 0, 0));
			jTextArea.setText("To integrate SPAT with CLI*manager, you must have an installation of Perl and SPAT on your local system.  Enter your configuration details below.");
		}
		return jTextArea;
	}
	
	/**
	 * Returns only the interpreter field text, not the Perl path, and only after OK was pressed.
	 */
	public String getStartCommand() {
		if (!okPressed)
			return null;
		
		return spatTextField.getText();
	}
	
	/**
	 * Returns the module directory text only after OK; checkForOkEnabled has then confirmed it
	 * named an existing directory.
	 */
	public String getModuleDirectory() {
		if (!okPressed)
			return null;
		
		return directoryTextField.getText();
	}

	/**
	 * This method initializes jPanel7	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel7() {
		if (jPanel7 == null) {
			jPanel7 = new JPanel();
			jPanel7.setLayout(new BorderLayout());
			// Placing the form north keeps its rows at preferred height instead of stretching when
			// the dialog grows.
			jPanel7.add(getJPanel1(), BorderLayout.NORTH);
		}
		return jPanel7;
	}

	/**
	 * This method initializes jPanel8	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel8() {
		if (jPanel8 == null) {
			BorderLayout borderLayout5 = new BorderLayout();
			borderLayout5.setHgap(3);
			jPanel8 = new JPanel();
			jPanel8.setOpaque(false);
			jPanel8.setLayout(borderLayout5);
			jPanel8.add(getJTextField2(), BorderLayout.CENTER);
			jPanel8.add(getJButton2(), BorderLayout.EAST);
		}
		return jPanel8;
	}

	/**
	 * This method initializes perlTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextField2() {
		if (perlTextField == null) {
			perlTextField = new JTextField();
			perlTextField.setPreferredSize(new Dimension(350, 20));
			perlTextField.addCaretListener(new javax.swing.event.CaretListener() {
				public void caretUpdate(javax.swing.event.CaretEvent e) {    
					checkForOkEnabled();
				}
			});
		}
		return perlTextField;
	}

	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton2() {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Open16.gif")));
			jButton.setMargin(new Insets(0, 0, 0, 0));
			jButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					String path = Utils.getPathFromChooser(thisDialog,JFileChooser.FILES_ONLY,"Perl Executable",perlTextField.getText(),null,null);
					if (path != null)
						perlTextField.setText(path);
				}
			});
		}
		return jButton;
	}

	/**
	 * This method initializes jPanel9	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel9() {
		if (jPanel9 == null) {
			BorderLayout borderLayout6 = new BorderLayout();
			borderLayout6.setHgap(3);
			jPanel9 = new JPanel();
			jPanel9.setOpaque(false);
			jPanel9.setLayout(borderLayout6);
			jPanel9.add(getJTextField3(), BorderLayout.CENTER);
			jPanel9.add(getJButton12(), BorderLayout.EAST);
		}
		return jPanel9;
	}

	/**
	 * This method initializes scriptButtonTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextField3() {
		if (scriptButtonTextField == null) {
			// No caret listener is attached here, so edits in this field never change whether OK
			// is enabled.
			scriptButtonTextField = new JTextField();
			scriptButtonTextField.setPreferredSize(new Dimension(350, 20));
		}
		return scriptButtonTextField;
	}

	/**
	 * This method initializes scriptDirectoryButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton12() {
		if (scriptDirectoryButton == null) {
			scriptDirectoryButton = new JButton();
			scriptDirectoryButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Open16.gif")));
			scriptDirectoryButton.setMargin(new Insets(0, 0, 0, 0));
			scriptDirectoryButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					// Limited to directories; only a non-null choice replaces the field text.
					String script = Utils.getPathFromChooser(thisDialog,JFileChooser.DIRECTORIES_ONLY,"Script Button Directory",scriptButtonTextField.getText(),null,null);
					if (script != null)
						scriptButtonTextField.setText(script);
				}
			});
		}
		return scriptDirectoryButton;
	}

}
