/*
 * SAX filter that answers requests from a remote client over its socket: an xmlsocket element gets
 * a ready reply, and an addpoll element registers a poll entry with the client's poller, then
 * reports ok or failed. Each reply is written to the client's output buffer and flushed; a write
 * failure sets the client's stopping flag.
 */
package garrovo.poller;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.XMLFilterImpl;

public class XMLSocketHandler extends XMLFilterImpl {
    private RemoteClient remote;

    public XMLSocketHandler(RemoteClient remote) {
        this.remote = remote;
    }

    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes attributes) {
        // Element and attribute names match by local name, ignoring case.
        if (localName.equalsIgnoreCase("xmlsocket")) {
            try {
                remote.outbuf.write("<clipoller status=\"ready\"/>\r\n".getBytes());
                // A zero byte follows each reply line.
                remote.outbuf.write(0);
                remote.outbuf.flush();
            } catch(Exception e) {
                remote.stopping = true;
            }
        } else if (localName.equalsIgnoreCase("addpoll")) {
            String target = null;
            String command = null;
            // Defaults to 5 when the attribute is missing or not an integer; for example,
            // interval="abc" leaves 5.
            int interval = 5;
            int attrsLength = attributes.getLength();

            for (int i = 0; i < attrsLength; i ++) {
                if (attributes.getLocalName(i).equalsIgnoreCase("target")) {
                    target = attributes.getValue(i);
                } else if (attributes.getLocalName(i).equalsIgnoreCase("command")) {
                    command = attributes.getValue(i);
                } else if (attributes.getLocalName(i).equalsIgnoreCase("interval")) {
                    try {
                        interval = Integer.parseInt(attributes.getValue(i));
                    } catch (NumberFormatException e) {}
                }
            }
            // If target or command is missing, the failed reply is sent and the client is stopped
            // even when that write succeeds.
            if (target != null && command != null) {
                remote.poller.addXMLSocketEntry("XMLSocket: " + target + " " + command,
                        target, command, interval);
                try {
                    remote.outbuf.write("<addpollresult status=\"ok\"/>\r\n".getBytes());
                    remote.outbuf.write(0);
                    remote.outbuf.flush();
                } catch (Exception e) {
                    remote.stopping = true;
                }
            } else {
                try {
                    remote.outbuf.write("<addpollresult status=\"failed\"/>\r\n".getBytes());
                    remote.outbuf.write(0);
                    remote.outbuf.flush();
                } catch (Exception e) {}
                remote.stopping = true;
            }
        }

    }

}
