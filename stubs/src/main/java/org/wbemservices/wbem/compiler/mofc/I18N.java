/*
 * Stand-in for the WBEM MOF compiler's message catalog (org.wbemservices.wbem.compiler.mofc.I18N):
 * strings from the resource bundle last named by setResourceName, formatted with MessageFormat.
 */
package org.wbemservices.wbem.compiler.mofc;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class I18N {

    private static String resourceName = "org.wbemservices.wbem.compiler.mofc.Compiler";

    public static void setResourceName(String name) {
        resourceName = name;
    }

    public static String loadString(String key) {
        return ResourceBundle.getBundle(resourceName).getString(key);
    }

    public static String loadStringFormat(String key, Object... args) {
        return MessageFormat.format(loadString(key), args);
    }
}
