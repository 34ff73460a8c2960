/*
 * Declares the operations a data source connection offers: setting and reading the URL and
 * credentials, opening and closing, running a query, and reading column details of the last query
 * result.
 */
package garrovo.database;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * This interface can be implemented to use various connections to the
 * Datasource.
 */
public interface DSHandler {

    public ArrayList sendQuery(String query) throws SQLException;

    public void open () throws Exception;

    public void close () throws Exception;

    public String getDbURL();

    public void setDbURL(final String url);

    public String getUser();

    public void setUser(final String user);

    public String getPasswd();

    public void setPasswd(final String passwd);

    public int getColumnCount();

    public String[] getColumnNames();

}
