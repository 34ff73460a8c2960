/*
 * Exposes one CIM instance to Rhino scripts as a CIMInstanceWrapper object. Scripts get properties
 * and keys arrays plus a getProperty function, and each element is a CIMPropertyWrapperObject.
 * Both arrays are built on first read and cached, so later reads return the same array object.
 */
package garrovo.cliscript2;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

import javax.wbem.cim.CIMInstance;
import javax.wbem.cim.CIMProperty;

import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

public class CIMInstanceWrapperObject extends ScriptableObject {

    private CIMInstance instance;
    private NativeArray properties = null;
    private NativeArray keys = null;

    public CIMInstanceWrapperObject(CIMInstance instance) {
        this.instance = instance;

        // defineProperty binds each name to the matching getX and setX methods of this class. The
        // setters here ignore their argument, so script assignments leave the values unchanged.
        defineProperty("properties", this.getClass(), ScriptableObject.PERMANENT);
        defineProperty("keys", this.getClass(), ScriptableObject.PERMANENT);

        // define all the jsFunction_ prefixed public methods as javascript class methods
        Method[] methods = CIMInstanceWrapperObject.class.getDeclaredMethods();
        // Each public declared method whose name starts with jsFunction_ becomes a non-enumerable
        // script function, named by the text after the 11-character prefix. So
        // jsFunction_getProperty appears to scripts as getProperty.
        for (int i = 0; i < methods.length; i += 1) {
            String name;
            if (Modifier.isPublic(methods[i].getModifiers()) && (name = methods[i].getName()).startsWith("jsFunction_")) {
                FunctionObject f = new FunctionObject(name.substring(11), methods[i], this);
                defineProperty(this, name.substring(11), f, ScriptableObject.DONTENUM);
            }
        }
    }

    @Override
    public String getClassName() {
        return "CIMInstanceWrapper";
    }

    public NativeArray getProperties() {
        if (properties == null) {
            Vector<CIMProperty> propertiesVector = instance.getProperties();
            Vector<CIMPropertyWrapperObject> wrappedPropertiesVector = new Vector<CIMPropertyWrapperObject>();
            for (int i = 0; i < propertiesVector.size(); i++) {
                wrappedPropertiesVector.add(new CIMPropertyWrapperObject(propertiesVector.get(i)));
            }
            properties = new NativeArray(wrappedPropertiesVector.toArray());
        }
        return properties;
    }

    public void setProperties(String properties) {

    }

    public NativeArray getKeys() {
        if (keys == null) {
            // Uses the instance's key-value pairs rather than all of its properties.
            Vector<CIMProperty> keysVector = instance.getKeyValuePairs();
            Vector<CIMPropertyWrapperObject> wrappedKeysVector = new Vector<CIMPropertyWrapperObject>();
            for (int i = 0; i < keysVector.size(); i++) {
                wrappedKeysVector.add(new CIMPropertyWrapperObject(keysVector.get(i)));
            }
            keys = new NativeArray(wrappedKeysVector.toArray());
        }
        return keys;
    }

    public void setKeys(String keys) {

    }

    public CIMPropertyWrapperObject jsFunction_getProperty(String name) {
        // Unlike the cached arrays, each call makes a fresh wrapper.
        return new CIMPropertyWrapperObject(instance.getProperty(name));
    }
}
