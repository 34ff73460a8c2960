/*
 * Node type whose only override, setNodeInfo, just calls Node's version.
 */
package garrovo.node;

public class DPN100 extends Node {
	
	public void setNodeInfo(NodeInfo ni){
		super.setNodeInfo(ni);
	}
		
}
