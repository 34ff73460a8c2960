package com.tallato.eem.util.locale;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Texts of the message keys, from com/tallato/eem/util/locale/messages.properties. */
public class MessageCatalog {

    private static MessageCatalog _current = null;

    private ResourceBundle _bundle;

    private MessageCatalog() {
        _bundle = ResourceBundle.getBundle("com.tallato.eem.util.locale.messages");
    }

    public static synchronized MessageCatalog getCurrent() {
        if (_current == null) {
            _current = new MessageCatalog();
        }
        return _current;
    }

    public String resolve(String key) {
        String text = lookup(key);
        return text == null ? key : text;
    }

    public String resolve(String key, String arg) {
        return MessageFormat.format(resolve(key), new Object[] {arg});
    }

    /** The text of a key; with nullIfMissing, null when the catalog lacks it, else the key. */
    public String resolve(boolean nullIfMissing, String key, String driverID) {
        String text = lookup(key);
        if (text == null && !nullIfMissing) {
            text = key;
        }
        return text;
    }

    private String lookup(String key) {
        try {
            return _bundle.getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
