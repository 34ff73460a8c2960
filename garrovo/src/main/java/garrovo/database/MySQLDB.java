/*
 * Connects to MySQL through the shared base class by overriding how the URL is formed and how the
 * connection is made; querying and column lookup come from the base class.
 */
package garrovo.database;

import com.mysql.jdbc.Driver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * This class connects to a MySQL database.
 */
public class MySQLDB extends AbstractDB {

    public MySQLDB() {
    }

    public MySQLDB (String tns_descriptor, String user, String passwd)
    throws Exception {
	super(tns_descriptor, user, passwd);
    }

    public void setDbURL(final String tns_descriptor) {
	    // Only the "jdbc:mysql:" prefix is added, so the descriptor must carry the rest of the
	    // address.
	    this.dbURL = "jdbc:mysql:" + tns_descriptor;
    }

    protected Connection createConnection() throws Exception {
	    Connection connection = null;
	    try {
            DriverManager.registerDriver(new Driver());
            connection = DriverManager.getConnection(this.dbURL + "?" +
                "user=" + this.user + "&" +
                "password=" + this.passwd);
        } catch (SQLException sqe) {
            sqe.printStackTrace();
            throw sqe;
        } catch (Exception anyExc) {
            anyExc.printStackTrace();
            throw anyExc;
        }

        return connection;
    }
}
