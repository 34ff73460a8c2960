/*
 * A modal dialog wraps a JColorChooser reduced to its first panel, with two swatch buttons on the
 * left showing the current choice and the starting color. The constructor builds the widgets,
 * setColor paints both swatches, and a selection listener keeps the "Choice" swatch in step as the
 * user picks. Callers use showDialog, or call show() and then getColor(). The canceled flag, reset
 * on each show() and cleared only by OK, decides whether getColor returns the picked color or
 * null.
 */
package garrovo;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A color chooser dialog that shows the chosen and the original color side by side
 */
public class CustomColorChooser extends javax.swing.JDialog {

    private JPanel jPanel3;
    private JPanel jPanel2;
    private JPanel jPanel1;
    private JButton okButton;
    private JButton originalButton;
    private JPanel jPanel31;
    private JColorChooser colorChooser;
    private JButton cancelButton;
    private JLabel jLabel11;
    private JLabel jLabel1;
    private JButton chosenButton;

    /**
     * Starts true and is set false only by the OK handler, so closing by Cancel or the window's
     * close box makes getColor return null.
     */
    private boolean canceled = true;

    /**
     * Creates new form CustomColorChooser
     */
    public CustomColorChooser(java.awt.Frame parent, boolean modal, String title, java.awt.Color color) {
        super(parent, modal);
        initComponents();
        setTitle(title);
        // Pressing Enter in the dialog fires OK, which counts as accepting the color.
        getRootPane().setDefaultButton(okButton);

        // An empty panel replaces the chooser's built-in preview; the two swatch buttons show the
        // colors instead.
        colorChooser.setPreviewPanel(new JPanel());
        setColor(color);
        // Keep only the first chooser panel
        AbstractColorChooserPanel[] choosers = colorChooser.getChooserPanels();
        // Starts at 1 so panel 0 is kept; with three panels, indices 1 and 2 are removed. The
        // array was fetched before any removal, so its indices stay valid during the loop.
        for (int i = 1; i < choosers.length; i ++)
            colorChooser.removeChooserPanel(choosers[i]);
        colorChooser.getSelectionModel().addChangeListener(
            new ChangeListener() {
                public void stateChanged(ChangeEvent evt) {
                    // Runs on every selection change, including the reset done by the "Original"
                    // swatch.
                    chosenButton.setBackground(colorChooser.getColor());
                }
            }
        );
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Shows a color chooser dialog to the user, and returns the color they chose
     * @return null if the user cancels
     */
    public static java.awt.Color showDialog(java.awt.Frame parent, String title, java.awt.Color color) {
        CustomColorChooser ccc = new CustomColorChooser(parent, true, title, color);
        // The dialog was built modal, so show() blocks until closeDialog hides it, and the color
        // is read only after that.
        ccc.show();
        return ccc.getColor();
    }

    /**
     * Sets the chosen color for the dialog
     */
    public void setColor(java.awt.Color color) {
        colorChooser.setColor(color);
        chosenButton.setBackground(color);
        // The original swatch's background is the color the "Original" handler restores, so
        // calling setColor again also moves that reference.
        originalButton.setBackground(color);
    }

    public void show() {
        // Reset on each showing, so an OK from an earlier showing does not carry over to a dialog
        // reopened and then cancelled.
        canceled = true;
        super.show();
    }

    /**
     * Returns the chosen color, or null if the user cancelled.
     */
    public java.awt.Color getColor() {
        if (canceled)
            return null;
        return colorChooser.getColor();
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        colorChooser = new JColorChooser();
        jPanel1 = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        jPanel2 = new JPanel();
        jPanel3 = new JPanel();
        jLabel1 = new JLabel();
        chosenButton = new JButton();
        jPanel31 = new JPanel();
        jLabel11 = new JLabel();
        originalButton = new JButton();
        
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });
        
        getContentPane().add(colorChooser, "Center");
        
        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        
        jPanel1.add(okButton);
        
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        
        jPanel1.add(cancelButton);
        
        getContentPane().add(jPanel1, "South");
        
        // Two rows and as many columns as needed, putting the "Choice" panel above the "Original"
        // panel.
        jPanel2.setLayout(new GridLayout(2, 0));
        jPanel2.setBorder(new EmptyBorder(new java.awt.Insets(5, 5, 5, 5)));
        jPanel3.setLayout(new BorderLayout());
        jLabel1.setText("Choice");
        jPanel3.add(jLabel1, "North");
        
        chosenButton.setFocusPainted(false);
        // The swatches are color displays; they don't take focus when clicked.
        chosenButton.setRequestFocusEnabled(false);
        jPanel3.add(chosenButton, "Center");
        jPanel2.add(jPanel3);
        jPanel31.setLayout(new BorderLayout());
        jLabel11.setText("Original");
        jPanel31.add(jLabel11, "North");
        
        originalButton.setFocusPainted(false);
        originalButton.setRequestFocusEnabled(false);
        originalButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                originalButtonActionPerformed(evt);
            }
        });
        
        jPanel31.add(originalButton, "Center");
        jPanel2.add(jPanel31);
        getContentPane().add(jPanel2, "West");
    }//GEN-END:initComponents

    private void originalButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_originalButtonActionPerformed

        chosenButton.setBackground(originalButton.getBackground());
        colorChooser.setColor(originalButton.getBackground());

    }//GEN-LAST:event_originalButtonActionPerformed

    private void okButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed

        // Set before closing so that getColor, called after show() returns, sees the acceptance.
        canceled = false;
        closeDialog(null);

    }//GEN-LAST:event_okButtonActionPerformed

    private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed

        closeDialog(null);

    }//GEN-LAST:event_cancelButtonActionPerformed

    /**
     * Closes the dialog
     */
    private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog

        // The event argument is unused; the button handlers pass null.
        setVisible(false);
        dispose();

    }//GEN-LAST:event_closeDialog

}
