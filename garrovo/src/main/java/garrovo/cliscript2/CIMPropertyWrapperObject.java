/*
 * Exposes one CIMProperty to Rhino scripts with name and value script properties; the setters
 * accept assignments but change nothing.
 */
package garrovo.cliscript2;

import javax.wbem.cim.CIMArgument;
import javax.wbem.cim.CIMProperty;

import org.mozilla.javascript.ScriptableObject;

public class CIMPropertyWrapperObject extends ScriptableObject {

    private CIMProperty property;

    public CIMPropertyWrapperObject(CIMProperty property) {
        this.property = property;

        defineProperty("name", this.getClass(), ScriptableObject.PERMANENT);
        defineProperty("value", this.getClass(), ScriptableObject.PERMANENT);

    }

    public CIMPropertyWrapperObject(CIMArgument argument) {
        // An argument is copied into a new CIMProperty with the same name and value, so arguments
        // and properties share one script shape.
        this(new CIMProperty(argument.getName(), argument.getValue()));
    }

    @Override
    public String getClassName() {
        return "CIMPropertyWrapper";
    }

    public String getName() {
        return property.getName();
    }

    public void setName(String name) {

    }

    public Object getValue() {
        // Unwraps the CIMValue to its plain Java object.
        return property.getValue().getValue();
    }

    public void setValue(String value) {

    }
}
