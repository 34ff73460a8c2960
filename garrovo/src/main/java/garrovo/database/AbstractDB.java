package garrovo.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import oracle.jdbc.OracleDriver;

/**
 * This class can be extended to provide specific DB connections
 */
public abstract class AbstractDB implements DSHandler {

    /**
     * The URL of this connection to the DB.
     */
    protected String dbURL;


    /**
     * The DB user.
     */
    protected String user;


    /**
     * The DB user's password.
     */
    protected String passwd;


    /**
     *  This is where we store our connection
     */
    protected Connection theConnection;


    /**
     * The metadata of the last query result
     */
    protected ResultSetMetaData rsmd;


    /**
     * The statement of the last query, kept open so rsmd stays readable
     */
    private Statement lastStatement;


    protected AbstractDB() {
    }


    /**
     * The constructor connects at once, so a subclass's overrides of setDbURL and createConnection
     * run before the subclass's own constructor body.
     */
    protected AbstractDB (String tns_descriptor, String user, String passwd)
    throws Exception {
        //We generate the complete URL connection string
        setDbURL(tns_descriptor);
        setUser(user);
        setPasswd(passwd);

        //We connect to the database
        theConnection = createConnection ();
    }

    /**
     * Get the database URL of this specific connection.
     *
     * @return the database URL string
     */
    public String getDbURL() {
        return this.dbURL;
    }

    /**
     * Set the database URL of this specific connection.
     */
    public void setDbURL(final String tns_descriptor) {
        // The thin-driver prefix is prepended here, so callers pass only the TNS descriptor;
        // MySQLDB overrides this with its own prefix.
        this.dbURL = "jdbc:oracle:thin:@" + tns_descriptor;
    }

    /**
     * Get the user's name of this specific connection.
     *
     * @return the user's name
     */
    public String getUser() {
        return this.user;
    }

    /**
     * Set the name of the user connecting.
     */
    public void setUser(final String user) {
        this.user = user;
    }

    /**
     * Get user's password.
     *
     * @return the password
     */
    public String getPasswd() {
        return this.passwd;
    }

    /**
     * Set the user's password.
     */
    public void setPasswd(final String passwd) {
        this.passwd = passwd;
    }

    /**
     * Open a connection verifying if we have all the informations we need.
     *
     * @throws Exception if the user name, user password or url are missing.
     */
    public void open() throws Exception {
        // The checks run in a fixed order and report only the first missing value; empty strings
        // pass and reach the driver.
        if (this.dbURL == null) {
            throw new Exception("URL is missing.");
        }
        if (this.user == null) {
            throw new Exception("Username is missing.");
        }
        if (this.passwd == null) {
            throw new Exception("Password is missing.");
        }
        //We finally try to connect to the database.
        theConnection = createConnection();
    }

    /**
     * Connects to a database given a URL, a user and a password.
     *
     * @return the connection to the DB
     */
    protected Connection createConnection() throws Exception {
        Connection connection = null;
        // The fields are copied into locals first, so a subclass override of createConnection can
        // read them the same way.
        String dbURL = this.dbURL;
        String user = this.user;
        String passwd = this.passwd;
        try {
            // The Oracle driver is registered with DriverManager before every connect, so repeated
            // opens register it again.
            DriverManager.registerDriver (new OracleDriver());
            connection = DriverManager.getConnection(dbURL, user, passwd);
        } catch (SQLException sqe) {
            // SQL errors are printed with state and vendor code, other exceptions only as a stack
            // trace; both are rethrown, so the caller never gets a null connection.
            fatalError(sqe);
            throw sqe;
        } catch (Exception anyExc) {
            anyExc.printStackTrace();
            throw anyExc;
        }

        return connection;
    }

    /**
     * Closing the database connection
     */
    public void close () throws Exception {
        // Throws NullPointerException if no connection was ever opened.
        theConnection.close();
    }


    /**
     * Runs the given query and returns every row as an array of strings.
     */
    public ArrayList sendQuery(String query) throws SQLException {

        /**
         * This is where we put our rows
         */
        ArrayList allRows = new ArrayList();


        try {
            if (lastStatement != null) {
                lastStatement.close();
                lastStatement = null;
            }
            Statement stmt = theConnection.createStatement();
            lastStatement = stmt;
            ResultSet rs =  stmt.executeQuery(query);
            // The metadata is kept in rsmd so getColumnNames and getColumnCount describe the most
            // recent query, even one that returned no rows.
            rsmd = rs.getMetaData();
            int no_of_columns = rsmd.getColumnCount();

            //We return no rows if the result set type is 0
            if (rs.getType() == 0) {
                return allRows;
            }

            while (rs.next()) {
                String[] aRow = new String[no_of_columns];

                for (int i=1;i<=no_of_columns;i++) {
                    // SQL NULL values come back as null entries in the row array.
                    String aField = rs.getString(i);
                    aRow[i-1] = aField;
                }

                // Each row is a String array with one entry per column, in column order.
                allRows.add(aRow);
            }

            return allRows;

        } catch (SQLException ex) {
            fatalError(ex);
            throw ex;
        }
    }

    /**
     * This is used to print the stack trace when we have errors
     */
    protected void fatalError (SQLException e) {
        System.out.println("SQLException: " +e.getMessage());
        System.out.println("SQLState: " +e.getSQLState());
        System.out.println("VendorError: " +e.getErrorCode());
        e.printStackTrace();
    }


//This  will  close  descriptors  if  they  are  not  released

    protected void finalize () throws Throwable {
        super.finalize();
        // Closes the connection when the object is finalized; a never-opened instance throws
        // NullPointerException here.
        theConnection.close();
    }


    /**
     * Get the column names of the last look up done.
     */
    public String[] getColumnNames () {
        // An empty array is returned if the metadata call fails.
        String[] colNames = {};

        try {

            // Before any query rsmd is null and this throws NullPointerException, which the catch
            // does not handle.
            int cols = rsmd.getColumnCount();
            colNames = new String[cols];
            for (int i=1;i<=cols;i++)
                colNames[i-1] = rsmd.getColumnLabel(i);

        } catch (SQLException ex) {
            fatalError (ex);
        }

        return colNames;
    }


    /**
     * Get the numbers of columns being returned by the last query made.
     */
    public int getColumnCount () {
        // -1 signals that the column count could not be read.
        int columnCount = -1;

        try {
            columnCount = rsmd.getColumnCount();
        } catch (SQLException ex) {
            fatalError(ex);
        }

        return columnCount;
    }

}
