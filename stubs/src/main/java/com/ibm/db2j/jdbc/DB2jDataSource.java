/*
 * Stand-in for Cloudscape's data source: connections to the database named by setDatabaseName,
 * through the DB2jDriver stand-in (embedded Derby underneath). An application server binds one in
 * JNDI as java:cloudscape.
 */
package com.ibm.db2j.jdbc;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import javax.sql.DataSource;

public class DB2jDataSource implements DataSource {

    private String _databaseName;
    private PrintWriter _logWriter;
    private int _loginTimeout;

    public void setDatabaseName(String name) {
        _databaseName = name;
    }

    public String getDatabaseName() {
        return _databaseName;
    }

    public Connection getConnection() throws SQLException {
        return new DB2jDriver().connect("jdbc:db2j:" + _databaseName, new Properties());
    }

    public Connection getConnection(String user, String password) throws SQLException {
        Properties props = new Properties();
        props.put("user", user);
        props.put("password", password);
        return new DB2jDriver().connect("jdbc:db2j:" + _databaseName, props);
    }

    public PrintWriter getLogWriter() {
        return _logWriter;
    }

    public void setLogWriter(PrintWriter out) {
        _logWriter = out;
    }

    public void setLoginTimeout(int seconds) {
        _loginTimeout = seconds;
    }

    public int getLoginTimeout() {
        return _loginTimeout;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    public Object unwrap(Class iface) throws SQLException {
        throw new SQLException("not a wrapper");
    }

    public boolean isWrapperFor(Class iface) {
        return false;
    }
}
