package garrovo.database;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class can be extended to retrieve various informations about
 * the database.
 */
public class OracleDB extends AbstractDB {

    public OracleDB() {
    }

    public OracleDB (final String tns_descriptor,
                            final String user,
                            final String passwd)
    throws Exception {
	super(tns_descriptor, user, passwd);
    }

    public Connection getConnection() {
        // Exposes the live connection; closing it affects every later call on this object.
        return(this.theConnection);
    }

    public List getTableNames() {
	return(this.getDBTables(this.theConnection));
    }


    /**
     * This method lists the tables of the back-end using the
     * information available via the JDBC Meta Data specification.
     *
     * @param conn A SQL Connection object
     *
     * @return the names of all tables
     */
    private List getDBTables(Connection conn) {
	ArrayList tableNameList = new ArrayList();

        try {
            // Obtain a DatabaseMetaData object from our current connection
            DatabaseMetaData dbMD = conn.getMetaData();

            // Retrieve a description of the tables available
            // in the given catalog
            String[] tableTypes = {"TABLE"};
            // Null catalog, schema and name pattern list tables from every schema the user can
            // see, and only those of type TABLE.
            ResultSet allTables = dbMD.getTables(null, null, null, tableTypes);

            // Walk through all available tables and collect their names
            while (allTables.next()) {
                String tableName = allTables.getString("TABLE_NAME");
                tableNameList.add(tableName);
            }

        } catch (SQLException sqe) {
            // On failure the names collected so far are returned rather than an exception.
            sqe.printStackTrace();
        }
        return tableNameList;
    }

    /**
     * Displays all columns and their values from the passed-in result set.
     *
     * @param rs A SQL ResultSet object
     */
    public void displayResult(ResultSet rs) {
        try {
            // Obtain a ResultSetMetaData object from our result set
            rsmd = rs.getMetaData ();

            int cols = rsmd.getColumnCount (); // how many columns to display
            // Let's figure out the column display size to lay out the column
            // names and values
            StringBuffer sbuf = new StringBuffer();

            System.out.println ("Column labels and column display size are:");
            for (int i = 1; i <= cols; i++) {
                int colSize = rsmd.getColumnDisplaySize (i);

                sbuf.append (rsmd.getColumnLabel (i));
                // Each label is followed by its driver-reported display size, for example "NAME 30
                // ".
                sbuf.append (" " + colSize + " ");
            }
            System.out.println (sbuf);

            // We don't want overly wide columns, rows, or lines

            // Let's make each column a max of 20 characters wide
            final int MAX_WIDTH = 20;

            // Used to build blankString, which the padding below does not read.
            char[] blanks = new char[MAX_WIDTH];

            // Fill this character array with blank characters
            for (int i = 0; i < MAX_WIDTH; i++) {
                blanks[i] = ' ';
            }

            // See, you can make a String with a character array
            String blankString = new String (blanks);

            // Let's create an array to hold our column information - title and width
            class ColumnInfo {
                String columnTitle;
                int columnWidth;
                /**
                 * numSpaces is never assigned; padding is computed on the fly.
                 */
                int numSpaces; // number of spaces to insert after each col value

                ColumnInfo (String columnTitle, int columnWidth) {
                    this.columnTitle = columnTitle;
                    this.columnWidth = columnWidth;
                }
            }

            // Cycle through the column names, finding each column's width
            ColumnInfo[] allColumnInfo = new ColumnInfo[cols];

            for (int i = 1; i <= cols; i++) {
                int colWidth;
                String colLabel = rsmd.getColumnLabel (i);

                // First, create a StringBuffer out of our column label
                // That way we can insert/remove/append to it
                StringBuffer titleBuf = new StringBuffer (colLabel);

                // If the column is too wide...
                if (titleBuf.length () > MAX_WIDTH) {
                    // set the length to our max width
                    titleBuf.setLength (MAX_WIDTH);
                }

                // Use the current column's width as the column header width
                // unless it's too wide...
                int displaySize = rsmd.getColumnDisplaySize (i);

                // Display width is capped at MAX_WIDTH, for example a column of size 4000 becomes
                // 20.
                if (displaySize > MAX_WIDTH) {
                    // too wide, so use our MAX_WIDTH
                    colWidth = MAX_WIDTH;
                } else {
                    colWidth = displaySize; // just right, so let's go with it
                }

                // Save this columns title and its width
                allColumnInfo[i - 1] = new ColumnInfo (titleBuf.toString (), colWidth);

            }

            // Cycle through all of the columns
            // Note that all column numbers start from 0
            StringBuffer tableHeader = new StringBuffer();

            // Titles are written with one trailing space and padded to the column width; a title
            // as long as the width still gets that one space, so headers can be wider than data
            // cells.
            for (int i = 0; i < allColumnInfo.length; i++) {

                // Note that we've already formatted the column titles
                String colTitle = allColumnInfo[i].columnTitle;

                // Append the current column's title and place a space after it
                tableHeader.append (colTitle + ' ');

                // Calculate the number of additional spaces we must append
                // to pad the column title out to meet the column's width
                if (colTitle.length () + 1 < allColumnInfo[i].columnWidth) {

                    // Add the correct number of spaces
                    for (int k = allColumnInfo[i].columnWidth;
                    k > colTitle.length () + 1; k--) {
                        tableHeader.append (' ');
                    }
                }
            }

            // Finally, let's print out the column headers
            System.out.println (tableHeader);

            // Cycle through the rows of the ResultSet
            StringBuffer colData = new StringBuffer();

            StringBuffer rowData = new StringBuffer();

            while (rs.next ()) {
                // First, print out each row's column data

                // Cycle through each column
                for (int i = 1; i <= cols; i++) {

                    // We'll display everything as a string
                    String text = rs.getString (i);

                    // If a given value is null, show it as an empty string
                    if (text == null) {
                        text = "";
                    }

                    // Pad with blank spaces so we make each column's total
                    // width uniform. Otherwise, we'll have slanted columns
                    // Note that we're cycling through each column one at
                    // a time
                    int maxColWidth = allColumnInfo[i - 1].columnWidth;

                    // Make a new String Buffer in which to hold our column
                    // text. At the conclusion of the inner for loop,
                    // we'll have a formatted string that is one cell of the
                    // current row of the ResultSet object
                    colData = new StringBuffer (text);

                    // The check is necessary if the MAX_WIDTH becomes less than
                    // a given column's width.
                    if (colData.length () > maxColWidth) {

                        // Only use what we can display
                        colData.setLength (maxColWidth - 1);

                        // Now, simply append the column data to our row
                        // string buffer
                        // Make sure the column data is correctly formatted
                        rowData.append (colData.toString () + ' ');
                    } else {

                        // Now, simply append the column data to our row
                        // string buffer
                        // Make sure the column data is correctly formatted
                        rowData.append (colData.toString ());

                        // Add additional spaces to form a well-formatted
                        // row/column
                        if (colData.length () < maxColWidth) {

                            // Pads the cell to exactly maxColWidth; short cells get no separator
                            // beyond this padding.
                            for (int k = maxColWidth; k > colData.length (
                            ); k--) {
                                rowData.append (' ');
                            }
                        }
                    }
                }

                // Since we're just finishing this row, we'll add the
                // row data
                // to our System.out to actually display it
                System.out.println (rowData);

                // Finally, we need to empty the String Buffer that
                // holds this row
                // so that we may start work on the next.
                rowData.setLength (0);
            }
        } catch (SQLException ex) {
            fatalError (ex);
        }
    }
}
