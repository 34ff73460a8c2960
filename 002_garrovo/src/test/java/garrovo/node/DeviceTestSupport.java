package garrovo.node;

import garrovo.Controller;
import garrovo.FrameManager;
import garrovo.GarroVo;

/**
 * Sets the program up headless, behind the licence check, the way GarroVo
 * does in script mode, and gives each test a Controller (a terminal tab
 * without a window) to connect nodes from.
 */
public class DeviceTestSupport {

	static GarroVo garrovo;

	/** Text the program printed to the user (login messages, errors). */
	public static final StringBuffer printed = new StringBuffer();

	public static synchronized Controller newController() {
		if (garrovo == null) {
			// script mode clears the shared GUI flag; other tests in this JVM keep theirs
			boolean guiMode = FrameManager.guiMode;
			garrovo = new GarroVo(new String[] {"-noab", "-log", "node-test.log", "-script", "none"});
			garrovo.options.runBatchJobAndQuit = false;
			FrameManager.guiMode = guiMode;
		}
		return new Controller(garrovo, new ResponsePrinter() {
			public void print(String s) {
				printed.append(s);
			}

			public void println(String s) {
				printed.append(s).append('\n');
			}
		});
	}

	/** An address-book entry of the given node type. */
	public static NodeInfo entry(String name, int type, String address, String user, String password) {
		NodeInfo ni = new NodeInfo();
		ni.name = name;
		ni.nodeType = type;
		ni.address = address;
		ni.user = user;
		ni.password = password;
		return ni;
	}
}
