/*
 * Builds a modal Swing dialog that shows four two-choice terminal settings (backspace code, local
 * echo, line wrap and line mode) as pairs of radio buttons, above an OK and a Cancel button. The
 * constructor calls initialize, which installs the content pane. Each private getter creates its
 * component on first call, caches it in a field and returns it, so asking for the content pane
 * builds the whole component tree top-down once. Labels sit in one four-row column and the radio
 * pairs in a matching four-row column, so the row orders in the two getters must stay in step.
 * Each pair starts with exactly one button preselected.
 */
package garrovo.term2;

import garrovo.Controller;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * This is the main Terminal Setup dialog. Shows terminal settings such as
 * BackSpaceKey, Local Echo, Line Wrap and Line Mode.
 */
public class TermSetupDialog extends JDialog
{
	/**
	 * JDialog is Serializable, so the class declares an explicit version id.
	 */
	private static final long serialVersionUID = 1L;
    
	/**
	 * Each component field stays null until its getter first runs; the getters test for null so
	 * they build once and hand back the same instance afterwards.
	 */
	private JPanel jContentPane = null;
    private JPanel jPanel = null;
    private JPanel jPanel1 = null;
    private JPanel jPanel2 = null;
    private JLabel jLabel = null;
    private JLabel jLabel1 = null;
    private JLabel jLabel2 = null;
    private JLabel jLabel3 = null;
    private JPanel jPanel3 = null;
    private JPanel jPanel4 = null;
    private JPanel jPanel5 = null;
    private JPanel jPanel6 = null;
    /**
     * Radio buttons come in pairs, and each pair's panel getter joins them in a ButtonGroup so
     * that selecting one clears the other.
     */
    private JRadioButton backspaceCtrlHRadioButton = null;
    private JRadioButton backspaceCtrlQuestionRadioButton = null;
    private JRadioButton localEchoOnRadioButton = null;
    private JRadioButton localEchoOffRadioButton = null;
    private JRadioButton lineWrapOnRadioButton = null;
    private JRadioButton lineWrapOffRadioButton = null;
    private JRadioButton lineModeOnRadioButton = null;
    private JRadioButton lineModeOffRadioButton = null;
    private JPanel jPanel7 = null;
    private JButton okButton = null;
    private JButton cancelButton = null;
    private Controller controller;

    public TermSetupDialog(Frame owner, Controller controller)
    {
        // Passing the owner frame ties the dialog to it, so the dialog stays in front of that
        // frame.
        super(owner);
        this.controller = controller;
        // initialize must run before the next line: it creates okButton through getJContentPane,
        // getJPanel and getJPanel7, and before this call okButton is still null.
        initialize();
        // Makes pressing Enter in the dialog activate OK.
        getRootPane().setDefaultButton(okButton); 
        // Packing after the content pane is installed sizes the dialog to the preferred sizes of
        // the built components; centring on the next line needs that final size, so the order
        // matters.
        this.pack();
        // Centres the dialog over the owner frame, or on screen when the owner is null.
        this.setLocationRelativeTo(owner);
    }
    
    /**
     * This method initializes this
     */
    private void initialize()
    {
        this.setTitle("Terminal Setup");
        // Because the dialog is modal, a later setVisible(true) blocks the caller until the dialog
        // is hidden.
        this.setModal(true);
        // Calling getJContentPane here is what triggers construction of every nested panel and
        // button.
        this.setContentPane(getJContentPane());
    }

    /**
     * This method initializes jContentPane	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJContentPane()
    {
        if (jContentPane == null)
        {
            jContentPane = new JPanel();
            jContentPane.setLayout(new BorderLayout());
            // Ten pixels of empty space on every side separate the controls from the dialog edge.
            jContentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            jContentPane.add(getJPanel(), BorderLayout.CENTER);
        }
        return jContentPane;
    }

    /**
     * This method initializes jPanel	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJPanel()
    {
        if (jPanel == null)
        {
            // Five pixels separate the label column from the controls, and ten pixels separate
            // them from the OK/Cancel row.
            BorderLayout borderLayout = new BorderLayout();
            borderLayout.setHgap(5);
            borderLayout.setVgap(10);
            jPanel = new JPanel();
            jPanel.setLayout(borderLayout);
            // Labels go WEST so they take only their preferred width, and the radio column in
            // CENTER gets the rest; both regions receive the same height, which lets their four
            // rows line up.
            jPanel.add(getJPanel1(), BorderLayout.WEST);
            jPanel.add(getJPanel2(), BorderLayout.CENTER);
            jPanel.add(getJPanel7(), BorderLayout.SOUTH);
        }
        return jPanel;
    }

    /**
     * This method initializes jPanel1	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJPanel1()
    {
        if (jPanel1 == null)
        {
            jLabel3 = new JLabel();
            jLabel3.setText("Backspace Key:");
            jLabel2 = new JLabel();
            jLabel2.setText("Line Mode:");
            jLabel1 = new JLabel();
            jLabel1.setText("Line Wrap:");
            jLabel = new JLabel();
            jLabel.setText("Local Echo:");
            GridLayout gridLayout1 = new GridLayout();
            // With rows fixed at 4 and the column count left at 0, GridLayout derives one column:
            // (4 components + 4 - 1) / 4 = 1.
            gridLayout1.setRows(4);
            gridLayout1.setVgap(2);
            jPanel1 = new JPanel();
            jPanel1.setLayout(gridLayout1);
            // The order here is backspace, local echo, line wrap, line mode; getJPanel2 adds its
            // rows in the same order, so moving a label means moving its row there too.
            jPanel1.add(jLabel3, null);
            jPanel1.add(jLabel, null);
            jPanel1.add(jLabel1, null);
            jPanel1.add(jLabel2, null);
        }
        return jPanel1;
    }

    /**
     * This method initializes jPanel2	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJPanel2()
    {
        if (jPanel2 == null)
        {
            GridLayout gridLayout = new GridLayout();
            gridLayout.setRows(4);
            // Same row count and gap as the label grid, so row n here is as tall as label n and
            // sits at the same height.
            gridLayout.setVgap(2);
            jPanel2 = new JPanel();
            jPanel2.setLayout(gridLayout);
            // jPanel6 holds backspace, jPanel5 local echo, jPanel3 line wrap and jPanel4 line
            // mode, which matches the label order.
            jPanel2.add(getJPanel6(), null);
            jPanel2.add(getJPanel5(), null);
            jPanel2.add(getJPanel3(), null);
            jPanel2.add(getJPanel4(), null);
        }
        return jPanel2;
    }

    /**
     * This method initializes jPanel3	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJPanel3()
    {
        if (jPanel3 == null)
        {
            GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
            // The second cell gets weightx 1.0, so all spare width goes to it, and anchor WEST
            // keeps its button at the left; with no weight, GridBagLayout would centre the pair.
            // The five-pixel left inset spaces it from the first button.
            gridBagConstraints5.gridx = 1;
            gridBagConstraints5.weightx = 1.0;
            gridBagConstraints5.anchor = GridBagConstraints.WEST;
            gridBagConstraints5.insets = new Insets(0, 5, 0, 0);
            gridBagConstraints5.gridy = 0;
            GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
            gridBagConstraints4.gridx = 0;
            gridBagConstraints4.gridy = 0;
            jPanel3 = new JPanel();
            jPanel3.setLayout(new GridBagLayout());
            // Line wrap On sits in column 0 with default constraints, sized to its preferred
            // width.
            jPanel3.add(getLineWrapOnRadioButton(), gridBagConstraints4);
            jPanel3.add(getLineWrapOffRadioButton(), gridBagConstraints5);
            // A local group is enough, because adding a button stores the group in that button's
            // model, which keeps it reachable. The fields used below are non-null only because the
            // getters on the preceding lines created them.
            ButtonGroup g = new ButtonGroup();
            g.add(lineWrapOnRadioButton);
            g.add(lineWrapOffRadioButton);
        }
        return jPanel3;
    }

    /**
     * This method initializes jPanel4	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJPanel4()
    {
        if (jPanel4 == null)
        {
            GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
            gridBagConstraints7.gridx = 1;
            gridBagConstraints7.weightx = 1.0;
            gridBagConstraints7.anchor = GridBagConstraints.WEST;
            gridBagConstraints7.insets = new Insets(0, 5, 0, 0);
            gridBagConstraints7.gridy = 0;
            GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
            gridBagConstraints6.gridx = 0;
            gridBagConstraints6.gridy = 0;
            jPanel4 = new JPanel();
            jPanel4.setLayout(new GridBagLayout());
            // Same layout as the line wrap row: On goes in column 0 and Off in the weighted column
            // 1.
            jPanel4.add(getLineModeOnRadioButton(), gridBagConstraints6);
            jPanel4.add(getLineModeOffRadioButton(), gridBagConstraints7);
            // If both buttons of a pair were selected before being added, the group would clear
            // the one added later; here only Off is preselected, so both keep their state.
            ButtonGroup g = new ButtonGroup();
            g.add(lineModeOnRadioButton);
            g.add(lineModeOffRadioButton);
        }
        return jPanel4;
    }

    /**
     * This method initializes jPanel5	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJPanel5()
    {
        if (jPanel5 == null)
        {
            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.gridy = 0;
            gridBagConstraints3.weightx = 1.0;
            gridBagConstraints3.anchor = GridBagConstraints.WEST;
            gridBagConstraints3.insets = new Insets(0, 5, 0, 0);
            gridBagConstraints3.gridx = 1;
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.gridy = 0;
            gridBagConstraints2.gridx = 0;
            jPanel5 = new JPanel();
            jPanel5.setLayout(new GridBagLayout());
            // Local echo row, laid out like the other pairs.
            jPanel5.add(getLocalEchoOnRadioButton(), gridBagConstraints2);
            jPanel5.add(getLocalEchoOffRadioButton(), gridBagConstraints3);
            ButtonGroup g = new ButtonGroup();
            g.add(localEchoOnRadioButton);
            g.add(localEchoOffRadioButton);
        }
        return jPanel5;
    }

    /**
     * This method initializes jPanel6	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJPanel6()
    {
        if (jPanel6 == null)
        {
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridy = 0;
            gridBagConstraints1.weightx = 1.0;
            gridBagConstraints1.anchor = GridBagConstraints.WEST;
            gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
            gridBagConstraints1.gridx = 1;
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridy = 0;
            gridBagConstraints.gridx = 0;
            jPanel6 = new JPanel();
            jPanel6.setLayout(new GridBagLayout());
            // Backspace row: Control-H in column 0 and Control-? in the weighted column 1.
            jPanel6.add(getBackspaceCtrlHRadioButton(), gridBagConstraints);
            jPanel6.add(getBackspaceCtrlQuestionRadioButton(), gridBagConstraints1);
            // The Control-? button is preselected, so adding it leaves the group with that
            // selection.
            ButtonGroup g = new ButtonGroup();
            g.add(backspaceCtrlHRadioButton);
            g.add(backspaceCtrlQuestionRadioButton);
        }
        return jPanel6;
    }

    /**
     * This method initializes backspaceCtrlHRadioButton	
     * 	
     * @return javax.swing.JRadioButton	
     */
    private JRadioButton getBackspaceCtrlHRadioButton()
    {
        if (backspaceCtrlHRadioButton == null)
        {
            backspaceCtrlHRadioButton = new JRadioButton();
            backspaceCtrlHRadioButton.setText("Control-H");
        }
        return backspaceCtrlHRadioButton;
    }

    /**
     * This method initializes backspaceCtrlQuestionRadioButton	
     * 	
     * @return javax.swing.JRadioButton	
     */
    private JRadioButton getBackspaceCtrlQuestionRadioButton()
    {
        if (backspaceCtrlQuestionRadioButton == null)
        {
            backspaceCtrlQuestionRadioButton = new JRadioButton();
            backspaceCtrlQuestionRadioButton.setText("Control-?");
            // Control-? is the preselected backspace choice, so Control-H starts cleared.
            backspaceCtrlQuestionRadioButton.setSelected(true);
        }
        return backspaceCtrlQuestionRadioButton;
    }

    /**
     * This method initializes localEchoOnRadioButton	
     * 	
     * @return javax.swing.JRadioButton	
     */
    private JRadioButton getLocalEchoOnRadioButton()
    {
        if (localEchoOnRadioButton == null)
        {
            localEchoOnRadioButton = new JRadioButton();
            localEchoOnRadioButton.setText("On");
        }
        return localEchoOnRadioButton;
    }

    /**
     * This method initializes localEchoOffRadioButton	
     * 	
     * @return javax.swing.JRadioButton	
     */
    private JRadioButton getLocalEchoOffRadioButton()
    {
        if (localEchoOffRadioButton == null)
        {
            localEchoOffRadioButton = new JRadioButton();
            localEchoOffRadioButton.setText("Off");
            // Local echo starts Off.
            localEchoOffRadioButton.setSelected(true);
        }
        return localEchoOffRadioButton;
    }

    /**
     * This method initializes lineWrapOnRadioButton	
     * 	
     * @return javax.swing.JRadioButton	
     */
    private JRadioButton getLineWrapOnRadioButton()
    {
        if (lineWrapOnRadioButton == null)
        {
            lineWrapOnRadioButton = new JRadioButton();
            lineWrapOnRadioButton.setText("On");
            // Line wrap starts On; it is the only pair whose On button is the default.
            lineWrapOnRadioButton.setSelected(true);
        }
        return lineWrapOnRadioButton;
    }

    /**
     * This method initializes lineWrapOffRadioButton	
     * 	
     * @return javax.swing.JRadioButton	
     */
    private JRadioButton getLineWrapOffRadioButton()
    {
        if (lineWrapOffRadioButton == null)
        {
            lineWrapOffRadioButton = new JRadioButton();
            lineWrapOffRadioButton.setText("Off");
        }
        return lineWrapOffRadioButton;
    }

    /**
     * This method initializes lineModeOnRadioButton	
     * 	
     * @return javax.swing.JRadioButton	
     */
    private JRadioButton getLineModeOnRadioButton()
    {
        if (lineModeOnRadioButton == null)
        {
            lineModeOnRadioButton = new JRadioButton();
            lineModeOnRadioButton.setText("On");
        }
        return lineModeOnRadioButton;
    }

    /**
     * This method initializes lineModeOffRadioButton	
     * 	
     * @return javax.swing.JRadioButton	
     */
    private JRadioButton getLineModeOffRadioButton()
    {
        if (lineModeOffRadioButton == null)
        {
            lineModeOffRadioButton = new JRadioButton();
            lineModeOffRadioButton.setText("Off");
            // Line mode starts Off.
            lineModeOffRadioButton.setSelected(true);
        }
        return lineModeOffRadioButton;
    }

    /**
     * This method initializes jPanel7	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJPanel7()
    {
        if (jPanel7 == null)
        {
        	// The default FlowLayout centres the buttons, and vgap 0 drops its top and bottom
        	// padding, so the space above the row comes only from the outer layout's ten-pixel
        	// vgap.
        	FlowLayout flowLayout = new FlowLayout();
        	flowLayout.setVgap(0);
            jPanel7 = new JPanel();
            jPanel7.setLayout(flowLayout);
            // OK is added before Cancel, so it is drawn on the left.
            jPanel7.add(getOkButton(), null);
            jPanel7.add(getCancelButton(), null);
        }
        return jPanel7;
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
            // The constructor makes this instance the root pane's default button.
            okButton.setText("OK");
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
        }
        return cancelButton;
    }
}
