/*
 * Table model for editing batch input, with one column per entry of the variables vector and one
 * String[] per row, all held in datarows. The row mutators keep datarows and the table listeners
 * in step and set changed. The inner RowHeaderModel reads the same datarows to show row numbers
 * beside the table.
 */
package garrovo.batch;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class BatchDataModel
extends AbstractTableModel
{
  Vector datarows = new Vector();
  /**
   * Fixed from the vector's size at construction, and each row array has this length.
   */
  int variableCount;
  RowHeaderModel rowHeaderModel = new RowHeaderModel();
  Vector variables;
  boolean changed = false;

  public BatchDataModel(Vector variables_)
  {
    variables = variables_;
    variableCount = variables.size();
    // The table starts with one blank row, whose cells stay null until edited.
    datarows.add(new String[variableCount]);
  }

  public int getColumnCount()
  {
    return variableCount;
  }

  public int getRowCount()
  {
    return datarows.size();
  }

  public Object getValueAt(int row, int col)
  {
    return ((String[])datarows.get(row))[col];
  }

  public void setValueAt(Object o, int row, int col)
  {
    ((String[])datarows.get(row))[col] = o.toString();
  }

  public String getColumnName(int col)
  {
    return variables.get(col).toString();
  }

  public boolean isCellEditable(int row, int col)
  {
    return true;
  }

  public void insertRowBefore(int row)
  {
    changed = true;
    datarows.insertElementAt(new String[variableCount], row);
    fireTableRowsInserted(row,row);
  }

  public void addRow(String s[])
  {
    changed = true;
    datarows.add(s);
    fireTableRowsInserted(datarows.size()-1,datarows.size()-1);
  }

  public void insertRowAfter(int row)
  {
    changed = true;
    // Inserting after row r puts the new row at index r+1, so inserting after row 0 makes it row
    // 1.
    datarows.insertElementAt(new String[variableCount], row+1);
    fireTableRowsInserted(row+1,row+1);
  }

  public void deleteRow(int row)
  {
    changed = true;
    datarows.remove(row);
    fireTableRowsDeleted(row,row);
  }

  public void removeAll()
  {
    changed = true;
    datarows.removeAllElements();
    fireTableDataChanged();
  }

  public class RowHeaderModel
  extends AbstractTableModel
  {
    public int getColumnCount()
    {
      return 1;
    }

    public int getRowCount()
    {
      return datarows.size();
    }

    public Object getValueAt(int row, int col)
    {
      return "" + (row+1); // data row number
    }
  }

}
