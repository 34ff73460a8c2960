package garrovo.protocols;

/**
* The ConnectionPropertyChangeListener interface. When an object implementing this interface is
* added to a Connection, the connection must then notify by calling interface methods.
* <P>A class implementing this interface can then insure that it is handling events
* as if it was a listener on a properties object. This interface requires the following methods:
* <ol>
* <li><code>setEchoOn()</code> - A status field method to let the implementor of this interface
* know whether characters typed should be echoed to the screen.</li>
* <li><code>getEcho()</code> - A status field method to let the implementor of this interface
* know whether characters typed should be echoed to the screen, so the state can be preserved.</li>
* <li><code>connectionStatusChanged()</code> - An event method to alert the implementor of a connection
* to advise the connect/disconnect status.</li>
* </ol>
*
* <P>For Example, the key handler for the connection, should implement this interface to turn on
* local echo if halfduplex is established.</P>
*
* @see Connection
*/
public interface ConnectionPropertyChangeListener {

/**
* Allows the connection to inform <code>DefaultKeyHandler</code> whether
* characters should be echoed locally.
*
* @param boolean echoOn
*/
public void setEchoOn(boolean echoOn);


/**
 * Reports the current local echo state so it can be saved and restored.
 */
public boolean getEcho();


/**
* Allows the connection to inform <code>DefaultKeyHandler</code> that it has
* been connected to a host or has been disconnected.
*
* @param boolean isConnected
*/
public void connectionStatusChanged(boolean isConnected);

}
