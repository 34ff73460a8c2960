/*
 * Stand-in for the embedded Cloudscape engine (JDBC driver com.ibm.db2j.jdbc.DB2jDriver, URLs
 * jdbc:db2j:...), which no registry serves. It hands every connection on to embedded Apache Derby
 * (the engine Cloudscape became; on the class path) and accepts Cloudscape's dialect as the data
 * layer uses it: the column type LONG VARBINARY (Derby: BLOB) and binary streams of unknown
 * length (setBinaryStream(i, in, -1)). "jdbc:db2j:name" opens the Derby database "name" (relative
 * to derby.system.home); "jdbc:db2j;shutdown=true" shuts the engine down.
 */
package com.ibm.db2j.jdbc;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class DB2jDriver implements Driver {

    private static final String PREFIX = "jdbc:db2j";

    static {
        try {
            DriverManager.registerDriver(new DB2jDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** The Derby URL of a Cloudscape URL. */
    static String derbyURL(String url) {
        String rest = url.substring(PREFIX.length());
        return rest.startsWith(":") ? "jdbc:derby" + rest : "jdbc:derby:" + rest;
    }

    /** Cloudscape SQL in Derby's words. */
    static String translate(String sql) {
        return sql == null ? null : sql.replaceAll("(?i)LONG\\s+VARBINARY", "BLOB");
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Driver derby;
        try {
            // a new instance (re)boots the engine, also after a shutdown
            derby = (Driver)Class.forName("org.apache.derby.jdbc.EmbeddedDriver").getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new SQLException("embedded Derby is not on the class path");
        }
        Connection con = derby.connect(derbyURL(url), info == null ? new Properties() : info);
        return con == null ? null : wrap(con);
    }

    /** A connection that translates the SQL and binary streams it is handed. */
    static Connection wrap(final Connection con) {
        return (Connection)Proxy.newProxyInstance(DB2jDriver.class.getClassLoader(), new Class[] {Connection.class},
            new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                    String name = m.getName();
                    if ((name.equals("prepareStatement") || name.equals("prepareCall") || name.equals("nativeSQL"))
                        && args != null && args[0] instanceof String) {
                        args[0] = translate((String)args[0]);
                    }
                    Object result = call(con, m, args);
                    if (result instanceof CallableStatement) {
                        return wrapStatement((Statement)result, CallableStatement.class);
                    } else if (result instanceof PreparedStatement) {
                        return wrapStatement((Statement)result, PreparedStatement.class);
                    } else if (result instanceof Statement) {
                        return wrapStatement((Statement)result, Statement.class);
                    }
                    return result;
                }
            });
    }

    private static Object wrapStatement(final Statement stmt, Class type) {
        return Proxy.newProxyInstance(DB2jDriver.class.getClassLoader(), new Class[] {type},
            new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                    String name = m.getName();
                    if ((name.startsWith("execute") || name.equals("addBatch")) && args != null && args.length > 0
                        && args[0] instanceof String) {
                        args[0] = translate((String)args[0]);
                    }
                    if (name.equals("setBinaryStream") && args != null && args.length == 3
                        && args[2] instanceof Integer && ((Integer)args[2]).intValue() < 0) {
                        ((PreparedStatement)stmt).setBinaryStream(((Integer)args[0]).intValue(), (InputStream)args[1]);
                        return null;
                    }
                    return call(stmt, m, args);
                }
            });
    }

    private static Object call(Object target, Method m, Object[] args) throws Throwable {
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 5;
    }

    public int getMinorVersion() {
        return 1;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
