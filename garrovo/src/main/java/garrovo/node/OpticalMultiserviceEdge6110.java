package garrovo.node;

/**
 * TL1 interface of the OME 6110.  Its debug and NNCLI interfaces are the
 * OME debug (116) and NNCLI (160) types.
 */
public class OpticalMultiserviceEdge6110 extends TL1Node {

	public int getMyTL1Type() {
		return 120;
	}

	public int getMyDebugType() {
		return 116;
	}

	public int getMyNNCLIType() {
		return 160;
	}

	protected void setPortType(String port, NodeInfo ni) {
		if (port.equals("10001")) ni.portType = NodeInfo.PORT_TYPE_TL1;
		else if (port.equals("10010")) ni.portType = NodeInfo.PORT_TYPE_DEBUG;
		// other ports leave the port type as it is
	}
}
