package garrovo.node;

/**
 <P> Title: GarroVo </P>
 <P> Description: Different nodes will have different variations, for instance, logging in or 
 * determining prompts.  
 * Some nodes will have a parent type which will describe the majority of the nodes actions.
 * For instance, a processor node will generally be an ios node, except for the logging in bit.  
 * Thus following a login the processor node can be "morphed" into an ios node.  
 * Whenever a method vital to the basic running of the node is to be called (basically anything which 
 * this interface defines) the node itself can ask the handler to morph it accordinagly.  
 * For methods other than a login or any method defined below, the node can call morph itself.
 * Additional or simpler node types must override demorph and return themselves.
 * 
 * Whether a node is currently morphed or not can be determined by its getClass() method.
 */
public interface NodeHandler {
	
	/**
	 *
	 * @param chain The original node which wants to morph
	 * @param minrel The minimum release of the new node
	 * @param maxrel The maximum release of the new node
	 * @return The morphed node with its child nodes morphed as well
	 * @throws garrovo.node.NodeFailedException
	 */
	public abstract Node morph(Node chain, int minrel, int maxrel) throws NodeFailedException;
	
	/**
	 * Morphs chain onto a handler type while keeping oldchild's already-morphed child. Unlike the
	 * range form, this one throws no NodeFailedException.
	 */
	public abstract Node morph(Node chain, Node oldchild);

	/**
	 * @param parent The node which is demorphing; will either be the node itself or its demorphed version if demorphed is various levels deep.
	 */
	public abstract Node demorph(Node parent, Node child);
}
