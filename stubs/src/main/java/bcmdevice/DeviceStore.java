/*
 * Stand-in device (the BCM's CIM side) behind javax.wbem.client.CIMClient: a file-backed store of CIM
 * classes, instances and user accounts in the folder named by the system property "bcmdevice.dir"
 * (store.txt, seeded from the resource /bcmdevice/seed.txt), with the upload area (upload/) that the
 * file service stand-in (bcmdevice.FileService) writes into. The store is read before and written
 * after every change, so several processes can share it.
 */
package bcmdevice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.wbem.cim.CIMArgument;
import javax.wbem.cim.CIMDataType;
import javax.wbem.cim.CIMException;
import javax.wbem.cim.CIMInstance;
import javax.wbem.cim.CIMObjectPath;
import javax.wbem.cim.CIMProperty;
import javax.wbem.cim.CIMQualifier;
import javax.wbem.cim.CIMValue;
import javax.wbem.cim.UnsignedInt16;
import javax.wbem.cim.UnsignedInt32;
import javax.wbem.cim.UnsignedInt8;

public class DeviceStore {

    /** The system property naming the device folder. */
    public static final String DIR_PROPERTY = "bcmdevice.dir";
    /** Where the device sees its upload area (the file service's /upload/). */
    public static final String DEVICE_UPLOAD_PATH = "/srv/www/upload/";

    /** A class: property name -> type, key names, method name -> parameter name -> type. */
    static class ClassDef {
        String name;
        Map<String, CIMDataType> props = new LinkedHashMap<String, CIMDataType>();
        Vector<String> keys = new Vector<String>();
        Map<String, Map<String, CIMDataType>> methods = new LinkedHashMap<String, Map<String, CIMDataType>>();
        Map<String, CIMDataType> returns = new LinkedHashMap<String, CIMDataType>();
    }

    private final File dir;
    private final File storeFile;
    private Map<String, String> users;
    private Map<String, ClassDef> classes;
    private Map<String, Vector<Map<String, Object>>> instances;

    public DeviceStore(File dir) throws IOException {
        this.dir = dir;
        this.storeFile = new File(dir, "store.txt");
        new File(dir, "upload").mkdirs();
        new File(dir, "apps/private").mkdirs();
        seedIfMissing();
    }

    private void seedIfMissing() throws IOException {
        if (!storeFile.exists()) {
            InputStream in = DeviceStore.class.getResourceAsStream("/bcmdevice/seed.txt");
            FileOutputStream out = new FileOutputStream(storeFile);
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            out.close();
            in.close();
        }
    }

    /** The store of the folder the system property names. */
    public static DeviceStore open() throws IOException {
        String d = System.getProperty(DIR_PROPERTY);
        if (d == null) throw new IOException("no device: the system property " + DIR_PROPERTY + " is not set");
        return new DeviceStore(new File(d));
    }

    public File getDir() {
        return dir;
    }

    // ------------------------------------------------------------------ operations

    public synchronized boolean authenticate(String user, String password) throws IOException {
        load();
        String pw = users.get(user);
        return pw != null && pw.equals(password);
    }

    public synchronized Vector<CIMInstance> enumerate(String className, String[] propertyList) throws CIMException {
        ClassDef c = classDef(className);
        Vector<CIMInstance> result = new Vector<CIMInstance>();
        for (Map<String, Object> inst : instances.get(c.name)) result.add(toInstance(c, inst, propertyList));
        return result;
    }

    public synchronized CIMInstance get(CIMObjectPath path, String[] propertyList) throws CIMException {
        ClassDef c = classDef(path.getObjectName());
        return toInstance(c, find(c, path.getKeys()), propertyList);
    }

    public synchronized CIMObjectPath create(CIMObjectPath path, CIMInstance instance) throws CIMException {
        ClassDef c = classDef(instance.getClassName() != null ? instance.getClassName() : path.getObjectName());
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        for (Object o : instance.getProperties()) {
            CIMProperty p = (CIMProperty) o;
            values.put(propName(c, p.getName()), coerce(c.props.get(propName(c, p.getName())), p.getValue(), p.getName()));
        }
        for (String k : c.keys) {
            if (values.get(k) == null) throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "key " + k + " missing");
        }
        if (lookup(c, values) != null) throw new CIMException(CIMException.CIM_ERR_ALREADY_EXISTS, pathOf(c, values).toString());
        instances.get(c.name).add(values);
        save();
        return pathOf(c, values);
    }

    /** Updates the properties sent (other than the keys) on the instance the keys in the instance name. */
    public synchronized void set(CIMObjectPath path, CIMInstance instance) throws CIMException {
        ClassDef c = classDef(instance.getClassName() != null ? instance.getClassName() : path.getObjectName());
        Vector keys = new Vector();
        for (String k : c.keys) {
            CIMProperty p = instance.getProperty(k);
            if (p == null) p = findProperty(path.getKeys(), k);
            if (p != null) keys.add(p);
        }
        Map<String, Object> target = find(c, keys);
        Map<String, Object> changes = new LinkedHashMap<String, Object>();
        for (Object o : instance.getProperties()) {
            CIMProperty p = (CIMProperty) o;
            String name = propName(c, p.getName());
            if (!c.keys.contains(name)) changes.put(name, coerce(c.props.get(name), p.getValue(), name));
        }
        target.putAll(changes);
        save();
    }

    public synchronized CIMValue invoke(CIMObjectPath path, String method, CIMArgument[] in, CIMArgument[] out) throws CIMException {
        ClassDef c = classDef(path.getObjectName());
        String mname = null;
        for (String m : c.methods.keySet()) if (m.equalsIgnoreCase(method)) mname = m;
        if (mname == null) throw new CIMException(CIMException.CIM_ERR_METHOD_NOT_FOUND, c.name + "." + method);
        Map<String, CIMDataType> params = c.methods.get(mname);
        Map<String, Object> args = new LinkedHashMap<String, Object>();
        for (int i = 0; in != null && i < in.length; i++) {
            String pname = null;
            for (String p : params.keySet()) if (p.equalsIgnoreCase(in[i].getName())) pname = p;
            if (pname == null) throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, in[i].getName());
            args.put(pname, coerce(params.get(pname), in[i].getValue(), pname));
        }
        Map<String, Object> target = find(c, path.getKeys());
        if (mname.equals("FileTransferImport")) {
            fileTransferImport(target, (String) args.get("ImportFileName"));
            save();
            return new CIMValue(new UnsignedInt32(0));
        }
        throw new CIMException("CIM_ERR_NOT_SUPPORTED", c.name + "." + mname);
    }

    /**
     * Reads the uploaded recording (a device path under /srv/www/upload/) and stores its size and MD5
     * on the instance; the file must be a RIFF WAVE file.
     */
    private void fileTransferImport(Map<String, Object> target, String deviceFile) throws CIMException {
        if (deviceFile == null || !deviceFile.startsWith(DEVICE_UPLOAD_PATH)
                || deviceFile.substring(DEVICE_UPLOAD_PATH.length()).indexOf('/') >= 0
                || deviceFile.indexOf("..") >= 0) {
            throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "ImportFileName", deviceFile);
        }
        File f = new File(new File(dir, "upload"), deviceFile.substring(DEVICE_UPLOAD_PATH.length()));
        byte[] data;
        try {
            FileInputStream in = new FileInputStream(f);
            data = new byte[(int) f.length()];
            int off = 0;
            for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0; ) off += n;
            in.close();
        } catch (IOException e) {
            throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, deviceFile);
        }
        if (data.length < 12 || !new String(data, 0, 4).equals("RIFF") || !new String(data, 8, 4).equals("WAVE")) {
            throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "not a WAV file", deviceFile);
        }
        target.put("RecordingSize", new UnsignedInt32(data.length));
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b & 0xff));
            target.put("RecordingDigest", hex.toString());
        } catch (Exception e) {
            throw new CIMException(CIMException.CIM_ERR_FAILED, e.toString());
        }
        f.delete();
    }

    // ------------------------------------------------------------------ helpers

    private ClassDef classDef(String name) throws CIMException {
        try {
            load();
        } catch (IOException e) {
            throw new CIMException(CIMException.CIM_ERR_FAILED, e.toString());
        }
        for (ClassDef c : classes.values()) if (c.name.equalsIgnoreCase(name)) return c;
        throw new CIMException(CIMException.CIM_ERR_INVALID_CLASS, name);
    }

    private static String propName(ClassDef c, String name) throws CIMException {
        for (String p : c.props.keySet()) if (p.equalsIgnoreCase(name)) return p;
        throw new CIMException(CIMException.CIM_ERR_NO_SUCH_PROPERTY, c.name + "." + name);
    }

    private static CIMProperty findProperty(Vector props, String name) {
        for (Object o : props) if (((CIMProperty) o).getName().equalsIgnoreCase(name)) return (CIMProperty) o;
        return null;
    }

    /** The stored instance whose keys equal the key properties given; throws CIM_ERR_NOT_FOUND. */
    private Map<String, Object> find(ClassDef c, Vector keyProps) throws CIMException {
        Map<String, Object> keys = new LinkedHashMap<String, Object>();
        for (Object o : keyProps) {
            CIMProperty p = (CIMProperty) o;
            String name = propName(c, p.getName());
            keys.put(name, coerce(c.props.get(name), p.getValue(), name));
        }
        Map<String, Object> found = lookup(c, keys);
        if (found == null) throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, new CIMObjectPath(c.name, keyProps).toString());
        return found;
    }

    private Map<String, Object> lookup(ClassDef c, Map<String, Object> keys) {
        for (String k : c.keys) if (keys.get(k) == null) return null;
        for (Map<String, Object> inst : instances.get(c.name)) {
            boolean same = true;
            for (String k : c.keys) same &= keys.get(k).equals(inst.get(k));
            if (same) return inst;
        }
        return null;
    }

    private CIMObjectPath pathOf(ClassDef c, Map<String, Object> values) {
        Vector keys = new Vector();
        for (String k : c.keys) keys.add(property(c, k, values.get(k)));
        return new CIMObjectPath(c.name, keys);
    }

    private CIMProperty property(ClassDef c, String name, Object value) {
        CIMProperty p = new CIMProperty(name, new CIMValue(value, c.props.get(name)));
        p.setType(c.props.get(name));
        p.setOriginClass(c.name);
        if (c.keys.contains(name)) p.getQualifiers().add(new CIMQualifier("Key", new CIMValue(Boolean.TRUE)));
        return p;
    }

    private CIMInstance toInstance(ClassDef c, Map<String, Object> values, String[] propertyList) {
        CIMInstance ci = new CIMInstance();
        ci.setClassName(c.name);
        Vector props = new Vector();
        for (String name : c.props.keySet()) {
            boolean wanted = propertyList == null || propertyList.length == 0;
            for (int i = 0; !wanted && i < propertyList.length; i++) wanted = name.equalsIgnoreCase(propertyList[i]);
            if (wanted) props.add(property(c, name, values.get(name)));
        }
        ci.setProperties(props);
        return ci;
    }

    /** The value as the declared type wants it; a value that does not fit throws CIM_ERR_TYPE_MISMATCH. */
    static Object coerce(CIMDataType type, CIMValue value, String name) throws CIMException {
        Object v = value == null ? null : value.getValue();
        if (v == null) return null;
        return parse(type.getType(), v.toString(), name);
    }

    static Object parse(int type, String s, String name) throws CIMException {
        try {
            switch (type) {
                case CIMDataType.UINT8: return new UnsignedInt8(s);
                case CIMDataType.UINT16: return new UnsignedInt16(s);
                case CIMDataType.UINT32: return new UnsignedInt32(s);
                case CIMDataType.SINT8: return Byte.valueOf(s.trim());
                case CIMDataType.SINT16: return Short.valueOf(s.trim());
                case CIMDataType.SINT32: return Integer.valueOf(s.trim());
                case CIMDataType.UINT64: case CIMDataType.SINT64: return Long.valueOf(s.trim());
                case CIMDataType.REAL32: return Float.valueOf(s.trim());
                case CIMDataType.REAL64: return Double.valueOf(s.trim());
                case CIMDataType.BOOLEAN:
                    if (s.trim().equalsIgnoreCase("true")) return Boolean.TRUE;
                    if (s.trim().equalsIgnoreCase("false")) return Boolean.FALSE;
                    throw new NumberFormatException(s);
                default: return s;
            }
        } catch (NumberFormatException e) {
            throw new CIMException(CIMException.CIM_ERR_TYPE_MISMATCH, name, s);
        }
    }

    // ------------------------------------------------------------------ the store file

    /*
     * Format, one item a line ('#' starts a comment):
     *   user <name> <password>
     *   class <Name>
     *     [key] <type> <Property>
     *     method <type> <Name>(<type> <param>, ...)
     *   instance <Class>
     *     <Property> = <value>          (strings in double quotes with \" and \\ escapes)
     */
    private void load() throws IOException {
        seedIfMissing();
        users = new LinkedHashMap<String, String>();
        classes = new LinkedHashMap<String, ClassDef>();
        instances = new LinkedHashMap<String, Vector<Map<String, Object>>>();
        BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(storeFile), "UTF-8"));
        ClassDef cls = null;
        Map<String, Object> inst = null;
        int lineNo = 0;
        try {
            for (String line; (line = r.readLine()) != null; ) {
                lineNo++;
                String t = line.trim();
                if (t.length() == 0 || t.startsWith("#")) continue;
                String[] w = t.split("\\s+");
                if (w[0].equals("user")) {
                    users.put(w[1], w.length > 2 ? w[2] : "");
                } else if (w[0].equals("class")) {
                    cls = new ClassDef();
                    cls.name = w[1];
                    classes.put(cls.name, cls);
                    instances.put(cls.name, new Vector<Map<String, Object>>());
                    inst = null;
                } else if (w[0].equals("instance")) {
                    cls = classes.get(w[1]);
                    inst = new LinkedHashMap<String, Object>();
                    instances.get(cls.name).add(inst);
                } else if (inst != null) {
                    int eq = t.indexOf('=');
                    String name = t.substring(0, eq).trim();
                    String val = t.substring(eq + 1).trim();
                    if (val.startsWith("\"")) val = unquote(val);
                    inst.put(name, parse(cls.props.get(name).getType(), val, name));
                } else if (w[0].equals("method")) {
                    String sig = t.substring(t.indexOf(w[2]));
                    String mname = sig.substring(0, sig.indexOf('(')).trim();
                    Map<String, CIMDataType> params = new LinkedHashMap<String, CIMDataType>();
                    for (String p : sig.substring(sig.indexOf('(') + 1, sig.indexOf(')')).split(",")) {
                        String[] pw = p.trim().split("\\s+");
                        if (pw.length == 2) params.put(pw[1], new CIMDataType(CIMDataType.findType(pw[0])));
                    }
                    cls.methods.put(mname, params);
                    cls.returns.put(mname, new CIMDataType(CIMDataType.findType(w[1])));
                } else {
                    boolean key = w[0].equals("key");
                    int i = key ? 1 : 0;
                    cls.props.put(w[i + 1], new CIMDataType(CIMDataType.findType(w[i])));
                    if (key) cls.keys.add(w[i + 1]);
                }
            }
        } catch (RuntimeException e) {
            throw new IOException(storeFile + ":" + lineNo + ": " + e);
        } catch (CIMException e) {
            throw new IOException(storeFile + ":" + lineNo + ": " + e.getDescription());
        } finally {
            r.close();
        }
    }

    private static String unquote(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < s.length() - 1; i++) {
            char ch = s.charAt(i);
            if (ch == '\\' && i + 1 < s.length() - 1) ch = s.charAt(++i);
            sb.append(ch);
        }
        return sb.toString();
    }

    private void save() throws CIMException {
        try {
            File tmp = new File(dir, "store.txt.new");
            Writer w = new OutputStreamWriter(new FileOutputStream(tmp), "UTF-8");
            w.write("# BCM device stand-in store (see bcmdevice.DeviceStore)\n");
            for (Map.Entry<String, String> u : users.entrySet()) w.write("user " + u.getKey() + " " + u.getValue() + "\n");
            for (ClassDef c : classes.values()) {
                w.write("\nclass " + c.name + "\n");
                for (Map.Entry<String, CIMDataType> p : c.props.entrySet()) {
                    w.write("    " + (c.keys.contains(p.getKey()) ? "key " : "") + p.getValue() + " " + p.getKey() + "\n");
                }
                for (Map.Entry<String, Map<String, CIMDataType>> m : c.methods.entrySet()) {
                    StringBuilder sb = new StringBuilder();
                    for (Map.Entry<String, CIMDataType> p : m.getValue().entrySet()) {
                        sb.append(sb.length() > 0 ? ", " : "").append(p.getValue()).append(" ").append(p.getKey());
                    }
                    w.write("    method " + c.returns.get(m.getKey()) + " " + m.getKey() + "(" + sb + ")\n");
                }
            }
            for (ClassDef c : classes.values()) {
                for (Map<String, Object> inst : instances.get(c.name)) {
                    w.write("\ninstance " + c.name + "\n");
                    for (Map.Entry<String, Object> v : inst.entrySet()) {
                        if (v.getValue() != null) w.write("    " + v.getKey() + " = " + new CIMValue(v.getValue()) + "\n");
                    }
                }
            }
            w.close();
            if (!tmp.renameTo(storeFile)) throw new IOException("cannot replace " + storeFile);
        } catch (IOException e) {
            throw new CIMException(CIMException.CIM_ERR_FAILED, e.toString());
        }
    }
}
