package garrovo.map;

import garrovo.CustomColorChooser;
import garrovo.MainFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Legend of the link types: one row per type with a check box choosing whether links of that type
 * are shown, and a color swatch that opens a color chooser. Changes are written straight into the
 * given arrays and the refresh action is run after each one.
 */
public class LinkLegendDialog extends JDialog {

    private MainFrame mainFrame;
    private boolean[] selectedLinkTypes;
    private Color[] linkColors;
    private Runnable refreshAction = null;
    private Runnable closeAction = null;

    // Variables declaration
    private JPanel jPanel1;
    private JPanel typePanel;
    private JPanel jPanel2;
    private JLabel jLabel1;
    private JCheckBox[] typeCheckBoxes;
    private JButton[] colorButtons;
    private JButton closeButton;
    // End of variables declaration

    public LinkLegendDialog(MainFrame parent, boolean modal, boolean[] selectedLinkTypes, Color[] linkColors) {
        super(parent, modal);
        this.mainFrame = parent;
        this.selectedLinkTypes = selectedLinkTypes;
        this.linkColors = linkColors;
        initComponents();
    }

    /** The action run after a link type is shown, hidden or given a new color */
    public void setRefreshAction(Runnable r) {
        refreshAction = r;
    }

    /** The action run when the dialog closes */
    public void setCloseAction(Runnable r) {
        closeAction = r;
    }

    private void initComponents() {
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        typePanel = new JPanel();
        jPanel2 = new JPanel();
        closeButton = new JButton();
        typeCheckBoxes = new JCheckBox[MapLink.typeNames.length];
        colorButtons = new JButton[MapLink.typeNames.length];

        setTitle("Link Legend");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jPanel1.setLayout(new BorderLayout(10, 5));
        jPanel1.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));

        jLabel1.setText("Links shown and their colors:");
        jPanel1.add(jLabel1, "North");

        typePanel.setLayout(new GridLayout(0, 2, 5, 2));
        for (int i = 0; i < MapLink.typeNames.length; i++) {
            final int type = i;
            typeCheckBoxes[i] = new JCheckBox(MapLink.typeNames[i]);
            typeCheckBoxes[i].setSelected(selectedLinkTypes[i]);
            typeCheckBoxes[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    typeCheckBoxActionPerformed(type);
                }
            });
            typePanel.add(typeCheckBoxes[i]);

            colorButtons[i] = new JButton();
            colorButtons[i].setPreferredSize(new Dimension(40, 16));
            colorButtons[i].setBorder(new LineBorder(Color.black));
            colorButtons[i].setBackground(linkColors[i]);
            colorButtons[i].setToolTipText("Change the color of " + MapLink.typeNames[i] + " links");
            colorButtons[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    colorButtonActionPerformed(type);
                }
            });
            typePanel.add(colorButtons[i]);
        }
        jPanel1.add(typePanel, "Center");

        // A FlowLayout alignment of 2 is RIGHT.
        jPanel2.setLayout(new FlowLayout(2, 0, 0));
        closeButton.setText("Close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeDialog(null);
            }
        });
        jPanel2.add(closeButton);
        jPanel1.add(jPanel2, "South");

        getContentPane().add(jPanel1, "Center");

        pack();
    }

    private void typeCheckBoxActionPerformed(int type) {
        selectedLinkTypes[type] = typeCheckBoxes[type].isSelected();
        if (refreshAction != null) refreshAction.run();
    }

    private void colorButtonActionPerformed(int type) {
        Color c = CustomColorChooser.showDialog(mainFrame, MapLink.typeNames[type] + " Link Color", linkColors[type]);
        if (c != null) {
            linkColors[type] = c;
            colorButtons[type].setBackground(c);
            if (refreshAction != null) refreshAction.run();
        }
    }

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {
        setVisible(false);
        dispose();
        if (closeAction != null) closeAction.run();
    }
}
