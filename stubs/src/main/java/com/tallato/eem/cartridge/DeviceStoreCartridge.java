/*
 * Device cartridge stand-in (a device driver the data engine loads through CartridgeManager): one
 * adaptor serving the CIM classes of the device stand-in bcmdevice.DeviceStore (the folder the
 * system property bcmdevice.dir names). The class definitions (its data model) are read from the
 * "class" blocks of the device's store file; instances are read and written through the store.
 */
package com.tallato.eem.cartridge;

import bcmdevice.DeviceStore;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.wbem.cim.CIMArgument;
import javax.wbem.cim.CIMClass;
import javax.wbem.cim.CIMDataType;
import javax.wbem.cim.CIMException;
import javax.wbem.cim.CIMInstance;
import javax.wbem.cim.CIMMethod;
import javax.wbem.cim.CIMObjectPath;
import javax.wbem.cim.CIMParameter;
import javax.wbem.cim.CIMProperty;
import javax.wbem.cim.CIMQualifier;
import javax.wbem.cim.CIMValue;

public class DeviceStoreCartridge implements DeviceCartridge {

    public String getDataModelPath() {
        return "com.tallato.eem.cartridge.model";
    }

    /** The settings a connection to the device takes. */
    public Properties getConnectionProperties() {
        Properties p = new Properties();
        p.setProperty("address", "");
        p.setProperty("user", "");
        p.setProperty("password", "");
        return p;
    }

    public DeviceDataAdaptor[] createDeviceDataAdaptor(Object dataEngineHandle) throws DeviceDataAdaptorException {
        return new DeviceDataAdaptor[] {new StoreAdaptor()};
    }

    private static class StoreAdaptor implements DeviceDataAdaptor {

        private DeviceStore store() throws DeviceDataAdaptorException {
            try {
                return DeviceStore.open();
            } catch (IOException e) {
                throw new DeviceDataAdaptorCouldNotConnectException(getAdaptorName(), getProviderName(),
                    System.getProperty(DeviceStore.DIR_PROPERTY));
            }
        }

        public String getAdaptorName() {
            return "DeviceStoreAdaptor";
        }

        public String getProviderName() {
            return "DeviceStore";
        }

        /** The classes declared in the store file: "class Name" followed by indented members. */
        private Map classes() throws DeviceDataAdaptorException {
            Map result = new LinkedHashMap();
            File file = new File(store().getDir(), "store.txt");
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
                try {
                    CIMClass current = null;
                    for (String line; (line = in.readLine()) != null; ) {
                        if (line.startsWith("class ")) {
                            current = new CIMClass(line.substring(6).trim());
                            result.put(current.getName().toLowerCase(), current);
                        } else if (current != null && line.startsWith(" ") && line.trim().length() > 0) {
                            member(current, line.trim());
                        } else if (!line.startsWith(" ")) {
                            current = null;
                        }
                    }
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new DeviceDataAdaptorLostConnectionException(getAdaptorName(), getProviderName(), file.getPath());
            }
            return result;
        }

        private static void member(CIMClass c, String line) {
            StringTokenizer t = new StringTokenizer(line, " (),");
            String first = t.nextToken();
            if (first.equals("method")) {
                CIMDataType type = new CIMDataType(CIMDataType.findType(t.nextToken()));
                String name = t.nextToken();
                Vector params = new Vector();
                while (t.hasMoreTokens()) {
                    CIMDataType ptype = new CIMDataType(CIMDataType.findType(t.nextToken()));
                    params.addElement(new CIMParameter(t.nextToken(), ptype, 0, new Vector()));
                }
                c.getMethods().addElement(new CIMMethod(name, type, new Vector(), params));
                return;
            }
            boolean key = first.equals("key");
            String typeName = key ? t.nextToken() : first;
            CIMProperty p = new CIMProperty(t.nextToken(), null);
            p.setType(new CIMDataType(CIMDataType.findType(typeName)));
            p.setOriginClass(c.getName());
            if (key) {
                p.getQualifiers().addElement(new CIMQualifier("Key", new CIMValue(Boolean.TRUE)));
            }
            c.getProperties().addElement(p);
        }

        public String[] getClassNames() throws DeviceDataAdaptorException {
            Vector names = new Vector();
            for (Object c : classes().values()) {
                names.addElement(((CIMClass)c).getName());
            }
            String[] result = new String[names.size()];
            names.copyInto(result);
            return result;
        }

        public CIMClass getCIMClass(String className) throws DeviceDataAdaptorException, CIMException {
            CIMClass c = (CIMClass)classes().get(className.toLowerCase());
            if (c == null) {
                throw new CIMException(CIMException.CIM_ERR_INVALID_CLASS, className);
            }
            return c;
        }

        public Vector enumerateInstances(String className, String[] propertyList) throws DeviceDataAdaptorException, CIMException {
            return new Vector(store().enumerate(className, propertyList));
        }

        public CIMInstance getInstance(CIMObjectPath path, String[] propertyList) throws DeviceDataAdaptorException, CIMException {
            return store().get(path, propertyList);
        }

        public void setInstance(CIMObjectPath path, CIMInstance instance) throws DeviceDataAdaptorException, CIMException {
            store().set(path, instance);
        }

        public CIMObjectPath createInstance(CIMObjectPath path, CIMInstance instance) throws DeviceDataAdaptorException, CIMException {
            return store().create(path, instance);
        }

        public void deleteInstance(CIMObjectPath path) throws CIMException {
            throw new CIMException("CIM_ERR_NOT_SUPPORTED", "the device does not delete instances: " + path);
        }

        public CIMValue invokeMethod(CIMObjectPath path, String method, CIMArgument[] in, CIMArgument[] out) throws DeviceDataAdaptorException, CIMException {
            return store().invoke(path, method, in, out);
        }
    }
}
