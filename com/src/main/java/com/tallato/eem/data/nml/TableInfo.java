package com.tallato.eem.data.nml;

import com.ixrolio.optivity.ncs.RowID;
import com.ixrolio.optivity.ncs.TableRange;
import java.util.Vector;

/** The rows of a table property in an entry, in order, and how many rows it may have. */
public class TableInfo extends PropertyInfo {

    private int _minRows;
    private int _maxRows;
    private Vector _rowIDs = new Vector();

    public TableInfo(TableProperty property) {
        this(property.getId(), property.getGroup(), property.getText(), property.getMinRows(), property.getMaxRows());
    }

    TableInfo(String id, String group, String text, int minRows, int maxRows) {
        super(id, group, text);
        _minRows = minRows;
        _maxRows = maxRows;
    }

    public int getMinRows() {
        return _minRows;
    }

    public void setMinRows(int minRows) {
        _minRows = minRows;
    }

    public int getMaxRows() {
        return _maxRows;
    }

    public void setMaxRows(int maxRows) {
        _maxRows = maxRows;
    }

    public TableRange getRange() {
        return new Range(_minRows, _maxRows);
    }

    public Vector getRowIDs() {
        return _rowIDs;
    }

    public int rowCount() {
        return _rowIDs.size();
    }

    /** Adds a stored row (decoder). */
    void addRow(RowID row) {
        _rowIDs.addElement(row);
    }

    private RowIDImpl newRow() {
        int next = 0;
        for (int i = 0; i < _rowIDs.size(); i++) {
            next = Math.max(next, ((RowID)_rowIDs.elementAt(i)).getRowID() + 1);
        }
        return new RowIDImpl(next);
    }

    /** Appends a row, or returns null when the table holds its most rows (-1: no limit). */
    public RowID insertRow() {
        if (_maxRows > -1 && _rowIDs.size() >= _maxRows) {
            return null;
        }
        RowIDImpl row = newRow();
        _rowIDs.addElement(row);
        return row;
    }

    /** Inserts a row after the given one (appends if it is not in the table). */
    public RowID insertRow(RowID after) {
        if (_maxRows > -1 && _rowIDs.size() >= _maxRows) {
            return null;
        }
        RowIDImpl row = newRow();
        int index = _rowIDs.indexOf(after);
        if (index < 0) {
            _rowIDs.addElement(row);
        } else {
            _rowIDs.insertElementAt(row, index + 1);
        }
        return row;
    }

    public void deleteRow(RowID row) {
        _rowIDs.remove(row);
    }

    public Object clone() {
        TableInfo clone = (TableInfo)super.clone();
        clone._rowIDs = new Vector();
        for (int i = 0; i < _rowIDs.size(); i++) {
            RowIDImpl row = (RowIDImpl)_rowIDs.elementAt(i);
            clone._rowIDs.addElement(new RowIDImpl(row.getRowID(), row.isDeletable()));
        }
        return clone;
    }

    public boolean visit(DataElementVisitor visitor, Object arg) throws Exception {
        return visitor.visitTableInfo(this, arg);
    }
}
