package garrovo.batch;

import garrovo.AddressBook;
import garrovo.FrameManager;
import garrovo.PasswordIncorrectException;
import garrovo.PasswordRequiredException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.filechooser.FileFilter;

/**
 * Displays the prompts in a batch file and reads values from the user.<p>
 *
 * Has functionality for displaying the contents of a prompt file and reading in values for each of the prompt variables
 * contained in the file. The values can be read in manually by the user or automatically from a text file containing
 * a list of values.
 */
public class BatchParameterDialog extends JDialog{
	private JFrame parent;
	private JButton pressedFormButton = null;
	private Vector optionalFields=new Vector();
	private FrameManager frameManager;
	private BatchParameterDialog thisdialog=this;
	public BatchJobManager bjm;
/**
 * Creates a dialog box for getting values for prompt variables.
 */
	public BatchParameterDialog(JFrame parent, boolean modal, BatchJobManager bjm, FrameManager fm) {
		super(parent,modal);
		this.parent=parent;
		this.bjm=bjm;
		this.frameManager=fm;
		bjm.dialog=this;
		initComponents();
		// OK is the default button, so pressing Enter submits the form once it is enabled.
		getRootPane().setDefaultButton(okButton);
		scrollPane.getVerticalScrollBar().setFocusable(false);
		textArea.setFocusable(false);
		setLocationRelativeTo(parent);
	}

/**
 * Sets the description to display at the top of the dialog.
 * @param text The text to be displayed in the area at the top of the dialog.
 */
	public void setDescription(String text){
		textArea.setText(text);
		// Moving the caret to the start keeps the beginning of a long description in view.
		if (text!=null)
			textArea.setCaretPosition(0);
		// A null or empty description hides the area completely.
		textArea.setVisible(text!=null && text.length()>0);
	}

/**
 * Adds a new text field to the prompt panel to prompt the user for input.
 * @param label The label to display next to the text field.
 * @param varname the name of the variable to use to get user input.
 */
	public void addTextField(String label,String varname) {
		addTextField(label,varname,"",false,true);
	}
/**
 * Adds a new text field to the prompt panel to prompt the user for input.
 * @param label The label to display next to the text field.
 * @param varname the name of the variable to use to get user input.
 * @param optional Whether this prompt is optional.
 */
	public void addTextField(String label,String varname,boolean optional) {
		addTextField(label,varname,"",optional,true);
	}
/**
 * Adds a new text field with default text to the prompt panel.
 * @param label The label to display next to the text field.
 * @param varname the name of the variable to use to get user input.
 * @param optional Whether this prompt is optional.
 * @param defaultText The text already in the text field.
 * @param editable Whether the user can edit the text field.
 */
	public void addTextField(String label, String varname,boolean optional, String defaultText,boolean editable) {
		addTextField(label,varname,defaultText,optional,editable);
	}
/**
 * Adds a new text field with default text to the prompt panel.
 * @param label The label to display next to the text field.
 * @param varname the name of the variable to use to get user input.
 * @param defaultValue The text already in the text field.
 * @param optional Whether this prompt is optional.
 * @param editable Whether the user can edit the text field.
 */
	public void addTextField(String label, String varname,String defaultValue,boolean optional,boolean editable) {
		JTextField newField = new JTextField(defaultValue);
		if (optional)
			optionalFields.add(newField);
		newField.setPreferredSize(new Dimension(100,20));
		newField.addCaretListener(caretListener);
		newField.setMargin(new Insets(0,3,0,3));
		newField.setEnabled(editable);
		addField(label,varname,newField);
	}
/**
 * Adds a new password field to the prompt panel to prompt the user for input.
 * @param label The label to display next to the password field.
 * @param varname the name of the variable to use to get user input.
 */
	public void addPasswordField(String label, String varname) {
		addPasswordField(label,varname,"",false,true);
	}
/**
 * Adds a new password field to the prompt panel to prompt the user for input.
 * @param label The label to display next to the password field.
 * @param varname the name of the variable to use to get user input.
 * @param optional Whether this prompt is optional.
 */
	public void addPasswordField(String label, String varname,boolean optional) {
		addPasswordField(label,varname,"",optional,true);
	}
/**
 * Adds a new password field with a default value to the prompt panel.
 * @param label The label to display next to the password field.
 * @param varname the name of the variable to use to get user input.
 * @param defaultValue The password already in the password field.
 * @param optional Whether this prompt is optional.
 * @param editable Whether the user can edit the password field.
 */
	public void addPasswordField(String label, String varname,String defaultValue,boolean optional,boolean editable) {
		JPasswordField newField = new JPasswordField(defaultValue);
		if (optional)
			optionalFields.add(newField);
		newField.setPreferredSize(new Dimension(100,20));
		newField.addCaretListener(caretListener);
		newField.setMargin(new Insets(0,3,0,3));
		newField.setEnabled(editable);
		addField(label,varname,newField);
	}
  /**
   *  Adds text to the optional top text area
   *  @param message Text string to be added to the optional top text area
   */
  public void addTopMessage( String message ) {
  	topTextArea.setText(message);
  	topTextArea.setVisible(true);
  }
  /**
   *  Adds text to the optional bottom text area
   *  @param message Text string to be added to the optional bottom text area
   */
  public void addBottomMessage( String message ) {
  	bottomTextArea.setText(message);
  	bottomTextArea.setVisible(true);
  }
  /**
   * Removes the optional top and bottom text messages.
   */
  public void removeMessages() {
  	bottomTextArea.setText("");
  	topTextArea.setText("");
  	topTextArea.setVisible(false);
  	bottomTextArea.setVisible(false);
  }

/**
 * Adds a combo box to the prompt panel, used to select items from a list.
 * @param label The label to display next to the combo box.
 * @param varname the name of the variable to use to get user input.
 * @param values A set of option values that are to be used to populate the combo box, of the form, "name=value"
 */
	public void addSelectBox(String label,String varname,String values[]) {
		addSelectBox(label,varname,values,null);
	}
/**
 *
 * Adds a combo box to the prompt panel, used to select items from a list.
 * @param label The label to display next to the combo box.
 * @param varname the name of the variable to use to get user input.
 * @param values A set of option values that are to be used to populate the combo box, of the form, "name=value"
 * @param defaultValue The value, from the previous list, that is to be the default value for this combo box.
 */
	public void addSelectBox(String label,String varname,String values[],String defaultValue) {
		JComboBox newField = new JComboBox();
		for (int i=0;i<values.length;i++){
			 newField.addItem(new SelectItem(values[i]));
		}
		// A default that matches no item leaves the combo box unselected, which blocks submission
		// until the user picks an item.
		newField.setSelectedItem(defaultValue==null ? null : new SelectItem(defaultValue));
		newField.setBackground(Color.white);
		newField.addActionListener(actionListener);
		addField(label,varname,newField);
	}
/**
 * Adds an option to the prompt panel to select from the current address books.
 * @param label The label to display next to the combo box.
 * @param varname the name of the variable to use to get user input.
 */
	public void addAddressBookPrompt(String label, String varname){
		JComboBox newField = new JComboBox();
		// This offers one item for each configured address book, and the book's text serves as
		// both its label and its value.
		AddressBook books[] = frameManager.options.getBooks();
		for (int i=0;i<books.length;i++){
			 newField.addItem(new SelectItem(books[i].toString()));
		}
		newField.setBackground(Color.white);
		newField.addActionListener(actionListener);
		addField(label,varname,newField);
	}
/**
 * Adds an OPEN FILE prompt element to the prompt panel.<br>
 * This prompt element consists of a text field and a "open file" button,
 * used to select input files that the CLIScript may use.
 * @param label The label to display next to the file chooser.
 * @param varname the name of the variable to store the input.
 */
	public void addFileChooserPrompt(String label, String varname) {
		JPanel panel = new JPanel();
	  panel.setLayout(new BorderLayout(2,0));
		JTextField field = new JTextField();
		field.addCaretListener(caretListener);
		panel.add(field,BorderLayout.CENTER);
		JButton fileChooserButton = new JButton();
		fileChooserButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Open16.gif")));
		fileChooserButton.setPreferredSize(new Dimension(21,21));
		fileChooserButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				JFileChooser chooser = new JFileChooser();
				//add file filters to the chooser
				FileFilter filter = new FileFilter() {
					public boolean accept(File f) {
						String fileName = f.getName();
						return f.isDirectory() || fileName.endsWith(".txt");
					}
					public String getDescription() {
						return "Text Files (*.txt)";
					}
				};
				chooser.setFileFilter(filter);
				chooser.setDialogTitle("Choose Proxy Script...");
				// The chooser opens in the directory that holds the batch file.
				chooser.setCurrentDirectory(new File(bjm.batchFileName).getParentFile());
				chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				chooser.setSelectedFile(null);
				int returnVal = chooser.showDialog(thisdialog,"OK");
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					JButton button = (JButton) evt.getSource();
					// The text field is found through the button's parent panel, where it was
					// added first (index 0).
					JPanel panel = (JPanel)button.getParent();
					JTextField field = (JTextField) panel.getComponent(0);
					field.setText(chooser.getSelectedFile().getAbsolutePath());
					// Checking the fields here lets the form and OK buttons become enabled once
					// the path is filled in.
					checkForValidFields(); //check the fields so other buttons can become enabled
					thisdialog.pack();
				}
			}
		});
		fileChooserButton.setRequestFocusEnabled(false);
		fileChooserButton.setToolTipText("Open");
		panel.add(fileChooserButton,BorderLayout.EAST);
		addField(label,varname,panel);
	}
/**
 * Adds a spinner to the prompt panel to prompt the user for input.
 * @param label The label to display next to the spinner control.
 * @param varname the name of the variable that corresponds to the spinner's value.
 */
	public void addSpinner(String label, String varname) {
		SpinnerNumberModel model = new SpinnerNumberModel();
		JSpinner newField = new JSpinner(model);
		addField(label, varname, newField);
	}
/**
 * Adds a spinner to the prompt panel to prompt the user for input.
 * @param label The label to display next to the spinner control.
 * @param varname the name of the variable that corresponds to the spinner's value.
 * @param min minimum value for the spinner.
 * @param max maximum value for the spinner.
 */
	public void addSpinner(String label, String varname,int min,int max) {
		addSpinner(label, varname,0,min,max);
	}
/**
 * Adds a spinner to the prompt panel to prompt the user for input.
 * @param label The label to display next to the spinner control.
 * @param varname the name of the variable that corresponds to the spinner's value.
 * @param value initial value for the spinner.
 * @param min minimum value for the spinner.
 * @param max maximum value for the spinner.
 */
	public void addSpinner(String label, String varname,int value,int min,int max) {
		// Reversed bounds are swapped and the initial value is clamped into the range. For
		// example, with value 0, min 10 and max 1, the range becomes 1..10 and the value becomes
		// 1.
		int oldmin;
		if (max<min){
			oldmin=min;
			min=max;
			max=oldmin;
		}
		if (value<min)
			value=min;
		if (value>max)
			value=max;
		SpinnerNumberModel model = new SpinnerNumberModel(value,min,max,1);
		JSpinner newField = new JSpinner(model);
		addField(label, varname, newField);
	}
/**
 * Adds a check box to the prompt panel.
 * @param label The label to display for the check box.
 * @param varname the name of the variable that corresponds to the check box's value.
 * @param text The text to display next to the check box.
 * @param onvalue The value assigned to the variable if the check box is checked.
 * @param offvalue The value assigned to the variable if the check box is not checked.
 */
	public void addCheckBox(String label, String varname, String text, String onvalue, String offvalue) {
		addCheckBox(label,varname,text,onvalue,offvalue,offvalue);
	}
/**
 * Adds a check box to the prompt panel. If the defaultValue is equal to the onvalue, the check box will be checked.
 * @param label The label to display for the check box.
 * @param varname the name of the variable that corresponds to the check box's value.
 * @param text The text to display next to the check box.
 * @param onvalue The value assigned to the variable if the check box is checked.
 * @param offvalue The value assigned to the variable if the check box is not checked.
 * @param defaultValue if equal to the onvalue, the check box will be checked by default.
 */
	public void addCheckBox(String label, String varname, String text, String onvalue, String offvalue, String defaultValue) {
		JCheckBox newField = new JCheckBox(text);
		// The box starts checked only when the default equals the on value exactly, case included.
		newField.setSelected(onvalue.equals(defaultValue));
		// The character 9 (tab) separates the on and off values. getValueFromGUI and setValueInGUI
		// both split the command at the first tab.
		newField.setActionCommand(onvalue+(char)9+offvalue);
		addField(label, varname, newField);
	}
/**
 * Adds a button to the prompt panel. If the user clicks on the button the form will be submitted.
 * @param label The label to display next to the button.
 * @param varname the variable to assign a value to with a button click.
 * @param value the value to assign to the variable.
 * @param buttonlabel The label to display on the button.
 */
	public void addButton(String label, String varname, String value, String buttonlabel) {
		JButton newButton = new JButton(buttonlabel);
		// The command is "varname=value", and getValueFromGUI splits it at '='.
		newButton.setActionCommand(varname+"="+value);
    newButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent evt){
    		// The pressed button is recorded before submitting, so that getValueFromGUI returns
    		// this button's value and empty strings for the other buttons.
    		pressedFormButton=(JButton) evt.getSource();
    		// Submitting goes through the same path as OK, so the prompt values are saved and the
    		// dialog closes as not canceled.
    		okButtonActionPerformed(null);
      }
    });
		addField(label,varname,newButton);
	}
/**
 * Call noMoreFields when last field in dialog has been added.
 */
	public void noMoreFields(){
		// This sizes the dialog for the fields that were added, and then sets the initial enabled
		// state of OK and the form buttons.
		pack();
		pack();
		checkForValidFields();
	}
/**
 * Returns a value that is assigned to a variable.<br>
 * The value is taken from the associated BatchJobManager; if it has none, it is read from the dialog's prompt fields.
 * @param variable the name of the prompt variable whose value will be retrieved.
 * @return the string value of the prompt variable.
 */
	public String getValue(Object variable){
		String value;
		// A value held by the BatchJobManager takes priority over what the prompt fields show.
		value=bjm.getValue(variable);
		if (value==null)
			value=getValueFromGUI(variable);
		return value;
	}
/**
 * Returns the prompt variables' names for this dialog.
 * @return A String[] with the list of prompt variables' names for this dialog. Will return a blank array if there are no prompt variables.
 */
	public String[] getVariableNames(){
		Vector values = new Vector();
		for (int i = 0;i<bjm.vars.size();i++){
			values.add(bjm.vars.get(i));
		}
		// This returns a copy of the variable names; an empty array means there are no prompts.
		return (String[])values.toArray(new String[0]);
	}

/**
 * Retrieves values from the GUI prompt fields and places them in the BatchJobManager.
 */
	public void updateModelFromGUI(){
		for (int i=0;i<bjm.vars.size();i++){
			// Every prompt's current text or selection is written into the manager, including
			// empty values.
			bjm.setValue(bjm.vars.get(i),getValueFromGUI(bjm.vars.get(i)));
		}
	}
/**
 * Returns the value for a prompt variable from this dialog's GUI prompt fields.
 * @return the string value of the prompt variable.
 */
	public String getValueFromGUI(Object variable){
		String value=null;
		for (int i=0;i<bjm.vars.size();i++){
			if (bjm.vars.get(i).equals(variable)){
				try{
					// Components in argPanel sit at the same index as their variable in bjm.vars,
					// so index i finds this variable's field. Each cast below is tried in turn and
					// a failed cast is skipped; a JPasswordField is a JTextField, so password
					// prompts are read here too.
					value= ((JTextField)argPanel.getComponent(i)).getText().trim();
				} catch(ClassCastException e){}
				try{
					value= ((SelectItem)((JComboBox)argPanel.getComponent(i)).getSelectedItem()).getValue();
				} catch (ClassCastException e){}
				try{
					boolean selected = ((JCheckBox)argPanel.getComponent(i)).isSelected();
					String command = ((JCheckBox)argPanel.getComponent(i)).getActionCommand();
					// The check box action command holds "on<TAB>off", so the text before the tab
					// is the checked value and the text after it is the unchecked value. For
					// example, "yes\tno" gives "yes" when checked and "no" when not.
					if (selected)
						value=command.substring(0,command.indexOf((char)9));
					else
						value=command.substring(command.indexOf((char)9)+1);
				} catch (ClassCastException e){}
				try{
					Object val=((JSpinner)argPanel.getComponent(i)).getValue();
					if (val!=null)
						value=val.toString();
				} catch (ClassCastException e){}
				try{
					// A form button's action command is "varname=value". Only the button that
					// submitted the form reports its value; every other button reports an empty
					// string.
					JButton button = ((JButton)argPanel.getComponent(i));
					String command = button.getActionCommand();
					StringTokenizer st = new StringTokenizer(command,"=");
					st.nextToken();
					if (button == pressedFormButton)
						value=st.nextToken();
					else
						value="";
				} catch (ClassCastException e){
				}
				try {
					// File chooser prompts are panels whose first child is the path text field, so
					// this branch reads that field's text.
					JPanel panel = (JPanel)argPanel.getComponent(i);
					JTextField field = (JTextField) panel.getComponent(0);
					value=field.getText();
				} catch (ClassCastException e){
				} catch (NoSuchElementException e){}
				// Only the first variable with a matching name is read.
				break;
			}
		}
		return value;
	}
/**
 * Assigns the supplied value to the supplied variable. If the variable has already been assigned a value, the old value is replaced with the supplied new value.
 * @param variable the name of the variable to assign a value to.
 * @param value the value to assign to the variable.
 */
	public void setValue(Object variable,String value){
		// The GUI is updated before the model, and setValueInGUI also removes the variable from
		// the user variables.
		setValueInGUI(variable,value);
		bjm.setValue(variable,value);
	}
/**
 * Assigns the supplied value to the supplied variable. The value of the GUI prompt field is updated.
 * @param variable the name of the variable to assign a value to.
 * @param value the value to assign to the variable.
 */
	public void setValueInGUI(Object variable,String value){
		for (int i=0;i<bjm.vars.size();i++){
			if (bjm.vars.get(i).equals(variable)){
				try{
					((JTextField)argPanel.getComponent(i)).setText(value);
				} catch(ClassCastException e){}
				try{
					( (SpinnerNumberModel)((JSpinner)argPanel.getComponent(i)).getModel()).setValue( new Integer(value));
				} catch(ClassCastException e){
				} catch(NumberFormatException e){}
				try{
					// This selects the item whose value matches. If no item matches, the selection
					// is cleared so the form reads as incomplete. A NullPointerException, raised
					// when nothing is selected, is caught.
					JComboBox combo = (JComboBox) argPanel.getComponent(i);
					SelectItem test = new SelectItem(value);
					for (int j=0;j<combo.getItemCount();j++){
						if (combo.getItemAt(j).equals(test))
							combo.setSelectedIndex(j);
					}
					if (!combo.getSelectedItem().equals(test)){
						combo.setSelectedItem(null);
					}
				} catch (ClassCastException e){
				} catch( NullPointerException npe){
				}
				try {
					String command = ((JCheckBox)argPanel.getComponent(i)).getActionCommand();
					String onstring = command.substring(0,command.indexOf((char)9));
					String offstring = command.substring(command.indexOf((char)9)+1);
					// Matching is case-insensitive. An empty value clears the box, and any other
					// unmatched value leaves it unchanged.
					if (onstring.compareToIgnoreCase(value)==0){
						((JCheckBox)argPanel.getComponent(i)).setSelected(true);
					} else {
						if (offstring.compareToIgnoreCase(value)==0){
							((JCheckBox)argPanel.getComponent(i)).setSelected(false);
						} else {
							if (value!=null && value.equals("")){
								((JCheckBox)argPanel.getComponent(i)).setSelected(false);
							}
						}
					}
				} catch (ClassCastException e){}
				try {
					JPanel panel = (JPanel)argPanel.getComponent(i);
					JTextField field = (JTextField) panel.getComponent(0);
					field.setText(value);
					// Setting the path may change the field width, so the dialog is repacked and
					// re-centered on its parent.
					thisdialog.pack();
					setLocationRelativeTo(parent);
				} catch (ClassCastException e){}
				// A value shown in a prompt no longer needs to be kept among the user variables.
				bjm.userVariables.remove(variable);
			}
		}
	}

/**
 * Assigns a set of values to the prompt variables.
 * @param parameters the set of values to assign to the prompt variables.
 */
	public void setParameters(String[] parameters){
		try {
			for (int i=0;i<parameters.length;i++){
				// Parameters are assigned by position: parameters[i] goes to the i-th prompt
				// variable. Any parameters beyond the number of prompts end the loop through the
				// caught exception.
				setValue(bjm.vars.get(i),parameters[i]);
			}
		} catch (IndexOutOfBoundsException e){} //ignore excess parameters
	}
/**
 * Returns true if the specified variable has been assigned a value.
 * @param variable the name of the variable to check whether a value has been assigned to it.
 * @return TRUE if a value has been assigned to the supplied variable, FALSE otherwise.
 */
	public boolean isValueSet(Object variable){
		return bjm.isValueSet(variable);
	}
/**
 * Unassigns the value for the supplied variable.
 * @param variable the name of the variable to unassign the value from.
 */
	public void unsetValue(Object variable){
		bjm.unsetValue(variable);
	}
/**
 * Adds a prompt element to the dialog and adds a label for it.
 */
	private void addField(String label, String varname, Component c){
		bjm.addField(varname);
		((java.awt.GridLayout)labelPanel.getLayout()).setRows(bjm.vars.size());
		JLabel newLabel = new JLabel(label);
		newLabel.setHorizontalAlignment(JLabel.RIGHT);
		newLabel.setRequestFocusEnabled(false);
		labelPanel.add(newLabel);
		((java.awt.GridLayout)argPanel.getLayout()).setRows(bjm.vars.size());
		c.addFocusListener(focusListener);
		argPanel.add(c);
	}
/**
 * Checks all of the fields to make sure the form is complete and ready for submission.<br>
 * All required fields must be filled in before the form can be submitted.
 */
	private void checkForValidFields(){
		boolean valid=true;
		for (int i=0;i<argPanel.getComponentCount();i++){
			try{
				// An empty text or password field blocks submission unless it was registered as
				// optional. An unselected combo box blocks it, and so does an empty file path.
				if (((JTextField)argPanel.getComponent(i)).getText().length()==0 && optionalFields.indexOf(argPanel.getComponent(i))==-1){
					valid=false;
					break;
				}
			} catch(ClassCastException e){
				try{
					Object value = ((JComboBox)argPanel.getComponent(i)).getSelectedItem();
					if (value==null){
						valid=false;
						break;
					}
				} catch (ClassCastException e2){
					try{
						JPanel panel = (JPanel)argPanel.getComponent(i);
						JTextField field = (JTextField) panel.getComponent(0);
						if (field.getText().length()==0){
							valid=false;
							break;
						}
					} catch (ClassCastException e3){}
				}
			}
		}

		// Form buttons submit the dialog, so they are enabled and disabled together with OK.
		for (int i=0;i<argPanel.getComponentCount();i++){
			try{
				JButton button = (JButton) argPanel.getComponent(i);
				button.setEnabled(valid);
			} catch (ClassCastException e){}
		}
		okButton.setEnabled(valid);
		// The default button is set again after validation, so Enter keeps pointing at OK.
		getRootPane().setDefaultButton(okButton);
	}
/**
 * Removes the prompt elements from the dialog, keeping their current values as user variables.
 */
	public void startSecondaryDialog(){
		// This always removes index 0, because the remaining entries shift down after each
		// removal. The value is read before anything at that index is removed, since reading it
		// relies on vars and argPanel still lining up.
		while (argPanel.getComponentCount()>0){ //clear the previous prompts
			bjm.userVariables.put(bjm.vars.get(0),getValue(bjm.vars.get(0)));
			bjm.vars.remove(0);
			labelPanel.remove(0);
			argPanel.remove(0);
		}
		// A null description hides the text area for the next set of prompts.
		setDescription(null);
		datafileButton.setVisible(false);
		datafileButton.setEnabled(false);
	}
	public void resetBatchJob(String name, boolean clearvars){
		resetBatchJob(name,clearvars,false);
	}
	public void resetBatchJob(String name, boolean clearvars,boolean cliScriptMode){
		setLocationRelativeTo(parent);
		setTitle("Starting Job: "+(new File(name)).getName());
		// The prompt panels and the optional-field list are cleared before the manager is reset,
		// so a new job starts with no stale fields.
		labelPanel.removeAll();
		argPanel.removeAll();
		// setCLIScriptMode sets its own title, which replaces the job title set just above.
		setCLIScriptMode(cliScriptMode);
		optionalFields.removeAllElements();
		bjm.resetBatchJob(name, clearvars);
	}
	public void setCLIScriptMode(boolean b){
		// In CLI script mode the data file button is hidden and disabled.
		datafileButton.setVisible(!b);
		datafileButton.setEnabled(!b);
		bjm.cliScriptMode=b;
		setTitle("Script Parameters");
	}
	public void resetDialog(){
		bjm.reset();
	}
	public void setDataFile(String filename){
		bjm.setDataFile(filename);
	}
	public int getNumberOfPrompts(){
		return argPanel.getComponentCount();
	}
	public void setIntro(String introString){
		textArea.setText(introString);
		textArea.setVisible(introString!=null && introString.length()>0);
		noMoreFields();
	}
/**
 * Gets the number of prompt records contained in the prompts data file.
 * @return the number of prompt records contained in the prompts data file.
 */
	public int getDataFileLength(){
		return bjm.getDataFileLength();
	}
/**
 * Attempts to open the data file that has been selected by the user.
 * @return TRUE if the data file was successfully opened, FALSE otherwise.
 */
	public boolean openDataFile(){
		return bjm.openDataFile();
	}
/**
 * Closes the data file that is assigned to the prompt variables.
 */
	public void closeDataFile(){
		bjm.closeDataFile();
	}
/**
 * Reads in the next record from the data file to the prompts.
 * @return TRUE if there are more records in the data file to process, FALSE if the end of the data file has already been reached.
 */
	public boolean parseNextRecord(){
		return bjm.parseNextRecord();
	}
/**
 * Returns the prompt data as a InputStream that can be used by the CLIScript.
 * @return a InputStream for use by the CLIScript.
 */
	public InputStream getBatchStream() throws IOException, PasswordRequiredException,PasswordIncorrectException, ScriptExpiredException{
		return bjm.getBatchStream();
	}
/**
 * Saves the values that the user entered on the prompt dialog, so the values will be the defaults if the user runs the script again.
 */
	public void savePromptValues(){
		bjm.savePromptValues(rememberCheckBox.isSelected());
	}
/**
 * Loads the previously entered prompt values and inserts them into the prompt elements, so the user does not have to enter all the values again.
 */
	public void loadPromptValues(){
		bjm.loadPromptValues();
	}
/**
 * This method is called from within the constructor to initialize the form.
 */
    private void initComponents() {
        jPanel4 = new JPanel();
        textArea = new JTextArea();
        scrollPane = new JScrollPane();
        jPanel8 = new JPanel();
        jPanel6 = new JPanel();
        jPanel7 = new JPanel();
        labelPanel = new JPanel();
        argPanel = new JPanel();
        jPanel1 = new JPanel();
        jPanel3 = new JPanel();
        datafileButton = new JButton();
        jPanel2 = new JPanel();
        okButton = new JButton();
        jLabel5 = new JLabel();
        clearButton = new JButton();
        jLabel51 = new JLabel();
        cancelButton = new JButton();
        jPanel5 = new JPanel();
        rememberCheckBox = new JCheckBox();

        getContentPane().setLayout(new BorderLayout(0, 5));

        setTitle("Script Parameters");
        setModal(true);
        addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent evt) {
                formComponentShown(evt);
            }
        });

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jPanel4.setLayout(new BorderLayout(0, 10));

        jPanel4.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setRequestFocusEnabled(false);
        textArea.setOpaque(false);
        textArea.setVisible(false);
        jPanel4.add(textArea, BorderLayout.NORTH);

        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setRequestFocusEnabled(false);
        jPanel8.setLayout(new BorderLayout());

        jPanel6.setLayout(new BorderLayout());

        jPanel7.setLayout(new BorderLayout(0, 10));

        jPanel7.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        labelPanel.setLayout(new GridLayout(1, 0, 0, 3));

        labelPanel.setBorder(new EmptyBorder(new Insets(0, 5, 0, 5)));
        jPanel7.add(labelPanel, BorderLayout.WEST);

        argPanel.setLayout(new GridLayout(1, 0, 0, 3));

        argPanel.setBorder(new EmptyBorder(new Insets(0, 0, 0, 5)));
        jPanel7.add(argPanel, BorderLayout.CENTER);
        jPanel7.add(getTopTextArea(), BorderLayout.NORTH);
        jPanel7.add(getBottomTextArea(), BorderLayout.SOUTH);

        jPanel6.add(jPanel7, BorderLayout.NORTH);

        jPanel8.add(jPanel6, BorderLayout.CENTER);

        scrollPane.setViewportView(jPanel8);

        jPanel4.add(scrollPane, BorderLayout.CENTER);

        jPanel1.setLayout(new BorderLayout(15, 5));

        jPanel1.setRequestFocusEnabled(false);
        jPanel3.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

        jPanel3.setRequestFocusEnabled(false);
        datafileButton.setText("Data File...");
        datafileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                datafileButtonActionPerformed(evt);
            }
        });

        jPanel3.add(datafileButton);

        jPanel1.add(jPanel3, BorderLayout.WEST);

        jPanel2.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

        okButton.setText("OK");
        // OK starts disabled until validation passes.
        okButton.setEnabled(false);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        jPanel2.add(okButton);

        jLabel5.setText(" ");
        jPanel2.add(jLabel5);

        clearButton.setText("Clear");
        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                clearButtonActionPerformed(evt);
            }
        });

        jPanel2.add(clearButton);

        jLabel51.setText(" ");
        jPanel2.add(jLabel51);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jPanel2.add(cancelButton);

        jPanel1.add(jPanel2, BorderLayout.EAST);

        jPanel5.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

        // By default, entered values are remembered for the next run.
        rememberCheckBox.setSelected(true);
        rememberCheckBox.setText("Remember parameter values");
        jPanel5.add(rememberCheckBox);

        jPanel1.add(jPanel5, BorderLayout.SOUTH);

        jPanel4.add(jPanel1, BorderLayout.SOUTH);

        getContentPane().add(jPanel4, BorderLayout.CENTER);

        pack();
    }

    private void clearButtonActionPerformed(ActionEvent evt) {
 	for (int i=0;i<bjm.vars.size();i++){
 	  setValue(bjm.vars.get(i),"");
 	}
    }

    private void datafileButtonActionPerformed(ActionEvent evt) {
    // When a data file is approved, the manager switches to reading values from that file instead
    // of from the user, and the dialog closes as not canceled.
    BatchDataChooserDialog dataChooser = new BatchDataChooserDialog(parent,true,frameManager,bjm.vars);
    dataChooser.show();
    if (dataChooser.getApproved()) {
    	bjm.dataFileName=dataChooser.getSelectedFile().getPath();
    	bjm.readingFromFile=true;
    	bjm.gettingPromptsFromUser=false;
    	bjm.canceled=false;
    	setVisible(false);
      dispose();
    }
  }

    private void okButtonActionPerformed(ActionEvent evt) {
      // Values are saved before the dialog is disposed, while the fields can still be read.
      savePromptValues();
      bjm.canceled = false;
      setVisible(false);
      dispose();
    }

    private void formComponentShown(ComponentEvent evt) {
			// Stored values are loaded only when prompts exist, and focus then goes to the first
			// prompt.
			if (argPanel.getComponentCount()>0){
				loadPromptValues();
				argPanel.getComponent(0).requestFocus();
			}
		}

    private void cancelButtonActionPerformed(ActionEvent evt) {
        closeDialog(null);
    }

    private void closeDialog(WindowEvent evt) {
    	// Closing the window and pressing Cancel both mark the job as canceled.
    	bjm.canceled = true;
      setVisible(false);
      dispose();
    }

		/**
		 * Text edits re-run validation on every caret move, so OK is enabled as soon as the
		 * required fields are filled in.
		 */
		CaretListener caretListener = new CaretListener(){
			public void caretUpdate(CaretEvent evt){
				checkForValidFields();
			}
		};
		/**
		 * Changing a combo box selection re-runs validation.
		 */
		ActionListener actionListener = new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				checkForValidFields();
			}
		};
		FocusListener focusListener = new FocusListener(){
			public void focusGained(FocusEvent evt){
				// When a prompt gains focus, it is scrolled into view inside the scroll pane.
				evt.getComponent().requestFocus();
				jPanel8.scrollRectToVisible(evt.getComponent().getBounds());
			}
			public void focusLost(FocusEvent evt){}
		};
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton okButton;
    private javax.swing.JButton clearButton;
    private javax.swing.JTextArea textArea;
    private javax.swing.JButton datafileButton;
    private javax.swing.JPanel labelPanel;
    private javax.swing.JPanel argPanel;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JTextArea topTextArea = null;
    private javax.swing.JTextArea bottomTextArea = null;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JCheckBox rememberCheckBox;
    private javax.swing.JLabel jLabel51;
    private javax.swing.JLabel jLabel5;


	private class SelectItem{
			String displayValue;
			String value;

			/**
			 * A descriptor "Name = v" is shown as "Name" and yields the value "v", with both parts
			 * trimmed. A descriptor with no '=' uses the whole string for both.
			 */
			public SelectItem(String descriptor){
				if (descriptor.indexOf('=')==-1){
					value=descriptor;
					displayValue=descriptor;
				} else {
					displayValue=descriptor.substring(0,descriptor.indexOf('=')).trim();
					value=descriptor.substring(descriptor.indexOf('=')+1).trim();
				}
			}
			/**
			 * Items are equal when their values match; the display text is ignored. Lookups in
			 * setValueInGUI depend on this.
			 */
			public boolean equals(Object o){
				if (o==null)
					return false;
				if (o.getClass()!=this.getClass())
					return false;
				return ((SelectItem)o).value.equals(this.value);
			}
			public String getValue(){
				return value;
			}
			public String toString(){
				return displayValue;
			}
		}
	public void setSaveCheckBoxVisibility(boolean value){
		// A hidden remember box is also unchecked, so savePromptValues receives false.
		if (!value) rememberCheckBox.setSelected(false);
		rememberCheckBox.setVisible(value);

	}
  /**
   * The message area is created once on first use and starts hidden, shown only when a message is
   * added.
   */
  private javax.swing.JTextArea getTopTextArea() {
  	if(topTextArea==null) {
  		topTextArea = new javax.swing.JTextArea();
  		topTextArea.setAutoscrolls(true);
  		topTextArea.setBackground(SystemColor.control);
  		topTextArea.setWrapStyleWord(true);
  		topTextArea.setLineWrap(true);
  		topTextArea.setText("");
  		topTextArea.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
  		topTextArea.setVisible(false);
  	}
  	return topTextArea;
  }
  private javax.swing.JTextArea getBottomTextArea() {
  	if(bottomTextArea==null) {
  		bottomTextArea = new javax.swing.JTextArea();
  		bottomTextArea.setBackground(SystemColor.control);
  		bottomTextArea.setWrapStyleWord(true);
  		bottomTextArea.setLineWrap(true);
  		bottomTextArea.setText("");
  		bottomTextArea.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
  		bottomTextArea.setVisible(false);
  	}
  	return bottomTextArea;
  }
}
