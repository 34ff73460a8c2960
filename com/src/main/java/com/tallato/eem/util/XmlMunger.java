package com.tallato.eem.util;

/** Escapes text for XML attributes and content. */
public class XmlMunger {
    public static String convertToXml(String s) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': b.append("&amp;"); break;
            case '<': b.append("&lt;"); break;
            case '>': b.append("&gt;"); break;
            case '"': b.append("&quot;"); break;
            case '\'': b.append("&apos;"); break;
            default:
                if (c < 0x20 && c != '\t') {
                    b.append("&#").append((int)c).append(';');
                } else {
                    b.append(c);
                }
            }
        }
        return b.toString();
    }
}
