package com.tallato.eem.data.nml;

import com.ixrolio.optivity.ncs.PaletteEntry;
import java.io.InputStream;
import java.util.Hashtable;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The entry type definitions, read once from the resource
 * /com/tallato/eem/data/nml/models.xml.
 */
public class NmlModelFactory {

    private static NmlModelFactory _current = null;

    private Hashtable _models = new Hashtable();

    private NmlModelFactory() throws Exception {
        InputStream in = NmlModelFactory.class.getResourceAsStream("models.xml");
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            NodeList models = root.getElementsByTagName("model");
            for (int i = 0; i < models.getLength(); i++) {
                NmlModel model = readModel((Element)models.item(i));
                _models.put(model.getTypeName(), model);
            }
        } finally {
            in.close();
        }
    }

    public static synchronized NmlModelFactory getCurrent() {
        if (_current == null) {
            try {
                _current = new NmlModelFactory();
            } catch (Exception e) {
                throw new RuntimeException("cannot read models.xml: " + e);
            }
        }
        return _current;
    }

    /** The model of a type, or null if there is none. */
    public NmlModel getModel(String typeName) {
        return typeName == null ? null : (NmlModel)_models.get(typeName);
    }

    private static String attr(Element e, String name, String dflt) {
        return e.hasAttribute(name) ? e.getAttribute(name) : dflt;
    }

    private NmlModel readModel(Element e) {
        NmlModel model = new NmlModel(e.getAttribute("class"), attr(e, "base", null), attr(e, "text", ""),
                                      attr(e, "autotext", null), attr(e, "icon", null));
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element c = (Element)n;
            String tag = c.getTagName();
            if (tag.equals("accepts")) {
                model.getAcceptsVector().addElement(new PaletteEntry(new DirectoryEntryClassImpl(c.getAttribute("class")),
                    "true".equals(c.getAttribute("refonly")), Integer.parseInt(attr(c, "min", "0")), Integer.parseInt(attr(c, "max", "-1"))));
            } else if (tag.equals("default")) {
                model.getDefaultChildVector().addElement(new DefaultObject(c.getAttribute("class")));
            } else if (tag.equals("signature")) {
                model.getSignature().addElement(c.getAttribute("field"));
            } else if (tag.equals("property") || tag.equals("table")) {
                Property prop;
                if (tag.equals("table")) {
                    prop = new TableProperty(c.getAttribute("id"), attr(c, "group", ""), attr(c, "text", ""),
                        Integer.parseInt(attr(c, "minrows", "0")), Integer.parseInt(attr(c, "maxrows", "-1")));
                    if ("true".equals(c.getAttribute("ordered"))) {
                        model.getOrderedTables().addElement(prop.getId());
                    }
                } else {
                    prop = new RowProperty(c.getAttribute("id"), attr(c, "group", ""), attr(c, "text", ""));
                }
                for (Node f = c.getFirstChild(); f != null; f = f.getNextSibling()) {
                    if (f instanceof Element) {
                        prop.getFields().addElement(readField((Element)f));
                    }
                }
                model.getAllProperties().addElement(prop);
            }
        }
        return model;
    }

    /** A field element as the instance encoder writes it (text, multiline, editmask, numeric, boolean, choice, radio). */
    static PropertyField newField(String tag) {
        if (tag.equals("text")) return new TextPropertyField();
        if (tag.equals("multiline")) return new MultiLineTextPropertyField();
        if (tag.equals("editmask")) return new EditMaskPropertyField();
        if (tag.equals("numeric")) return new NumericPropertyField();
        if (tag.equals("boolean")) return new BooleanPropertyField();
        if (tag.equals("choice")) return new ChoicePropertyField();
        if (tag.equals("radio")) return new RadioButtonPropertyField();
        return null;
    }

    private PropertyField readField(Element e) {
        PropertyField field = newField(e.getTagName());
        field.setId(e.getAttribute("id"));
        field.setDisplayText(attr(e, "text", e.getAttribute("id")));
        field.setDefaultFieldValue(attr(e, "default", ""));
        field.setStoredValues(attr(e, "default", ""), null);
        field.setFlags(new FieldFlags(Long.parseLong(attr(e, "flags", "28"))));
        if (field instanceof NumericPropertyField) {
            NumericPropertyField numeric = (NumericPropertyField)field;
            numeric.setRadix(Integer.parseInt(attr(e, "radix", "10")));
            numeric.setMinMax(Long.parseLong(attr(e, "min", "" + Long.MIN_VALUE)), Long.parseLong(attr(e, "max", "" + Long.MAX_VALUE)));
        } else if (field instanceof EditMaskPropertyField) {
            ((EditMaskPropertyField)field).setEditMask(e.getAttribute("mask"));
        } else if (field instanceof ChoicePropertyField) {
            NodeList options = e.getElementsByTagName("option");
            for (int i = 0; i < options.getLength(); i++) {
                ((ChoicePropertyField)field).addChoice(((Element)options.item(i)).getAttribute("text"));
            }
        }
        return field;
    }
}
