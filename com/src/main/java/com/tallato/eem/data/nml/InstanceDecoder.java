package com.tallato.eem.data.nml;

import com.ixrolio.optivity.ncs.DirectoryEntryAppLink;
import com.ixrolio.optivity.ncs.DirectoryEntryKey;
import com.ixrolio.optivity.ncs.DirectoryEntryURL;
import com.ixrolio.optivity.ncs.PaletteEntry;
import com.tallato.eem.data.Access;
import com.tallato.eem.data.KeyedUserID;
import com.tallato.eem.data.storage.DatabaseDirectoryEntryKey;
import com.tallato.eem.util.UserID;
import java.net.URL;
import java.util.Vector;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Rebuilds an entry or a shortcut from the XML that InstanceEncoder wrote (the inverse of
 * InstanceEncoder). Scalar property infos are not stored; they come from the entry's model.
 */
public class InstanceDecoder extends DefaultHandler {

    private NmlDirectoryEntry _entry;
    private NmlDirectoryEntryReference _reference;

    private Access _access;
    private PropertyField _field;
    private TableInfo _table;
    private StringBuffer _text;

    public InstanceDecoder(NmlDirectoryEntry entry) {
        _entry = entry;
    }

    public InstanceDecoder(NmlDirectoryEntryReference reference) {
        _reference = reference;
    }

    private static DirectoryEntryKey key(String value) {
        return value == null ? null : new DatabaseDirectoryEntryKey(Long.parseLong(value));
    }

    private static long number(String value, long dflt) {
        return value == null ? dflt : Long.parseLong(value);
    }

    public InputSource resolveEntity(String publicId, String systemId) {
        return null;
    }

    public void startElement(String uri, String localName, String qName, Attributes a) throws SAXException {
        String tag = qName;
        try {
            if (tag.equals("reference")) {
                _reference.setParentKey(key(a.getValue("parent")));
                _reference.setTarget(key(a.getValue("target")));
                _reference.setName(a.getValue("name"));
                _reference.setIcon(a.getValue("icon"));
                _reference.setFlags(new ModelFlags(number(a.getValue("flags"), 0)));
                _reference.setAccessObject(new Access(new UserID(a.getValue("owner")), (int)number(a.getValue("access"), 0), null, null));
            } else if (tag.equals("instance")) {
                String type = a.getValue("class");
                _entry.setTypeName(type);
                _entry._parentKey = key(a.getValue("parent"));
                _entry.setName(a.getValue("name"));
                _entry.setAutoName(a.getValue("autoname"));
                _entry.setIcon(a.getValue("icon"));
                _entry.setFlags(number(a.getValue("flags"), 0));
                NmlModel model = NmlModelFactory.getCurrent().getModel(type);
                if (model != null) {
                    Vector props = model.getAllProperties();
                    for (int i = 0; i < props.size(); i++) {
                        if (props.elementAt(i) instanceof RowProperty) {
                            RowProperty prop = (RowProperty)props.elementAt(i);
                            _entry.getPropertyInfo().put(prop.getId(), new RowInfo(prop));
                        }
                    }
                }
            } else if (tag.equals("accesscontrol")) {
                UserID owner = a.getValue("ownerkey") != null ? new KeyedUserID(key(a.getValue("ownerkey")))
                                                              : new UserID(a.getValue("owner"));
                _access = new Access(owner, (int)number(a.getValue("access"), 0), null, null);
            } else if (tag.equals("groupaccess")) {
                Vector groups = _access.getGroupKeys();
                if (groups == null) {
                    groups = new Vector();
                    _access = new Access(_access.getOwner(), _access.getAccess(), groups, null);
                }
                groups.addElement(key(a.getValue("group")));
            } else if (tag.equals("accepts")) {
                _entry.addAcceptsObject(new PaletteEntry(new DirectoryEntryClassImpl(a.getValue("class")),
                    "true".equals(a.getValue("refonly")), (int)number(a.getValue("min"), 0), (int)number(a.getValue("max"), -1)));
            } else if (tag.equals("tableinfo")) {
                _table = new TableInfo(a.getValue("id"), a.getValue("group"), a.getValue("text"),
                    (int)number(a.getValue("minrows"), 0), (int)number(a.getValue("maxrows"), -1));
                _entry.getPropertyInfo().put(_table.getId(), _table);
            } else if (tag.equals("rowid")) {
                _table.addRow(new RowIDImpl(Integer.parseInt(a.getValue("value")), !"true".equals(a.getValue("readonly"))));
            } else if (tag.equals("option")) {
                if (a.getValue("text") != null) {
                    ((ChoicePropertyField)_field).addChoice(a.getValue("text"));
                } else {
                    _text = new StringBuffer();
                }
            } else if (tag.equals("url")) {
                _entry.addURL(DirectoryEntryURL.createDirectoryEntryURL(new URL(a.getValue("command")), a.getValue("description")));
            } else if (tag.equals("applink")) {
                _entry.addApplicationLink(DirectoryEntryAppLink.createDirectoryEntryAppLink(a.getValue("command"), a.getValue("description")));
            } else {
                PropertyField field = NmlModelFactory.newField(tag);
                if (field != null) {
                    field.setId(a.getValue("id"));
                    field.setStoredValues(a.getValue("value"), a.getValue("oldvalue"));
                    field.setDisplayText(a.getValue("displaytext"));
                    field.setDefaultFieldValue(a.getValue("defaultvalue"));
                    field.setFlags(new FieldFlags(number(a.getValue("flags"), 0)));
                    if (field instanceof NumericPropertyField) {
                        ((NumericPropertyField)field).setRadix((int)number(a.getValue("radix"), 10));
                        ((NumericPropertyField)field).setMinMax(number(a.getValue("min"), Long.MIN_VALUE), number(a.getValue("max"), Long.MAX_VALUE));
                    } else if (field instanceof EditMaskPropertyField) {
                        ((EditMaskPropertyField)field).setEditMask(a.getValue("mask"));
                    }
                    _entry.getFields().put(field.getId(), field);
                    _field = field;
                }
            }
        } catch (Exception e) {
            throw new SAXException("bad element " + tag + ": " + e, e);
        }
    }

    public void characters(char[] ch, int start, int length) {
        if (_text != null) {
            _text.append(ch, start, length);
        }
    }

    public void endElement(String uri, String localName, String qName) {
        if (qName.equals("option") && _text != null) {
            ((ChoicePropertyField)_field).addChoice(_text.toString());
            _text = null;
        } else if (qName.equals("accesscontrol")) {
            _entry.setAccessObject(_access);
        }
    }
}
