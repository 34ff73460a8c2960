/*
 * Holds one node of the parsed tree: a tag name, an attribute table and an ordered Vector of
 * content. That content mixes child Elements with Strings, and a String appears only inside text
 * nodes named "/TEXT". buildIndex walks the tree depth first and caches a map from tag name to
 * matching elements, which findIndexedElements reads, so it has to run first and again after the
 * tree changes.
 */
package garrovo.msat.nars.xmlight;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Element {
	
	public String tagName;
	/**
	 * Null when built by the two-argument constructor, as the parser does for tags without
	 * attributes; getAttribute, setAttribute and containsAttributeKey then throw
	 * NullPointerException, while isAttributesEmpty and getAttributeKeys check for null.
	 */
	public Hashtable attributes;
	/**
	 * Content in document order: child Elements, or for /TEXT nodes the text String.
	 */
	public Vector elementData;
	//Shortcut to hashtable of indexes
	public Hashtable elementIndex;
	
	public Element(String tagName, Hashtable attributes) {
		this.tagName = tagName;
		this.attributes = attributes;
		this.elementData = new Vector();
	}
	
	/**
	 * Keeps the given Vector itself, so later changes through either reference are shared.
	 */
	public Element(String tagName, Hashtable attributes, Vector elementData) {
		this.tagName = tagName;
		this.attributes = attributes;
		this.elementData = elementData;
	}
	
	public Element(String tagName) {
		this.tagName = tagName;
		this.attributes = new Hashtable();
		this.elementData = new Vector();
	}
	
	public Element() {
		this.tagName = new String();
		this.attributes = new Hashtable();
		this.elementData = new Vector();
	}
	
	/**
	 * Turns this element into a text node, appending after any existing content, while
	 * getElementText returns only the first entry.
	 */
	public void setElementText(String text) {
		tagName = new String("/TEXT");
		elementData.addElement(text);
	}
	
	/**
	 * This matches "/TEXT", the name of text nodes made by the parser and by setElementText.
	 */
	public String getElementText() {
		if (isTextElement()) {
			if (elementData != null && elementData.size() > 0) {
				return (String) elementData.firstElement();
			}
			else return null;
		}else 
			return null;
	}
	
	public boolean isTextElement() {
		if (tagName.compareTo("/TEXT") == 0)
			return true;
		else
			return false;
	}
	
	public String getTagName() {
		if (tagName != null)
			return tagName;
		else
			return null;
	}
	
	public void setTagName(String tagName) {
		if (tagName != null)
			this.tagName = new String(tagName);
	}
	
	/**
	 * Nulls are refused because Hashtable rejects null keys and values.
	 */
	public boolean setAttribute(String key, String value) {
		if (key == null || value == null)
			return false;
		attributes.put(key,value);
		return true;
	}
	
	public String getAttribute(String key) {
		if (key == null)
			return null;
		return (String) attributes.get(key);
	}
	
	public boolean containsAttributeKey(String key) {
		if (key != null)
			return attributes.containsKey(key);
		return false;
	}
	
	/**
	 * A null table counts as not empty.
	 */
	public boolean isAttributesEmpty() {
		if (attributes != null)
			return attributes.isEmpty();
		return false;
	}
	
	public Enumeration getAttributeKeys() {
		if (attributes != null)
			return attributes.keys();
		return null;
	}
	
	public Vector getElementData() {
		return elementData;
	}
	
	public Enumeration getElementDataEnumeration() {
		return elementData.elements();
	}
	
	/**
	 * A null argument appends an empty Element with a blank tag name instead of null.
	 */
	public void addElementData(Element e) {
		if (elementData == null) 
			elementData = new Vector();
		if (e == null)
			elementData.addElement(new Element());
		else
			elementData.addElement(e);
	}
	
	/**
	 * Looks only at direct children and casts every entry to Element, so on a text node, whose
	 * data is a String, it throws ClassCastException.
	 */
	public Vector findInElementData(String tagName) {
		Vector matching = new Vector();
		for (Enumeration e = elementData.elements(); e.hasMoreElements();) {
			Element tmpElement = (Element)e.nextElement();
			if (tmpElement.tagName != null)
			  if (tmpElement.tagName.compareTo(tagName) == 0) 
				  matching.addElement(tmpElement);
		}
		return matching;
	}
	
	public void clearElementData() {
		elementData = new Vector();
	}
	
	public void removeFromElementData(String tagName) {
		
	}
		
	/**
	 * Seeds the table with this element under its own name, then index adds every descendant
	 * Element in depth-first document order. For example, ROOT holding a, whose children are b and
	 * another a, gives ROOT=[ROOT], a=[a, a], b=[b]; text nodes are listed under "/TEXT".
	 */
	public Hashtable buildIndex() {
		Vector list = new Vector();
		Hashtable table = new Hashtable();
		list.addElement(this);
		table.put(tagName,list);
		index(table,this);
		elementIndex = table;
		return table;
	}
	
	public Vector findIndexedElements(String tagName) {
		if (elementIndex != null)
			return (Vector) elementIndex.get(tagName);
		else 
			return null;
	}
	
	/**
	 * String entries are skipped, so text appears in the index only through its /TEXT node.
	 */
	private void index(Hashtable table, Element e) {
		for (Enumeration en = e.elementData.elements() ; en.hasMoreElements();) {
			Object te = en.nextElement();
			if (te.getClass().getName().compareTo("java.lang.String") != 0) {
				if (table.containsKey(((Element) te).tagName)) {
					Vector list = (Vector) table.get(((Element) te).tagName);
					list.addElement((Element) te);
				} else {
					Vector list = new Vector();
					list.addElement(te);
					table.put(((Element) te).tagName,list);
				}
				index(table, (Element) te);
			}
		}
	}
		
}
