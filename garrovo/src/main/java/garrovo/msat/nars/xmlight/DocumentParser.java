/*
 * Reads a small XML-like document byte by byte and builds a tree of Element objects under a
 * synthetic ROOT element. parse() hands the root to scanElementClose, which collects text. When it
 * meets a tag, it rewinds to a mark set on the '<', lets scanElementOpen read the start tag (with
 * scanAttributes for name=value pairs), then recurses on the new element until a closing tag's '>'
 * ends it. All scanners share one buffered stream and its single mark, so every rewind depends on
 * an earlier step having left the mark on the right byte. parseHeader works the same way through
 * scanHeaderClose, which also passes over a <?...?> declaration.
 */
package garrovo.msat.nars.xmlight;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DocumentParser {
	
	/**
	 * Set by the constructors to an empty ROOT element with null attributes; parse() and
	 * parseHeader() build and return their own root instead.
	 */
	public Element rootElement;
	/**
	 * Shared by every scanner; its mark is the only backtracking point, and reading more than
	 * MAX_READ_LENGTH bytes past it lets BufferedInputStream drop the mark, after which reset
	 * throws IOException.
	 */
	BufferedInputStream in;
	
	public Element parse(InputStream in) {
		return null;
	}
	
	/**
	 * Size of the tag name buffers; a 65th name byte makes the scanner print an error and return
	 * null.
	 */
	final int MAX_ELEMENT_TAG_NAME_LENGTH = 64;
	/**
	 * Read limit passed to every mark call; scanAttributes also sizes its name and value buffers
	 * at four times this, 256 bytes.
	 */
	final int MAX_READ_LENGTH = 64;
	Hashtable docIndex = new Hashtable();
	
	public DocumentParser(InputStream i) {
		rootElement = new Element("ROOT",null);
		in = new BufferedInputStream(i);
	}
	
	/**
	 * Converts the text with the platform default charset; the scanners then treat each byte as
	 * one character.
	 */
	public DocumentParser(String i) {
	    rootElement = new Element("ROOT",null);
	    in = new BufferedInputStream(new ByteArrayInputStream(i.getBytes()));
	}
	
	/**
	 * Reads one start tag from the current position, which must be on its '<' or whitespace before
	 * it, and returns an Element named by the alphanumeric tag name, or null on any error. It
	 * stops right after the closing '>', so the caller can mark there for the element's content.
	 * Example: for <item id=5> it collects item in states 1 and 2, moves to 3 on the space, gets
	 * {id=5} from scanAttributes and moves to state 4, then reads '>' and returns the element.
	 */
	public Element scanElementOpen() {
		
		/* States */
		/* 0 - Initialize
		 * 1 - Found open tag <
		 * 2 - Found Alphabetical chars
		 * 3 - Found space or tab or newline
		 * 4 - Attributes scanned
		 */
		int state = 0;
		int ch;
		byte [] tagNameBuffer = new byte[MAX_ELEMENT_TAG_NAME_LENGTH];
		Hashtable attributeList = null;
		int tagNameLength = 0;
		
		try {  
			ch = in.read();
		} catch (IOException e) {
			System.out.println(e);
			return null; 
		}
		
		try {
			while (ch != -1) {
				
				/* - Transition States - */
				//Whitespace corrections
				if ((ch == 0x20 || ch == 0x9 || ch == 0xa) && (state == 1 || state == 0 || state == 2
																											|| state == 4 || state == 5)) {
					if (state == 2)
						state = 3;
					else if (state == 3) 
						state = 4;
					
					// Marks before reading the byte after whitespace, so when that byte starts an
					// attribute name scanAttributes can reset to it and read it again.
					in.mark(MAX_READ_LENGTH);
					ch = in.read();
					continue;
				}
				
				//Scanning attributes
				if (state == 3 && ch != '>') {
					// On success scanAttributes leaves the stream on the '>' that ended the
					// attributes, so this read returns that '>' and reaches the closing branch; a
					// null result leaves attributeList null.
					attributeList = this.scanAttributes();
					state = 4;
					ch = in.read();
					continue;
				}
				
				//State 1
				if (ch == '<' && state == 0) {
					state = 1;
					ch = in.read();
					continue;
				}
				if (ch == '<') {
					System.out.println("Incorrect < found\n");
					return null;
				}
				
				//State 2
				if ( (ch >= 0x41 && ch <= 0x5a)      //A-Z
					 || (ch >= 0x61 && ch <= 0x7a)    //a-z
					 || (ch >= 0x30 && ch <= 0x39) ){ //0-9
					if (state == 1 || state == 2) {	
						state = 2;
						// Stops at the buffer size instead of writing past it.
						if (tagNameLength >= tagNameBuffer.length) {
							System.out.println("Tag name too long\n");
							return null;
						}
						tagNameBuffer[tagNameLength++] = (byte)ch;
						ch = in.read();
						continue;
					}
					else if (state == 0) {
						System.out.println("1INVALID CHARS BEFORE <\n");
						return null;
					}
				}
				
				//Closing > of the open tag
				if (ch == '>' && (state == 3 || state == 2 || state == 4 || state == 5)) {
					Element newElement;
					state = 3;
					// A tag without attributes gets null here, not an empty table.
					newElement = new Element(new String(tagNameBuffer,0,tagNameLength), attributeList);
					return newElement;
				}
				
				//Invalid
				System.out.println("Closing > FOUND WITH EMPTY ELEMENT OR BEFORE <\n");
				return null;
			}
		} catch (IOException e) { System.out.println(e); return null; }
		System.out.println("1Will Never ever get here");
		return null;
	}
	
	/**
	 * Reads name=value pairs up to the '>' of a start tag and returns them, or null on an error,
	 * at end of stream or when the loop cap is hit. Names and values are letters and digits only,
	 * with no quotes. A pair is stored when the next name begins (state 5 back to 0, with that
	 * byte scanned again) or at the final '>'. On success it resets to the last mark, which sits
	 * on the '>', so scanElementOpen reads that byte next.
	 */
	public Hashtable scanAttributes() {
		int ch;
		/* States */
		/* 0               - Initialized
		 * 1 <ATTR>        - Name Tag Found
		 * 2 <ATTR> 	     - Whitespace after tag name
		 * 3 <ATTR> = 			 - Assignment found
		 * 4 <ATTR> = VAL	 - Value of Attribute found
		 * 5 <ATTR> = VAL  - whitespace after value
		 */
		int state = 0;
		int attrNameLength = 0;
		int attrValueLength = 0;
		int MAX_COUNT = 70;
		int count = 0;
		byte attributeBuffer[] = new byte[MAX_READ_LENGTH*4];
		byte attributeValueBuffer[] = new byte[MAX_READ_LENGTH*4];
		Hashtable attributeTable = new Hashtable();
		
		try {
			// Rewinds to the mark scanElementOpen set on the first attribute byte, because the
			// caller has already consumed that byte.
			in.reset();
			in.mark(MAX_READ_LENGTH);
			ch = in.read();
			
			// count caps loop passes at 70: each byte takes one pass, and starting a new pair
			// takes an extra one, so attributes longer than about 70 bytes return null. A byte
			// that matches no branch, such as a quote, is not consumed, so the loop repeats on it
			// until the cap.
			while (ch != -1 && (count++) < MAX_COUNT ) {
				//Whitespace correction
				if ((ch == 0x20 || ch == 0x9 || ch == 0xa) && (state == 0 || state == 1 || state == 2 || state == 3 
																											|| state == 4 || state == 5)) {
					if (state == 1) state = 2;
					if (state == 4) state = 5;
					
					in.mark(MAX_READ_LENGTH);
					ch = in.read();
				  continue;
				}

  		  //Assignment =
				if (ch == '=' && (state == 2 || state == 1)) {
					state = 3;
					in.mark(MAX_READ_LENGTH);
					ch = in.read();
					continue;
				}
				if (ch == '=') { System.out.println("ERROR invalid assignment"); return null; }
				
				//Attribute Name Tag
				if ( (ch >= 0x30 && ch <= 0x39) ||
						(ch >= 0x41 && ch <= 0x5a) ||
						(ch >= 0x61 && ch <= 0x7a) ) {
					if (state == 3 || state == 4) {
						state = 4;
						if (attrValueLength >= attributeValueBuffer.length) {
							System.out.println("Attribute value too long");
							return null;
						}
						attributeValueBuffer[attrValueLength++] = (byte)ch;
						// Every read in this method follows a mark, so the mark stays on the byte
						// held in ch; when ch is '>' a reset returns the stream to it.
						in.mark(MAX_READ_LENGTH);
						ch = in.read();
						continue;
					} else if (state == 0 || state == 1) {
						state = 1;
						if (attrNameLength >= attributeBuffer.length) {
							System.out.println("Attribute name too long");
							return null;
						}
						attributeBuffer[attrNameLength++] = (byte)ch;
						in.mark(MAX_READ_LENGTH);
						ch = in.read();
						continue;
					} else if (state == 5) {
						// Next attribute starts: store the finished pair, the same char is rescanned
						state = 0;
						attributeTable.put(new String(attributeBuffer,0,attrNameLength),
															 new String(attributeValueBuffer,0,attrValueLength));
						attrNameLength = 0;
						attrValueLength = 0;
					}
					else { System.out.println("Error Invalid char"); return null; }
				}
				
				//Terminating Condition (Attribute Scan)
				if (ch == '>' && (state == 4 || state == 5)) {
					attributeTable.put(new String(attributeBuffer,0,attrNameLength),
                             new String(attributeValueBuffer,0,attrValueLength));
					// Both resets go back to the same mark, the '>' byte.
					in.reset();
					in.reset();
					return attributeTable;
				}
			}
		} catch (IOException e) {
			System.out.println(e);
			return null;
		}
		return null;
	}
	
	/**
	 * Punctuation accepted as text, and by scanElementClose in closing tag names; 0x22 is the
	 * double quote and 0x5c the backslash. '<', '>' and '&' are not listed, so text cannot contain
	 * them.
	 */
	private boolean isPunct(int c) {
		switch (c) {
			case '(' :
			case '*' :
			case '-' :
			case '+' :
			case '.' :
			case '/' :
			case ':' :
			case ';' :
			case ',' :
			case 0x22 :
			case '|' :
			case '_' :
			case '`' :
			case '[' :
			case ']' :
			case 0x5c:
			case '?' :
			case '!' :
			case ')' :
			case '=' :
			case '@' :
			case '#' :
			case '$' :
			case '%' :
			case '\'':
			case '~' :
			case '{' :
			case '}' :
				return true;
		}
		return false;
	}
	
	/**
	 * Reads the content of parent up to and including a closing tag, adding nested elements and
	 * text to parent.elementData. Every return yields null; the result lives in parent. Letters,
	 * digits, isPunct characters and inner whitespace form one text node named "/TEXT" holding a
	 * String, added when the closing '>' is read. For <a>x<c>z</c>y</a>, x enters state 9 and '<'
	 * sets text, c is scanned and added to a, then y extends the buffer. At </a>, a /TEXT node
	 * with "xy" is added after c.
	 */
	public Element scanElementClose(Element parent) {
		int ch;
		/* States */
		/* 0 - Initialize
		 * 1 - Found open tag <
		 * 2 - Found / (slash)
		 * 3 - Found Alphabetical chars
		 * 4 - White Space
		 * 5 - Further white space
		 * 9 - Scanning text
		 */
		int state = 0;
		byte [] tagNameBuffer = new byte[MAX_ELEMENT_TAG_NAME_LENGTH];
		Element newElement = null;
		String textBuffer = new String();
		int tagNameLength = 0;
		boolean text = false;
		
		try {
			ch = in.read();
		} catch (IOException e) { 
			System.out.println(e);
	    	return null; 
		}
		
		try {
			while (ch != -1) {
				//Whitespace correction
      			if ((ch == 0x20 || ch == 0x9 || ch == 0xa) && (state == 1 || state == 0 || state == 3 
																											|| state == 4 || state == 5 || state == 9)) {
					if (state == 3) 
						state = 4;
					else if (state == 4) {
						state = 5;
					} else if (state == 9) {
						// Whitespace is kept only inside text, so whitespace before the first text
						// byte is dropped while inner and trailing runs stay.
						textBuffer += new String("" + (char) ch);
					}
					// No mark in state 1, so the mark stays on the '<' that the nested scan resets
					// to.
					if (state == 1) {}
					else
						in.mark(MAX_READ_LENGTH);
					
					ch = in.read();
					continue;
				}
				//Slash correction
				if (ch == '/' && state == 1) {
					state = 2;
					ch = in.read();
					continue;
				}
				
				//Nested element scan
				if (state == 1) {
					//Restoring position before checking for tag (maybe tag)
					in.reset();
					// scanElementOpen reads from here, so the mark must already have been on this
					// '<', set by a preceding whitespace, text or post-tag mark.
					in.mark(MAX_READ_LENGTH);
					newElement = this.scanElementOpen();
					
					if (newElement == null) {
						System.out.println("Evidently not a tag");
						return null;
					}
					// Marks just after the child's start tag, so the child's content scan can
					// rewind to its first '<'.
					in.mark(MAX_READ_LENGTH);
					Element childClose = this.scanElementClose(newElement);
					if (childClose != null)
						newElement.elementData.addElement(childClose);
					// The child is added only after its whole subtree is read, which keeps
					// parent's list in document order.
					parent.elementData.addElement(newElement);
					state = 0;
					ch = in.read();
					continue;
				}
				
				//State 1
				if (ch == '<' && state == 9) { // Scanning text for recursion on parent without end tag
					// Does not read a new byte, so the same '<' is handled in state 0 on the next
					// pass; text records that a /TEXT node must be added at the closing tag.
					state = 0;
					text = true;
					continue;
				}
				if (ch == '<' && state == 0) {
					state = 1;
					ch = in.read();
					continue;
				}
				if (ch == '<') {
					System.out.println("Incorrect < found\n");
					return null;
				}
				
				//State 2
				if ((ch >= 0x41 && ch <= 0x5a) || (ch >= 0x61 && ch <= 0x7a) ||
						(ch >= 0x30 && ch <= 0x39) || (isPunct(ch) && state != 0 && state != 9) ||
						(isPunct(ch) && (state == 0 || state == 9)) ) {
					// In states 2 and 3 the byte belongs to the closing tag name, punctuation
					// included; in states 0 and 9 it is text.
					if (state == 2 || state == 3){
						state = 3;
						if (tagNameLength >= tagNameBuffer.length) {
							System.out.println("Tag name too long\n");
							return null;
						}
						tagNameBuffer[tagNameLength++] = (byte)ch;
						ch = in.read();
						continue;
					} else if (state == 0 || state == 9) {
						textBuffer += new String("" + (char) ch);
						state = 9;
						in.mark(MAX_READ_LENGTH);
						ch = in.read();
						continue;
					}
				} 
				
				//Empty Element Stop
				if (ch == '>' && (state == 3 || state == 2 || state == 4 || state == 5)) {
					// The closing name is collected but not compared with parent's tag name, so
					// any closing tag ends parent.
					state = 3;
					if (text) {
						// Text nodes get the name "/TEXT", which Element.isTextElement matches,
						// and their elementData holds the collected String instead of Elements.
						tagNameBuffer = new String("TEXT").getBytes();
						Element e = new Element("/"+new String(tagNameBuffer,0,tagNameBuffer.length));
						e.elementData.addElement(textBuffer);
						parent.elementData.addElement(e);
						return null;
					}
					else 
						return null;
				}
				
				//Invalid
				System.out.println("Closing > FOUND WITH EMPTY ELEMENT OR BEFORE <\n"+ch+"["+state+"]\n");
				// Any other byte, such as '>' in content, '&' or a byte outside ASCII, ends the
				// scan; parent keeps what was added before it.
				return null;
			}
		} catch (IOException e) { System.out.println(e); return null; }
		// End of stream before a closing tag also returns null, with parent keeping its partial
		// content.
		return null;
	}
	
	/**
	 * Runs the same scan as scanElementClose, but for input that may open with a <?...?>
	 * declaration. A '?' right after '<' is treated like '/', and any other '?' is skipped. In
	 * states 2 to 5 every byte up to '>' is passed over, so <?xml version=1.0?> ends at its '>'
	 * and returns null without adding anything. Punctuation counts only as text here, not in
	 * closing tag names.
	 */
	public Element scanHeaderClose(Element parent) {
		int ch;
		/* States */
		/* 0 - Initialize
		 * 1 - Found open tag <
		 * 2 - Found / (slash) or ?
		 * 3 - Found Alphabetical chars
		 * 4 - White Space
		 * 5 - Further white space
		 * 9 - Scanning text
		 */
		int state = 0;
		byte [] tagNameBuffer = new byte[MAX_ELEMENT_TAG_NAME_LENGTH];
		Element newElement = null;
		String textBuffer = new String();
		int tagNameLength = 0;
		boolean text = false;
		
		try {
			ch = in.read();
		} catch (IOException e) { 
			System.out.println(e);
	    	return null; 
		}
		
		try {
			while (ch != -1) {
				//Whitespace correction
      			if ((ch == 0x20 || ch == 0x9 || ch == 0xa) && (state == 1 || state == 0 || state == 3 
																											|| state == 4 || state == 5 || state == 9)) {
					if (state == 3) 
						state = 4;
					else if (state == 4) {
						state = 5;
					} else if (state == 9) {
						textBuffer += new String("" + (char) ch);
					}
					if (state == 1) {}
					else
						in.mark(MAX_READ_LENGTH);
					
					ch = in.read();
					continue;
				}
				//Slash correction
				if (ch == '/' && state == 1) {
					state = 2;
					ch = in.read();
					continue;
				}
				
				//Headerclose
				if (ch == '?') {
					if (state == 1) {
						state = 2;
						ch = in.read();
						continue;
					} else {
						ch = in.read();
						continue;
					}
				}
				
				//Nested element scan
				if (state == 1) {
					in.reset();
					in.mark(MAX_READ_LENGTH);
					newElement = this.scanElementOpen();
					
					if (newElement == null) {
						System.out.println("Evidently not a tag");
						return null;
					}
					in.mark(MAX_READ_LENGTH);
					Element childClose = this.scanElementClose(newElement);
					if (childClose != null)
						newElement.elementData.addElement(childClose);
					parent.elementData.addElement(newElement);
					state = 0;
					ch = in.read();
					continue;
				}
				
				//State 1
				if (ch == '<' && state == 9) { // Scanning text for recursion on parent without end tag
					state = 0;
					text = true;
					continue;
				}
				if (ch == '<' && state == 0) {
					state = 1;
					ch = in.read();
					continue;
				}
				if (ch == '<') {
					System.out.println("Incorrect < found\n");
					return null;
				}
				
				//State 2
				if ((ch >= 0x41 && ch <= 0x5a) || (ch >= 0x61 && ch <= 0x7a) ||
						(ch >= 0x30 && ch <= 0x39) || (isPunct(ch) && (state == 0 || state == 9)) ) {
					if (state == 2 || state == 3){
						state = 3;
						if (tagNameLength >= tagNameBuffer.length) {
							System.out.println("Tag name too long\n");
							return null;
						}
						tagNameBuffer[tagNameLength++] = (byte)ch;
						ch = in.read();
						continue;
					} else if (state == 0 || state == 9) {
						textBuffer += new String("" + (char) ch);
						state = 9;
						in.mark(MAX_READ_LENGTH);
						ch = in.read();
						continue;
					}
				} 
				
				//Empty Element Stop
				if (state == 3 || state == 2 || state == 4 || state == 5) {
					// Unlike scanElementClose, bytes other than '>' in these states are consumed
					// and ignored.
					if (ch == '>') {
						state = 3;
						if (text) {
							tagNameBuffer = new String("TEXT").getBytes();
							Element e = new Element("/"+new String(tagNameBuffer,0,tagNameBuffer.length));
							e.elementData.addElement(textBuffer);
							parent.elementData.addElement(e);
							return null;
						}
						else 
							return null;
					} else {
						ch = in.read();
						continue;
					}
				} else {
				
					//Invalid
					System.out.println("Closing > FOUND WITH EMPTY ELEMENT OR BEFORE <\n"+ch+"["+state+"]\n");
					return null;
				}
			}
		} catch (IOException e) { System.out.println(e); return null; }
		return null;
	}

	public Element parse() {
		Element root = new Element("ROOT");
		// Marks the start so the first start tag can be reread by scanElementOpen;
		// scanElementClose then fills root with the top-level elements and text.
		in.mark(MAX_READ_LENGTH);
		if (root == null) {
			System.out.println("NO ELEMENT TAG FOUND");
		}
		root.elementData = new Vector();
		Element child = this.scanElementClose(root);
		if (child != null)
			root.elementData.addElement(child);
		return root;
	}
	
	public Element parseHeader() {
		Element root = new Element("ROOT");
		// scanHeaderClose stops at the first '>' it closes on; for a leading <?...?> that leaves
		// the stream just past the declaration, where a later parse() on the same instance
		// continues.
		in.mark(MAX_READ_LENGTH);
		if (root == null) {
			System.out.println("NO ELEMENT TAG FOUND");
		}
		root.elementData = new Vector();
		Element child = this.scanHeaderClose(root);
		if (child != null)
			root.elementData.addElement(child);
		return root;
	}
	
	/**
	 * Parses standard input, then prints the tree and the tag index. Next it prints the first data
	 * item of the first child of the first LoginScriptItem element, then waits for one more input
	 * byte before exiting.
	 */
	public static void main(String [] args) {
		DocumentParser s = new DocumentParser(System.in);
		Element e = s.parse();
		System.out.println(e.getTagName());
		s.treeprint(e,"");
		System.out.println("_________________________");
		Hashtable index = e.buildIndex();
		System.out.println(index.toString());
		System.out.println(index.containsKey("1THIS1"));
		for (Enumeration keys = index.keys(); keys.hasMoreElements();) {
			String k = (String) keys.nextElement();
			System.out.println(k +"-"+ k.length());
		}
		Vector items = (Vector) index.get("LoginScriptItem");
		Element f = (Element) items.elementAt(0);
		Vector c = f.getElementData();
		Vector cc = ((Element) c.elementAt(0)).getElementData();
		System.out.println(cc.elementAt(0));
		try {
			System.in.read();
		}catch (IOException ex) {}
	}
	
	/**
	 * Prints the tree depth first, one tag name per line with one tab per level; String entries,
	 * the text of /TEXT nodes, are printed one tab further in.
	 */
	public void treeprint(Element e, String tab) {
		for (Enumeration en = e.getElementDataEnumeration() ; en.hasMoreElements();) {
			Object tmp = en.nextElement();
			// Strings and Elements share the same Vector, so the runtime class decides how each
			// entry is printed.
			if (tmp.getClass().getName().compareTo("java.lang.String") != 0) {
				System.out.println(tab + ((Element)tmp).getTagName());
				treeprint((Element)tmp,tab+"\t");
			} else {
				System.out.println(tab + "\t" + (String)tmp);
			}
		}
	}
}
