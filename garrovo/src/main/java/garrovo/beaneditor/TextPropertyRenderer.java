/*
 * A borderless one-line text field that shows a PropertyEditor's text. It writes the typed text
 * back to the editor when Enter is released or focus is lost. Resizing makes the field fill its
 * parent, and without an editor it only displays text.
 */
package garrovo.beaneditor;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyEditor;

import javax.swing.JTextField;

public class TextPropertyRenderer extends JTextField {

    private PropertyEditor editor;

    /** Creates new form TextPropertyRenderer */
    public TextPropertyRenderer() {
        initComponents();
    }

    public TextPropertyRenderer(PropertyEditor pe) {
        // pe must not be null, since its text seeds the field before the editor is stored.
        super(pe.getAsText());
        initComponents();
        this.editor = pe;
    }

    protected void updateEditor() {
        if (editor == null) return;
        try {
            editor.setAsText(getText());
        } catch (IllegalArgumentException ex) {
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents

        setBorder(null);
        // Height is pinned at 15 pixels in every size hint, while the width may grow without
        // limit.
        setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 15));
        setMinimumSize(new java.awt.Dimension(2, 15));
        setPreferredSize(new java.awt.Dimension(2, 15));
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                formComponentResized(evt);
            }
        });

        addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                formFocusLost(evt);
            }
        });

        addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                formKeyReleased(evt);
            }
        });

        }//GEN-END:initComponents

    private void formComponentResized(ComponentEvent evt) {//GEN-FIRST:event_formComponentResized
        // Needs a parent. Once the size equals the parent's, setSize changes nothing, so no
        // further resize event follows.
        setSize(getParent().getWidth(), getParent().getHeight());
    }//GEN-LAST:event_formComponentResized

    private void formKeyReleased(KeyEvent evt) {//GEN-FIRST:event_formKeyReleased
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            updateEditor();
        }
    }//GEN-LAST:event_formKeyReleased

    private void formFocusLost(FocusEvent evt) {//GEN-FIRST:event_formFocusLost
        updateEditor();
    }//GEN-LAST:event_formFocusLost
}
