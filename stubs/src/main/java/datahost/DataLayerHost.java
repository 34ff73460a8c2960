/*
 * Example of the application server's part for the data layer in the com module (the server itself is
 * not rebuilt). It binds the JNDI names the layer looks up (java:cloudscape: a Cloudscape data
 * source on the DB2j stand-in; TransactionSynchronizerLocal: the home of the transaction
 * synchronizer bean; DataEngineDataSourceSession: the home of the data source session bean, whose
 * calls go to a DataSourceImpl bean instance), calls the DatabaseInitializer MBean's start/stop, and drives the
 * transaction callbacks: a synchronizer created in a transaction gets afterBegin, and on commit
 * beforeCompletion and afterCompletion(true) (afterCompletion(false) on rollback); then the
 * thread's operation context is cleared for the next transaction. Beans are made as dynamic
 * proxies of their interfaces, found by name as a container does.
 * Usage: DataLayerHost <database folder> [Runnable class ...]: runs each class in a transaction.
 */
package datahost;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;
import javax.naming.Context;
import javax.naming.InitialContext;

public class DataLayerHost {

    private static final String SYNC_HOME = "com.tallato.eem.service.transaction.ejb.TransactionSynchronizerLocalHome";
    private static final String SYNC_LOCAL = "com.tallato.eem.service.transaction.ejb.TransactionSynchronizerLocal";
    private static final String INITIALIZER = "com.tallato.eem.data.init.DatabaseInitializer";
    private static final String OPERATION_CONTEXT = "com.tallato.eem.util.OperationContext";
    private static final String SESSION_HOME = "com.tallato.eem.service.dataengine.ejb.DataSourceSessionHome";
    private static final String SESSION = "com.tallato.eem.service.dataengine.ejb.DataSourceSession";
    private static final String SESSION_BEAN = "com.tallato.eem.service.dataengine.impl.DataSourceImpl";

    /** The synchronizers that joined the current transaction of each thread. */
    private static final ThreadLocal SYNCHRONIZERS = new ThreadLocal() {
        protected Object initialValue() {
            return new Vector();
        }
    };

    private static Object _initializer;

    /** Binds the names (database in folder/csdb) and starts the database initializer. */
    public static void start(File folder) throws Exception {
        System.setProperty("derby.system.home", folder.getAbsolutePath());
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, HostContextFactory.class.getName());
        InitialContext ctx = new InitialContext();
        Object dataSource = Class.forName("com.ibm.db2j.jdbc.DB2jDataSource").getDeclaredConstructor().newInstance();
        dataSource.getClass().getMethod("setDatabaseName", String.class).invoke(dataSource, "csdb");
        ctx.rebind("java:cloudscape", dataSource);
        ctx.rebind("TransactionSynchronizerLocal", synchronizerHome());
        ctx.rebind("DataEngineDataSourceSession", sessionHome());
        _initializer = Class.forName(INITIALIZER).getDeclaredConstructor().newInstance();
        _initializer.getClass().getMethod("start").invoke(_initializer);
    }

    /** Stops the database initializer (shuts the database down) and unbinds the names. */
    public static void stop() throws Exception {
        if (_initializer != null) {
            _initializer.getClass().getMethod("stop").invoke(_initializer);
            _initializer = null;
        }
        HostContextFactory.BINDINGS.clear();
    }

    public static void commit() throws Exception {
        complete(true);
    }

    public static void rollback() throws Exception {
        complete(false);
    }

    private static void complete(boolean commit) throws Exception {
        Vector syncs = (Vector)SYNCHRONIZERS.get();
        try {
            for (int i = 0; i < syncs.size(); i++) {
                Object sync = syncs.elementAt(i);
                if (commit) {
                    sync.getClass().getMethod("beforeCompletion").invoke(sync);
                }
                sync.getClass().getMethod("afterCompletion", boolean.class).invoke(sync, Boolean.valueOf(commit));
            }
        } finally {
            syncs.clear();
            Class oc = Class.forName(OPERATION_CONTEXT);
            oc.getMethod("setTransactionId", int.class).invoke(null, Integer.valueOf(0));
            oc.getMethod("setRollback", boolean.class).invoke(null, Boolean.FALSE);
        }
    }

    /** The home: create(Integer id, TransactionSynchronizer sync) gives a bean joining the thread's transaction. */
    private static Object synchronizerHome() throws Exception {
        final Class localType = Class.forName(SYNC_LOCAL);
        return Proxy.newProxyInstance(localType.getClassLoader(), new Class[] {Class.forName(SYNC_HOME)},
            new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) throws Exception {
                    if (!m.getName().equals("create")) {
                        throw new UnsupportedOperationException(m.getName());
                    }
                    final Object sync = args[1];
                    final boolean[] active = {false};
                    return Proxy.newProxyInstance(localType.getClassLoader(), new Class[] {localType},
                        new InvocationHandler() {
                            public Object invoke(Object bean, Method lm, Object[] largs) throws Exception {
                                String name = lm.getName();
                                if (name.equals("start")) {
                                    Vector syncs = (Vector)SYNCHRONIZERS.get();
                                    if (!syncs.contains(sync)) {
                                        syncs.addElement(sync);
                                        active[0] = true;
                                        sync.getClass().getMethod("afterBegin").invoke(sync);
                                    }
                                    return null;
                                } else if (name.equals("isActive")) {
                                    return Boolean.valueOf(active[0] && ((Vector)SYNCHRONIZERS.get()).contains(sync));
                                } else if (name.equals("remove")) {
                                    active[0] = false;
                                    return null;
                                } else if (name.equals("equals")) {
                                    return Boolean.valueOf(bean == largs[0]);
                                } else if (name.equals("hashCode")) {
                                    return Integer.valueOf(System.identityHashCode(bean));
                                }
                                throw new UnsupportedOperationException(name);
                            }
                        });
                }
            });
    }

    /** The home: create() gives a session whose calls go to a new bean instance. */
    private static Object sessionHome() throws Exception {
        final Class sessionType = Class.forName(SESSION);
        final Class beanType = Class.forName(SESSION_BEAN);
        final Object[] home = new Object[1];
        home[0] = Proxy.newProxyInstance(sessionType.getClassLoader(), new Class[] {Class.forName(SESSION_HOME)},
            new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) throws Exception {
                    if (!m.getName().equals("create")) {
                        throw new UnsupportedOperationException(m.getName());
                    }
                    final Object bean = beanType.getConstructor(String.class).newInstance(new Object[] {null});
                    return Proxy.newProxyInstance(sessionType.getClassLoader(), new Class[] {sessionType},
                        new InvocationHandler() {
                            public Object invoke(Object session, Method sm, Object[] sargs) throws Throwable {
                                String name = sm.getName();
                                if (name.equals("remove")) {
                                    return null;
                                } else if (name.equals("getEJBHome")) {
                                    return home[0];
                                } else if (name.equals("isIdentical")) {
                                    return Boolean.valueOf(session == sargs[0]);
                                } else if (name.equals("equals")) {
                                    return Boolean.valueOf(session == sargs[0]);
                                } else if (name.equals("hashCode")) {
                                    return Integer.valueOf(System.identityHashCode(session));
                                }
                                try {
                                    return beanType.getMethod(name, sm.getParameterTypes()).invoke(bean, sargs);
                                } catch (java.lang.reflect.InvocationTargetException e) {
                                    throw e.getCause();
                                }
                            }
                        });
                }
            });
        return home[0];
    }

    public static void main(String[] args) throws Exception {
        start(new File(args.length > 0 ? args[0] : "database"));
        try {
            for (int i = 1; i < args.length; i++) {
                Runnable job = (Runnable)Class.forName(args[i]).getDeclaredConstructor().newInstance();
                try {
                    job.run();
                    commit();
                } catch (RuntimeException e) {
                    rollback();
                    throw e;
                }
            }
        } finally {
            stop();
        }
    }
}
