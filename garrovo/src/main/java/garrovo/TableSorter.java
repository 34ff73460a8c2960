package garrovo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * A table model that shows another model's rows sorted.  Clicking a column header cycles that
 * column through ascending, descending and unsorted; with Ctrl held the column is added to the
 * sort keys instead of replacing them.
 */
public class TableSorter extends AbstractTableModel {
    public static final int DESCENDING = -1;
    public static final int NOT_SORTED = 0;
    public static final int ASCENDING = 1;

    /** A sort key: a model column and its direction (ASCENDING or DESCENDING). */
    public static class Directive {
        public int column;
        public int direction;

        public Directive(int column, int direction) {
            this.column = column;
            this.direction = direction;
        }
    }

    protected TableModel tableModel;
    /** The sort keys, first key first. */
    protected List sortingColumns = new ArrayList();
    private JTableHeader tableHeader;
    private boolean sortable = true;
    private Integer[] viewToModel = null;

    private TableModelListener modelListener = new TableModelListener() {
        public void tableChanged(TableModelEvent e) {
            viewToModel = null;
            if (sortingColumns.isEmpty()) {
                fireTableChanged(new TableModelEvent(TableSorter.this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
            } else {
                fireTableDataChanged();
            }
        }
    };

    private MouseAdapter headerListener = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            if (!sortable) return;
            int viewColumn = tableHeader.getColumnModel().getColumnIndexAtX(e.getX());
            if (viewColumn == -1) return;
            int column = tableHeader.getColumnModel().getColumn(viewColumn).getModelIndex();
            int status = getSortingStatus(column);
            if (!e.isControlDown()) sortingColumns.clear();
            status = status == NOT_SORTED ? ASCENDING : status == ASCENDING ? DESCENDING : NOT_SORTED;
            setSortingStatus(column, status);
        }
    };

    public TableSorter(TableModel tableModel, JTableHeader tableHeader) {
        this(tableModel, tableHeader, true);
    }

    public TableSorter(TableModel tableModel, JTableHeader tableHeader, boolean sortable) {
        this.sortable = sortable;
        this.tableModel = tableModel;
        tableModel.addTableModelListener(modelListener);
        this.tableHeader = tableHeader;
        if (tableHeader != null) {
            tableHeader.addMouseListener(headerListener);
            tableHeader.setDefaultRenderer(new SortableHeaderRenderer(tableHeader.getDefaultRenderer()));
        }
    }

    public TableModel getTableModel() {
        return tableModel;
    }

    public int getSortingStatus(int column) {
        for (int i = 0; i < sortingColumns.size(); i++) {
            Directive d = (Directive) sortingColumns.get(i);
            if (d.column == column) return d.direction;
        }
        return NOT_SORTED;
    }

    public void setSortingStatus(int column, int status) {
        for (int i = sortingColumns.size() - 1; i >= 0; i--) {
            if (((Directive) sortingColumns.get(i)).column == column) sortingColumns.remove(i);
        }
        if (status != NOT_SORTED) sortingColumns.add(new Directive(column, status));
        sortingStatusChanged();
    }

    public void cancelSorting() {
        sortingColumns.clear();
        sortingStatusChanged();
    }

    /** Called when the sort keys change: the rows are sorted again. */
    public void sortingStatusChanged() {
        viewToModel = null;
        fireTableDataChanged();
        if (tableHeader != null) tableHeader.repaint();
    }

    private Integer[] getViewToModel() {
        if (viewToModel == null) {
            int rows = tableModel.getRowCount();
            Integer[] v = new Integer[rows];
            for (int i = 0; i < rows; i++) v[i] = Integer.valueOf(i);
            if (!sortingColumns.isEmpty()) {
                Arrays.sort(v, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        int r1 = ((Integer) o1).intValue(), r2 = ((Integer) o2).intValue();
                        for (int i = 0; i < sortingColumns.size(); i++) {
                            Directive d = (Directive) sortingColumns.get(i);
                            int c = compareValues(tableModel.getValueAt(r1, d.column), tableModel.getValueAt(r2, d.column));
                            if (c != 0) return d.direction == DESCENDING ? -c : c;
                        }
                        return r1 - r2;
                    }
                });
            }
            viewToModel = v;
        }
        return viewToModel;
    }

    private static int compareValues(Object a, Object b) {
        if (a == null) return b == null ? 0 : -1;
        if (b == null) return 1;
        if (a instanceof Comparable && a.getClass() == b.getClass()) return ((Comparable) a).compareTo(b);
        return a.toString().compareToIgnoreCase(b.toString());
    }

    /** The model row shown at a view row. */
    public int modelIndex(int viewIndex) {
        Integer[] v = getViewToModel();
        if (viewIndex < 0 || viewIndex >= v.length) return viewIndex;
        return v[viewIndex].intValue();
    }

    public int getRowCount() {
        return tableModel.getRowCount();
    }

    public int getColumnCount() {
        return tableModel.getColumnCount();
    }

    public String getColumnName(int column) {
        return tableModel.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return tableModel.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column) {
        return tableModel.isCellEditable(modelIndex(row), column);
    }

    public Object getValueAt(int row, int column) {
        return tableModel.getValueAt(modelIndex(row), column);
    }

    public void setValueAt(Object value, int row, int column) {
        tableModel.setValueAt(value, modelIndex(row), column);
    }

    /** A small triangle showing the direction of a sorted column. */
    private static class Arrow implements Icon {
        private boolean descending;

        Arrow(boolean descending) {
            this.descending = descending;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(Color.gray);
            int h = getIconHeight();
            if (descending) g.fillPolygon(new int[] { x, x + 8, x + 4 }, new int[] { y + 2, y + 2, y + h - 2 }, 3);
            else g.fillPolygon(new int[] { x, x + 8, x + 4 }, new int[] { y + h - 2, y + h - 2, y + 2 }, 3);
        }

        public int getIconWidth() { return 8; }
        public int getIconHeight() { return 8; }
    }

    private class SortableHeaderRenderer implements TableCellRenderer {
        private TableCellRenderer renderer;

        SortableHeaderRenderer(TableCellRenderer renderer) {
            this.renderer = renderer;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component c = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (c instanceof JLabel) {
                JLabel l = (JLabel) c;
                l.setHorizontalTextPosition(JLabel.LEFT);
                int status = getSortingStatus(table.convertColumnIndexToModel(column));
                l.setIcon(status == NOT_SORTED ? null : new Arrow(status == DESCENDING));
            }
            return c;
        }
    }
}
