/*
 * Combo box that lists a PropertyEditor's tags. Once built, it sends each selection back to the
 * editor as text through setAsText.
 */
package garrovo.beaneditor;

import java.awt.event.ItemEvent;
import java.beans.PropertyEditor;

import javax.swing.JComboBox;

public class ListPropertyRenderer extends JComboBox {
    private PropertyEditor editor;

    public ListPropertyRenderer() {
        initComponents();
    }

    public ListPropertyRenderer(PropertyEditor pe) {
        initComponents();
        String[] tags = pe.getTags();
        for (int i = 0; i < tags.length; i++) {
            addItem(tags[i]);
        }
        // The editor needs at least one tag, since index 0 is selected first. If getAsText matches
        // no tag, the non-editable combo ignores it and the first tag stays selected.
        setSelectedIndex(0);
        setSelectedItem(pe.getAsText());
        // Assigned last, so the item events fired while filling and selecting return early in
        // formItemStateChanged instead of writing back to the editor.
        editor = pe;
    }

    private void initComponents() {
        addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                formItemStateChanged(evt);
            }
        });
    }

    private void formItemStateChanged(ItemEvent evt) {
        if (editor == null) // Sanity check
        {
            return;
        }
        String s = (String)getSelectedItem();
        editor.setAsText(s);
    }
}
