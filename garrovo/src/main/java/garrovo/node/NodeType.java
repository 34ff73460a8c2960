package garrovo.node;

/**
 * This is class that containts references to all possible
 * supported node types and TELNET.
 * 
 * Used by NodeManager.
 * 
 */
public class NodeType implements Comparable {
	
	/**
	 * Object (contains i.e. name) of the category that this type is associated
	 * to. Might be redundant, but it also makes it much easier to reference a 
	 * NodeType to the Category that it belongs to. 
	 * (and categories, that branch downwards from that) 
	 */
	public NodeTypeCategory category = null;
	
	/**
	 * Defines type of the node. Value is taken of the NodeTypeInterface. 
	 */
	public int type;
	
	/**
	 * Defines subtype of the node. Value is taken of the NodeSubTypeInterface.
	 * Default value for subtypes is zero.
	 */
	public int subtype = 0;
	
	/**
	 * short name when viewing node in MapView. 
	 */
	public String shortName;
	
	/**
	 * Longer name for node when viewing node i.e. in TablePanel. 
	 */
	public String longName;
	
	/**
	 * Supported node class name is defined by this string, 
	 * i.e. "PP6400". This parameter is validated when
	 * loading supported node types.
	 */
	public String className;
	
	/**
	 * Uses png image. 
	 */
	public String iconFilename;
	
	/**
	 * Array of Strings used by import procedure to identify right network
	 * element type.
	 */
	public String [] importStrings;
	
	/**
	 * NodeType construtor for NODE_TYPE (without subtypes).
	 * uses NodeTypeInterface.
	 * 
	 * @param category category of the node type
	 * @param type defines the type at NodeTypeInterface
	 * @param shortName short name used in MapView
	 * @param longName long names i.e. used in TablePanel
	 * @param className class name of the network element
	 * @param iconFilename icon filename that is used to place network 
	 * element to MapView and user tree
	 * @param importStrings array of strings that identifies node type when
	 * importing nodes.
	 */
	public NodeType(NodeTypeCategory category, int type, 
			String shortName, String longName, String className,
						String iconFilename, String [] importStrings){
		
		// Arrays and the category are stored by reference, not copied.
		this.category = category;
		this.type = type;
		this.shortName = shortName;
		this.longName = longName;
		this.className = className;
		this.iconFilename = iconFilename;
		this.importStrings = importStrings;
	}
	
	/**
	 * NodeType construtor supports also the subtype (NODE_SUBTYPE).
	 * uses NodeTypeInterface, NodeSubTypeInterface
	 * 
	 * @param category category of the node type
	 * @param type defines the type at NodeTypeInterface
	 * @param subtype defines the sub type at NodeSubTypeInterface
	 * @param shortName short name used in MapView
	 * @param longName long names i.e. used in TablePanel
	 * @param className class name of the network element
	 * @param iconFilename icon filename of the network element
	 * @param importStrings array of strings that identifies node type when
	 * importing nodes.
	 */
	public NodeType(NodeTypeCategory category, int type, int subtype, 
			String shortName, String longName, 
			String className, String iconFilename, String [] importStrings){
		
		this.category = category;
		this.type = type;
		// subtype stays 0 in the other constructor, so 0 means no subtype.
		this.subtype = subtype;
		this.shortName = shortName;
		this.className = className; 
		this.longName = longName;
		this.iconFilename = iconFilename;
		this.importStrings = importStrings;
	}
	
	public String toString(){
		return this.longName;
	}

	/**
	 * Ordering is by longName ignoring case; a null longName throws NullPointerException.
	 */
	public int compareTo(Object other){
		try {
			return this.longName.compareToIgnoreCase(((NodeType)other).longName);
		} catch (ClassCastException e){
			// A non-NodeType sorts first, and the ordering is then not symmetric.
			return -1;
		}
	}
	
	/**
	 * Equality uses only type and subtype, not names, while compareTo uses only longName, so the
	 * two can disagree.
	 */
	public boolean equals(Object o){
		if(o == null){
			return false;
		} else if(o instanceof NodeType){
			return (((NodeType)o).type == type && 
					((NodeType)o).subtype == subtype);
		}
		return false;
	}
	
}
