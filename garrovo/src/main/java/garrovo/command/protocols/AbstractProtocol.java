/*
 * Base for protocol commands that can open a session through a configured proxy. connectingByProxy
 * resolves the proxy from options, builds a UNIX proxy node through initializeProxyNode, runs the
 * proxy hops, then rewires terminal output and keyboard input from the controller's resource
 * bundle and blocks until the connection ends. options, controller and host are all read during
 * the call, so they have to be set beforehand; subclasses supply addRecentConnections.
 */
package garrovo.command.protocols;

import garrovo.Controller;
import garrovo.MainOptions;
import garrovo.ResourceBundles;
import garrovo.node.Node;
import garrovo.node.NodeException;
import garrovo.node.Proxy;
import garrovo.node.UNIX;
import garrovo.protocols.ConnectionHelper;
import garrovo.term2.TerminalOutputStream;

import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.util.HashMap;

public abstract class AbstractProtocol {

	protected MainOptions options = null;
	protected Controller controller = null;
	protected PipedOutputStream keyboard_InputPOS;

	protected String host = null;
	protected Proxy proxy = null;
	protected Node proxyNode = null;
	
	//Handles failed proxy connection
	protected boolean connectingByProxy(String pname) throws Exception {
		
		// Returns false without changing any state when no name is given or options has no proxy
		// by that name.
		if (pname == null) return false;
		this.proxy = options.getProxy(pname);
		if (this.proxy == null) return false;
		this.initializeProxyNode();
		//make the proxy connections
		for(int i = 1; i <= 5; i++) {
			try {
				this.proxyNode.proxyConnect(i);
			} catch (NodeException e) {
				this.proxyNode.hangup();
				throw e;
			}
		}
		HashMap<String,Object> resources = ResourceBundles.get(this.controller.getUID());
		ConnectionHelper conn_helper = (ConnectionHelper)resources.get("CONNECTIONHELPER");
		
		// Output goes to the controller's terminal through a new stream, and the stream stored
		// under OUTPUTSTREAM stops receiving it.
		OutputStream terminal_out = new TerminalOutputStream(controller.term);
		conn_helper.addConnectionListener(terminal_out);
		conn_helper.removeConnectionListener((OutputStream)resources.get("OUTPUTSTREAM"));
		this.keyboard_InputPOS = (PipedOutputStream)resources.get("KEYBOARD_OUT");
		
		this.controller.setDumbTerminalMode(true);
		controller.setTabString(this.host);
		controller.mainFrame.updateTabNames();
		
		if (controller.collaboration != null) {
			controller.collaboration.startPlainTelnetMode();
		}
		this.addRecentConnections();
		this.controller.mainFrame.updateContextSensitiveItems();
		this.controller.mainFrame.updateTabStatus(this.controller);
		
		//block until we are done with the connection
		conn_helper.block();
		return true;
	}
	
	protected abstract void addRecentConnections();
	/**
	 * Reads proxy, host and controller, so proxy must be assigned first, as connectingByProxy
	 * does.
	 */
	protected void initializeProxyNode() {
		this.proxyNode = new UNIX();
		this.proxyNode.setProxy(this.proxy);
		this.proxyNode.address = this.host;
		this.proxyNode.setController(this.controller);
		this.proxyNode.setConsoleHandler(this.controller.nodeManager.consoleHandler);

	}
}
