/*
 * Part of the example application-server host of the data layer (see DataLayerHost): a JNDI
 * naming service of one process, a flat table of names; lookup, bind, rebind and unbind.
 * Selected with java.naming.factory.initial=datahost.HostContextFactory.
 */
package datahost;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class HostContextFactory implements InitialContextFactory {

    static final Hashtable BINDINGS = new Hashtable();

    public Context getInitialContext(final Hashtable environment) {
        return (Context)Proxy.newProxyInstance(HostContextFactory.class.getClassLoader(), new Class[] {Context.class},
            new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) throws Exception {
                    String name = m.getName();
                    String key = (args != null && args.length > 0) ? String.valueOf(args[0]) : null;
                    if (name.equals("lookup")) {
                        Object value = BINDINGS.get(key);
                        if (value == null) {
                            throw new NameNotFoundException(key);
                        }
                        return value;
                    } else if (name.equals("bind") || name.equals("rebind")) {
                        BINDINGS.put(key, args[1]);
                        return null;
                    } else if (name.equals("unbind")) {
                        BINDINGS.remove(key);
                        return null;
                    } else if (name.equals("close")) {
                        return null;
                    } else if (name.equals("getEnvironment")) {
                        return environment;
                    }
                    throw new OperationNotSupportedException(name);
                }
            });
    }
}
