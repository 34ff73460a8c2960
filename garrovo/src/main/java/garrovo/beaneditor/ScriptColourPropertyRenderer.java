/*
 * A panel holding a colour swatch beside a combo box of colour names. The index selected points
 * into two parallel static arrays of names and colours, which must keep the same length and order.
 * Setters by name or by Color pick an index and push it into the combo box. The box's item event
 * then copies the index back into selected and repaints the swatch. Outside listeners attach to
 * that same combo box.
 */
package garrovo.beaneditor;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class ScriptColourPropertyRenderer extends JPanel {

    private static String[] colourNames = {"yellow", "green", "red", "black"};
    private static Color[] colours = {Color.yellow, Color.green, Color.red, Color.black};
    /**
     * Index into both colourNames and colours; 0 is the fallback for any unknown name or colour.
     */
    private int selected = 0;

    /** Creates new form ScriptColourPropertyRenderer */
    public ScriptColourPropertyRenderer() {
        // initComponents registers the item handler before any items are added. The combo box
        // selects the first added item on its own, so that step already runs the handler with
        // index 0.
        initComponents();
        for (int i = 0; i < colourNames.length; i++) {
            colourNameComboBox.addItem(colourNames[i]);
        }
        colourNameComboBox.setSelectedItem(colourNames[selected]);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        swatchPanel = new JPanel();
        colourNameComboBox = new JComboBox();

        setLayout(new java.awt.FlowLayout(FlowLayout.LEFT, 5, 0));

        swatchPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        // This starting yellow matches index 0, so the swatch is right before any item event
        // arrives.
        swatchPanel.setBackground(new java.awt.Color(255, 255, 0));
        swatchPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        add(swatchPanel);

        colourNameComboBox.setBorder(null);
        colourNameComboBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                colourNameComboBoxItemStateChanged(evt);
            }
        });

        add(colourNameComboBox);

    }//GEN-END:initComponents

    private void colourNameComboBoxItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_colourNameComboBoxItemStateChanged
        // Reading the index back from the box keeps selected in step with choices the user makes
        // directly in the combo box.
        selected = colourNameComboBox.getSelectedIndex();
        swatchPanel.setBackground(colours[selected]);
    }//GEN-LAST:event_colourNameComboBoxItemStateChanged
    
    public void addItemListener(ItemListener l) {
        colourNameComboBox.addItemListener(l);
    }

    public void removeItemListener(ItemListener l) {
        colourNameComboBox.removeItemListener(l);
    }
    
    public String getSelectedColourName() {
        return colourNames[selected];
    }

    /**
     * The index changes and the combo box, and through its item event the swatch, follow it.
     */
    public void setSelectedColourName(String text) {
        selected = 0;
        // Linear search by name. For example, "red" stops at 2, while "blue" or null runs to 4,
        // the array length, and the next line resets that to 0.
        for (; selected < colourNames.length && !colourNames[selected].equals(text); selected++);
        if (selected == colourNames.length) selected = 0;
        colourNameComboBox.setSelectedIndex(selected);
    }

    public Color getSelectedColour() {
        return colours[selected];
    }

    public void setSelectedColor(Color value) {
        selected = 0;
        if (value != null){
            for (int i = 0; i < colours.length; i++) {
                // Color.equals compares the packed RGB and alpha value, so a separately built new
                // Color(255, 0, 0) also matches red at index 2.
                if (value.equals(colours[i])) {
                    selected = i;
                    break;
                }
            }
        }
        colourNameComboBox.setSelectedIndex(selected);
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JComboBox colourNameComboBox;
    private JPanel swatchPanel;
    // End of variables declaration//GEN-END:variables

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // A stand-alone demo that builds the panel on the event dispatch thread and shows it in a
        // frame.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                ScriptColourPropertyRenderer gui = new ScriptColourPropertyRenderer();
                JFrame frame = new JFrame();
                frame.getContentPane().add(gui);
                frame.setVisible(true);
            }
        });
    }
}
