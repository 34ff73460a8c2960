/*
 * A Rhino host object, named BCM to scripts, that opens a CIM-XML client over HTTPS to the
 * root/cimv2 namespace of a given address. It then reads single property values from the first
 * instance of a CIM class. connect must succeed before getProperty or getVersion, which both use
 * the shared client field. Failures store their message in errorMessage, which scripts read
 * through errormessage.
 */
package garrovo.cliscript2;

import java.util.Enumeration;

import javax.wbem.cim.CIMException;
import javax.wbem.cim.CIMInstance;
import javax.wbem.cim.CIMNameSpace;
import javax.wbem.cim.CIMObjectPath;
import javax.wbem.client.CIMClient;
import javax.wbem.client.PasswordCredential;
import javax.wbem.client.UserPrincipal;

import org.mozilla.javascript.ScriptableObject;

public class BCMObject extends ScriptableObject {

    private CIMClient client = null;
    /**
     * Holds the latest failure message. Later successes do not clear it, so it can describe an
     * older call.
     */
    private String errorMessage = null;

    public boolean jsFunction_connect(String address, String username, String password) {
        try {
            CIMNameSpace cimnamespace = new CIMNameSpace("https://" + address, "root/cimv2");
            UserPrincipal userprincipal = new UserPrincipal(username);
            PasswordCredential passwordcredential = new PasswordCredential(password);
            client = new CIMClient(cimnamespace, userprincipal, passwordcredential, "cim-xml");
        } catch (CIMException e) {
            errorMessage = e.getMessage();
            return false;
        }
        return true;
    }

    public void jsFunction_disconnect() {
        if (client != null)
            try {
                client.close();
            } catch (CIMException e) {
                // Suppress
            }
            // Sitting outside the if, this runs even when no client was open, and also after close
            // failed.
            client = null;
    }

    public String jsFunction_errormessage() {
        return errorMessage;
    }

    public String jsFunction_getProperty(String className, String propertyName) {
        try {
            CIMObjectPath objPath = new CIMObjectPath(className);
            // Needs a client from a successful connect.
            Enumeration test = client.enumerateInstances(objPath);
            int i = 0;
            while (test != null && (test.hasMoreElements())) {
                CIMInstance cin = (CIMInstance) test.nextElement();
                // Only the first non-null instance is read. An empty or absent enumeration, or a
                // CIMException, returns null instead.
                if (cin != null)
                    return cin.getProperty(propertyName).getValue().getValue().toString();
                i++;
            }

        } catch (CIMException e) {
            errorMessage = e.getMessage();
        }
        return null;
    }

    public String jsFunction_getVersion() {
        CIMInstance ci = find(client, "BCM_ElementManagerCartridgeVersionInfo");
        if (ci == null)
            return null;
        // The Version property's value is cast to String, so it must hold a string.
        return (String) ci.getProperty("Version").getValue().getValue();
    }

    @Override
    public String getClassName() {
        return "BCM";
    }

    private CIMInstance find(CIMClient cc, String class_name) {
        CIMObjectPath cop = new CIMObjectPath(class_name);
        try {
            Enumeration e = cc.enumerateInstances(cop);
            CIMInstance i = null;
            if (!e.hasMoreElements()) {
                return null;
            }
            i = (CIMInstance) e.nextElement();
            return i;
        } catch (CIMException e) {
            errorMessage = e.getMessage();
            return null;
        }
    }
}
