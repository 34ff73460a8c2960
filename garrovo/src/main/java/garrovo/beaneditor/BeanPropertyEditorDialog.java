/*
 * Builds a Swing dialog that lists the properties of one bean in two columns and lets the user
 * edit them. setBean introspects the bean's class, and initPropertyTable adds one row for each
 * non-hidden property; the value cell holds a component chosen from that property's
 * PropertyEditor. Four parallel arrays keep the descriptor, display name, current value and editor
 * at the same index. Edits flow from a component into its editor, which calls propertyChange; OK
 * then writes each editor's value through the setter and disposes the dialog. Window position and
 * size are saved to user preferences on closing and read back when sizing and placing the dialog.
 */
package garrovo.beaneditor;

import garrovo.batch.MetaData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class BeanPropertyEditorDialog extends JDialog implements PropertyChangeListener {
    private Object thisBean = null;
    /**
     * Descriptors of the introspected class; index i here matches index i in the three arrays
     * below. Slots for hidden properties stay null in those arrays.
     */
    private PropertyDescriptor[] properties;
    private String[] propertyNames;
    /**
     * Last read or edited value per property, filled in addPropertValue and updated in
     * propertyChange; the OK handler reads the editors directly rather than this array.
     */
    private Object[] propertyValues;
    private PropertyEditor[] propertyEditors;

    /**
     * Keys under this package's user preference node, shared by formWindowClosing,
     * setLocationRelativeTo and setPreferredSize(int, int).
     */
    private static final String PREFS_XLOC = "xLoc";
    private static final String PREFS_YLOC = "yLoc";
    private static final String PREFS_WIDTH = "width";
    private static final String PREFS_HEIGHT = "height";
    private JPanel buttonPanel;
    private JButton cancelButtion;
    private JLabel footerLabel;
    private JPanel footerLabelPanel;
    private JButton oKButton;
    private JLabel propertyNameHeaderLabel;
    private JPanel propertyNameHeaderPanel;
    private JPanel propertyTablePanel;
    private JPanel propertyTableRowPanel;
    private JScrollPane propertyTableScrollPane;
    private JLabel propertyValueHeaderLabel;
    private JPanel propertyValueHeaderPanel;

    public BeanPropertyEditorDialog(Frame parent, boolean modal) {
        this(parent, modal, null);
    }

    public BeanPropertyEditorDialog(Frame parent, boolean modal, Object bean) {
        this(parent, modal, bean, null);
    }

    /**
     * initComponents must run first, because setBean adds rows to propertyTablePanel and setFooter
     * appends to footerLabel. The size call comes after pack() in initComponents, so a saved size,
     * or 400x600, replaces the packed size.
     */
    public BeanPropertyEditorDialog(Frame parent, boolean modal, Object bean, String footer) {
        super(parent, modal);
        initComponents();
        setBean(bean);
        setFooter(footer);
        setPreferredSize(400, 600);
    }

    /**
     * Introspects the bean and appends its rows. With a null bean the NullPointerException is
     * caught in initPropertyTable, and only the header row shows.
     */
    public void setBean(Object bean) {
        thisBean = bean;
        initPropertyTable();
    }

    /**
     * The footer is appended to the label's current text, so a MetaData bean shows "Properties for
     * garrovo.batch.MetaData". A second call appends again.
     */
    public void setFooter(String footer) {
        // A null footer falls back to the bean's class name, or to nothing when no bean is set.
        if (footer == null) {
            if (thisBean != null) // Yes, use class name of bean as footer
            {
                footer = thisBean.getClass().getName();
            } else
            {   // Write no footer.
                footer = "";
            }
        }
        footerLabel.setText(footerLabel.getText() + footer);
    }

    /**
     * Puts a Property/Value header row in a vertically stacked panel inside a scroll pane at the
     * centre. A footer at the south holds the label on the left and OK/Cancel on the right. Rows
     * added later stack under the header because propertyTablePanel uses a Y_AXIS BoxLayout.
     */
    private void initComponents() {
        propertyTableScrollPane = new javax.swing.JScrollPane();
        propertyTablePanel = new javax.swing.JPanel();
        propertyTableRowPanel = new javax.swing.JPanel();
        propertyNameHeaderPanel = new javax.swing.JPanel();
        propertyNameHeaderLabel = new javax.swing.JLabel();
        propertyValueHeaderPanel = new javax.swing.JPanel();
        propertyValueHeaderLabel = new javax.swing.JLabel();
        footerLabelPanel = new javax.swing.JPanel();
        footerLabel = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        oKButton = new javax.swing.JButton();
        cancelButtion = new javax.swing.JButton();

        // Closing from the window frame still delivers windowClosing before disposal, so the
        // listener below can save the geometry first.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {

            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        propertyTableScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        propertyTableScrollPane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        propertyTableScrollPane.setPreferredSize(new Dimension(400, 600));

        propertyTablePanel.setLayout(new BoxLayout(propertyTablePanel, BoxLayout.Y_AXIS));

        propertyTableRowPanel.setLayout(new BoxLayout(propertyTableRowPanel, BoxLayout.X_AXIS));

        propertyNameHeaderPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        // A maximum width of 32767 lets BoxLayout stretch each header cell across the row, while
        // the height stays fixed at 30.
        propertyNameHeaderPanel.setMaximumSize(new Dimension(32767, 30));
        propertyNameHeaderPanel.setMinimumSize(new Dimension(51, 30));
        propertyNameHeaderPanel.setPreferredSize(new Dimension(51, 30));

        propertyNameHeaderLabel.setText("Property");
        propertyNameHeaderPanel.add(propertyNameHeaderLabel);
        propertyTableRowPanel.add(propertyNameHeaderPanel);

        propertyValueHeaderPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        propertyValueHeaderPanel.setMaximumSize(new Dimension(32767, 30));
        propertyValueHeaderPanel.setMinimumSize(new Dimension(38, 30));
        propertyValueHeaderPanel.setPreferredSize(new Dimension(38, 30));

        propertyValueHeaderLabel.setText("Value");
        propertyValueHeaderPanel.add(propertyValueHeaderLabel);
        propertyTableRowPanel.add(propertyValueHeaderPanel);

        propertyTablePanel.add(propertyTableRowPanel);

        propertyTableScrollPane.setViewportView(propertyTablePanel);

        getContentPane().add(propertyTableScrollPane, java.awt.BorderLayout.CENTER);

        footerLabelPanel.setLayout(new java.awt.GridBagLayout());
        footerLabelPanel.setMinimumSize(new Dimension(112, 80));
        footerLabelPanel.setPreferredSize(new Dimension(112, 80));
        footerLabel.setFont(new Font("MS Sans Serif", Font.BOLD, 14)); // NOI18N
        footerLabel.setText("Properties for ");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        footerLabelPanel.add(footerLabel, gridBagConstraints);

        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        oKButton.setText("OK");
        oKButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                oKButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(oKButton);

        cancelButtion.setText("Cancel");
        cancelButtion.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtionActionPerformed(evt);
            }
        });
        buttonPanel.add(cancelButtion);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        // This is the only non-zero weightx in the footer grid, so all extra width goes to the
        // button cell. EAST anchoring then pushes the buttons to the right edge while the label
        // stays west.
        gridBagConstraints.weightx = 10.0;
        footerLabelPanel.add(buttonPanel, gridBagConstraints);

        getContentPane().add(footerLabelPanel, java.awt.BorderLayout.SOUTH);
        pack();
    }

    /**
     * Writes each editable property back to the bean. Slots without a setter or without an editor
     * are skipped; these are hidden, unreadable or unsupported properties. A failing setter is
     * printed and the loop continues, so one bad value does not stop the rest. The null check
     * covers a dialog whose bean was never introspected.
     */
    private void oKButtonActionPerformed(ActionEvent evt) {
        for (int i = 0; propertyEditors != null && i < propertyEditors.length; i++) {
            Method set = properties[i].getWriteMethod();

            if (set == null || propertyEditors[i] == null) {
                continue;
            }

            Object value = propertyEditors[i].getValue();

            try {
                set.invoke(thisBean, new Object[]{value});
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (InvocationTargetException ex) {
                ex.printStackTrace();
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
            }
        }

        // dispose does not fire windowClosing, so closing through OK or Cancel leaves the saved
        // geometry unchanged.
        dispose();
    }

    private void cancelButtionActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * Saves the on-screen position and size. getLocationOnScreen throws when the dialog is not
     * showing; that and any preference failure are swallowed, so closing goes ahead regardless.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        try {
            Point lastLocation = getLocationOnScreen();
            Preferences prefs = Preferences.userNodeForPackage(BeanPropertyEditorDialog.class);
            prefs.putInt(PREFS_XLOC, lastLocation.x);
            prefs.putInt(PREFS_YLOC, lastLocation.y);
            Dimension dimensions = getSize();
            prefs.putInt(PREFS_WIDTH, dimensions.width);
            prefs.putInt(PREFS_HEIGHT, dimensions.height);
        } catch (Exception e) {
        }
    }

    private void initPropertyTable() {
        try {
            // Using Object.class as the stop class leaves out the class property that getClass
            // would add.
            BeanInfo info = Introspector.getBeanInfo(thisBean.getClass(), Object.class);
            properties = info.getPropertyDescriptors();

            // The arrays are sized to all descriptors, hidden ones included, so their indexes stay
            // aligned with properties.
            propertyNames = new String[properties.length];
            propertyValues = new Object[properties.length];
            propertyEditors = new PropertyEditor[properties.length];


            // Construct a renderer for every non-hidden property.
            for (int i = 0; i < properties.length; i++) {
                if (properties[i].isHidden()) {
                    continue;
                }
                Method read = properties[i].getReadMethod();
                Method write = properties[i].getWriteMethod();
                JPanel tableRowPanel = new JPanel();
                tableRowPanel.setLayout(new BoxLayout(tableRowPanel, BoxLayout.X_AXIS));
                addPropertyName(tableRowPanel, i);
                addPropertValue(tableRowPanel, i);
                propertyTablePanel.add(tableRowPanel);
            }
        } catch (IntrospectionException ex) {
            ex.printStackTrace();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * Caches the descriptor's display name at this index and adds it as a white cell with a grey
     * border, 26 pixels high.
     */
    private void addPropertyName(JPanel tableRowPanel, int index) {
        String name = properties[index].getDisplayName();
        propertyNames[index] = name; // Cache it for later use

        JPanel namePanel = new javax.swing.JPanel();
        JLabel nameLabel = new JLabel();
        namePanel.setLayout(new BorderLayout());
        namePanel.setBackground(new Color(255, 255, 255));
        namePanel.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
        namePanel.setMaximumSize(new java.awt.Dimension(32767, 26));
        namePanel.setMinimumSize(new java.awt.Dimension(46, 26));
        namePanel.setPreferredSize(new java.awt.Dimension(100, 26));
        nameLabel.setText(name);
        namePanel.add(nameLabel);

        tableRowPanel.add(namePanel, java.awt.BorderLayout.CENTER);
    }

    /**
     * Reads the value through the getter, finds an editor and adds a value cell showing the
     * editor's component. If the getter fails, the editor slot stays null and the row has no value
     * cell, because both are set only after a successful read.
     */
    private void addPropertValue(JPanel tableRowPanel, int index) {
        try {
            javax.swing.JPanel valuePanel = new javax.swing.JPanel();
            valuePanel.setLayout(new BorderLayout());
            valuePanel.setBackground(new Color(255, 255, 255));
            valuePanel.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
            valuePanel.setMaximumSize(new java.awt.Dimension(32767, 26));
            valuePanel.setMinimumSize(new java.awt.Dimension(12, 26));
            valuePanel.setPreferredSize(new java.awt.Dimension(100, 26));

            Method read = properties[index].getReadMethod();
            Object nullArgs[] = {};
            Object value = null;
            if (read != null) {
                value = read.invoke(thisBean, nullArgs);
            }
            propertyValues[index] = value;

            // Locate a property editor with the following search order:
            PropertyEditor editor = null;

            // 1) Property-specific property editor for this property.
            Class pec = properties[index].getPropertyEditorClass();
            // If instantiation fails, the error is swallowed and the search falls through to the
            // type-based lookup.
            if (pec != null) {
                try {
                    editor = (PropertyEditor) pec.newInstance();
                } catch (Exception e) {
                }
            }

            // 2) Generic property editor for this property data type.
            Class propertyType = properties[index].getPropertyType();
            if (editor == null && propertyType != null) {
                // Finds an editor registered for the type or located by the standard naming
                // convention; the result is null when there is none.
                editor = PropertyEditorManager.findEditor(propertyType);
            }
            propertyEditors[index] = editor;

            if (editor == null) { // There is no editor, so display no value
                // The empty cell keeps the row at two columns.
                tableRowPanel.add(valuePanel);
                return; // Skip to next editor.
            }

            // The value is set before the listener is attached, so loading it does not reach
            // propertyChange.
            editor.setValue(value);
            editor.addPropertyChangeListener(this);

            Component view = null;
            // The view is chosen in this order. A paintable editor with a custom component
            // supplies that component, as BooleanEditor and DateEditor do. Otherwise tags give a
            // combo box, and otherwise text gives a TextPropertyRenderer. An editor with none of
            // these gets no value cell.
            if (editor.isPaintable() && editor.supportsCustomEditor()) {
                view = editor.getCustomEditor();
            } else if (editor.getTags() != null) {
                view = new ListPropertyRenderer(editor);
            } else if (editor.getAsText() != null) {
                view = new TextPropertyRenderer(editor);
            } else {
                System.err.println("Warning: Property \"" + properties[index].getName() + "\" has non-displayabale editor. Skipping.");
                return;
            }

            // A read-only property still shows its value, but its component is disabled; the OK
            // handler also skips it.
            if (properties[index].getWriteMethod() == null) {
                view.setEnabled(false);
            }
            valuePanel.add(view, BorderLayout.CENTER);
            tableRowPanel.add(valuePanel);
        } catch (InvocationTargetException ite) {
            ite.printStackTrace();
        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Get editor of calling renderer
        PropertyEditor editor = null;
        try {
            // If the source is not a PropertyEditor, the cast failure is printed and editor stays
            // null.
            editor = (PropertyEditor) evt.getSource();
        } catch (ClassCastException cce) {
            cce.printStackTrace();
        }

        // Update cached value for that editor
        for (int i = 0; i < propertyEditors.length; i++) {
            if (propertyEditors[i] == editor) {
                Method set = properties[i].getWriteMethod();

                if (set == null) {
                    return;
                }

                Object value = editor.getValue();
                propertyValues[i] = value;
            }
        }
    }

    // <editor-fold defaultstate="collapsed" desc=" Main() ">
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Demo that opens a modal dialog for a new MetaData on the event dispatch thread, with an
        // invisible JFrame as its owner.
        java.awt.EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                new BeanPropertyEditorDialog(new javax.swing.JFrame(), true, new MetaData()).setVisible(true);
            }
        });
    }
    // </editor-fold>

    @Override
    public void setLocationRelativeTo(Component c) {
        // Uses a saved position only when both coordinates are non-zero. A saved (0, 250), or
        // nothing saved (default 0), falls back to placing the dialog relative to c.
        Preferences prefs = Preferences.userNodeForPackage(BeanPropertyEditorDialog.class);
        int xLoc = prefs.getInt(PREFS_XLOC, 0);
        int yLoc = prefs.getInt(PREFS_YLOC, 0);
        if (xLoc != 0 && yLoc != 0) {
            setLocation(xLoc, yLoc);
        } else {
            super.setLocationRelativeTo(c);
        }
    }

    /**
     * This overloads setPreferredSize(Dimension) rather than overriding it, and it sets the actual
     * size. The saved width and height win, and the arguments are only defaults. With nothing
     * saved, the constructor's call gives 400x600; a saved 520x310 gives 520x310.
     */
    public void setPreferredSize(int width, int height) {
        Preferences prefs = Preferences.userNodeForPackage(BeanPropertyEditorDialog.class);
        int preferredWidth = prefs.getInt(PREFS_WIDTH, width);
        int preferredHeigth = prefs.getInt(PREFS_HEIGHT, height);
        setSize(preferredWidth, preferredHeigth);
    }
}
