package com.tallato.eem.util;

/**
 * Builds an XML document piece by piece: openTag writes "<name", writeAttribute ' k="v"'
 * (skipped for a null value), closeTag ">", endTag() "/>", endTag(name) "</name>", startTag
 * "<name>". The boolean of the tag calls asks for a line break after the piece.
 */
public class XmlStringBuffer {

    private static final String EOL = "\n";

    private StringBuffer _buf = new StringBuffer();

    private void eol(boolean newLine) {
        if (newLine) {
            _buf.append(EOL);
        }
    }

    public void openTag(String name, boolean newLine) {
        _buf.append('<').append(name);
    }

    public void startTag(String name, boolean newLine) {
        _buf.append('<').append(name).append('>');
        eol(newLine);
    }

    public void writeAttribute(String key, String value, boolean more) {
        if (value == null) {
            return;
        }
        _buf.append(' ').append(key).append("=\"").append(XmlMunger.convertToXml(value)).append('"');
    }

    public void writeData(String data) {
        _buf.append(XmlMunger.convertToXml(data));
    }

    public void closeTag(boolean newLine) {
        _buf.append('>');
        eol(newLine);
    }

    public void endTag(boolean newLine) {
        _buf.append("/>");
        eol(newLine);
    }

    public void endTag(String name, boolean newLine) {
        _buf.append("</").append(name).append('>');
        eol(newLine);
    }

    public void newLine() {
        _buf.append(EOL);
    }

    public String toString() {
        return _buf.toString();
    }
}
