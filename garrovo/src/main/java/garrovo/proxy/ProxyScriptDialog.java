/*
 * Shows a modal editor for one stored proxy script and reports whether the user applied the edit.
 * The constructor builds the layout through lazy getter methods, loads the script's text and file
 * into the editor, picks a script type from the connection method and shows where the script is
 * kept. Apply, Cancel and the window's close box all end in closeDialog, which offers to apply
 * unapplied edits and saves the window bounds. Callers read canceled, getText and getFile after
 * the modal call returns.
 */
package garrovo.proxy;

import garrovo.node.Proxy;
import garrovo.texteditor.TextEditorPanel;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ProxyScriptDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	private JPanel jContentPane = null;
	private TextEditorPanel textEditor = null;
	private JPanel jPanel2 = null;
	private JPanel jPanel = null;
	private JPanel jPanel3 = null;
	private JTextField locationTextField = null;
	private JButton applyButton = null;
	private JButton cancelButton = null;
	
	private StoredScript storedScript;
	
	/**
	 * Stays true unless applyChanges runs, either from Apply or from answering Yes in closeDialog;
	 * Cancel on an unchanged script leaves it true.
	 */
	public boolean canceled = true;
	
	/**
	 * @param owner The Frame to put this dialog in front of.
	 * @param storedScript The script to edit.
	 * @param method The connection method that selects the script type.
	 */
	public ProxyScriptDialog(Frame owner, StoredScript storedScript, int method)
	{
		super(owner);
		this.storedScript = storedScript;
		
		// initialize must come first, because it creates textEditor, locationTextField and
		// applyButton, which the following lines use.
		initialize();
		getRootPane().setDefaultButton(applyButton);
		setLocationRelativeTo(owner);
		garrovo.Utils.recallWindowBounds(garrovo.MainOptions.prefsNode, "proxyscriptdialog", this);
		
		setTitle("Proxy Script: " + this.storedScript.name);
		textEditor.setNoTabText(this.storedScript.scriptText);
		textEditor.setFile(this.storedScript.getFile());
		textEditor.setDefaultSaveDirectory(garrovo.MainOptions.getProxyScriptFolder());
		
		// Only these two methods change the script type; any other method keeps the type 3 that
		// getTextEditor passed when it created the editor.
		if (method == Proxy.PROXY_CLISCRIPT)
		{
			textEditor.setScriptType(4);
		}
		else if (method == Proxy.PROXY_SCRIPT)
		{
			textEditor.setScriptType(3);
		}
		
		// The path is shown only for a file that is set and exists on disk; otherwise the field
		// says the script is embedded in the address book.
		if (this.storedScript.file != null && this.storedScript.fileExists())
		{
			locationTextField.setText(this.storedScript.getFile().getAbsolutePath());
		}
		else
		{
			locationTextField.setText("(Embedded in address book)");
		}
	}
	
	public String getText()
	{
		// Reads the editor's current text, so the result includes edits that were never applied.
		return textEditor.getText();
	}
	
	public File getFile()
	{
		return textEditor.getFile();
	}
	/**
	 * This method initializes this
	 */
	private void initialize()
	{
		this.setTitle("Proxy Script");
		this.setSize(new java.awt.Dimension(577,417));
		// Being modal, setVisible(true) blocks the caller until closeDialog hides the dialog.
		this.setModal(true);
		this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		this.setContentPane(getJContentPane());
		
		// Routes the close box through closeDialog so that it also offers to apply changes and
		// stores the bounds; the DISPOSE_ON_CLOSE default runs after this listener.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				closeDialog();
			}
		});
	}

	/**
	 * This method initializes jContentPane
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			java.awt.BorderLayout borderLayout = new java.awt.BorderLayout();
			borderLayout.setVgap(5);
			jContentPane = new JPanel();
			jContentPane.setLayout(borderLayout);
			jContentPane.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
			jContentPane.add(getJPanel2(), java.awt.BorderLayout.CENTER);
		}
		return jContentPane;
	}
	
	/**
	 * This method initializes textEditor
	 *
	 * @return garrovo.texteditor.TextEditorPanel
	 */
	private TextEditorPanel getTextEditor() {
		if (textEditor == null) {
			textEditor = new TextEditorPanel(garrovo.MainOptions.prefsNode, "", 3);
			textEditor.setTabsVisible(false);
			// Runs on editor events and keeps the location line in step with the editor's file,
			// using the same existence rule as the constructor.
			textEditor.addEditorListener(new Runnable()
			{
				public void run()
				{
					java.io.File f = textEditor.getFile();
					if (f != null && f.exists())
					{
						locationTextField.setText(f.toString());
					}
					else
					{
						locationTextField.setText("(Embedded in address book)");
					}
				}
			});
		}
		return textEditor;
	}

	/**
	 * This method initializes jPanel2
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel2() {
		if (jPanel2 == null) {
			java.awt.BorderLayout borderLayout2 = new java.awt.BorderLayout();
			borderLayout2.setVgap(5);
			jPanel2 = new JPanel();
			jPanel2.setLayout(borderLayout2);
			// getJPanel is added first, so locationTextField exists before the editor listener can
			// touch it.
			jPanel2.add(getJPanel(), java.awt.BorderLayout.SOUTH);
			jPanel2.add(getTextEditor(), java.awt.BorderLayout.CENTER);
		}
		return jPanel2;
	}

	/**
	 * This method initializes jPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			java.awt.BorderLayout borderLayout3 = new java.awt.BorderLayout();
			borderLayout3.setHgap(5);
			jPanel = new JPanel();
			jPanel.setLayout(borderLayout3);
			jPanel.add(getLocationTextField(), java.awt.BorderLayout.CENTER);
			jPanel.add(getJPanel3(), java.awt.BorderLayout.EAST);
		}
		return jPanel;
	}

	/**
	 * This method initializes jPanel3
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel3() {
		if (jPanel3 == null) {
			GridBagConstraints gridBagConstraints;
			gridBagConstraints = new GridBagConstraints();
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			// The left inset leaves a 5-pixel gap between Apply and Cancel.
			gridBagConstraints1.insets = new java.awt.Insets(0,5,0,0);
			gridBagConstraints.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints.weightx = 1.0;
			jPanel3 = new JPanel();
			jPanel3.setLayout(new GridBagLayout());
			jPanel3.add(getApplyButton(), new GridBagConstraints());
			jPanel3.add(getCancelButton(), gridBagConstraints1);
		}
		return jPanel3;
	}

	/**
	 * This method initializes locationTextField
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getLocationTextField() {
		if (locationTextField == null) {
			locationTextField = new JTextField();
			locationTextField.setEnabled(false);
			// The field is disabled so it cannot be focused or edited, and black disabled text
			// keeps the path readable.
			locationTextField.setDisabledTextColor(Color.black);
			locationTextField.setEditable(false);
		}
		return locationTextField;
	}

	/**
	 * This method initializes applyButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getApplyButton() {
		if (applyButton == null) {
			applyButton = new JButton();
			applyButton.setText("Apply");
			applyButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					applyChanges();
					// Clearing the changed flag after applying stops closeDialog from asking
					// again.
					textEditor.setTabChanged(false);
					closeDialog();
				}
			});
		}
		return applyButton;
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
			cancelButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					closeDialog();
				}
			});
		}
		return cancelButton;
	}
	
	private void closeDialog()
	{
		// offer to apply unapplied changes before closing
		if (textEditor.getTabChanged())
		{
			// Yes applies the edit; No closes without applying and leaves canceled as it was.
			if (JOptionPane.showConfirmDialog(
				ProxyScriptDialog.this,
				"Do you want to apply your changes to this proxy script?",
				"Apply Changes",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE)
				== JOptionPane.YES_OPTION)
			{
				applyChanges();
			}
		}
		
		// Stores the bounds under the same key that the constructor recalls.
		garrovo.Utils.storeWindowBounds(garrovo.MainOptions.prefsNode, "proxyscriptdialog", this);
		setVisible(false);
      dispose();
	}
	
	private void applyChanges()
	{
		// Only flags acceptance; the caller takes the text and file through getText and getFile.
		canceled = false;
	}
	
	

}
