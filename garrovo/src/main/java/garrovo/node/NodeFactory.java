package garrovo.node;

/**
 * A NodeFactory constructs GenericNode objects of the appropriate type. It is
 * not instantiated; its methods can be called simply as:
 * <blockquote><code>NodeFactory.createNode(nodetype, name,
 * address,
 "username", "password")</code></blockquote>

 <P> Title: GarroVo </P>
 <P> Description: This class is used to create helper objects for
 * communicating with a variety of devices by introspection on the
 * node classes defined in the current package.
 */
public class NodeFactory {
  public static final int PASSPORT = 0;
  public static final int OPE = 1;
  public static final int ACCELAR = 2;
  /**
   * Several names share one id, for example ACCELAR and PASSPORT8K are both 2. Ids must be looked
   * up by value, not by name.
   */
  public static final int PASSPORT8K = 2; // alias
  public static final int BN = 3;
  public static final int BAYRS = 3; // alias
  public static final int ALTEON = 4;
  public static final int GROUP = 5;
  public static final int SHASTA = 6;
  public static final int BAYSTACK = 7;
  public static final int JUNIPER = 8;
  public static final int CONTIVITY = 9;
  public static final int OM3000 = 10;
  /**
   * Ids from 100 up form a second range that is not in order and has gaps.
   */
  public static final int OME = 106;  // OM3000 rel 2 is basically same as OME
  public static final int CPL = 107;
  public static final int OM5000 = 108;
  public static final int TELNET = 11;
  public static final int VT100 = 11;
  public static final int BTS = 12;
  public static final int OM1000 = 13;
  public static final int CENTILLION = 14;
  public static final int MERIDIAN1 = 15;
  public static final int ITG = 16;
  public static final int SIGSERVER = 17;
  public static final int MPEDGE = 18;
  public static final int NEPTUNE = 18; //alias
  public static final int WIRELESS_AP = 19;
  public static final int WAP = 19; // alias
  public static final int CVX = 20;
  public static final int PP4400 = 21;
  public static final int AVICI = 22;
  public static final int IOS = 23;
  public static final int W7220 = 24;
  public static final int PDSN16000 = 25;
  public static final int OPC = 26;
  public static final int UNIX = 27;
  public static final int OME1000 = 28;
  public static final int NSR = 29;
  public static final int AIRVANA = 30;
 
  public static final int MIXED = 100;
  public static final int NOTYPE = 101;
  public static final int OPTDX = 102;
  public static final int OPTLH = 103;
  public static final int OC192 = 104;
  public static final int TN64X = 105;
  public static final int OPTERA = 109;  
  public static final int OM4000 = 110;
  public static final int OC48 = 111;
  public static final int TN16X = 112;//alias for all other TN cards
  public static final int OC12 = 113;
  public static final int TN4X = 114;//alias for all other TN cards
  public static final int HICAP = 115;
  public static final int OMEDBG = 116;
  public static final int CPLDBG = 117;
  public static final int OM3000DBG = 118;
  public static final int OME6100 = 120;
  public static final int EC1 = 121;
  public static final int DMS = 122;
  public static final int TASMAN = 123;
  public static final int HDXDBG = 124;
  public static final int HDXNNCLI = 125;
  public static final int HDX = 126;
  public static final int MG9KEM = 127;
  public static final int MG9K = 128;
  public static final int USP = 129;
  public static final int CBM = 130;
  public static final int CS2M = 131;
  public static final int VSE = 133;
  public static final int BTS1060 = 134;
  public static final int USPC = 135;
  public static final int IEMS = 136;
  public static final int MDM = 137;
  public static final int SSL = 140;  // OME for new SSL cards (programmable cards) on TN64X and TN16X
  public static final int SST = 141;  // SignalStream
  public static final int SAM21SC = 142; // Shelf controller for SAM21 cards
  public static final int STCPE = 146; //StreetCPE
  
  public static final int ASG5000 = 148;
  public static final int BTS5000 = 149;
  
  public static final int CS15K = 150;
  public static final int BTX4K = 151;
  public static final int BTX8 = 152;
  public static final int CS2KC = 153;
  public static final int NETCON = 154;
  
  public static final int BCP7200 = 155;
  public static final int RLOGIN = 156;
  
  public static final int SMC = 157;
  
  /**Networks OAM Mobility Domain EMS node*/
  public static final int ESU = 158;

  /**
   * Factory method to create a node of the appropriate type.
   *
   * @param nodeClass The node class to instantiate
   * @param name The device's name
   * @param address The device's network address
   * @param username
   * @param password
   * @param ssh whether the node connects over ssh
   * @return A Node of the given class, or null if it cannot be created
   **/
  public static GenericNode createNode(Class nodeClass, String name,
                                       String address, String username, String password, boolean ssh) {
     // A null class, an instantiation failure or an access failure all return null, never an
     // exception.
     if (nodeClass == null){
      return null;
    }
    Node newnode = null;
    try {
      // The cast fails with ClassCastException if the class is not a Node. That exception is not
      // caught.
      newnode = (Node)nodeClass.newInstance();
    } catch (InstantiationException ie) {
      return null;
    } catch (IllegalAccessException iae) {
      return null;
    }
    NodeInfo ni = new NodeInfo();
    ni.name = name;
    ni.address = address;
    ni.user = username;
    ni.password = password;
    // bool1 carries the ssh flag. Neptune and Nncli copy it into sshMode.
    ni.bool1 = ssh;
    newnode.setNodeInfo(ni);
    return newnode;
  }

  // create a node based on the class

  public static GenericNode createNode(Class nodeClass, String name,
                                       String address, String username, String password) {
    return createNode(nodeClass, name, address, username, password, false);
  }

  // create a node given the XML node type id
  public static GenericNode createNode(int nodetype, String name,
                                       String address, String username, String password) {
    Class nb = getNodeClass(nodetype);
    return createNode(nb, name, address, username, password);
  }
  
  // create an ssh node given the XML node type id
  public static GenericNode createNode(int nodetype, String name,
          String address, String username, String password, boolean ssh) {
	  Class nb = getNodeClass(nodetype);    
      return createNode(nb, name, address, username, password, ssh);
  }

  // create a node given the human readable type id
  public static GenericNode createNode(String nodetype, String name,
                                       String address, String username, String password) {
    Class nb = getNodeClass(nodetype);
    return createNode(nb, name, address, username, password);
  }
  
  // create ssh node given the human readabke type id
  public static GenericNode createNode(String nodetype, String name,
          String address, String username, String password, boolean ssh) {
	  Class nb = getNodeClass(nodetype);
	  // The node is built with the ssh flag and then its ssh mode is set directly from the same
	  // argument.
	  GenericNode newnode = createNode(nb, name, address, username, password, ssh);
	  if (newnode!=null) ((Node)newnode).sshMode = ssh;
	  return newnode;
  }

  /**
   * Given a node type id, returns the Node class
   * associated with that node type
   * @param type The id of the node type
   * @return The Node class associated with the type
   **/
  
  private static Class getNodeClass(int type) {

    // The type table is parsed lazily, the first time a lookup finds it empty.
    if (NodeManager.nodeTypes.length == 0) {
      NodeManager.parseXMLFile();
    }
    return NodeManager.getNodeClass(type, 0);
  }

  /**
   * Given the name of a node type, returns the Node class
   * with that name in this package
   * @param name The name of the node type
   * @return The Node class associated with the name, or null if
   * the none is found
   **/
  private static Class getNodeClass(String name) {
    try {
    	// Only simple names in this package are resolved. A null name gives a class name ending in
    	// "null", which no class has, so null is returned.
    	String classname = "garrovo.node." + name;
    	return Class.forName(classname);
    } catch(ClassNotFoundException cnfe) {
      return null;
    } catch(NullPointerException npe) {
      return null;
    }
  }
}
