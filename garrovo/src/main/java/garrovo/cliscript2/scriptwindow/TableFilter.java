/*
 * Filters a script table by one column, using either a combo box or a text field. The combo box
 * lists the most frequent values in that column plus a show-all entry, and the text field matches
 * substrings. Each user change calls tableModel.filter() and then fires a data change on the
 * table's TableSorter model. matches() decides whether one row passes the current input. The
 * combo's value list is rebuilt from the unfiltered rows when its popup opens while updateRequired
 * is set. The caller must set table, tableModel and col before the user touches the filter.
 */
package garrovo.cliscript2.scriptwindow;

import garrovo.TableSorter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

@SuppressWarnings("serial")
public class TableFilter extends JPanel {
	
	public JComponent component;
	public String tableId;
	public int filterType;
	public String tableField;
	
	public JTable table;
	/**
	 * Index into each row's values read by matches() and updateFilterValues(); -1 makes
	 * updateFilterValues() do nothing.
	 */
	public int col = 0;
	/**
	 * Maximum number of column values offered in the combo, not counting the show-all entry.
	 */
	public int maxitems = 10;
	public boolean caseSensitive = false;
	public ScriptTableModel tableModel;
	/**
	 * When true, the next opening of the combo popup rebuilds its value list; updateFilterValues()
	 * clears it.
	 */
	public boolean updateRequired = true;
	
	private DefaultComboBoxModel comboModel;
	/**
	 * The same String instance is put back into the combo on every rebuild, so isShowAll() can
	 * compare by reference.
	 */
	private String allItem = "Show All";
	/**
	 * True while the combo model is being rebuilt, so the action listener does not refilter on the
	 * selection changes that the rebuild causes.
	 */
	private boolean updatingFilterValues = false;
	
    private final int FILTER_AUTO = 0;
    private final int FILTER_TEXT = 1;
    
	public TableFilter(String tableId, String tableField, String filterType, String maxitems) {
		super(new BorderLayout());
		this.tableId = tableId;
		this.tableField = tableField;
		// Only "text", in any case, gives a text filter; null or any other value gives the combo
		// filter.
		this.filterType = (filterType != null && filterType.equalsIgnoreCase("text") ? FILTER_TEXT : FILTER_AUTO);
		// A non-numeric maxitems is ignored and the default of 10 is kept.
		if (maxitems != null) try { this.maxitems = Integer.parseInt(maxitems); } catch (NumberFormatException n) {}
		
		switch (this.filterType) {
		case FILTER_AUTO:
			component = new JComboBox(comboModel = new DefaultComboBoxModel());
			comboModel.addElement(allItem);
			component.setRequestFocusEnabled(false);
			((JComboBox)component).addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					if (!updatingFilterValues) {
						tableModel.filter();
						((TableSorter)table.getModel()).fireTableDataChanged();
					}
				}
			});
			((JComboBox)component).addPopupMenuListener(new PopupMenuListener() {
				public void popupMenuCanceled(PopupMenuEvent event) {}
				public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {}
				// Hiding and reshowing the popup around the rebuild makes it open with the new
				// list.
				public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
					if(updateRequired) {
						JComboBox combo = (JComboBox)component;
						combo.setPopupVisible(false);
						updateFilterValues();
						combo.setPopupVisible(true);
					}
				}
			});
			break;
		case FILTER_TEXT:
			component = new JTextField();
			((JTextField)component).addCaretListener(new CaretListener() {
				// Every caret move, including each typed character, refilters the table.
				public void caretUpdate(CaretEvent e) {
					tableModel.filter();
					((TableSorter)table.getModel()).fireTableDataChanged();
				}				
			});
			break;
		}
		add(component,BorderLayout.CENTER);
	}
	
	public boolean isShowAll() {
		if (component instanceof JComboBox) {
			return ((JComboBox)component).getSelectedItem() == allItem;
		} else if (component instanceof JTextField) {
			return false;
		} else {
			return false;
		}	
	}
	
	public String getFilterValue() {
		if (component instanceof JComboBox) {
			return ((JComboBox)component).getSelectedItem().toString();
		} else if (component instanceof JTextField) {
			return ((JTextField)component).getText();
		} else {
			return null;
		}	
	}
	
	public boolean matches(ScriptTableModel.TableItem item) {
		if (isShowAll()) return true;
		// A row whose cell in this column is null always passes the filter.
		if (item.values[col] == null) return true;
		
		if (component instanceof JComboBox) {
			Object value = ((JComboBox)component).getSelectedItem();
			if (value == null) return true;
			return value.toString().equals(item.values[col]);
		} else if (component instanceof JTextField) {
			// Case-insensitive matching lowercases both sides; an empty field matches every
			// non-null cell, since indexOf of an empty string is 0.
			if (!caseSensitive) {
				return item.values[col].toLowerCase().indexOf(((JTextField)component).getText().toLowerCase()) != -1;
			}
			else return item.values[col].indexOf(((JTextField)component).getText()) != -1;
		} else {
			return true;
		}	
	}
	
	/**
	 * Counts each distinct non-null value of column col in the unfiltered rows and ranks the
	 * values by how often they occur. It keeps the first maxitems after the show-all entry. For
	 * example, the values A, B, A, C, A, B with maxitems 2 give the list Show All, A, B. Text
	 * filters keep no list.
	 */
	public void updateFilterValues() {
		// Cleared even when the method returns early below.
		updateRequired = false;
		if (table == null || col == -1) {
			return;
		}
    	
		switch (filterType) {
		case FILTER_AUTO:
	    	Vector autoItems = new Vector();
	    	
	    	for(int i=0;i<tableModel.getUnfilteredRowCount();i++) {
	    		Object value = tableModel.getUnfilteredValueAt(i, col);
	    		if (value == null) continue;
	    		
	    		int foundIndex = -1;
	    		
	    		for (int j=0;j<autoItems.size();j++) {
	    			if (((AutoItem)autoItems.get(j)).value.equals(value)) {
	    				foundIndex = j;
	    				break;    				
	    			} 
	    		}
	    		
	    		if (foundIndex==-1) {
	    			autoItems.add(new AutoItem(value));
	    		} else {
	    			((AutoItem)autoItems.get(foundIndex)).count++;
	    		}
	    	}
	    	
	    	// Collections.sort is stable, so values with equal counts keep the order in which they
	    	// first appear.
	    	Collections.sort(autoItems);
	    	
	    	
	    	updatingFilterValues = true;
	    	Object selectedObject = ((JComboBox)component).getSelectedItem();
	    	comboModel.removeAllElements();
	    	comboModel.addElement(allItem);
	    	for (int i=0;i<autoItems.size();i++) {
	    		if (i>=maxitems) break;
	    		comboModel.addElement(((AutoItem)autoItems.get(i)).value);
	    	}
			
	    	((JComboBox)component).setModel(comboModel);
	    	updatingFilterValues = false;
	    	
	    	// Restored after the flag is cleared, so any action event it causes refilters the
	    	// table normally.
	    	if (selectedObject != null) ((JComboBox)component).setSelectedItem(selectedObject);
	    	break;
		case FILTER_TEXT:
			break;
		}
	}
		
    /**
     * A distinct column value with its occurrence count; compareTo puts higher counts first. count
     * starts at 0, so it counts only the occurrences after the first.
     */
    private class AutoItem implements Comparable {
    	public String value;
    	public int count;
    	
    	public AutoItem(Object value) {
    		this.value = value.toString();
    		this.count = 0;
    	}
    	
		public int compareTo(Object obj) {
			AutoItem other = (AutoItem)obj;
			if (count > other.count) return -1;
			if (count < other.count) return 1;
			return 0;
		}
    }
    
    /**
     * Forwards colors to the inner field; the null check covers calls made by the JPanel
     * constructor before component is assigned.
     */
    public void setBackground(Color bg) {
    	if (component != null) component.setBackground(bg);
    }
    
    public void setForeground(Color fg) {
    	if (component != null) component.setForeground(fg);
    }

}
