/*
 * Collects a command string through a dialog with a read-only instruction text above a text field
 * and Start and Cancel buttons. Start stays disabled until the field holds text, which is
 * rechecked on every caret update. Start copies the field into command and closes the dialog.
 * Cancel and the window's close button close it without setting command, so getCommand returns
 * null unless Start was pressed. For a modal dialog, setVisible(true) blocks until it closes,
 * after which the caller reads getCommand.
 */
package garrovo.watch;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Watch dialog.
 */
public class WatchDialog extends JDialog {
    /**
     * Stays null unless Start is pressed.
     */
    private String command = null;
    private JTextField watchCommand;
    private JPanel jPanel2;
    private JPanel jPanel1;
    private JButton okButton;
    private JTextArea instructions;
    private JPanel jPanel11;
    private JPanel jPanel10;
    private JPanel jPanel111;
    private JPanel instructionPanel;
    private JButton cancelButton;
    
    /** 
    * Creates a new dialog
    */
    public WatchDialog (java.awt.Frame parent, boolean modal)
    {
        super (parent, modal);
        
        initComponents ();
        
        // Pressing Enter triggers the default Start button, but only once it is enabled, that is,
        // once the field has text.
        watchCommand.grabFocus();
        getRootPane().setDefaultButton(okButton);
        
        // Centers the dialog on the parent, using the size fixed by pack in initComponents.
        setLocationRelativeTo (parent);
    }
    
    /** 
     * If Cancel not pressed, this method return the command from the text box.
     */
    public String getCommand() {
        return command;
    }

    /** 
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        jPanel1 = new JPanel ();
        instructionPanel = new JPanel ();
        instructions = new JTextArea ();
        jPanel2 = new JPanel ();
        watchCommand = new JTextField ();
        jPanel11 = new JPanel ();
        jPanel10 = new JPanel ();
        jPanel111 = new JPanel ();
        okButton = new JButton ();
        cancelButton = new JButton ();

        setTitle ("Watch");
        setResizable (false);
        // The window close box goes through the same close path as Cancel, leaving command unset.
        addWindowListener (new WindowAdapter ()
        {
            public void windowClosing (WindowEvent evt)
            {
                closeDialog (evt);
            }
        }
        );

        // Nesting: jPanel1 holds the instructions in its center and jPanel2 in its south; jPanel2
        // holds the field in its north and the buttons in its south, reached through jPanel11,
        // jPanel10 and jPanel111.
        jPanel1.setLayout (new BorderLayout (0, 5));

        jPanel1.setBorder (new EmptyBorder (new Insets (10, 10, 5, 10)));
        instructionPanel.setLayout (new BorderLayout ());

        instructionPanel.setBorder (new EmptyBorder (new Insets (0, 0, 10, 0)));
        instructions.setBackground (java.awt.Color.lightGray);
        instructions.setEditable (false);
        instructions.setLineWrap (true);
        instructions.setRows (3);
        instructions.setText ("CLI*manager will run this command repeatedly on all connected nodes, and generate statistics for all numeric fields in the response.");
        instructions.setWrapStyleWord (true);
        instructions.setOpaque(false);

        instructionPanel.add (instructions, BorderLayout.CENTER);

        jPanel1.add (instructionPanel, BorderLayout.CENTER);

        jPanel2.setLayout (new BorderLayout (0, 5));

        // Monospaced font for typing commands.
        watchCommand.setFont (new java.awt.Font ("Courier New", 0, 12));

        watchCommand.setMinimumSize (new java.awt.Dimension (100, 20));
        watchCommand.setPreferredSize (new java.awt.Dimension (300, 20));
        watchCommand.addCaretListener (new CaretListener ()
        {
            public void caretUpdate (CaretEvent evt)
            {
                watchCommandCaretUpdate (evt);
            }
        }
        );

        jPanel2.add (watchCommand, BorderLayout.NORTH);

        jPanel11.setLayout (new BorderLayout ());

        jPanel10.setLayout (new BorderLayout ());

        okButton.setFont (new java.awt.Font ("Dialog", 0, 12));

        okButton.setIcon (new javax.swing.ImageIcon (getClass ().getResource ("/garrovo/images/watch16.gif")));
        okButton.setText ("Start");
        // Starts disabled; the caret listener enables it once the field has text.
        okButton.setEnabled (false);
        okButton.addActionListener (new ActionListener ()
        {
            public void actionPerformed (ActionEvent evt)
            {
                okButtonActionPerformed (evt);
            }
        }
        );

        jPanel111.add (okButton);

        cancelButton.setFont (new java.awt.Font ("Dialog", 0, 12));

        cancelButton.setText ("Cancel");
        cancelButton.addActionListener (new ActionListener ()
        {
            public void actionPerformed (ActionEvent evt)
            {
                cancelButtonActionPerformed (evt);
            }
        }
        );

        jPanel111.add (cancelButton);

        jPanel10.add (jPanel111, BorderLayout.CENTER);

        jPanel11.add (jPanel10, BorderLayout.SOUTH);

        jPanel2.add (jPanel11, BorderLayout.SOUTH);

        jPanel1.add (jPanel2, BorderLayout.SOUTH);

        getContentPane().add (jPanel1, BorderLayout.CENTER);

        // Sizes the dialog to its contents' preferred sizes, which then stay fixed because the
        // dialog is not resizable.
        pack ();
    }
    
    private void watchCommandCaretUpdate (CaretEvent evt)
    {
    	// Caret updates fire on edits and on cursor moves; any character counts, so text made only
    	// of spaces enables Start.
    	okButton.setEnabled(watchCommand.getText().length() > 0);
    }
    
    private void okButtonActionPerformed (ActionEvent evt)
    {
    	// The text is stored exactly as typed, without trimming.
    	command = watchCommand.getText();
    	
    	closeDialog(null);
    }
    
    private void cancelButtonActionPerformed (ActionEvent evt)
    {
    	closeDialog(null);
    }
    
    /** Closes the dialog */
    private void closeDialog (WindowEvent evt)
    {
    	setVisible (false);
    	// After dispose, command can still be read through getCommand.
    	dispose ();
    }
    
}
