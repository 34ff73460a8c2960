/*
 * Reads one of the bundled syntax-help XML resources, chosen from the script type at construction,
 * and either builds a help tree or pulls out the description of one entry. Both public calls set a
 * mode and the shared search fields, then parse the whole resource again with this object as the
 * SAX content handler. The callbacks startElement, characters and endElement work together through
 * those fields. In list mode, recognised elements become HelpItem nodes that are sorted into the
 * tree. In description mode, the text and inner markup of the matching element are copied into a
 * buffer.
 */
package garrovo.texteditor.helper;

import garrovo.ScriptController;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

public class HelperContentHandler extends XMLFilterImpl{

    /**
     * LIST or DESCRIPTION, set by the public call and read by each callback.
     */
    private int mode;
    private String resource;
    private DefaultMutableTreeNode root;
    /**
     * Node that new items are inserted under: either the root or the object or chapter that is
     * currently open.
     */
    private DefaultMutableTreeNode parentItem;

    private String searchName;
    private String receiverSearchName;
    private StringBuffer description;
    private HelpItem helpItem;
    private int attrsLength;
    /**
     * gettingDescription is on while text and nested tags are being copied; foundDescription is
     * set once an element matches both name and receiver, so later matches are ignored.
     */
    private boolean gettingDescription,foundDescription = false;

    private static final int LIST = 0;
    private static final int DESCRIPTION = 1;

    public HelperContentHandler(int syntaxType) {
        switch (syntaxType) {
            case ScriptController.CLISCRIPT:
            case ScriptController.CLISCRIPT2:
                resource = "cliscriptsyntax.xml";
                break;
            case ScriptController.BATCHJOB:
                resource = "batchsyntax.xml";
                break;
            case ScriptController.PROXYSCRIPT:
                resource = "proxysyntax.xml";
                break;
            default:
                // For any other type the resource stays null, so load does nothing: the tree stays
                // empty and getDescription returns an empty string.
                resource = null;
                break;
        }
    }

    public void loadSyntaxList(DefaultMutableTreeNode root) {
        parentItem = root;
        this.root = root;
        mode = LIST;
        load();
    }

    /**
     * Name and receiver are both compared exactly, and each call parses the resource again from
     * the start.
     */
    public String getDescription(String name,String parentName){
        description = new StringBuffer();
        foundDescription = false;
        searchName = name;
        receiverSearchName = parentName;
        mode = DESCRIPTION;
        load();
        return description.toString();
    }

    private void load() {
        if ( resource == null ) return;
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            // External entities are switched off before the reader is created, so the parse does
            // not pull in entity content from outside the document.
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            XMLReader xmlReader = spf.newSAXParser().getXMLReader();
            xmlReader.setContentHandler(this);
            // Any failure, including a missing resource, is swallowed, and whatever the parse
            // built before it stopped is kept.
            xmlReader.parse(new InputSource(getClass().getResource("/garrovo/texteditor/helper/"+resource).openStream()));
        }
        catch (Exception e) {
        }
    }

    public void startElement(String namespaceURI , String localName , String qName ,Attributes attributes){
        // The document root creates no item.
        if ( localName.equalsIgnoreCase("syntaxhelp") ) return;
        int newtype = -1;
        if ( localName.equalsIgnoreCase("function") ) {
            newtype = HelpItem.FUNCTION;
            gettingDescription = false;
        }
        else if ( localName.equalsIgnoreCase("command") )
            newtype = HelpItem.COMMAND;
        else if ( localName.equalsIgnoreCase("object") )
            newtype = HelpItem.OBJECT;
        else if ( localName.equalsIgnoreCase("property") ) {
            newtype = HelpItem.PROPERTY;
            gettingDescription = false;
        }
        else if ( localName.equalsIgnoreCase("chapter") )
            newtype = HelpItem.CHAPTER;
        else if ( localName.equalsIgnoreCase("text") ) {
            newtype = HelpItem.TEXT;
            gettingDescription = false;
        }
        attrsLength = attributes.getLength();
        if ( newtype != -1 ) {
            helpItem = new HelpItem();
            helpItem.type = newtype;
            for (int i=0;i<attrsLength;i++){
                if ( attributes.getLocalName(i).equalsIgnoreCase("name"))
                    helpItem.name = attributes.getValue(i);
                else if ( attributes.getLocalName(i).equalsIgnoreCase("syntax"))
                    helpItem.syntax = attributes.getValue(i);
                else if ( attributes.getLocalName(i).equalsIgnoreCase("receiver"))
                    helpItem.receiver = attributes.getValue(i);
            }
            if ( mode == LIST ) {
                DefaultMutableTreeNode newitem;
                int index = 0;
                // Finds the insertion point by scanning until a child sorts after the new item;
                // for example, with children alpha and gamma, the new item beta stops at gamma and
                // goes in at index 1. A child that is a chapter always compares as smaller, so the
                // scan never stops at it.
                for (Enumeration children = parentItem.children() ; children.hasMoreElements();){
                    HelpItem child = (HelpItem)((DefaultMutableTreeNode)children.nextElement()).getUserObject();
                    if ( child.compareTo(helpItem) > 0 ) break;
                    index++;
                }
                newitem = new DefaultMutableTreeNode(helpItem);
                parentItem.insert(newitem,index);
                // Later items become children of this object or chapter until its end tag resets
                // parentItem.
                if ( helpItem.type == HelpItem.OBJECT || helpItem.type == HelpItem.CHAPTER ) parentItem = newitem;
            }
        }
        // In description mode helpItem is not cleared at end tags, so an unrecognised inner
        // element such as overview still sees the last item and has its tag copied when that
        // item's name matched.
        if ( mode == DESCRIPTION && helpItem.name.equals(searchName) && !foundDescription ) {
            // Only a receiver match resets the buffer and fixes the result; a match on name alone
            // still copies text, and that text is what gets returned when no receiver matches.
            if ( helpItem.receiver.equals(receiverSearchName) ) {
                foundDescription = true;
                description = new StringBuffer();
            }
            // The start tag of the matching element itself is not copied, only the tags nested
            // inside it.
            if ( gettingDescription ) {
                description.append("<"+localName);
                for (int i=0;i<attrsLength;i++){
                    description.append(" "+attributes.getLocalName(i)+"=\""+attributes.getValue(i)+"\"");
                }
                description.append(">");
            }
            gettingDescription = true;
        }
    }

    public void characters (char[] ch, int start, int length)throws SAXException {
        if ( gettingDescription )
            description.append(ch, start, length);
    }

    public void endElement(String uri, String localName, String qName)throws SAXException {
        if ( mode == LIST ) {
            // Closing an object or chapter sends later items back to the root, not to any
            // enclosing object or chapter.
            if ( localName.equalsIgnoreCase("object") || localName.equalsIgnoreCase("chapter") ) parentItem = root;
            helpItem = null;
        }
        if ( gettingDescription ) {
            // Closing an item element or an overview ends the copy; other closing tags are echoed
            // so the copied inner markup keeps its end tags.
            if ( localName.equalsIgnoreCase("function") || localName.equalsIgnoreCase("command") ||
                 localName.equalsIgnoreCase("object") || localName.equalsIgnoreCase("property") ||
                 localName.equalsIgnoreCase("overview") ) gettingDescription = false;
            else description.append("</"+localName+">");
        }
    }

}
