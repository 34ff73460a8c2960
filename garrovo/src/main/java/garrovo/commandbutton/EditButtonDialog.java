/*
 * Builds a modal-capable dialog that creates a new user button or edits an existing one of five
 * kinds: Command, Script, Web Page, Note and Application. A combo box picks the kind, and a
 * CardLayout panel shows the matching input row while a side label renames that row. The
 * constructor without a button restores the last kind used from preferences; the one with a button
 * fills the fields through setButton and locks the kind. On OK, an edited button is updated in
 * place, the chosen kind is saved as the next default, and canceled becomes false; callers then
 * use wasCanceled and, for new buttons, getButton. Caret listeners and type changes call
 * checkForOkEnabled so OK is enabled only when the required fields are filled.
 */
package garrovo.commandbutton;

import garrovo.ClipboardMouseAdapter;
import garrovo.MainFrame;
import garrovo.Utils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EditButtonDialog extends JDialog
{
    /**
     * Owner frame; its options object supplies the preferences store used for the last button type
     * and the browser command.
     */
    private MainFrame mainFrame = null;

    private JPanel jContentPane = null;

    private JPanel buttonPanel = null;

    private JButton okButton = null;

    private JButton cancelButton = null;

    private JPanel mainPanel = null;

    private JPanel labelsPanel = null;

    private JPanel fieldsPanel = null;

    private JLabel typeTitleLabel = null;

    private JLabel descriptionTitleLabel = null;

    private JLabel labelTitleLabel = null;

    private JTextField descriptionTextField = null;

    private JTextField labelTextField = null;

    private JPanel typeChooserPanel = null;

    private JComboBox typeComboBox = null;

    private JLabel typeLabel = null;

    private JPanel typePanel = null;

    private JTextField commandTextField = null;
    private JTextField urlTextField = null;
    private JPanel notesPanel = null;
    private JButton editNotesButton = null;
    /**
     * Card layout of typePanel; cards are switched by the names set on each card panel, not by
     * index.
     */
    private CardLayout typeLayout = null;
    /**
     * Button being edited, or null when the dialog creates a new one; setButton, the OK handler
     * and the note editor all branch on this.
     */
    private UserButton button = null;
    /**
     * Note text for the Note type, kept here because no text field holds it; it is filled by
     * setButton or the note editor and read by getButton and the OK handler.
     */
    private String notes = null;
    /**
     * Starts true so that closing by Cancel or the window frame reports a cancel; only the OK
     * handler clears it.
     */
    private boolean canceled = true;

    private JPanel httpPanel = null;
    private JButton browserButton = null;
    private JPanel browserPanel = null;
    /**
     * Lets the anonymous listeners below pass the dialog as a parent, since inside them "this" is
     * the listener object.
     */
    private JDialog thisdialog = this;
    private JLabel httpIconLabel = null;
    private JPanel commandPanel = null;
    private JLabel commandIconLabel = null;
    private JLabel notesIconLabel = null;
    private JPanel scriptPanel = null;
    private JLabel scriptIconLabel = null;
    private JButton scriptButton = null;
    private JTextField scriptTextField = null;

    private JPanel appPanel = null;

    private JLabel appIconLabel = null;

    private JTextField appTextField = null;

    private JButton appChooserButton = null;

    /**
     * Creates the dialog for a new button: the kind stays selectable and starts at the last kind
     * the user confirmed.
     */
    public EditButtonDialog(MainFrame parent, boolean modal, String title)
    {
        super(parent, modal);
        mainFrame = parent;
        initialize();
        addClipbardAdapter();

        //  retrieve default type
        String lastcategory = mainFrame.options.getPreferences().get("userbuttontype", null);
        // setSelectedItem fires the combo listener, which needs okButton and the card panels, so
        // this must run after initialize. A stored name that is not in the model leaves the
        // selection on the first entry, Command.
        if (lastcategory != null) typeComboBox.setSelectedItem(lastcategory);
        // Enter presses OK, but only while checkForOkEnabled has enabled it.
        jContentPane.getRootPane().setDefaultButton(okButton);
        this.setTitle(title);
        // Packing after the fields and title are set lets the window size itself to its final
        // content before it is centred on the parent.
        this.pack();
        this.setLocationRelativeTo(parent);
    }

    /**
     * Creates the dialog for an existing button; its fields are loaded and its kind cannot be
     * changed.
     */
    public EditButtonDialog(MainFrame parent, boolean modal, String title, UserButton button)
    {
        super(parent, modal);
        this.mainFrame = parent;
        this.button = button;
        initialize();
        addClipbardAdapter();
        // Must follow initialize and addClipbardAdapter because it writes into text fields those
        // calls create or extend.
        setButton(button);
        jContentPane.getRootPane().setDefaultButton(okButton);
        this.setTitle(title);
        this.pack();
        this.setLocationRelativeTo(parent);
    }

    /**
     * Add the clipboard adapter to any JTextField.
     *
     */
    public void addClipbardAdapter()
    {
        // One shared adapter instance serves all six fields. The fields must already exist, so
        // this runs only after initialize.
        ClipboardMouseAdapter clipboardAdapter = new ClipboardMouseAdapter();
        labelTextField.addMouseListener(clipboardAdapter);
        descriptionTextField.addMouseListener(clipboardAdapter);
        urlTextField.addMouseListener(clipboardAdapter);
        commandTextField.addMouseListener(clipboardAdapter);
        scriptTextField.addMouseListener(clipboardAdapter);
        appTextField.addMouseListener(clipboardAdapter);
    }

    /**
     * Loads a button's label, tooltip and type-specific value into the form. Null simply unlocks
     * the kind selector and leaves the fields as they are.
     */
    public void setButton(UserButton button)
    {
        this.button = button;
        // An existing button's kind is fixed because OK updates that same object in place rather
        // than replacing it.
        typeComboBox.setEnabled(button == null);
        if (button == null) return;

        labelTextField.setText(button.getLabel());
        descriptionTextField.setText(button.tooltip);
        // Each branch selects the matching kind, which through the combo listener also switches
        // the card and the side label. It then fills the one field for that kind; a Note fills the
        // notes field instead of a text box.
        if (button instanceof CommandButton)
        {
            typeComboBox.setSelectedItem("Command");
            commandTextField.setText(((CommandButton)button).getCommand());
        }
        else if (button instanceof ScriptButton)
        {
            typeComboBox.setSelectedItem("Script");
            scriptTextField.setText(((ScriptButton)button).getFilename());
        }
        else if (button instanceof URLButton)
        {
            typeComboBox.setSelectedItem("Web Page");
            urlTextField.setText(((URLButton)button).getURL());
        }
        else if (button instanceof NotesButton)
        {
            typeComboBox.setSelectedItem("Note");
            notes = ((NotesButton)button).getNotes();
        }
        else if (button instanceof AppButton)
        {
            typeComboBox.setSelectedItem("Application");
            appTextField.setText(((AppButton)button).getApp());
        }
        else
        {
            System.out.println("Unknown type: " + button);
            // A null selection makes the combo listener return early and makes checkForOkEnabled
            // keep OK disabled, so an unknown kind cannot be confirmed.
            typeComboBox.setSelectedItem(null);
        }
        // The setText calls above already trigger caret-driven checks, but a Note or Script button
        // changes no checked field, so a final check is still needed.
        checkForOkEnabled();
    }

    /**
     * Builds a new button object of the selected kind from the current field values; it does not
     * touch the button being edited. For example, with Web Page selected it returns a URLButton
     * made from the label, description and URL fields.
     */
    public UserButton getButton(ButtonCategory group)
    {
        UserButton newbutton = null;
        // The selection is compared against the same literal names the combo model was filled
        // with, so renaming a model entry also requires changing these branches.
        Object typename = typeComboBox.getSelectedItem();

        if (typename.equals("Command"))
        {
            newbutton = new CommandButton(mainFrame, labelTextField.getText(),
                    descriptionTextField.getText(), commandTextField.getText());
        }
        else if (typename.equals("Script"))
        {
            newbutton = new ScriptButton(mainFrame, labelTextField.getText(),
                    descriptionTextField.getText(), scriptTextField.getText());
        }
        else if (typename.equals("Web Page"))
        {
            newbutton = new URLButton(mainFrame, labelTextField.getText(),
                    descriptionTextField.getText(), urlTextField.getText());
        }
        else if (typename.equals("Note"))
        {
            newbutton = new NotesButton(mainFrame, labelTextField.getText(),
                    descriptionTextField.getText(), notes);
        }
        else if (typename.equals("Application"))
        {
            newbutton = new AppButton(mainFrame, labelTextField.getText(),
                    descriptionTextField.getText(), appTextField.getText());
        }
        // Stays null only if the selection matches none of the five names.
        return newbutton;
    }
    
    /**
     * True unless OK was pressed, including when the window was closed from its frame.
     */
    public boolean wasCanceled()
    {
        return canceled;
    }

    /**
     * This method initializes this
     *
     * @return void
     */
    private void initialize()
    {
        // Wires in the content tree built by the lazy getters; a separate title passed to the
        // constructor replaces this default afterwards.
        this.setTitle("Button Details");
        this.setContentPane(getJContentPane());
        addWindowListener(new java.awt.event.WindowAdapter()
        {
            public void windowClosing(java.awt.event.WindowEvent e)
            {
                // Closing from the window frame takes the same path as Cancel, so canceled stays
                // true.
                closeDialog();
            }
        });
    }

    /**
     * This method initializes jContentPane
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane()
    {
        // Each get method creates its component once and returns the same instance afterwards, so
        // calling one twice is harmless.
        if (jContentPane == null)
        {
            BorderLayout contentLayout = new java.awt.BorderLayout();
            contentLayout.setVgap(10);
            jContentPane = new JPanel();
            jContentPane.setLayout(contentLayout);
            jContentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            // Creating the main panel first builds every field and the combo box; the OK button
            // comes last, with the button panel.
            jContentPane.add(getMainPanel(), java.awt.BorderLayout.CENTER);
            jContentPane.add(getButtonPanel(), java.awt.BorderLayout.SOUTH);
        }
        return jContentPane;
    }

    /**
     * This method initializes buttonPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getButtonPanel()
    {
        if (buttonPanel == null)
        {
            FlowLayout buttonLayout = new FlowLayout();
            buttonLayout.setVgap(0);
            buttonPanel = new JPanel();
            buttonPanel.setLayout(buttonLayout);
            // OK is placed before Cancel in the flow, so it appears on the left.
            buttonPanel.add(getOkButton(), null);
            buttonPanel.add(getCancelButton(), null);
        }
        return buttonPanel;
    }

    /**
     * This method initializes okButton
     *
     * @return javax.swing.JButton
     */
    private JButton getOkButton()
    {
        if (okButton == null)
        {
            okButton = new JButton();
            okButton.setText("OK");
            // Starts disabled; only checkForOkEnabled turns it on once the required fields hold
            // text.
            okButton.setEnabled(false);
            okButton.setMnemonic(KeyEvent.VK_O);
            okButton.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent e)
                {
                    // Marks the dialog as confirmed before anything else, so callers see it even
                    // though the dialog closes at the end of this handler.
                    canceled = false;

                    // Only an edited button is written to here; a new one is built later by the
                    // caller through getButton.
                    if (button != null)
                    {
                        //  we are modifying a button; update everything
                        button.setLabel(labelTextField.getText());
                        button.setToolTip(descriptionTextField.getText());

                        // The instanceof chain mirrors setButton, so each kind writes back the
                        // same field it was loaded from; a Note writes the stored notes string.
                        if (button instanceof CommandButton)
                        {
                            ((CommandButton)button).setCommand(commandTextField.getText());
                        }
                        else if (button instanceof ScriptButton)
                        {
                            ((ScriptButton)button).setFilename(scriptTextField.getText());
                        }
                        else if (button instanceof URLButton)
                        {
                            ((URLButton)button).setURL(urlTextField.getText());
                        }
                        else if (button instanceof NotesButton)
                        {
                            ((NotesButton)button).setNotes(notes);
                        }
                        else if (button instanceof AppButton)
                        {
                            ((AppButton)button).setApp(appTextField.getText());
                        }
                    }

                    //  save the last category used for future default
                    mainFrame.options.getPreferences().put("userbuttontype",
                            typeComboBox.getSelectedItem().toString());
                    // The chosen kind has been saved just above, so the next new-button dialog
                    // starts on it.
                    closeDialog();
                }
            });
        }
        return okButton;
    }

    /**
     * This method initializes cancelButton
     *
     * @return javax.swing.JButton
     */
    private JButton getCancelButton()
    {
        if (cancelButton == null)
        {
            cancelButton = new JButton();
            cancelButton.setText("Cancel");
            cancelButton.setMnemonic(KeyEvent.VK_C);
            cancelButton.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent e)
                {
                    // Leaves canceled at its initial true value.
                    closeDialog();
                }
            });
        }
        return cancelButton;
    }

    /**
     * Closes this dialog.
     */
    private void closeDialog()
    {
        // Hides the dialog first, which returns control to the code that showed a modal dialog,
        // then releases its native resources.
        setVisible(false);
        dispose();
    }

    /**
     * This method initializes mainPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getMainPanel()
    {
        if (mainPanel == null)
        {
            java.awt.BorderLayout borderLayout = new java.awt.BorderLayout();
            // Labels sit in the west column and inputs in the centre, 5 pixels apart; each column
            // is a four-row grid whose rows must stay in the same order.
            borderLayout.setHgap(5);
            mainPanel = new JPanel();
            mainPanel.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.RAISED),
                    	BorderFactory.createEmptyBorder(5, 5, 5, 5)));
            mainPanel.setLayout(borderLayout);
            mainPanel.add(getLabelsPanel(), java.awt.BorderLayout.WEST);
            mainPanel.add(getFieldsPanel(), java.awt.BorderLayout.CENTER);
        }
        return mainPanel;
    }

    /**
     * This method initializes labelsPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getLabelsPanel()
    {
        if (labelsPanel == null)
        {
            // This label names the fourth row and is renamed by the combo listener on every kind
            // change.
            typeLabel = new JLabel();
            // Matches the combo model's first entry, which is selected by default.
            typeLabel.setText("Command");
            typeLabel.setForeground(java.awt.Color.white);
            labelTitleLabel = new JLabel();
            labelTitleLabel.setText("Label");
            labelTitleLabel.setForeground(java.awt.Color.white);
            descriptionTitleLabel = new JLabel();
            descriptionTitleLabel.setText("Description");
            descriptionTitleLabel.setForeground(java.awt.Color.white);
            typeTitleLabel = new JLabel();
            typeTitleLabel.setText("Type");
            typeTitleLabel.setForeground(java.awt.Color.white);
            // Four rows: Type, Label, Description, and the kind-specific row, in the same order as
            // the fields panel.
            java.awt.GridLayout gridLayout = new GridLayout();
            gridLayout.setRows(4);
            gridLayout.setVgap(2);
            labelsPanel = new JPanel();
            labelsPanel.setBackground(java.awt.Color.gray);
            labelsPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            labelsPanel.setLayout(gridLayout);
            // The adding order sets the row order and must match getFieldsPanel.
            labelsPanel.add(typeTitleLabel, null);
            labelsPanel.add(labelTitleLabel, null);
            labelsPanel.add(descriptionTitleLabel, null);
            labelsPanel.add(typeLabel, null);
        }
        return labelsPanel;
    }

    /**
     * This method initializes fieldsPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getFieldsPanel()
    {
        if (fieldsPanel == null)
        {
            java.awt.GridLayout gridLayout1 = new GridLayout();
            // Same row count and gap as the labels grid so each label lines up with its field.
            gridLayout1.setRows(4);
            gridLayout1.setVgap(2);
            fieldsPanel = new JPanel();
            fieldsPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            fieldsPanel.setLayout(gridLayout1);
            // Row order: kind chooser, label, description, kind-specific card.
            fieldsPanel.add(getTypeChooserPanel(), null);
            fieldsPanel.add(getLabelTextField(), null);
            fieldsPanel.add(getDescriptionTextField(), null);
            fieldsPanel.add(getTypePanel(), null);
        }
        return fieldsPanel;
    }

    /**
     * This method initializes descriptionTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getDescriptionTextField()
    {
        if (descriptionTextField == null)
        {
            descriptionTextField = new JTextField();
            // In a grid every cell gets the largest preferred size, so this 300 x 20 size sets the
            // width of the whole fields column: 300 pixels plus the 2-pixel border on each side,
            // 304 in all.
            descriptionTextField.setPreferredSize(new java.awt.Dimension(300, 20));
        }
        return descriptionTextField;
    }

    /**
     * This method initializes labelTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getLabelTextField()
    {
        if (labelTextField == null)
        {
            labelTextField = new JTextField();
            // Caret events fire on typing and on setText, so OK availability follows every change
            // to the label.
            labelTextField.addCaretListener(new javax.swing.event.CaretListener()
            {
                public void caretUpdate(javax.swing.event.CaretEvent e)
                {
                    checkForOkEnabled();
                }
            });
        }
        return labelTextField;
    }

    /**
     *  Validates all necessary fields and enable or disable the OK button.
     *
     */
    private void checkForOkEnabled()
    {
        // Rules: the label must be non-empty and a kind selected. Command, Web Page and
        // Application each also need their own field non-empty; Script and Note need nothing more.
        Object item = typeComboBox.getSelectedItem();
        // Each clause reads "not this kind, or its field is filled". For example, with Web Page
        // selected, a label "Docs" and an empty URL field, the URL clause is false, so OK is
        // disabled.
        okButton.setEnabled((labelTextField.getText().length() > 0)
                && (item != null)
                && (!item.equals("Command")
                        || (commandTextField.getText().length() > 0))
                && (!item.equals("Web Page")
                        || (urlTextField.getText().length() > 0))
                && (!item.equals("Application")
                		|| (appTextField.getText().length() > 0))
       		   );
    }

    /**
     * This method initializes typeChooserPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getTypeChooserPanel()
    {
        if (typeChooserPanel == null)
        {
            FlowLayout typeChooserLayout = new FlowLayout();
            // Left-aligned with no gaps so the combo box and the browser button panel sit flush at
            // the start of the row.
            typeChooserLayout.setAlignment(java.awt.FlowLayout.LEFT);
            typeChooserLayout.setVgap(0);
            typeChooserLayout.setHgap(0);
            typeChooserPanel = new JPanel();
            typeChooserPanel.setLayout(typeChooserLayout);
            typeChooserPanel.add(getTypeComboBox(), null);
            typeChooserPanel.add(getBrowserPanel(), null);
        }
        return typeChooserPanel;
    }

    /**
     * This method initializes typeComboBox
     *
     * @return javax.swing.JComboBox
     */
    private JComboBox getTypeComboBox()
    {
        if (typeComboBox == null)
        {
            typeComboBox = new JComboBox();
            // These five strings are also matched literally in setButton, getButton,
            // checkForOkEnabled and the listener below.
            DefaultComboBoxModel typeModel = new DefaultComboBoxModel();
            typeModel.addElement("Command");
            typeModel.addElement("Script");
            typeModel.addElement("Web Page");
            typeModel.addElement("Note");
            typeModel.addElement("Application");
            typeComboBox.setModel(typeModel);
            // The listener is added after the model is set, so filling the model fires no event
            // before the cards and OK button exist.
            typeComboBox.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent e)
                {
                    String newtype;
                    try
                    {
                        // A null selection, as setButton makes for an unknown kind, makes toString
                        // throw; the handler ends there and changes nothing.
                        newtype = typeComboBox.getSelectedItem().toString();
                    }
                    catch (NullPointerException noselect)
                    {
                        //  this is harmless; just ignore the event and return
                        return;
                    }

                    // The browser button is hidden and disabled on every kind change, before the
                    // new card is shown.
                    browserButton.setVisible(false);
                    browserButton.setEnabled(false);

                    // Each card name here must equal the name set with setName on that card's
                    // panel, because getTypePanel registers each card under that name.
                    if (newtype.equals("Command"))
                    {
                        typeLayout.show(typePanel, "commandPanel");
                        typeLabel.setText("Command");
                    }
                    else if (newtype.equals("Script"))
                    {
                        typeLayout.show(typePanel, "scriptPanel");
                        typeLabel.setText("Filename");
                    }
                    else if (newtype.equals("Web Page"))
                    {
                        typeLayout.show(typePanel, "httpPanel");
                        typeLabel.setText("URL");
                    }
                    else if (newtype.equals("Note"))
                    {
                        typeLayout.show(typePanel, "notesPanel");
                        typeLabel.setText("Note");
                    }
                    else if (newtype.equals("Application"))
                    {
                        typeLayout.show(typePanel, "appPanel");
                        typeLabel.setText("Application");
                    }
                    // Rechecked because each kind has its own required field; switching from
                    // Script to Command, for example, can disable OK when the command field is
                    // empty.
                    checkForOkEnabled();
                }
            });
        }
        return typeComboBox;
    }

    /**
     * This method initializes typePanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getTypePanel()
    {
        if (typePanel == null)
        {
            typePanel = new JPanel();
            // The layout is kept in a field so the combo listener can call show on it.
            typeLayout = new CardLayout();
            typePanel.setLayout(typeLayout);
            // Each card is registered under its panel's own name; the second getter call returns
            // the instance just built, so no duplicate panel is made.
            typePanel.add(getCommandPanel(), getCommandPanel().getName());
            typePanel.add(getNotesPanel(), getNotesPanel().getName());
            typePanel.add(getHttpPanel(), getHttpPanel().getName());
            typePanel.add(getScriptPanel(), getScriptPanel().getName());
            typePanel.add(getAppPanel(), getAppPanel().getName());
        }
        return typePanel;
    }

    /**
     * This method initializes commandTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getCommandTextField()
    {
        if (commandTextField == null)
        {
            commandTextField = new JTextField();
            commandTextField.setName("commandTextField");
            // Only fields that checkForOkEnabled tests get caret listeners; the script field has
            // none because a Script needs only a label.
            commandTextField.addCaretListener(new javax.swing.event.CaretListener()
            {
                public void caretUpdate(javax.swing.event.CaretEvent e)
                {
                    checkForOkEnabled();
                }
            });
        }
        return commandTextField;
    }

    /**
     *  This method initializes urlTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getUrlTextField()
    {
        if (urlTextField == null)
        {
            urlTextField = new JTextField();
            // Keeps OK in step with the URL, which a Web Page requires.
            urlTextField.setName("urlTextField");
            urlTextField.addCaretListener(new javax.swing.event.CaretListener()
            {
                public void caretUpdate(javax.swing.event.CaretEvent e)
                {
                    checkForOkEnabled();
                }
            });
        }
        return urlTextField;
    }

	/**
	 * This method initializes notesPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
    private JPanel getNotesPanel()
    {
		if (notesPanel == null)
		{
			notesIconLabel = new JLabel();
			// Loads the icon from the class path; the resource must be present when the panel is
			// built.
			notesIconLabel.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Log.gif")));
			FlowLayout notesLayout = new FlowLayout();
			notesLayout.setAlignment(java.awt.FlowLayout.LEFT);
			notesLayout.setVgap(0);
			notesLayout.setHgap(0);
			notesPanel = new JPanel();
			notesPanel.setLayout(notesLayout);
			// This name is the card key that the combo listener passes to show.
			notesPanel.setName("notesPanel");
			notesPanel.add(notesIconLabel, null);
			notesPanel.add(getEditNotesButton(), null);
		}
		return notesPanel;
	}

	/**
	 * This method initializes editNotesButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
    private JButton getEditNotesButton()
	{
		if (editNotesButton == null)
		{
			editNotesButton = new JButton();
			editNotesButton.setText("Edit Note");
			editNotesButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
				    // When editing, the selector is locked, so the Note card is reachable only for
				    // a NotesButton and the cast holds. The editor works on the real button, and
				    // the text is copied back once show returns.
				    if (button != null)
				    {
				        //  just call the note editor dialog on our button
				        new NoteEditorDialog(mainFrame, (NotesButton)button, true).show();
				        notes = ((NotesButton)button).getNotes();
				    }
				    else
				    {
				        //  we have to hard-work to involve the note editor
				        NotesButton temp = new NotesButton(mainFrame, 
				                labelTextField.getText(), null, notes);
				        // For a new button, a throwaway NotesButton carries the current label and
				        // notes into the editor and back out; it is not kept.
				        new NoteEditorDialog(mainFrame, temp, true).show();
				        // The edited text stays in the notes field until OK or getButton uses it.
				        notes = temp.getNotes();
				    }
				}
			});
		}
		return editNotesButton;
	}

	/**
	 * This method initializes httpPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
    private JPanel getHttpPanel()
	{
		if (httpPanel == null)
		{
			httpIconLabel = new JLabel();
			httpIconLabel.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/WebComponent16.gif")));
			httpPanel = new JPanel();
			httpPanel.setLayout(new BorderLayout());
			httpPanel.setName("httpPanel");
			httpPanel.add(httpIconLabel, java.awt.BorderLayout.WEST);
			httpPanel.add(getUrlTextField(), java.awt.BorderLayout.CENTER);
		}
		return httpPanel;
	}

	/**
	 * This method initializes browserButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
    private JButton getBrowserButton()
	{
		if (browserButton == null)
		{
			browserButton = new JButton();
			browserButton.setText("Change Browser");
			browserButton.setEnabled(false);
			browserButton.setMargin(new java.awt.Insets(0,5,0,5));
			// Starts hidden and disabled, and the combo listener hides and disables it again on
			// each kind change.
			browserButton.setVisible(false);
			browserButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
				    // The prompt is pre-filled with the browser command the options object
				    // currently reports.
				    String cmd = JOptionPane.showInputDialog(thisdialog, 
				    		"Enter a command that will start your web browser.\n" +
							"(Or enter a blank command to reset to default.)", 
							mainFrame.options.getBrowserString());
				    // Null means the prompt was cancelled, so the stored browser command is left
				    // unchanged.
				    if (cmd != null)
				    {
				        // The command is stored trimmed. A blank entry removes the preference
				        // instead, falling back to whatever default the options use.
				        if (cmd.trim().length() > 0)
				        {
				            mainFrame.options.getPreferences().put("browsercommand", cmd.trim());
				        }
				        else
				        {
				            mainFrame.options.getPreferences().remove("browsercommand");
				        }
				    }
				}
			});
		}
		return browserButton;
	}

	/**
	 * This method initializes browserPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
    private JPanel getBrowserPanel()
	{
		if (browserPanel == null)
		{
			FlowLayout browserLayout = new FlowLayout();
			// A 15-pixel gap keeps the browser button apart from the combo box beside it.
			browserLayout.setHgap(15);
			browserLayout.setAlignment(java.awt.FlowLayout.LEFT);
			browserLayout.setVgap(0);
			browserPanel = new JPanel();
			browserPanel.setLayout(browserLayout);
			browserPanel.add(getBrowserButton(), null);
		}
		return browserPanel;
	}

	/**
	 * This method initializes commandPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
    private JPanel getCommandPanel()
	{
		if (commandPanel == null)
		{
			commandIconLabel = new JLabel();
			commandIconLabel.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Command16.gif")));
			commandPanel = new JPanel();
			commandPanel.setLayout(new BorderLayout());
			// Card key used when Command is selected.
			commandPanel.setName("commandPanel");
			commandPanel.add(commandIconLabel, java.awt.BorderLayout.WEST);
			commandPanel.add(getCommandTextField(), java.awt.BorderLayout.CENTER);
		}
		return commandPanel;
	}

	/**
	 * This method initializes scriptPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
    private JPanel getScriptPanel()
	{
		if (scriptPanel == null)
		{
			scriptIconLabel = new JLabel();
			scriptIconLabel.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/runbatch.gif")));
			scriptPanel = new JPanel();
			scriptPanel.setLayout(new BorderLayout());
			scriptPanel.setName("scriptPanel");
			scriptPanel.add(scriptIconLabel, java.awt.BorderLayout.WEST);
			scriptPanel.add(getScriptTextField(), java.awt.BorderLayout.CENTER);
			// The chooser button sits east of the script field, beside it.
			scriptPanel.add(getScriptButton(), java.awt.BorderLayout.EAST);
		}
		return scriptPanel;
	}

	/**
	 * This method initializes scriptButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
    private JButton getScriptButton()
	{
		if (scriptButton == null)
		{
			scriptButton = new JButton();
			scriptButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Open16.gif")));
			scriptButton.setMargin(new java.awt.Insets(0,0,0,0));
			scriptButton.setToolTipText("Choose File...");
			scriptButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// Opens a chooser starting from the current field text, filtered to .txt
					// files.
					String script = Utils.getPathFromChooser(thisdialog, JFileChooser.OPEN_DIALOG, "Script Filename", scriptTextField.getText(), "Text Files (*.txt)", ".txt");
					// A null result leaves the current filename untouched.
					if (script != null)
					{
					    scriptTextField.setText(script);
					}
				}
			});
		}
		return scriptButton;
	}

	/**
	 * This method initializes scriptTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
    private JTextField getScriptTextField()
	{
		if (scriptTextField == null)
		{
			// No caret listener is needed, since the script filename is not part of the OK rules.
			scriptTextField = new JTextField();
		}
		return scriptTextField;
	}

	/**
	 * This method initializes appPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getAppPanel()
	{
		if (appPanel == null)
		{
			appIconLabel = new JLabel();
			appIconLabel.setText("");
			appIconLabel.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/App16.gif")));
			appPanel = new JPanel();
			appPanel.setLayout(new BorderLayout());
			// Card key used when Application is selected.
			appPanel.setName("appPanel");
			appPanel.add(appIconLabel, java.awt.BorderLayout.WEST);
			appPanel.add(getAppTextField(), java.awt.BorderLayout.CENTER);
			appPanel.add(getAppChooserButton(), java.awt.BorderLayout.EAST);
		}
		return appPanel;
	}

	/**
	 * This method initializes appTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getAppTextField()
	{
		if (appTextField == null)
		{
			appTextField = new JTextField();
			// Keeps OK in step with the application path, which an Application button requires.
			appTextField.addCaretListener(new javax.swing.event.CaretListener()
			{
				public void caretUpdate(javax.swing.event.CaretEvent e)
				{
				    checkForOkEnabled();
				}
			});
		}
		return appTextField;
	}

	/**
	 * This method initializes appChooserButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getAppChooserButton()
	{
		if (appChooserButton == null)
		{
			appChooserButton = new JButton();
			appChooserButton.setIcon(new ImageIcon(getClass().getResource("/garrovo/images/Open16.gif")));
			appChooserButton.setMargin(new java.awt.Insets(0,0,0,0));
			appChooserButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					String filtername = null;
					String filterext = null;
					// The .exe filter is used only when the OS name contains "Windows"; elsewhere
					// both filter arguments stay null.
					if (System.getProperty("os.name").indexOf("Windows") != -1)
					{
						filtername = "Executable files (*.exe)";
						filterext = ".exe";
					}
					// Starts from the current path in the field; the chooser is parented to the
					// main frame.
					String newapp = Utils.getPathFromChooser(mainFrame, JFileChooser.OPEN_DIALOG, "Choose Application", appTextField.getText(), filtername, filterext);
					// A null result, such as a cancelled chooser, keeps the existing path; setText
					// also fires the caret check for OK.
					if (newapp != null) appTextField.setText(newapp);
				}
			});
		}
		return appChooserButton;
	}

}
