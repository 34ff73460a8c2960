/*
 * Wraps a date spinner as a PropertyEditor for Date values. The spinner holds the value, getValue
 * and setValue go straight to it, and each property change the spinner reports is passed on
 * through firePropertyChange. Text conversions use the locale's LONG date format, which can differ
 * from the pattern the spinner displays.
 */
package garrovo.beaneditor;

import com.toedter.calendar.JSpinnerDateEditor;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditorSupport;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class DateEditor extends PropertyEditorSupport implements PropertyChangeListener {
    private DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.LONG);
    private JSpinnerDateEditor dateEditorGui = getDateEditorGui();

    private JSpinnerDateEditor getDateEditorGui() {
        if (dateEditorGui == null) {
            dateEditorGui = new JSpinnerDateEditor();
            dateEditorGui.setDateFormatString("MMM dd, yyyy");
            dateEditorGui.setBorder(null);
            // The listener does not filter by property name, so any change the spinner reports is
            // refired, not only date changes.
            dateEditorGui.addPropertyChangeListener(this);
        }
        return dateEditorGui;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        firePropertyChange();
    }

    @Override
    public String getAsText () {
        dateEditorGui = getDateEditorGui();
        // Formats with the LONG format rather than the spinner's pattern; setAsText parses the
        // same format, so text written here can be read back.
        return dateFormatter.format(dateEditorGui.getDate());
    }

    @Override
    public void setAsText (String text) {
        dateEditorGui = getDateEditorGui();
        try {
            dateEditorGui.setDate(dateFormatter.parse(text));
        } catch (ParseException ex) {
            ex.printStackTrace();
            // Text that does not parse sets the spinner to the current date instead of keeping the
            // old value.
            dateEditorGui.setDate(new Date());
        }
    }

    @Override
    public Object getValue () {
        dateEditorGui = getDateEditorGui();
        return dateEditorGui.getDate();
    }

    @Override
    public void setValue (Object value) {
        dateEditorGui = getDateEditorGui();
        dateEditorGui.setDate((Date)value);
    }

    @Override
    public String getJavaInitializationString() {
        dateEditorGui = getDateEditorGui();
        // Returns the same formatted text as getAsText.
        return dateFormatter.format(dateEditorGui.getDate());
    }

    @Override
    public Component getCustomEditor() {
        dateEditorGui = getDateEditorGui();
        return dateEditorGui;
    }

    @Override
    public boolean supportsCustomEditor () {
        return true;
    }

    @Override
    public boolean isPaintable () {
        return true;
    }
}
