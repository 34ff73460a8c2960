/*
 * Implements a modal dialog for entering or editing one poll command: a command string, a search
 * filter, and a filter mode chosen with two radio buttons. The Swing components are built lazily
 * by getter methods, all reached from initialize through the content pane, so every component
 * field stays null until initialize has run. One constructor starts a blank dialog for a new
 * command; the other loads an existing PollCommand, and OK writes the edited values straight back
 * into that object. For a new command, the caller reads getNewCommand after the dialog closes.
 * checkFields runs on every caret change in the command field, so OK is enabled only while that
 * field holds non-blank text.
 */
package garrovo.poller;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class CommandDialog extends JDialog
{

    private static final long serialVersionUID = 1L;
    private JPanel jContentPane = null;
    private JPanel jPanel = null;
    private JPanel topLeftPanel = null;
    private JLabel commandLabel = null;
    private JTextField commandTextField = null;
    private JLabel searchFilterLabel = null;
    private JTextField searchFilterTextField = null;
    private JPanel topRightPanel = null;
    private JPanel searchFilterPanel = null;
    private JPanel filterTypePanel = null;
    private ButtonGroup filterTypeButtonGroup = null;
    private JRadioButton simpleFilterRadioButton = null;
    private JRadioButton regexFilterRadioButton = null;
    private JPanel jPanel1 = null;
    private JPanel jPanel11 = null;
    private JButton okButton = null;
    private JButton cancelButton = null;
    private JLabel statusLabel = null;
    /**
     * Starts true, so closing with Cancel or the window's close control leaves it true; only the
     * OK handler clears it.
     */
    private boolean canceled = true;
    /**
     * Holds the command being edited, or null when a new one is being created; getNewCommand and
     * the OK handler both branch on this.
     */
    private PollCommand command;

    public CommandDialog(JDialog owner)
    {
        // A modal dialog blocks the caller's setVisible(true) until closeDialog hides it, so the
        // caller can read results right after showing it.
        super(owner, true);
        this.initialize();
        this.setLocationRelativeTo(owner);
        // Must follow initialize, because checkFields uses statusLabel and okButton, which are
        // created only while the content pane is built.
        checkFields();
    }

    public CommandDialog(JDialog owner, PollCommand command)
    {
        super(owner, true);
        this.command = command;
        this.initialize();
        // The fields are filled only after initialize, because the text fields and radio buttons
        // do not exist before then.
        this.commandTextField.setText(command.command);
        this.searchFilterTextField.setText(command.filter);
        // Selecting regex deselects simple through the button group; any other filter mode keeps
        // the default simple selection.
        this.regexFilterRadioButton.setSelected(command.filtermode==PollCommand.REGEXFILTER);
        this.setLocationRelativeTo(owner);
        checkFields();
    }

    /**Returns a new command when the dialog was confirmed without an existing command,
     * otherwise null.  Filter mode 0 is simple, 1 is regex.
    */
    public PollCommand getNewCommand()
    {
        // When editing, the OK handler has already written the changes into the passed command, so
        // this returns null and the caller keeps using its own reference.
        if (canceled || command!=null)
            return null;
        PollCommand newCommand = new PollCommand(commandTextField.getText(), searchFilterTextField.getText(),
                simpleFilterRadioButton.isSelected() ? PollCommand.SIMPLEFILTER : PollCommand.REGEXFILTER);
        return newCommand;
    }

    private void initialize()
    {
        this.setTitle("Polling Command");
        this.setResizable(false);
        this.setContentPane(getJContentPane());
        // pack sizes the dialog from the preferred sizes, so the 300x20 preferred size of the
        // command field sets the dialog's width.
        this.pack();
    }

    private JPanel getJContentPane()
    {
        // Each getter builds its component only on first call and returns the same instance
        // afterward, so repeated calls never duplicate components.
        if (jContentPane == null)
        {
            BorderLayout borderLayout = new BorderLayout();
            borderLayout.setVgap(10);
            jContentPane = new JPanel();
            jContentPane.setLayout(borderLayout);
            jContentPane
                    .setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            jContentPane.add(getJPanel(), BorderLayout.CENTER);
            jContentPane.add(getJPanel1(), BorderLayout.SOUTH);
        }
        return jContentPane;
    }

    private JPanel getJPanel()
    {
        if (jPanel == null)
        {
            BorderLayout borderLayout5 = new BorderLayout();
            borderLayout5.setHgap(10);
            jPanel = new JPanel();
            jPanel.setOpaque(false);
            jPanel.setLayout(borderLayout5);
            jPanel.add(getTopLeftPanel(), BorderLayout.WEST);
            jPanel.add(getTopRightPanel(), BorderLayout.CENTER);
        }
        return jPanel;
    }

    private JPanel getTopLeftPanel()
    {
        if (topLeftPanel == null)
        {
            searchFilterLabel = new JLabel();
            searchFilterLabel.setDisplayedMnemonic(KeyEvent.VK_F);
            searchFilterLabel.setText("Search Filter");
            // The search filter field is created here through its getter; getSearchFilterPanel
            // later receives this same instance and places it beside the radio buttons.
            searchFilterLabel.setLabelFor(getSearchFilterTextField());
            commandLabel = new JLabel();
            commandLabel.setDisplayedMnemonic(KeyEvent.VK_M);
            commandLabel.setText("Command");
            commandLabel.setLabelFor(getCommandTextField());
            GridLayout gridLayout = new GridLayout();
            gridLayout.setRows(2);
            gridLayout.setVgap(5);
            topLeftPanel = new JPanel();
            topLeftPanel.setOpaque(false);
            topLeftPanel.setLayout(gridLayout);
            topLeftPanel.add(commandLabel, null);
            topLeftPanel.add(searchFilterLabel, null);
        }
        return topLeftPanel;
    }

    private JTextField getCommandTextField()
    {
        if (commandTextField == null)
        {
            commandTextField = new JTextField();
            commandTextField.setPreferredSize(new Dimension(300,20));
            // Caret events fire on typing, deleting and pasting, so the OK button state follows
            // each edit to the command field.
            commandTextField.addCaretListener(new CaretListener()
            { public void caretUpdate(CaretEvent e)
            {
                checkFields();
            }});
        }
        return commandTextField;
    }

    /**Enables the OK button only when a command has been entered.
    */
    private void checkFields()
    {
        // The trim makes whitespace-only input such as "   " count as empty, which disables OK and
        // shows "No command".
        if (commandTextField.getText().trim().length()==0)
        {
            statusLabel.setText("No command");
            okButton.setEnabled(false);
        }
        else
        {
            statusLabel.setText("");
            okButton.setEnabled(true);
            // The default button is set only in the non-empty branch, so Enter confirms the dialog
            // only once a command has been entered.
            getRootPane().setDefaultButton(okButton);
        }
    }

    private JTextField getSearchFilterTextField()
    {
        if (searchFilterTextField == null)
            searchFilterTextField = new JTextField();
        return searchFilterTextField;
    }

    private JPanel getTopRightPanel()
    {
        if (topRightPanel == null)
        {
            GridLayout gridLayout1 = new GridLayout();
            gridLayout1.setRows(2);
            gridLayout1.setVgap(5);
            topRightPanel = new JPanel();
            topRightPanel.setOpaque(false);
            topRightPanel.setLayout(gridLayout1);
            topRightPanel.add(getCommandTextField(), null);
            topRightPanel.add(getSearchFilterPanel(), null);
        }
        return topRightPanel;
    }

    private JPanel getSearchFilterPanel()
    {
        if (searchFilterPanel == null)
        {
            BorderLayout borderLayout1 = new BorderLayout();
            borderLayout1.setHgap(5);
            searchFilterPanel = new JPanel();
            searchFilterPanel.setOpaque(false);
            searchFilterPanel.setLayout(borderLayout1);
            searchFilterPanel.add(getSearchFilterTextField(),
                    BorderLayout.CENTER);
            searchFilterPanel.add(getFilterTypePanel(), BorderLayout.EAST);
        }
        return searchFilterPanel;
    }

    private JPanel getFilterTypePanel()
    {
        if (filterTypePanel == null)
        {
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
            filterTypePanel = new JPanel();
            filterTypePanel.setLayout(new GridBagLayout());
            filterTypePanel.setOpaque(false);
            filterTypePanel.add(getSimpleFilterRadioButton(),
                    new GridBagConstraints());
            filterTypePanel.add(getRegexFilterRadioButton(), gridBagConstraints1);
            // The group makes the two radio buttons mutually exclusive; simple is preselected, so
            // one mode is always chosen.
            filterTypeButtonGroup = new ButtonGroup();
            filterTypeButtonGroup.add(simpleFilterRadioButton);
            filterTypeButtonGroup.add(regexFilterRadioButton);
        }
        return filterTypePanel;
    }

    private JRadioButton getSimpleFilterRadioButton()
    {
        if (simpleFilterRadioButton == null)
        {
            simpleFilterRadioButton = new JRadioButton();
            simpleFilterRadioButton.setOpaque(false);
            simpleFilterRadioButton.setSelected(true);
            simpleFilterRadioButton.setText("Simple");
            simpleFilterRadioButton.setMnemonic(KeyEvent.VK_S);
        }
        return simpleFilterRadioButton;
    }

    private JRadioButton getRegexFilterRadioButton()
    {
        if (regexFilterRadioButton == null)
        {
            regexFilterRadioButton = new JRadioButton();
            regexFilterRadioButton.setOpaque(false);
            regexFilterRadioButton.setText("Regex");
            regexFilterRadioButton.setMnemonic(KeyEvent.VK_R);
        }
        return regexFilterRadioButton;
    }

    private JPanel getJPanel1()
    {
        if (jPanel1 == null)
        {
            // statusLabel is created here, inside the lazy build of the bottom panel, which is why
            // checkFields cannot run before initialize.
            statusLabel = new JLabel();
            jPanel1 = new JPanel();
            jPanel1.setLayout(new BorderLayout());
            jPanel1.add(getJPanel11(), BorderLayout.EAST);
            jPanel1.add(statusLabel, BorderLayout.WEST);
        }
        return jPanel1;
    }

    private JPanel getJPanel11()
    {
        if (jPanel11 == null)
        {
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.insets = new Insets(0, 5, 0, 0);
            jPanel11 = new JPanel();
            jPanel11.setLayout(new GridBagLayout());
            jPanel11.add(getOkButton(), new GridBagConstraints());
            jPanel11.add(getCancelButton(), gridBagConstraints);
        }
        return jPanel11;
    }

    private JButton getOkButton()
    {
        if (okButton == null)
        {
            okButton = new JButton();
            // OK starts disabled, and each constructor's closing call to checkFields then enables
            // it only if the command field already has text.
            okButton.setEnabled(false);
            okButton.setText("OK");
            okButton.addActionListener(new ActionListener()
            { public void actionPerformed(ActionEvent e)
            {
                // Clearing canceled before closing is what lets getNewCommand return a command
                // once the modal call returns.
                canceled = false;
                if (command!=null)
                {
                    // An existing command is changed in place, so the caller's object already
                    // holds the new values when the dialog closes.
                    command.command = commandTextField.getText();
                    command.filter = searchFilterTextField.getText();
                    // The mode comes from the simple button alone: any state other than simple
                    // selected saves REGEXFILTER.
                    command.filtermode = simpleFilterRadioButton.isSelected() ?
                            PollCommand.SIMPLEFILTER : PollCommand.REGEXFILTER;
                }
                closeDialog();
            }});
        }
        return okButton;
    }

    private JButton getCancelButton()
    {
        if (cancelButton == null)
        {
            cancelButton = new JButton();
            cancelButton.setText("Cancel");
            cancelButton.addActionListener(new ActionListener()
            { public void actionPerformed(ActionEvent e)
            {
                closeDialog();
            }});
        }
        return cancelButton;
    }

    private void closeDialog() {
        // Hiding the dialog releases the caller blocked in setVisible(true); dispose then frees
        // the window's native resources.
        this.setVisible(false);
        this.dispose();
    }
}
