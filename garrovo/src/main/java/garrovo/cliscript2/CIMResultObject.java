/*
 * Collects the outcome of a CIM command for Rhino scripts: the command text, the returned
 * instances, a return value and the output arguments. Instances are wrapped as
 * CIMInstanceWrapperObject and output arguments as CIMPropertyWrapperObject. Java code fills the
 * object through addInstance, setReturnValue and setOutArgs. Scripts read the four properties and
 * call getOutArg by name.
 */
package garrovo.cliscript2;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

import javax.wbem.cim.CIMArgument;
import javax.wbem.cim.CIMInstance;

import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

public class CIMResultObject extends ScriptableObject {

    public String command = "";
    private Vector<CIMInstanceWrapperObject> instances = new Vector<CIMInstanceWrapperObject>();
    public Object returnValue = null;
    private NativeArray outArgs = null;

    public CIMResultObject() {

        defineProperty("command", this.getClass(), ScriptableObject.PERMANENT);
        defineProperty("instances", this.getClass(), ScriptableObject.PERMANENT);
        defineProperty("returnValue", this.getClass(), ScriptableObject.PERMANENT);
        defineProperty("outArgs", this.getClass(), ScriptableObject.PERMANENT);

        // define all the jsFunction_ prefixed public methods as javascript class methods
        Method[] methods = CIMResultObject.class.getDeclaredMethods();
        // This is the same reflection step as in CIMInstanceWrapperObject; here it publishes
        // jsFunction_getOutArg as getOutArg.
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
        return "CIMResult";
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public NativeArray getInstances() {
        // A new array is built on every read, so changes a script makes to it are not kept.
        return new NativeArray(instances.toArray());
    }

    /**
     * Scripts assigning instances reach this setter, which leaves the collected list unchanged.
     */
    public void setInstances(NativeArray array) throws CLIScriptException {

    }

    public void addInstance(CIMInstance instance) {
        instances.add(new CIMInstanceWrapperObject(instance));
    }

    public Object getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(Object value) {
        returnValue = value;
    }

    public NativeArray getOutArgs() {
        return outArgs;
    }

    public void setOutArgs(Object outArgs) {
        // The argument must be a CIMArgument array. Null entries are dropped, so an input of null
        // followed by one Status argument yields a one-element array.
        CIMArgument[] args = (CIMArgument[]) outArgs;
        Vector<CIMPropertyWrapperObject> outArgsVector = new Vector<CIMPropertyWrapperObject>();
        for (int i = 0; i < args.length; i++) {
            if (args[i] != null) {
                outArgsVector.add(new CIMPropertyWrapperObject(args[i]));
            }
        }
        this.outArgs = new NativeArray(outArgsVector.toArray());
    }

    public Object jsFunction_getOutArg(String name) {
        // Linear search that returns the first matching value, or null when no name matches.
        // setOutArgs must have run first, since outArgs starts null.
        for (int i = 0; i < outArgs.getLength(); i++) {
            CIMPropertyWrapperObject arg = (CIMPropertyWrapperObject) outArgs.get(i, this);
            if (arg != null && arg.getName().equals(name)) {
                return arg.getValue();
            }
        }
        return null;
    }
}
