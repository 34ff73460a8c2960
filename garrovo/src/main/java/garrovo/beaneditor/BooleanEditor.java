/*
 * Edits a Boolean property with a checkbox whose selection is the editor's value. getValue and
 * setValue read and write the checkbox directly, and every change of checkbox state is passed to
 * listeners through firePropertyChange. Because it reports both paintable and custom-editor
 * support, the dialog shows the checkbox itself.
 */
package garrovo.beaneditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyEditorSupport;

import javax.swing.JCheckBox;

public class BooleanEditor extends PropertyEditorSupport implements ItemListener {
    /**
     * The initializer runs the lazy getter while the field is still null, so the checkbox exists
     * before any other method runs.
     */
    private JCheckBox booleanEditorGui = getBooleanEditorGui();

    private JCheckBox getBooleanEditorGui() {
        if (booleanEditorGui == null) {
            booleanEditorGui = new JCheckBox();
            booleanEditorGui.setBorder(null);
            booleanEditorGui.setBackground(Color.WHITE);
            booleanEditorGui.addItemListener(this);
        }
        return booleanEditorGui;
    }

    @Override
    public void itemStateChanged(ItemEvent ie) {
        firePropertyChange();
    }

    @Override
    public Component getCustomEditor() {
        booleanEditorGui = getBooleanEditorGui();
        return booleanEditorGui;
    }

    @Override
    public boolean supportsCustomEditor () {
        return true;
    }

    @Override
    public boolean isPaintable () {
        return true;
    }

    @Override
    public Object getValue () {
        booleanEditorGui = getBooleanEditorGui();
        return booleanEditorGui.isSelected();
    }

    @Override
    public void setValue (Object value) {
        booleanEditorGui = getBooleanEditorGui();
        // setSelected takes a primitive, so the value must be a non-null Boolean or unboxing
        // throws NullPointerException.
        booleanEditorGui.setSelected((Boolean)value);
    }
}
