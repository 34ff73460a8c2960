/*
 * Builds a dialog of labelled text and password prompts at run time and collects their values as
 * script variables. A caller adds prompts with addTextPrompt or addPasswordPrompt, may fill them
 * with setDefaultValue, calls finishPrompts to size and place the dialog, then shows it. Each
 * caret move re-checks the fields, so OK is enabled only when none is blank. After the dialog
 * closes, isCanceled tells whether OK was pressed, and getVariables pairs each stored variable
 * name with its field's text.
 */
package garrovo.proxy;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class ProxyPromptDialog extends javax.swing.JDialog
{
	/**
	 * Cached from the panels' layouts so that each added prompt can raise the row count; labels
	 * and values sit in two parallel grids.
	 */
	private GridLayout labelLayout;
	private GridLayout valueLayout;
	
	/**
	 * Starts true, and only the OK button clears it, so Cancel and closing the window both report
	 * a cancelled dialog.
	 */
	private boolean cancelled = true;
	
	private java.awt.Frame parent;
	
	/**
	 * Holds one variable name per value field, in the same order as valuePanel's components, so
	 * index i names component i; both prompt methods append to each in step.
	 */
	private Vector<String> varnames = new Vector<String>();
	
	/** Creates new ProxyPromptDialog
	@param parent The Frame to put this dialog in front of.
	@param modal The modality.
	*/
	
	public ProxyPromptDialog(java.awt.Frame parent, boolean modal)
	{
		super(parent, modal);
		initComponents();
		
		// The casts hold because initComponents has just installed a GridLayout on both panels, so
		// it must run first.
		labelLayout = (GridLayout)labelPanel.getLayout();
		valueLayout = (GridLayout)valuePanel.getLayout();
		
		this.parent = parent;
	}
	
	private void addField(String label)
	{
		JLabel newLabel = new JLabel();
		newLabel.setText(label);
		
		labelPanel.add(newLabel);
		// Setting rows to the component count gives one label per row; for example, the third
		// label makes a 3-row grid that lines up with the third value field.
		labelLayout.setRows(labelPanel.getComponentCount());
	}
	
	public void addTextPrompt(String label, String varname)
	{
		addField(label);
		
		JTextField newTextField = new JTextField();
		varnames.add(varname);
		
		// Every keystroke or caret move re-runs the check that enables OK.
		newTextField.addCaretListener(caretListener);
		newTextField.setPreferredSize(new Dimension(150,20));
		valuePanel.add(newTextField);
		valueLayout.setRows(valuePanel.getComponentCount());
	}
	
	public void addPasswordPrompt(String label, String varname)
	{
		addField(label);
		
		JPasswordField newPasswordField = new JPasswordField();
		varnames.add(varname);
		
		newPasswordField.addCaretListener(caretListener);
		newPasswordField.setPreferredSize(new Dimension(150,20));
		valuePanel.add(newPasswordField);
		valueLayout.setRows(valuePanel.getComponentCount());
	}
	
	public boolean setDefaultValue(String varname, String varvalue)
	{
		// Sets only the first field whose name matches, so with duplicate names later fields keep
		// their text. The cast also succeeds for password fields, since JPasswordField extends
		// JTextField. Returns false when no name matches.
		int count = valuePanel.getComponentCount();
		for (int i = 0; i < count; i++)
		{
			if(varnames.get(i).equals(varname))
			{
				try
				{
					JTextField f = (JTextField)valuePanel.getComponent(i);
					f.setText(varvalue);
					checkForValidFields();
					return true;
				}
				catch (ClassCastException e)
				{
				}
			}
		}
		return false;
	}
	
	public void finishPrompts()
	{
		// pack must come before centring so that the final size is known; call this after the last
		// prompt is added.
		pack();
		setLocationRelativeTo(parent);
	}
	
	protected void checkForValidFields()
	{
		boolean valid = true;
		
		int count = valuePanel.getComponentCount();
		for (int i = 0; i < count; i++)
		{
			Component comp = valuePanel.getComponent(i);
			
			try
			{
				// Because of the trim, a field holding only spaces counts as empty, and one empty
				// field disables OK. With no fields at all, valid stays true.
				if (((JTextField)comp).getText().trim().length() == 0)
					valid = false;
			}
			catch (ClassCastException e)
			{
			}
			
			try
			{
				if (((JPasswordField)comp).getPassword().length == 0)
					valid = false;
			}
			catch (ClassCastException e)
			{
			}
		}
		
		okButton.setEnabled(valid);
		// OK becomes the Enter-key default only once every field is filled.
		if (valid)
			getRootPane().setDefaultButton(okButton);
	}
	
	/**
	 * Field initializers run before the constructor body, so this listener exists before any
	 * prompt is added.
	 */
	CaretListener caretListener = new CaretListener()
	{
		public void caretUpdate(CaretEvent evt)
		{
			checkForValidFields();
		}
	};
	
	public boolean isCanceled()
	{
		return cancelled;
	}
	
	public garrovo.node.ScriptVariable[] getVariables()
	{
		Vector<garrovo.node.ScriptVariable> vars = new Vector<garrovo.node.ScriptVariable>();
		
		int count = valuePanel.getComponentCount();
		for (int i = 0; i < count; i++)
		{
			garrovo.node.ScriptVariable var = null;
			
			try
			{
				// Text is read through the JTextField cast first, which password fields also
				// satisfy; the JPasswordField branch runs only when that cast fails.
				JTextField f = (JTextField)valuePanel.getComponent(i);
				var = new garrovo.node.ScriptVariable(varnames.get(i).toString(), f.getText());
			}
			catch (ClassCastException e)
			{
				try
				{
					JPasswordField f = (JPasswordField)valuePanel.getComponent(i);
					var = new garrovo.node.ScriptVariable(varnames.get(i).toString(), new String(f.getPassword()));
				}
				catch (ClassCastException e2)
				{
				}
			}
			
			if (var != null)
			{
				vars.add(var);

				// store the value if we were successful in reading it
				setDefaultValue(var.name, var.value);
			}
		}
		
		// Returns an empty array when no prompts were added.
		return vars.toArray(new garrovo.node.ScriptVariable[0]);
	}
	
	/** Builds the dialog's components. */
	private void initComponents()
	{
		jPanel1 = new javax.swing.JPanel();
		jScrollPane1 = new javax.swing.JScrollPane();
		jPanel2 = new javax.swing.JPanel();
		jPanel4 = new javax.swing.JPanel();
		labelPanel = new javax.swing.JPanel();
		valuePanel = new javax.swing.JPanel();
		jPanel3 = new javax.swing.JPanel();
		okButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();
		
		addWindowListener(new java.awt.event.WindowAdapter()
		{
			public void windowClosing(java.awt.event.WindowEvent evt)
			{
				closeDialog(evt);
			}
		});
		
		jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
		jPanel1.setLayout(new java.awt.BorderLayout(0, 10));
		
		jScrollPane1.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		
		jPanel2.setLayout(new java.awt.BorderLayout(5, 0));
		
		jPanel4.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
		jPanel4.setLayout(new java.awt.BorderLayout(5, 0));
		
		// GridLayout(1, 0) starts with one row and as many columns as needed; the row count is
		// reset as fields are added, which turns it into a single column.
		labelPanel.setLayout(new java.awt.GridLayout(1, 0, 0, 2));
		
		jPanel4.add(labelPanel, java.awt.BorderLayout.WEST);
		
		valuePanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(3, 0, 3, 0));
		valuePanel.setLayout(new java.awt.GridLayout(1, 0, 0, 2));
		
		jPanel4.add(valuePanel, java.awt.BorderLayout.CENTER);
		
		jPanel2.add(jPanel4, java.awt.BorderLayout.NORTH);
		
		jScrollPane1.setViewportView(jPanel2);
		
		jPanel1.add(jScrollPane1, java.awt.BorderLayout.CENTER);
		
		jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 0));
		
		okButton.setText("OK");
		// OK stays disabled until checkForValidFields finds every field filled.
		okButton.setEnabled(false);
		okButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				okButtonActionPerformed(evt);
			}
		});
		
		jPanel3.add(okButton);
		
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				cancelButtonActionPerformed(evt);
			}
		});
		
		jPanel3.add(cancelButton);
		
		jPanel1.add(jPanel3, java.awt.BorderLayout.SOUTH);
		
		getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);
		
	}

	
	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		closeDialog(null);
	}

	private void okButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		cancelled = false;
		closeDialog(null);
	}

	/** Closes the dialog */
	private void closeDialog(java.awt.event.WindowEvent evt)
	{
		// Hiding the dialog ends a modal setVisible(true) call in the caller, which can then read
		// isCanceled and getVariables.
		setVisible(false);
		dispose();
	}
	
	
	private javax.swing.JButton cancelButton;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JPanel jPanel3;
	private javax.swing.JPanel jPanel4;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JPanel labelPanel;
	private javax.swing.JButton okButton;
	private javax.swing.JPanel valuePanel;
	
}
