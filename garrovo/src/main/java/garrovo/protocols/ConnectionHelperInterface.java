package garrovo.protocols;

import java.util.HashMap;

/**
* ConnectionHelperInterface defines the methods the ConnectionHelper uses to set up a connection.
* Generally, ConnectionFactoryParms and ConnectionFactoryMethods should include all the
* possibilities for their respective connection types.
*
*/
public interface ConnectionHelperInterface {

/** The description of the parameter definitions in a HashMap. The keys at minimum must include the
* same text string as was set in the getConnectionFactoryMethods() HashMap.<BR><BR>
*
* In the context of the ConnectionHelper, the value per key is the string
* <code>ConnectionHelper.MANDATORY</code> or <code>ConnectionHelper.OPTIONAL</code>.
*/
HashMap getConnectionFactoryParms();

/** The description of the method setters for parameter definitions in a HashMap.
 *
 * These will be methods that can be called with reflections.
 */
HashMap getConnectionFactoryMethods();

/**
* Returns the debug message.
*
* @return String
*/
String getThreadMessage();
}
