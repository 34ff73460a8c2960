/*
 * Stand-in for the CIM client API (javax.wbem.cim.CIMException): only the members this project calls.
 * The message is the CIM error id (e.g. "CIM_ERR_NOT_FOUND"); the parameters add detail.
 */
package javax.wbem.cim;

public class CIMException extends Exception {

    public static final String CIM_ERR_FAILED = "CIM_ERR_FAILED";
    public static final String CIM_ERR_ACCESS_DENIED = "CIM_ERR_ACCESS_DENIED";
    public static final String CIM_ERR_NOT_FOUND = "CIM_ERR_NOT_FOUND";
    public static final String CIM_ERR_ALREADY_EXISTS = "CIM_ERR_ALREADY_EXISTS";
    public static final String CIM_ERR_INVALID_CLASS = "CIM_ERR_INVALID_CLASS";
    public static final String CIM_ERR_INVALID_PARAMETER = "CIM_ERR_INVALID_PARAMETER";
    public static final String CIM_ERR_NO_SUCH_PROPERTY = "CIM_ERR_NO_SUCH_PROPERTY";
    public static final String CIM_ERR_TYPE_MISMATCH = "CIM_ERR_TYPE_MISMATCH";
    public static final String CIM_ERR_METHOD_NOT_FOUND = "CIM_ERR_METHOD_NOT_FOUND";

    private final Object[] params;

    public CIMException(String id) {
        this(id, new Object[0]);
    }

    public CIMException(String id, Object... params) {
        super(id);
        this.params = params == null ? new Object[0] : params;
    }

    public String getID() {
        return super.getMessage();
    }

    public Object[] getParams() {
        return params;
    }

    public String getDescription() {
        StringBuilder sb = new StringBuilder(String.valueOf(getID()));
        for (int i = 0; i < params.length; i++) {
            sb.append(i == 0 ? ": " : ", ").append(params[i]);
        }
        return sb.toString();
    }

    public String toString() {
        return getClass().getName() + ": " + getDescription();
    }
}
