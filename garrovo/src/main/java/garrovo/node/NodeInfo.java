package garrovo.node;

import garrovo.AddressBook;
import garrovo.passwordbook.PasswordBook;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Clase que contiene la informacion de un nodo
 * Tiene metodos para comparar dos nodos (al estilo de un comparable)
 * y ademas implementa Serializable y Transferable
 */

public class NodeInfo implements Comparable, Serializable, Transferable, Cloneable {
	
	//--------------------
	// FLAVOR
	//--------------------
	
	static final long serialVersionUID = -4958128048024721720L;
	/**
	 * This flavor uses a Java class representation, so transfers only work between parts of the
	 * same JVM that know NodeInfo.
	 */
	public static final DataFlavor flavor = new DataFlavor(NodeInfo.class, "NodeInfo");
	public static final DataFlavor[] flavors = { NodeInfo.flavor };

	//--------------------
	// CONNECCION/PUERTO
	//--------------------

	// Tipo de conexion hacia el equipo
	public static final int CONNECT_IP        = 0;  // Conexion a traves de IP
	public static final int CONNECT_SERIAL    = 1;  // Conexion a traves de puerto serie
	public static final int CONNECT_MODEM     = 2;  // Conexion a traves de modem
	public static final int CONNECT_MODEMPOOL = 3;  // Conexion a traves de modempool
	public static final int CONNECT_SSH       = 4;  // Conexion a traves de ssh
	public static final int CONNECT_RLOGIN    = 5;  // Conexion a traves de rlogin
	public static final int PORT_TYPE_TL1     = 6;  // Conexion a traves de un puerto TL1
	public static final int PORT_TYPE_DEBUG   = 7;  // Puerto de debug
	public static final int PORT_TYPE_NNCLI   = 8;  // Puerto NNCLI
	public static final int PORT_TYPE_NONE    = -1; // Sin puerto definido
	
	public int connectType = CONNECT_IP;
	/**
	 * -1 matches PORT_TYPE_NONE, meaning no port is defined.
	 */
	public int portType = PORT_TYPE_NONE;
	
	//--------------------
	// TIPO DE NODO
	//--------------------
	
	// tipo de nodo que identifica la clase java
	// interna a utilizar a la hora de conectarse
	// ver los metodos de instanciacion de NodeManager
	public int nodeType = -1;
	
	// tipo de subnodo que identifica la clase
	// interna dentro del nodo a usar
	public int nodeSubType = 0;
	
	//--------------------
	// DATOS BASICOS
	//--------------------
	
	public String name;              // Nombre del terminal
	public String address;           // Direccion IP (o numero de serie) de acceso al nodo
	public String neId;              // Para los equipos adonde se conecta con el TARGETID
	public String user;              // Usuario para login
	public String password;          // Password para login
	public String aliases;           // nombres alternativos de la maquina, para ejecutar comandos
	public String notes;             // Notas sobre el nodo

	//--------------------
	// EXTRAS
	//--------------------
	
	public boolean usingExternalLogin = false; // indica si existe un script de login para este nodo
	public String serialSpeed = null;          // velocidad y paridad de la conexion serie
	public String serialSettings = null;       // (null = 9600,N,8)
	public String phonenumber = null;          // Numero de telefono para el acceso por modem
	public String modemPassword = null;        // Password de conexion con el modem
	public String site = null;                 // Nombre de la subred (defecto es null)
	public String region = null;               // Nombre de la region (defecto es null)
	public String siteid = null;               // Nombre del area (defecto es null)
	public String siteid2 = null;              // Nombre del area (defecto es null)
	public boolean bool1;                      // Variable de control de conexion inicial (habilitar login y usuario, deshabilitar password inicial, tabulador)
	public boolean bool2;                      // Variable de ubicacion en el arbol (1=borrado)
	public String string1;                     // LAC-CI      (BTS)        ---   Config     (MSC)      ---  MSG        (WUE)     ---  Empty     (STP)      ---  user   (iMAP)    ---
	public String string2;                     // Config      (BSC)        ---   Empty      (MSC)      ---  Logs       (HSS)     ---  Empty     (BSC)      ---  case   (UNIX)    ---
	public String string3;                     // CGI         (BSC/BTS)    ---   Empty      (MSC)      ---  Empty      (HSS)     ---  Empty     (BSC)      ---  Empty (perl)   ---
	public String string4;                     // ORACLE ID   (LMC)        ---   Empty      (MSC)      ---  Empty      (HSS)     ---  Empty     (BSC)      ---  Empty (perl)   ---
	public String string5;					   //                                                                                     ---  LAC-CI     (BSC)      ---  
	public Proxy proxy = null;                 // Proxy para el modo web
	public boolean manualConnect;              // para conexiones manuales o usando el arbol de nodos
	public PostLogon postlogon = null;	       // rutina para ejecutar a nivel de arbol despues del login
	public boolean interactive = true;         // para conexiones interactivas (InteractiveNode)
	public PasswordBook passwordBook = null;   // para guardar datos de usuarios y passwords distintos del principal
	public boolean xon_xoff = false;           // controles por hardware del puerto serie
	public boolean rts_cts = false;            // por defecto no se usan
	public Vector<ScriptVariable> custom_data = new Vector<ScriptVariable>();

	//--------------------
	// CAMPOS TRANSITORIOS
	//--------------------
	
	// utilizados para leer valores de otros lugares
	// para no guardarlos al serializar
	transient public String serialport = null;       // (null = COM1)
	transient public String modeminit = null;        // Inicializacion adicional del modem
	transient public AddressBook book = null;        // Propiedades personalizadas para un nodo en particular
	transient public String addressServerName = null;
	transient public boolean callFromExistingConnection = false;

	//--------------------
	// CONSTRUCTORES
	//--------------------
	
	public NodeInfo() {
		// name, user, password, aliases and string1..string4 start as "" rather than null. equals
		// calls compareTo on several of these without a null check, so they must stay non-null.
		clear();
	}

	/**
	 * Fields are read from a clone rather than from ni directly, so strings and custom_data
	 * entries are fresh copies. proxy is still shared, and serialport, modeminit, book and the
	 * other transient fields keep the values clear() and the field initialisers give them.
	 */
	public NodeInfo(NodeInfo ni) {
		clear();
		NodeInfo clone = (NodeInfo) ni.clone();
		nodeType = clone.nodeType;
		nodeSubType = clone.nodeSubType;
		name = clone.name;
		address = clone.address;
		connectType = clone.connectType;
		portType = clone.portType;
		neId = clone.neId;
		user = clone.user;
		password = clone.password;
		aliases = clone.aliases;
		notes = clone.notes;
		bool1 = clone.bool1;
		bool2 = clone.bool2;
		manualConnect = clone.manualConnect;
		string1 = clone.string1;
		string2 = clone.string2;
		string3 = clone.string3;
		string4 = clone.string4;
		string5 = clone.string5;
		proxy = clone.proxy;
		serialSpeed = clone.serialSpeed;
		serialSettings = clone.serialSettings;
		phonenumber = clone.phonenumber;
		modemPassword = clone.modemPassword;
		site = clone.site;
		region = clone.region;
		siteid = clone.siteid;
		siteid2 = clone.siteid2;
		addressServerName = clone.addressServerName;
		// Must come after user and password are copied. If ni has no password book, a new one is
		// built from clone.user and clone.password, so the copy always ends up with a non-null
		// passwordBook.
		setPasswordBook(clone);
		xon_xoff = clone.xon_xoff;
		rts_cts = clone.rts_cts;
		custom_data = clone.custom_data;
	}

	//--------------------
	// M E T O D O S
	//--------------------
	
	// limpia todas las variables del objeto
	private void clear() {	
		nodeType = -1;
		nodeSubType = 0;
		name = "";
		address = "";
		user = "";
		password = "";
		aliases = "";
		notes = null;
		bool1 = false;
		bool2 = false;
		string1 = "";
		string2 = "";
		string3 = "";
		string4 = "";
		serialSpeed = null;
		serialSettings = null;
		phonenumber = null;
		modemPassword = null;
		site = null;
		region = null;
		siteid = null;
		siteid2 = null;
		addressServerName = null;
		xon_xoff = false;
		rts_cts = false;	
	} // clear
	
	// equals modificado para nodeInfo
	public boolean equals(Object o)
	{
		// comparamos los nodeInfos
		NodeInfo other = (NodeInfo)o;
		// Every check runs and any mismatch leaves this false. The order of the checks does not
		// matter. address, neId, connectType, portType, manualConnect and proxy take no part in
		// the comparison.
		boolean returnValue = true;
		
		// si el otro no esta inicializado se deduce que no son iguales
		if (other == null) {returnValue = false;}
		
		else {
		
			// comparamos todo
			if (nodeType != other.nodeType) {returnValue = false;}
			if (nodeSubType != other.nodeSubType) {returnValue = false;}
			if (name.compareTo(other.name) != 0) {returnValue = false;}
			if (name.compareTo(other.name) != 0) {returnValue = false;}
			// user may be null, so both sides are checked for null before comparing. Two null
			// users count as equal.
			if ((user == null && other.user != null) || (user != null && other.user == null)) {returnValue = false;}
			if (user != null && other.user != null && user.compareTo(other.user) != 0) {returnValue = false;}
			if (password.compareTo(other.password) != 0) {returnValue = false;}
			if (aliases.compareTo(other.aliases) != 0) {returnValue = false;}
			if ((notes == null && other.notes != null) || (notes != null && other.notes == null)
					|| (notes != null && ! notes.equals(other.notes))) {returnValue = false;}
			if (bool1 != other.bool1) {returnValue = false;}
			if (bool2 != other.bool2) {returnValue = false;}
			if (string1.compareTo(other.string1) != 0) {returnValue = false;}
			if (string2.compareTo(other.string2) != 0) {returnValue = false;}
			if (string3.compareTo(other.string3) != 0) {returnValue = false;}
			if (string4.compareTo(other.string4) != 0) {returnValue = false;}
			if ((string5 != null && other.string5 != null &&
					string5.compareTo(other.string5) != 0) || (string5 == null && other.string5 != null) ||
					(string5 != null && other.string5 == null)) {returnValue = false;}
			if ((site != null && other.site != null &&
					site.compareTo(other.site) != 0) || (site == null && other.site != null) ||
					(site != null && other.site == null)) {returnValue = false;}
			if ((region != null && other.region != null &&
					region.compareTo(other.region) != 0) || (region == null && other.region != null) ||
					(region != null && other.region == null)) {returnValue = false;}
			if ((siteid != null && other.siteid != null &&
					siteid.compareTo(other.siteid) != 0) || (siteid == null && other.siteid != null) ||
					(siteid != null && other.siteid == null)) {returnValue = false;}
			if ((siteid2 != null && other.siteid2 != null &&
					siteid2.compareTo(other.siteid2) != 0) || (siteid2 == null && other.siteid2 != null) ||
					(siteid2 != null && other.siteid2 == null)) {returnValue = false;}
			if ((addressServerName != null && other.addressServerName != null &&
					addressServerName.compareTo(other.addressServerName) != 0) ||
					(addressServerName == null && other.addressServerName != null) ||
					(addressServerName != null && other.addressServerName == null)) {returnValue = false;}
			if (xon_xoff != other.xon_xoff) {returnValue = false;}
			if (rts_cts != other.rts_cts) {returnValue = false;}
			// custom_data only counts when both sides are non-null. If one side is null, this
			// field never makes the nodes unequal. Vector.equals compares elements pairwise, in
			// order, using ScriptVariable.equals.
			if (custom_data != null && other.custom_data != null && custom_data.size() != other.custom_data.size()) {returnValue = false;}
			if (custom_data != null && other.custom_data != null &&	! other.custom_data.equals(custom_data)) {returnValue = false;}

		} // else
 	
		// fin
		return returnValue;

	} // equals

	// compara dos nodos primero por tipo y luego por nombre
	// (alfabeticamente ascendente)
	public int compareTo(NodeInfo otherNode) {
		
		// si el nodo es del mismo tipo solo lo ordenamos por el campo nombre
		if (otherNode.nodeType == nodeType) {
			// For the same nodeType, only the name decides, ignoring case. For example, "abc"
			// sorts before "ABD", and "Node" and "node" give 0.
			return name.compareToIgnoreCase(otherNode.name);
		} // if
		
		else {
			// si no es del mismo tipo, lo guardamos por su nombre de tipo ascendente
			if (otherNode == null) {return -1;}
			else {try { return (NodeManager.getShortNodeTypeString(nodeType, nodeSubType)).compareTo(NodeManager.getShortNodeTypeString(otherNode.nodeType, otherNode.nodeSubType));}
			catch (NullPointerException e) { return -1; }
		} // else
		} // else

	}
	
	/**
	 * Compara el nodo actual con el entregado como parametro.
	 *
	 * @param   obj      el objeto contra el que se desea comparar el nodo actual
	 * @return  el resultado de compareTo(NodeInfo) si obj es un NodeInfo,
	 *          -1 en caso contrario
	 */
	@Override
	public int compareTo(Object obj) {
		// Only the exact class is accepted, so a subclass instance or any other type gives -1. A
		// null obj throws NullPointerException.
		if (obj.getClass() == getClass()) {
			return compareTo((NodeInfo)obj);
		}
		return -1;
	}

	// metodo toString de nodeInfo
	public String toString() {
		return "nodeInfo type=" + nodeType + " name=" + name;
	}

	// getTransferData de nodeInfo
	public Object getTransferData(DataFlavor dataFlavor)
		throws UnsupportedFlavorException, IOException
	{
		// Returns this instance itself, not a copy, so whoever receives the drop shares the same
		// object.
		if (dataFlavor.equals(flavor)) {return this;}
		else {throw new UnsupportedFlavorException(dataFlavor);}
	} // getTransferData

	// getTransferDataFlavors de nodeInfo
	public DataFlavor[] getTransferDataFlavors() {return flavors;}
	
	// isDataFlavorSupported de nodeInfo
	public boolean isDataFlavorSupported(DataFlavor dataFlavor) {return dataFlavor.equals(flavor);}
	
	/**
	 * Metodo que devuelve el nombre completo del nodo
	 * incluyendo la region, el site, los siteid y el servidor de direcciones
	 * @return el nombre completo del nodo
	 */				
	public String getFullName() {
		// Null parts are skipped, and spaces in the location parts become underscores. An empty
		// string still adds a "/". For example, name "ne1", region "North Zone", site "S1" and
		// addressServerName "srv" give "srv:ne1/North_Zone/S1".
		String fullname = name;
		if (region != null) fullname += "/" + region.replaceAll(" ", "_");
		if (site != null) fullname += "/" + site.replaceAll(" ", "_");
		if (siteid != null) fullname += "/" + siteid.replaceAll(" ", "_");
		if (siteid2 != null) fullname += "/" + siteid2.replaceAll(" ", "_");
		if (addressServerName != null) fullname = addressServerName + ":" + fullname;
		return fullname;
	}
	
	/**
	 * With no source book, a one-record book holding the source's user and password is built and
	 * made the default record (index 0). Any exception there is swallowed, which can leave an
	 * empty book. An existing book is shared by reference, not copied.
	 */
	private void setPasswordBook(NodeInfo ni) {
		if (ni.passwordBook == null) {
			passwordBook = new PasswordBook();			
			try {
				passwordBook.addUserAndPassword(ni.user, ni.password);
				passwordBook.setDefaultPasswordRecord(0);
			} catch (Exception e) {}
		} else {
			passwordBook = ni.passwordBook;
		}
	}
		
	/**
	 * Starts from new NodeInfo(), so any field not assigned below keeps the defaults from clear()
	 * and the field initialisers. Transient fields such as serialport and book are never copied.
	 */
	public Object clone() {
		// declaracion del nuevo objeto
		NodeInfo clone = new NodeInfo();

		clone.nodeType = nodeType;
		clone.nodeSubType = nodeSubType;
		clone.name        = name        == null ? null : new String(name);
		clone.address     = address     == null ? null : new String(address);
		clone.connectType = connectType;
		clone.portType    = portType;
		clone.neId        = neId        == null ? null : new String(neId);
		clone.user        = user        == null ? null : new String(user);
		clone.password    = password    == null ? null : new String(password);
		clone.aliases     = aliases     == null ? null : new String(aliases);
		clone.notes       = notes       == null ? null : new String(notes);
		clone.bool1       = bool1;
		clone.bool2       = bool2;
		clone.manualConnect = manualConnect;
		clone.string1     = string1     == null ? null : new String(string1);
		clone.string2     = string2     == null ? null : new String(string2);
		clone.string3     = string3     == null ? null : new String(string3);
		clone.string4     = string4     == null ? null : new String(string4);
		clone.string5     = string5     == null ? null : new String(string5);
		clone.proxy		  = proxy;
		clone.serialSpeed = serialSpeed == null ? null : new String(serialSpeed);
		clone.serialSettings = serialSettings == null ? null : new String(serialSettings);
		clone.phonenumber = phonenumber == null ? null : new String(phonenumber);
		clone.modemPassword = modemPassword == null ? null : new String(modemPassword);
		clone.site        = site          == null ? null : new String(site);
		clone.region      = region        == null ? null : new String(region);
		clone.siteid      = siteid        == null ? null : new String(siteid);
		clone.siteid2     = siteid2       == null ? null : new String(siteid2);
		// The password book is cloned, so changes to the copy's users do not reach this node.
		clone.passwordBook = passwordBook == null ? null : (PasswordBook) passwordBook.clone();
		clone.addressServerName = addressServerName == null ? null : new String(addressServerName);
		clone.xon_xoff    = xon_xoff;
		clone.rts_cts	  = rts_cts;
		
		// The clone always gets a non-null list, even when this.custom_data is null. Each entry is
		// cloned, so editing the copy's variables leaves the original untouched.
		clone.custom_data = new Vector<ScriptVariable>();
		if (this.custom_data != null) {
			for (Iterator<ScriptVariable> i = custom_data.iterator(); i.hasNext(); ) {
				clone.custom_data.add(i.next().clone());
			}
		}

		return clone;

	} // clone

} // class nodeInfo
