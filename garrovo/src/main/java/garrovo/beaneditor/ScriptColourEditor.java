/*
 * A JavaBeans property editor for Color values that keeps no value of its own: getters and setters
 * read or write the selection of one ScriptColourPropertyRenderer panel. The panel's item events
 * come back through itemStateChanged as property-change notifications. Only the colours the panel
 * lists can be held, and anything else falls back to its first entry.
 */
package garrovo.beaneditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyEditorSupport;

public class ScriptColourEditor extends PropertyEditorSupport implements ItemListener {

    /**
     * The initializer runs the lazy getter while the field is still null. As a result the panel
     * exists from construction, and this editor is already registered as its item listener.
     */
    private ScriptColourPropertyRenderer scriptColourEditorGui = getScriptColourEditorGui();

    private ScriptColourPropertyRenderer getScriptColourEditorGui() {
        if (scriptColourEditorGui == null) {
            scriptColourEditorGui = new ScriptColourPropertyRenderer();
            scriptColourEditorGui.setBorder(null);
            scriptColourEditorGui.setBackground(Color.WHITE);
            scriptColourEditorGui.addItemListener(this);
        }
        return scriptColourEditorGui;
    }

    @Override
    public Component getCustomEditor() {
        return scriptColourEditorGui = getScriptColourEditorGui();
    }

    @Override
    public boolean supportsCustomEditor() {
        return true;
    }

    @Override
    public boolean isPaintable() {
        return true;
    }

    @Override
    public void paintValue(Graphics gfx, Rectangle box) {
        // getValue reads the panel's selection, so the filled box shows the chosen list colour
        // rather than a value stored in the superclass.
        Color colour = (Color) getValue();
        if (colour != null) {
            Color old = gfx.getColor();
            gfx.setColor(colour);
            gfx.fillRect(box.x, box.y, box.width, box.height);
            gfx.setColor(old);
        }
    }

    public void itemStateChanged(ItemEvent e) {
        firePropertyChange();
    }

    @Override
    public String getAsText() {
        scriptColourEditorGui = getScriptColourEditorGui();
        return scriptColourEditorGui.getSelectedColourName();
    }

    @Override
    public void setAsText(String text) {
        scriptColourEditorGui = getScriptColourEditorGui();
        scriptColourEditorGui.setSelectedColourName(text);
        // The renderer raises an item event only when the selection changes, so the change is
        // also fired explicitly.
        firePropertyChange();
    }

    @Override
    public Object getValue() {
        scriptColourEditorGui = getScriptColourEditorGui();
        return scriptColourEditorGui.getSelectedColour();
    }

    @Override
    public void setValue(Object value) {
        // No event is fired here. If the selection actually changes, the combo box's item event
        // reaches itemStateChanged, which fires it.
        scriptColourEditorGui = getScriptColourEditorGui();
        scriptColourEditorGui.setSelectedColor((Color)value);
    }
}
