package garrovo.node;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is for purpose of parsing supported nodetypes from
 * nodemanager.xml file.
 */
public class NodeManagerXMLParser extends DefaultHandler{
	
	/** Vector object that contains all node types that are defined in supported
	 * Node types tree.
	 */
	private Vector /* of NodeType */ nodeTypes = new Vector();
	
	/**
	 *  Used in parsing procedure to know that are we inside 
	 *  head level tag nodemanager
	 */
	private boolean nodemanagerTag = false;
	/**
	 *  Used in parsing procedure to know that are we inside 
	 *  node array tag node_array
	 */
	private boolean nodearrayTag = false;
	/**
	 *  Used in parsing procedure to know that are we inside 
	 *  node element
	 */
	private boolean nodeTag = false;
	/**
	 *  Used in parsing procedure to know that are we inside 
	 *  element element
	 */
	private boolean elementTag = false;
	/**
	 *  Used in parsing procedure to know that are we inside 
	 *  category tag of node element
	 */
	private boolean categoryTag = false;
	/**
	 *  Used in parsing procedure to know that are we inside 
	 *  type tag of node element
	 */
	private boolean typeTag = false;
	/**
	 *  Used in parsing procedure to know that are we inside 
	 *  subtype tag of node element
	 */
	private boolean subtypeTag = false;
	/**
	 *  Used in parsing procedure to know that are we inside 
	 *  shortname tag of node element
	 */
	private boolean shortnameTag = false;
	/**
	 *  Used in parsing procedure to know that are we inside 
	 *  longname tag of node element
	 */
	private boolean longnameTag = false;
	/**
	 *  Used in parsing procedure to know that are we inside 
	 *  classname tag of node element
	 */
	private boolean classnameTag = false;
	/**
	 *  Used in parsing procedure to know that are we inside 
	 *  importStrings tag of node element
	 */
	private boolean importStringsTag = false;
	/**
	 *  Used in parsing procedure to know that are we inside 
	 *  icon filename tag of node element
	 */
	private boolean iconFilenameTag = false;
	/**
	 * Buffer that collects categoryName for node element that is
	 * parsed from category tag of node element
	 */
	private StringBuffer category = new StringBuffer("");
	/**
	 * Buffer that collects typeName for node element that is
	 * parsed from type tag of node element
	 */
	private StringBuffer type = new StringBuffer("");
	/**
	 * Buffer that collects subtypeName for node element that is
	 * parsed from subtype tag of node element
	 */
	private StringBuffer subtype = new StringBuffer("");
	/**
	 * Buffer that collects short name for node element that is
	 * parsed from shortname tag of node element
	 */
	private StringBuffer shortname = new StringBuffer("");
	/**
	 * Buffer that collects long name for node element that is
	 * parsed from longname tag of node element
	 */
	private StringBuffer longname = new StringBuffer("");
	/**
	 * Buffer that collects class name for node element that is
	 * parsed from classname tag of node element
	 */
	private StringBuffer classname = new StringBuffer("");
	/**
	 * Buffer that collects icon file name for node element that is
	 * parsed from icon filename tag of node element
	 */
	private StringBuffer iconFilename = new StringBuffer("");
	/**
	 * Parsed import string of element inside importStrings
	 * tag.
	 */
	private StringBuffer someImportString = new StringBuffer("");
	/**
	 * array of parsed import string elements, parsed from 
	 * importStrings tag.
	 */
	private Vector element = new Vector();
	/**
	 * Class for node types interface that contains constant values for 
	 * different node types.
	 */
	private Class nodeTypeClass = NodeTypeInterface.class;
	/**
	 * Class for node sub types interface that contains constant values for 
	 * different node sub types.
	 */
	private Class nodeSubTypeClass = NodeSubTypeInterface.class;
	/**
	 * field object for parsed node type
	 */
	private Field typeField = null;
	/**
	 * field object for parsed node sub type
	 */
	private Field subTypeField = null;
	/**
	 * parsed category name for node type.
	 */
	private NodeTypeCategory cat = null;
	
	/**
	 * Buffer that collects categories that has been in nodemanager.xml file for 
	 * later use. When all categories has been received new tree can be added. 
	 */
	private Vector categoryBuffer = new Vector();
	
	// ------------------------- Final Variables ----------------------------
	
	public static final String nodemanagerTagLabel = "nodemanager";
	public static final String nodemanagerAttrVersionLabel = "version";
	public static final String nodemanagerAttrProjectLabel = "project";
	public static final String categoryarrayTagLabel = "category_array";
	public static final String ntCategoryTagLabel = "nt_category";
	
	public static final String nodearrayTagLabel = "node_array";
	public static final String nodeTagLabel = "node";
	
	public static final String categoryTagLabel = "category";
	public static final String typeTagLabel = "type";
	public static final String subtypeTagLabel = "subtype";
	public static final String shortnameTagLabel = "shortname";
	public static final String longnameTagLabel = "longname";
	public static final String classnameTagLabel = "classname";
	public static final String iconFilenameTagLabel = "iconFilename";
	public static final String importStringsTagLabel = "importStrings";
	public static final String elementTagLabel = "element";
	
	public static final String defaultCategory = "otherCategory";
	public static final String defaultIconFilename = "telnet_icon.png";
		
	/**
	 * a method that indicated whether any tag is busy / occupied or not 
	 * when parsing single node starting with node tag and ending with 
	 * closing node tag.
	 * 
	 * @return true if some tag is already parsing 
	 */
	public boolean isNodeTagBusy(){
		return categoryTag ||
				typeTag ||
				subtypeTag ||
				shortnameTag || 
				longnameTag || 
				classnameTag ||
				iconFilenameTag;
	}
	
	/**
	 * returns the parsed nodetypes
	 * 
	 * @return NodeType[] array of parsed nodetypes.
	 */
	public NodeType[] getNodeTypes(){
		return (NodeType[])nodeTypes.
						toArray(new NodeType[nodeTypes.size()]);
	}
	
	/**
	 * Parses nodemanager.xml file.
	 * 
	 * @param stream InputStream to be parsed.
	 * @throws SAXParseException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public void parse(InputStream stream) throws SAXParseException, 
							ParserConfigurationException, SAXException, 
							IOException
	{
		// Parsing runs on a fresh handler, so the node types collected here stay in that handler;
		// they reach NodeManager only through its endDocument, and this instance's nodeTypes is
		// not filled.
		DefaultHandler handler = new NodeManagerXMLParser();
		
		// Use the default (non-validating) parser
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// external entities are not resolved
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// Both entity features must be set before newSAXParser, because the factory settings are
		// copied into each parser it creates.
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		
        // The factory is not schema-validating here, so this overload takes the stream as it is,
        // with no check against nodemanager.xsd.
        SAXParser saxParser = factory.newSAXParser();
        
        // Parse the inputstream
        saxParser.parse(stream, handler);
        
	}
	
	/**
	 * Parses nodemanager.xml file.
	 * 
	 * @param file path of the file to be parsed.
	 * @return true if the file was valid and parsed, otherwise false.
	 * @throws SAXParseException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public boolean parse(String file) throws SAXParseException, 
							ParserConfigurationException, SAXException, 
							IOException
	{
		// As in parse(InputStream), a separate handler instance receives the events, and
		// NodeManager is updated from its endDocument.
		DefaultHandler handler = new NodeManagerXMLParser();
		
		// Use the default (non-validating) parser
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// external entities are not resolved
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {

			// validate the nodemanager.xml file against the schema
			File xmlf = new File(file);
			// The length is cast to int, so the whole file is read into one array; an empty or
			// missing file gives a zero-length array.
			int filesize = (int)xmlf.length();
			byte [] data = new byte[filesize];
			DataInputStream in = new DataInputStream(
										new FileInputStream(xmlf));
			// readFully throws EOFException if the file shrinks after length() was read; that
			// lands in the IOException branch and returns false.
			in.readFully(data);
			in.close();
			
			// The bytes are decoded with the platform default charset here and re-encoded in
			// validateXML, so non-ASCII content depends on that charset matching the file.
			if(!validateXML(new String(data, 0, data.length)))
				return false;
			
        	// The file is read a second time for the SAX pass, so validation and parsing see the
        	// file as it was at each read.
        	SAXParser saxParser = factory.newSAXParser();
        	
        	// Parse the input
            saxParser.parse(new File(file), handler);
            return true;
        } catch (java.io.IOException e) {
          
        	// IOException is reported only on the console, and the caller sees the same false as
        	// for a failed validation.
        	e.printStackTrace();
            return false;
        }
	}
	
	 /**
     * Validates the whole XML based on the XSD schema document.
     * 
     * @param xml XML file in string format.
     * @return true if XML file can be seen as intact, otherwise false.
     */
    protected boolean validateXML(String xml){

    	// Stays false unless validate() returns without an exception.
    	boolean valid = false;
	  	
	 	// local variables
	 	// the JDK's own schema factory: it knows the ACCESS_EXTERNAL_DTD property set below,
	 	// which the xercesImpl on the class path (for the data layer) rejects
	 	SchemaFactory factory = SchemaFactory.newInstance(
	 										"http://www.w3.org/2001/XMLSchema",
	 										"com.sun.org.apache.xerces.internal.jaxp.validation.XMLSchemaFactory", null);
	 	// The schema is loaded from the classpath; if it is absent, u is null and newSchema fails
	 	// into the generic Exception branch, so the result is false.
	 	URL u = getClass().getResource("/garrovo/node/nodemanager.xsd");
	 	// getBytes uses the platform default charset, mirroring the decode in parse(String).
	 	Source source = new StreamSource(new ByteArrayInputStream(
	 										xml.getBytes()));
	 	
	 	try {
	 		Schema schema = factory.newSchema(u);
	 		Validator validator = schema.newValidator();
	 		// no external DTDs or entities are loaded from the validated document
	 		validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
	 		validator.validate(source);
	 		valid = true;
	 	} catch(SAXException ex){
	 		valid = false;
	 		ex.printStackTrace();
	 		// A modal dialog with a null parent is shown for each failure, so this method blocks
	 		// until the user closes it and needs a GUI environment.
	 		JOptionPane.showMessageDialog(null, 
					ex.getMessage(), "XML File Failed Validation", 
					JOptionPane.ERROR_MESSAGE);
	 	}catch (Exception ex) {
	 		valid = false;
	 		ex.printStackTrace();
	 		JOptionPane.showMessageDialog(null, 
		 			ex.getMessage(), "XML File Failed Validation", 
		 			JOptionPane.ERROR_MESSAGE);
		}

	 	return valid;
    }
	 
	/**
	 * Sets the Locator object of the Parser
	 */
	public void setDocumentLocator(Locator l){
	}
	
	/**
	 * Receive notification of the beginning of the document
	 * @throws SAXException a error occured in XML parsing.
	 */
	public void startDocument() throws SAXException{
	}
	
	/**
	 * Receive notification of the end of the document.
	 * Sets nodeTypes array to NodeManager.
	 */
	public void endDocument() throws SAXException{
		// delete the old nodetypes
		NodeManager.nodeTypes = null;
		// set the nodetypes to start hiearchy
		NodeManager.nodeTypes = getNodeTypes();
	}
	
	
	/**
	 * WARNING: handle also other than tag attributes in this methods code. 
	 * 
	 * Receive notification of the start of elements. 
	 */
	public void startElement(String namespaceURI, String sName, String qName, 
							Attributes attrs) throws SAXException
	{		
		
		String eName = sName; // element name
		
		// With a parser that is not namespace-aware the local name is empty, so the qualified name
		// is used instead.
		if ("".equals(eName)) 
			eName = qName; // namespaceAware = false
		
		// Category definitions are collected without any nesting check; they are added to the tree
		// only when category_array closes.
		if(eName.equals(ntCategoryTagLabel)){
			// Slot 0 holds the name and slot 1 the parent; either is null when the attribute is
			// missing.
			String [] strbuf = new String[2];
			// gets name and parent of category attributes and puts 
			// them in buffer 
			strbuf[0] = attrs.getValue("name");
			strbuf[1] = attrs.getValue("parent");
			categoryBuffer.add(strbuf);
		}
		
		if(eName.equals(nodemanagerTagLabel)){
			// Every later level flag depends on this one, so node_array outside nodemanager is
			// ignored.
			nodemanagerTag = true;
			for(int i = 0; i < attrs.getLength(); i++){
				// The attribute name is compared as text; with a parser that is not namespace-aware
				// the local name is empty, so the qualified name is used instead.
				String aName = attrs.getLocalName(i);
				if ("".equals(aName))
					aName = attrs.getQName(i);
				if(nodemanagerAttrVersionLabel.equals(aName))
					NodeManager.setVersion(attrs.getValue(i));
				if(nodemanagerAttrProjectLabel.equals(aName))
					NodeManager.setProject(attrs.getValue(i));
			}
		}
		
		else if(eName.equals(nodearrayTagLabel)){
			// node_array counts only inside nodemanager, and node only inside node_array, so
			// misplaced tags never start a node.
			if(nodemanagerTag){
				nodearrayTag = true;
			}
		}
		
		else if(eName.equals(nodeTagLabel)){
			if(nodearrayTag){
				nodeTag = true;
			}
		}
		else if(eName.equals(categoryTagLabel)) {
			// only the first category tag starts category parsing
			if(nodeTag && !isNodeTagBusy()){
				// isNodeTagBusy blocks a field tag nested in another field, so characters go to
				// exactly one buffer at a time.
				categoryTag = true;
			}
		} else if(eName.equals(typeTagLabel)) {
			// only the first type tag starts type parsing
			if(nodeTag && !isNodeTagBusy())
				typeTag = true;
		} else if(eName.equals(subtypeTagLabel)) {
			// only the first subtype tag starts subtype parsing
			if(nodeTag && !isNodeTagBusy())
				subtypeTag = true;
		} else if(eName.equals(shortnameTagLabel)) {
			// only the first shortname tag starts shortname parsing
			if(nodeTag && !isNodeTagBusy())
				shortnameTag = true;
		} else if(eName.equals(longnameTagLabel)) {
			// only the first longname tag starts longname parsing
			if(nodeTag && !isNodeTagBusy())
				longnameTag = true;
		} else if(eName.equals(classnameTagLabel)) {
			// only the first classname tag starts classname parsing
			if(nodeTag && !isNodeTagBusy())
				classnameTag = true;
		}else if(eName.equals(iconFilenameTagLabel)) {
			// only the first iconFilename tag starts iconFilename parsing
			if(nodeTag && !isNodeTagBusy())
				iconFilenameTag = true;
		} else if(eName.equals(importStringsTagLabel)) {
			// only the first importStrings tag starts importStrings parsing
			if(nodeTag && !isNodeTagBusy())
				importStringsTag = true;
		} else if(eName.equals(elementTagLabel)) {
			// any element tag that is inside importStrings tag,
			// starts element parsing
			if(nodeTag && importStringsTag)
				elementTag = true;
		}
	}
	
	/**
	 * Receive notification of the end of elements. When node tag is closed,
	 * the parsed values of the node are checked by check() and a
	 * NodeType is created from them.
	 */
	public void endElement(String namespaceURI, String sName, String qName)
	throws SAXException
	{
		// endElement uses qName only, unlike startElement, which falls back to it only when sName
		// is empty.
		if(qName.equals(categoryarrayTagLabel)) {
			// all categories have been read, add them to the tree
			addAllCategories();
		}
		
		if(qName.equals(nodemanagerTagLabel)) {
			// nodemanager closes only when no inner level is still open, which keeps state
			// consistent if tags are unbalanced.
			if(!nodearrayTag && !nodeTag && !isNodeTagBusy())
				// only XML parsing ends one can set nemanagerTag false!
				nodemanagerTag = false;
		} else if (qName.equals(nodearrayTagLabel)) {
			if(!nodeTag && !isNodeTagBusy())
				// only XML parsing of node ends one can set the nodearrayTag false!
				nodearrayTag = false;
		} else if (qName.equals(nodeTagLabel)) {
			// STOP TAG ! no new content allowed!
			if(!isNodeTagBusy()) {
				// resets the parameters because this is no longer the same node!
				typeField = null;
				// cat and the fields are nulled before check() runs, so values from the previous
				// node are never reused.
				subTypeField = null;
				cat = null;
				// gets the array of importStrings!
				String [] impStr = new String[element.size()];
				// The import strings are copied into an array before clear() replaces the element
				// vector.
				for(int i = 0; i < element.size(); i++){
					impStr[i] = (String)element.elementAt(i);
				}
				// getInt on a field of the wrong interface or type throws one of the exceptions
				// below; the node is then logged and skipped, and parsing goes on.
				try {
					// creates new NodeType object and adds it to nodetypes
					if(subtype.toString().equals("")){
						// node is NODE_TYPE (without subtypes)
						// if error occurs when checking, node will not be added 
						if(check())
							nodeTypes.add(new NodeType(cat, typeField.getInt(nodeTypeClass), 
									shortname.toString(), longname.toString(), classname.toString(),
									iconFilename.toString(), impStr));
					} else {
						// node is NODE_SUBTYPE 
						// if error occurs when checking, node will not be added
						if(check())
							nodeTypes.add(new NodeType(cat, typeField.getInt(nodeTypeClass), 
									subTypeField.getInt(nodeSubTypeClass), shortname.toString(), 
									longname.toString(), 
									classname.toString(), iconFilename.toString(), impStr));
					}
				} catch (SecurityException e) {
					// These failures are logged, not rethrown, so one bad node never stops the
					// document.
					NodeManager.xmlLogger.error("SecurityException occured!", e);
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					NodeManager.xmlLogger.error("IllegalArgumentException occured!", e);
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					NodeManager.xmlLogger.error("IllegalAccessException occured!", e);
					e.printStackTrace();
				}
				
				// clears all the parsed attributes and resets parse loop
				this.clear(); 
				// clear() and the flag reset happen only when no field tag is open; otherwise the
				// node stays open and its buffers keep growing.
				nodeTag = false;
			}
		} else if (qName.equals(categoryTagLabel)) {
			categoryTag = false;
		} else if (qName.equals(typeTagLabel)) {
			typeTag = false;
		} else if (qName.equals(subtypeTagLabel)) {
			subtypeTag = false;
		} else if (qName.equals(shortnameTagLabel)) {
			shortnameTag = false;
		} else if (qName.equals(longnameTagLabel)) {
			longnameTag = false;
		} else if (qName.equals(classnameTagLabel)) {
			classnameTag = false;
		} else if (qName.equals(iconFilenameTagLabel)) {
			iconFilenameTag = false;
		} else if (qName.equals(importStringsTagLabel)) {
			// importStrings parsing stops only when no element tag is open
			if(!elementTag)
				importStringsTag = false;
		} else if (qName.equals(elementTagLabel)) {
			// no new additions allowed until closing of the tag
			if(importStringsTag){
				// Each closed element adds one entry, including an empty string for an element
				// with no text.
				element.add(someImportString.toString());
				someImportString = new StringBuffer("");
				elementTag = false;
			}
		}
	}

	/**
	 * Receive notification of character data inside an element.
	 * Receives certain attribute values from XML. */
	public void characters(char buf[], int offset, int len)
	throws SAXException
	{
		// SAX may split one text node into several calls; each chunk is trimmed and appended, so
		// whitespace at chunk boundaries is dropped.
		String s = new String(buf, offset, len);
		if(categoryTag){
			category.append(s.trim());
		} else if(typeTag){
			type.append(s.trim());
		} else if(subtypeTag){
			subtype.append(s.trim());
		} else if(shortnameTag){
			shortname.append(s.trim());
		} else if(longnameTag){
			longname.append(s.trim());
		} else if(classnameTag){
			classname.append(s.trim());
		} else if(iconFilenameTag){
			iconFilename.append(s.trim());
			// The lookup runs on every chunk with the text gathered so far, so a name split across
			// calls may fall back to the default icon early.
			URL url = getClass().getResource("/garrovo/images/" + iconFilename);
			// if iconfilename is not retrieved, because it can not
			// be found in images directory
			if(url == null && !iconFilename.toString().equals("")){
				// Only a non-empty name that is missing from the images directory is replaced; an
				// empty name stays empty.
				iconFilename = new StringBuffer(defaultIconFilename);
			}
		} else if(elementTag){
			someImportString.append(s.trim());
		}	
	}
	
	/**
	 * Receive notification of a processing instruction.
	 */
	public void processingInstruction(String target, String data)
	throws SAXException
	{
	}
	
	/**
	 * Receives notification of a recoverable parser error.
	 * Validation errors are treated as fatal errors!
	 */
	public void error(SAXParseException e) 
	throws SAXParseException
	{
		// Recoverable errors are made fatal by rethrowing, so parsing stops at the first one.
		NodeManager.xmlLogger.fatal("Validation errors are treated " + 
						"as fatal errors!", e);
		
		throw e; // re-throw exception
	}
	
	/**
	 * Receives notification of a parser warning.
	 */
	public void warning(SAXParseException err)
	throws SAXParseException
	{
		NodeManager.xmlLogger.warn("** Warning, line " +
                   err.getLineNumber() + ", uri " + err.getSystemId(), err);
		// Warnings are both logged and printed, and parsing continues.
		System.out.println("** Warning, line " +
                   err.getLineNumber() + ", uri " + err.getSystemId());
		System.out.println("   " + err.getMessage());
	}
	
	
	/**
	 * Sets all parsed attributes (buffers) to "".
	 */
	public void clear(){
		// New buffers are made instead of clearing the old ones, so nothing still holding the old
		// objects sees them change.
		category = new StringBuffer("");
		type = new StringBuffer("");
		subtype = new StringBuffer("");
		shortname = new StringBuffer("");
		longname = new StringBuffer("");
		classname = new StringBuffer("");
		iconFilename = new StringBuffer("");
		someImportString = new StringBuffer("");
		element = new Vector();
	}
	
	/**
	 * Checks if the parsed node is acceptable elsewhere in the
	 * program.
	 * 
	 * @return true if xml file is OK
	 */
	public boolean check(){
		// checkCategory always returns true, so this branch never rejects a node; it sets cat as a
		// side effect, and the constructor below depends on that.
		if(checkCategory() == false)
			return false;
		
		try {
			// The text must exactly match a public field name, and case matters; a name found in
			// either interface is accepted.
			typeField = nodeTypeClass.getField(type.toString());
		} catch (NoSuchFieldException e) {
			// if type is not found in NodeTypeInterface, try to check
			// is it in NodeSubTypeInterface!
			try {
				typeField = nodeSubTypeClass.getField(type.toString());
			} catch (NoSuchFieldException e1){
				return false;
			}
		}
		// An empty subtype leaves subTypeField null, and that is the only case in which the
		// two-argument constructor path is taken.
		if(!subtype.toString().equals("")) {
			try {
				subTypeField = nodeSubTypeClass.getField(subtype.toString());
			} catch (NoSuchFieldException e) {
				// if subtype is not found in NodeSubTypeInterface, 
				// try to check is it in NodeTypeInterface!
				try {
					subTypeField = nodeTypeClass.getField(subtype.toString());
				} catch (NoSuchFieldException e1){
					return false;
				}
			}
		}
		
		String xmlClassName;
		// StringBuffer concatenation uses its text, e.g. "PP6400" becomes "PP6400.class", looked
		// up beside this package.
		xmlClassName = classname + ".class";
		URL url = getClass().getResource("/garrovo/node/" + xmlClassName);
		
		// classname.class file can not be found from node
		// package directory ! (and defined class name in nodemanager.xml is
		// not null)
		if(!classname.toString().equals("null") && url == null){
			return false;
		}
		return true;
	}
	
	/**
	 * Checks category name from nodemanager.xml. If the category is not
	 * found, the top category is used instead.
	 * @return always true
	 */
	public boolean checkCategory() {
		
		// An unknown or empty category name falls back to the top category, so each node ends up
		// with a category.
		cat = NodeManager.getCategory(category.toString());
		
		if(cat == null){
			// category not found, use the top category
			cat = NodeManager.topCategory;
			return true;
		} else {
			return true; // category found
		}
		
	}
	
	/**
	 * After all categories has been received from nodemanager.xml, those
	 * categories can be added to category tree. 
	 * 
	 * Categories without parent, or with parent "top" or "topCategory",
	 * are added directly under the top category. After those, the other
	 * categories are added recursively once their parent exists in the tree.
	 * Categories whose parent is never found are added under the top category.
	 */
	public void addAllCategories(){
		Vector topBuffer = new Vector();
		
		// adds all the top level categories first
		for(int i = 0; i < categoryBuffer.size(); i++){
			// Each entry is the {name, parent} pair built in startElement.
			String name = ((String[])categoryBuffer.elementAt(i))[0];
			String parent = ((String[])categoryBuffer.elementAt(i))[1];
			
			// The parent words are compared ignoring case, and a missing parent also counts as top
			// level.
			if(parent == null || parent.equalsIgnoreCase("top") || 
					parent.equalsIgnoreCase("topCategory")){
				
				// removes cat from buffer and places it to top buffer
				// top buffer is used when adding remaining categories
				NodeManager.addCategory(name, NodeManager.topCategory.name);
				
				// remove shifts later entries down, so i-- makes the next pass look at the entry
				// that moved into slot i.
				topBuffer.add(categoryBuffer.remove(i));
			//  top categories removed from buffer
				i--;
			}
		}
				
		// Starting from the top level, each round adds the children of the previous round, so a
		// parent is always added before its children.
		addRemCatRecursively(topBuffer); // adds remaining categories recursively 
		
		// all remaining categories whose parent was not found
		// are added under the top category
		for(int i = 0; i < categoryBuffer.size(); i++){
			String name = ((String[])categoryBuffer.elementAt(i))[0];
			
			// These are the entries left after recursion, such as cycles or unknown parents; they
			// are placed under the top category.
			NodeManager.addCategory(name, NodeManager.topCategory.name);
		}
	}
	
	/**
	 * After all top level categories has been added, the remaining categories can be
	 * added to category tree by searching the cats Parent by given level of cats.
	 * This can be done recursively until all cats are added.
	 * 
	 * @param lastLevel categories added to the tree in the previous round.
	 */
	public void addRemCatRecursively(Vector lastLevel){
		// Recursion ends when a round adds nothing; depth equals the longest parent chain.
		int cat_added = 0;
		Vector nextLevel = new Vector();
		
		// adds the categories whose parent is in the last level
		for(int i = 0; i < categoryBuffer.size(); i++){
			String name = ((String[])categoryBuffer.elementAt(i))[0];
			String parent = ((String[])categoryBuffer.elementAt(i))[1];
			
			for(int j = 0; j < lastLevel.size(); j++){
				String p_name= ((String[])lastLevel.elementAt(j))[0];
				// Parents are matched by exact, case-sensitive name, unlike the top-level check.
				if(p_name.equals(parent)){
					// removes cat from buffer and places it to next level buffer
					NodeManager.addCategory(name, parent);
					
					// After remove, i-- keeps the loop on the entry shifted into slot i.
					nextLevel.add(categoryBuffer.remove(i));
				//  one categories removed from buffer
					i--;
					cat_added++;
				}
			}
		}
		// continue with the next level as long as categories were added
		if(cat_added > 0) 
			addRemCatRecursively(nextLevel); // recursive call
		
	}
			
}
