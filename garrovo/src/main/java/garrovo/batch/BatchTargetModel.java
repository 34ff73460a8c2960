/*
 * Backs a JTable listing batch targets, one row per target, each holding a copied NodeInfo plus
 * its run status, last script, selected flag and Controller. The first three columns are fixed
 * (Name, Script, Status); further columns are made one per return-value name the first time
 * setReturnValue reports that name, and clear drops them again. Setters change a row's fields and
 * then fire table events so the view repaints; the status setters post their events to the Swing
 * event thread with invokeLater. saveToCSV writes every column and row as seen through
 * getColumnName and getValueAt.
 */
package garrovo.batch;

import garrovo.ArgRunnable;
import garrovo.Controller;
import garrovo.node.NodeInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/** Class to handle the model of the JTable that displays and controls which targets
 * are selected, and the status of those targets.
 * 
 */
public class BatchTargetModel extends AbstractTableModel {
    // The list of Hosts we can choose from
    Vector targets = new Vector();

    /** Possible return values from getStatus() 
     */
    public static final int  NOTSTARTED = 0,
                             FAILED = 1,
                             UNREACHABLE = 2,
                             RUNNING = 3,
                             COMPLETED = 4,
                             CONNECTING = 5,
                             STOPPED = 6;

    public int startingnode = 0;
    public int nodeindex = 0;
    public boolean thisIsTheFirstSetOfNodes = true;

    /**
     * For CSV extraction: column definitions.
     */
    public Vector    returnValueColumns              = new Vector();

    boolean changelock = false;

    /**
     * Initial lastJob of each new BatchTarget, shown in the Script column before any job has run.
     */
    private String noneString = "None";

    /**
     * Indexed by the status constants, so the order must match NOTSTARTED..STOPPED; a status
     * outside 0..6 makes getValueAt throw on column 2.
     */
    private String[] statusStrings = new String[] {"Not Started", "Failed", "Unreachable", "Running", "Complete", "Connecting", "Stopped"};

    // Constuctor
    public BatchTargetModel() {}

    // Copy Constructor
    public BatchTargetModel(BatchTargetModel btm) {
        // The new Vector holds the same BatchTarget objects, so status and selection changes show
        // in both models; return-value columns and nodesPerRun start over at their defaults.
        targets = new Vector(btm.targets);
    }

    /** Add required methods to make this work with a JTable */
    @Override
    public int getColumnCount() {
        // Three fixed columns plus one per return value, e.g. two return values give five columns.
        return (3 + returnValueColumns.size());
    }

    @Override
    public int getRowCount() {
        return (targets.size());
    }

    @Override
    public Object getValueAt(int row, int col) {
        switch(col) {
            case 0: return(((BatchTarget)targets.get(row)).name);
            case 1: return(((BatchTarget)targets.get(row)).lastJob);
            case 2: return(statusStrings[((BatchTarget)targets.get(row)).status]);
        }

        // Column 3 maps to return-value column 0; an index past the end makes Vector.get throw
        // ArrayIndexOutOfBoundsException, caught here so the cell shows "".
        try {
            return(((ReturnValueColumn)returnValueColumns.get(col - 3)).getValue(row));
        }
        catch (ArrayIndexOutOfBoundsException aiobe) {
        }

        return("");
    }

    public String getName(int row) {
        return(((BatchTarget)targets.get(row)).name);
    }

    public int getStatus(int row) {
        return(((BatchTarget)targets.get(row)).status);
    }

    public void setController(int row, Controller c) {
        ((BatchTarget)targets.get(row)).controller = c;
    }

    /**
     * Matches by identity, not equals, and returns the first such row or -1.
     */
    public int getTargetForController(Controller c) {
        int len = targets.size();
        for(int i=0; i<len; i++)
            if(((BatchTarget)targets.get(i)).controller==c)
                return(i);
        return(-1);
    }

    public void setStatus(int row, int status) {
        ((BatchTarget)targets.get(row)).status = status;
        // The field changes at once, but the repaint event is posted to the event thread; the row
        // goes in through ArgRunnable's constructor and comes back out through getInt inside run.
        SwingUtilities.invokeLater(new ArgRunnable(row) {
            public void run() {
                fireTableRowsUpdated(getInt(),getInt());
            }
        });
    }

    /**
     * Only the first row with this exact name is updated; false means no row has that name.
     */
    public boolean setStatus(String nodename, int status) {
        for(int i=0; i<targets.size(); i++) {
            if(((BatchTarget)targets.get(i)).name.equals(nodename)) {
                ((BatchTarget)targets.get(i)).status = status;
                SwingUtilities.invokeLater(new ArgRunnable(i) {
                    public void run() {
                        fireTableRowsUpdated(getInt(),getInt());
                    }
                });
                return(true);
            }
        }

        return(false);
    }

    public void setStatusAll(int status) {
        int i;
        for(i=0; i<targets.size(); i++) {
            ((BatchTarget)targets.get(i)).status = status;
        }
        // Unlike the single-row setters, this fires on the calling thread.
        fireTableRowsUpdated(0, targets.size());
    }

    public void setLastJob(int row, String job) {
        ((BatchTarget)targets.get(row)).lastJob = job;
        fireTableRowsUpdated(row, row);
    }

    public void setLastJobAll(String job) {
        int i;
        for(i=0; i<targets.size(); i++) {
            ((BatchTarget)targets.get(i)).lastJob = job;
        }
        fireTableRowsUpdated(0, targets.size());
    }

    /**
     * Fires no event, so the view repaints the row only when something else triggers it.
     */
    public void setSelected(int row, boolean b) {
        ((BatchTarget)targets.get(row)).selected = b;
    }

    public boolean getSelected(int row) {
        return(((BatchTarget)targets.get(row)).selected);
    }

    public void setAllSelected(boolean b) {
        for(int i=0; i<targets.size(); i++)
            ((BatchTarget)targets.get(i)).selected = b;
    }

    @Override
    public String getColumnName(int col) {
        switch(col) {
            case 0: return("Name");
            case 1: return("Script");
            case 2: return("Status");
        }

        try {
            return(((ReturnValueColumn)returnValueColumns.get(col - 3)).name);
        }
        catch (ArrayIndexOutOfBoundsException aiobe) {
        }

        return("ABCDEF");
    }

    /** Add a new Host to the BTM.
     * 
     */
    public void add(NodeInfo ni) {
        targets.add(new BatchTarget(ni));
        fireTableRowsInserted(targets.size(),targets.size());
    }

    /** Remove Host at index from the BTM.
     * 
     */
    public void remove(int index) {
        targets.remove(index);
        fireTableRowsDeleted(index,index);
    }

    /**
     * Removes row 0 until none are left, firing one delete event per row, then clear drops the
     * return-value columns.
     */
    public void removeAllTargets() {
        while(targets.size()>0)
            remove(0);
        clear();
    }

    public boolean someTargetsStarted() {
        for(int i=0; i<targets.size(); i++)
            if(((BatchTarget)targets.get(i)).status != NOTSTARTED)
                return(true);
        return(false);
    }

    /**
     * Rows stay; only their status goes back to NOTSTARTED. The structure event fires only when
     * there were columns to remove.
     */
    public void clear() {
        for(int i=0; i<targets.size(); i++)
            ((BatchTarget)targets.get(i)).status = NOTSTARTED;
        fireTableDataChanged();
        if(returnValueColumns.size()>0) {
            returnValueColumns.clear();
            fireTableStructureChanged();
        }
    }

    /**
     * Per-row state added to the copied node data; new rows start not started, with script "None",
     * and selected.
     */
    private class BatchTarget extends NodeInfo {
        int status = NOTSTARTED;
        String lastJob = noneString;
        boolean selected = true;
        Controller controller = null;

        public BatchTarget(NodeInfo ni) {
            super(ni);
        }
    }

    /** Number of nodes to run at a time
     */
    public int nodesPerRun = 1;
    /**
     * Zero or negative counts become 1, e.g. setNodesPerRun(0) stores 1.
     */
    public void setNodesPerRun(int npr) {
        if(npr<=0)
            npr = 1;
        nodesPerRun = npr;
    }
    public int getNodesPerRun() {
        return(nodesPerRun);
    }

    /** Methods to move rows of the table around.
     */
    public void moveUp(int fromIndex, int toIndex) {
        // Rows are shifted up one place in ascending order, so fromIndex must be at least 1. With
        // rows A,B,C,D and range 2..3, C then D move up, giving A,C,D,B.
        for(int i=fromIndex; i<=toIndex; i++) {
            BatchTarget t;
            t = (BatchTarget)targets.get(i);
            targets.remove(i);
            targets.insertElementAt(t,i-1);
        }
        fireTableDataChanged();
    }

    public void moveDown(int fromIndex, int toIndex) {
        // Walks from toIndex down so rows already moved aren't moved again; toIndex must be below
        // the last row, or insertElementAt goes past the end of the shortened Vector.
        for(int i=toIndex; i>=fromIndex; i--) {
            BatchTarget t;
            t = (BatchTarget)targets.get(i);
            targets.remove(i);
            targets.insertElementAt(t,i+1);
        }
        fireTableDataChanged();
    }

    /** Returns -1 if the node can't be found in BatchTargetModel's list of nodes.
     */
    public int getRowForNode(String nodename) {
        // Linear scan by exact name; the first matching row wins.
        int len = targets.size();
        for(int i=0; i<len; i++)
            if(getName(i).equals(nodename))
                return(i);
        return(-1);
    }

    /** Create/update the value for "varname" at the node specified by "nodename".
     * SYNCHRONIZED - this method may have several instances called by several
     * different threads, but they need to be serialized through
     * part of their runtimes (the part that actually updates the shared 
     * data structure).
     */
    public synchronized void setReturnValue(String nodename, String varname, String varvalue) {
        // Reports for nodes not in the table are ignored.
        int row = getRowForNode(nodename);
        if(row==-1)
            return;
        // Trimming makes " x " and "x" land in the same column.
        varname = varname.trim();
        varvalue = varvalue.trim();

        // Columns are searched in the order they were created, which is also their display order
        // after the three fixed columns.
        for(int i=0; i<returnValueColumns.size(); i++) {
            ReturnValueColumn col = ((ReturnValueColumn)returnValueColumns.get(i));
            if(col.name.equals(varname)) {
                col.setValue(row, varvalue);
                // return value columns follow the three fixed columns
                fireTableCellUpdated(row, i + 3);
                return;
            }
        }

        // we couldn't find the column, make a new one
        ReturnValueColumn col = new ReturnValueColumn(varname);
        // A new name adds a column at the right-hand end, so the whole header must be rebuilt
        // rather than one cell repainted.
        col.setValue(row, varvalue);
        returnValueColumns.add(col);
        fireTableStructureChanged();
    }

    /** Write the table, header included, to f as CSV.
     */
    public void saveToCSV(File f, boolean append) throws FileNotFoundException {
    
        // append chooses between adding to f and overwriting it; a path that can't be opened
        // throws FileNotFoundException before anything is written.
        PrintWriter out = new PrintWriter(new BufferedOutputStream(new FileOutputStream(f,append)));

        // print out the header
        int colcount = getColumnCount();
        // Each header name is quoted only if it contains a comma, and a comma follows every field,
        // the last one included.
        for(int i=0; i<colcount; i++) {
            if(getColumnName(i).indexOf(",")!=-1)
                out.print("\"");
            out.print(getColumnName(i));
            if(getColumnName(i).indexOf(",")!=-1)
                out.print("\"");
            out.print(",");
        }
        out.println();

        // print out the table data
        boolean quotedValue = false; // whether we quoted "value" for output
        String value;
        int rowcount = getRowCount();
        for(int i=0; i<rowcount; i++) {
            for(int j=0; j<colcount; j++) {
                value = (String)getValueAt(i,j);
                // Values holding a comma or a double quote are quoted, with inner quotes doubled,
                // e.g. 5" is written as "5""".
                quotedValue = ((value.indexOf(",")!=-1) || (value.indexOf('"')!=-1));
                if(quotedValue) {
                    out.print("\"");
                    value = value.replaceAll("\"","\"\"");
                }
                out.print(value);
                if(quotedValue)
                    out.print("\"");
                out.print(",");
            }
            out.println();
        }

        // clean up
        out.println();
        // Closing flushes the buffered stream; until then nothing may have reached the file.
        out.close();
    
    }

}
