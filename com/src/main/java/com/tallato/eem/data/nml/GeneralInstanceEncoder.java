/*
 * Turns a directory entry and its parts into XML-like text by visiting each data element and
 * appending tags to one StringBuffer that is never cleared, so getInstance returns everything
 * encoded so far. visitNmlDirectoryEntry drives the walk: it writes the instance start tag, then
 * accepted palette entries, then property fields, and, when recurse is on, nested child instances.
 * The fields come either straight from the entry's field table or grouped through an NmlModel
 * passed as arg. Each field visitor opens its own element and calls visitPropertyField for the
 * shared attributes.
 */
package com.tallato.eem.data.nml;

import com.ixrolio.optivity.ncs.DirectoryEntry;
import com.ixrolio.optivity.ncs.DirectoryEntryAppLink;
import com.ixrolio.optivity.ncs.DirectoryEntryEnumeration;
import com.ixrolio.optivity.ncs.DirectoryEntryURL;
import com.ixrolio.optivity.ncs.PaletteEntry;
import com.ixrolio.optivity.ncs.RowID;
import com.tallato.eem.service.logging.EEMLoggerI;
import com.tallato.eem.service.logging.LogService;
import com.tallato.eem.util.XmlMunger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class GeneralInstanceEncoder implements DataElementVisitor, InstanceConstants
   {
   private static String _eol = System.getProperty("line.separator");
   /**
    * Static and filled lazily, so the first encoder built fetches the logger and every later one
    * reuses it.
    */
   private static EEMLoggerI log = null;
   private StringBuffer _buf = null;
   /**
    * Both switches start true and are flipped by suppressViewInformation and
    * suppressAncillaryInformation. View covers name, autoname, icon, displaytext and model
    * grouping, and ancillary covers owner, parent, accepts, defaultvalue and oldvalue.
    */
   private boolean includeViewInformation = true;
   private boolean includeAncillaryInformation = true;
   private boolean recurse = false;
   
   public GeneralInstanceEncoder()
      {
      initializeLogging();
      _buf = new StringBuffer();
      }
      
   private void initializeLogging()
      {
      if (log == null)
         {
         log = LogService.getCurrentService().getEEMLogger(this.getClass().getName());
         }
      }
      
   public void suppressViewInformation(boolean suppress)
      {
      includeViewInformation = !suppress;
      }

   public void suppressAncillaryInformation(boolean suppress)
      {
      includeAncillaryInformation = !suppress;
      }
      
   public String getInstance()
      {
      return _buf.toString();
      }
      
   /**
    * Text is escaped by XmlMunger, but a null value skips escaping and StringBuffer writes it as
    * null, giving key="null". Every attribute ends with a space so the next one can follow.
    */
   private void appendAttr(String key, String value)
      {
      _buf.append(key).append("=\"").append(value == null ? value : XmlMunger.convertToXml(value)).append("\" ");
      }
   
   private void appendAttr(String key, long value)
      {
      _buf.append(key).append("=\"").append(value).append("\" ");
      }

   /**
    * With hasSubtags false only "<name " is written, leaving the start tag open for attributes,
    * and the caller must end it with ">" or closeTag(). With true the start tag is already ended,
    * so no attributes can follow.
    */
   private void openTag(String name, boolean hasSubtags)
      {
      _buf.append("<").append(name);
      if (hasSubtags)
         {
         _buf.append(">").append(_eol);
         }
      else
         {
         _buf.append(" ");
         }
      }   
   
   private void closeTag(String name)
      {
      _buf.append("</").append(name).append(">").append(_eol);
      }

   private void closeTag() // close _current_ tag
      {
      _buf.append("/>").append(_eol);
      }

   /**
    * For class X with flags 5 and both switches off, the start tag reads <instance class="X"
    * flags="5" >. It is ended by hand with ">" rather than closeTag() because nested elements
    * follow.
    */
   public boolean visitNmlDirectoryEntry(NmlDirectoryEntry entry, Object arg) throws Exception
      {
      openTag("instance", false);
      appendAttr("class", entry.getTypeName());
      if (includeAncillaryInformation)
         {
         appendAttr("owner", entry.getOwner());
         }
      if (entry.getParentKey() != null && includeAncillaryInformation)
         {
         appendAttr("parent", entry.getParentKey().toString());
         }
      if (includeViewInformation)
         {
         appendAttr("name", entry.getName());
         appendAttr("autoname", entry.getAutoName());
         appendAttr("icon", entry.getIcon());
         }
      appendAttr("flags", entry.getFlags().getAsLong());
      _buf.append(">").append(_eol);
     
      if (includeAncillaryInformation) 
         {
         Vector accepts = entry.getAcceptsVector();
         for (int i = 0; i < accepts.size(); i++)
            {
            PaletteEntry ao = (PaletteEntry)accepts.elementAt(i);
            visitPaletteEntry(ao, arg);	
            }
         }
      
      NmlModel model = null;
      // The model path needs view information on and an NmlModel as arg. Otherwise every field in
      // the entry's table is visited in Hashtable order, which follows no sorting or insertion
      // order.
      if (includeViewInformation && arg != null && arg instanceof NmlModel)
         {
         model = (NmlModel)arg;
         }
      if (model == null)
         {
         Hashtable fieldHashtable = entry.getFields();
         Enumeration elms = fieldHashtable.elements();
         while (elms.hasMoreElements())
            {
            PropertyField field = (PropertyField)elms.nextElement();
            field.visit(this, arg);
            }
         }
      else
         {
         // group the model's properties by their group name
         Hashtable propertyInfoTable = entry.getPropertyInfo();
         // Maps each group name to its properties, keeping the model's order within a group.
         // Properties A in g1, B in g2 and C in g1 give g1 to A, C and g2 to B, so A and C are
         // written side by side. Hashtable takes no null keys, so every property needs a group,
         // and the groups themselves come out in unspecified key order.
         Hashtable groups = new Hashtable();
         Vector allProps = model.getAllProperties();
         for (int i = 0; i < allProps.size(); i++)
            {
            Property prop = (Property) allProps.elementAt(i);	
            String group = prop.getGroup();
            Vector props = (Vector) groups.get(group);
            if (props == null)
               {
               props = new Vector();
               groups.put(group, props);
               }
            props.addElement(prop);
            }
         Enumeration en = groups.keys();
         while (en.hasMoreElements())
            {
            String group = (String)en.nextElement();
            Vector props = (Vector) groups.get(group);
            for(int i = 0; i < props.size(); i++)
               {
               Property prop = (Property) props.elementAt(i);
               // Every model property needs a PropertyInfo under its id here, since the lookup
               // result is visited directly. The info is written before that property's fields.
               PropertyInfo info = (PropertyInfo)propertyInfoTable.get(prop.getId());
               info.visit(this, arg);
               Vector fields = prop.getFields();
               for (int k = 0; k < fields.size(); k++)
                  {
                  PropertyField field = (PropertyField)fields.elementAt(k);
                  field.visit(this, arg);
                  }
               }
            } 
         }

      if (recurse)
         {
         // Only NmlDirectoryEntry children are written. Each is wrapped in a child element and
         // encoded by calling this method again with the same arg, so the whole subtree follows.
         for (DirectoryEntryEnumeration en = entry.getChildren(); en.hasMoreElements(); )
            {
            DirectoryEntry de = en.nextElement();
            if (de instanceof NmlDirectoryEntry)
               {
               NmlDirectoryEntry nmlChild = (NmlDirectoryEntry) de;
               openTag("child",true);
               visitNmlDirectoryEntry(nmlChild, arg);
               closeTag("child");
               }
            }
         }
      
      closeTag("instance");
      return true;
      }
   
   /**
    * None of these attributes depend on the suppress switches. Both keys are converted with
    * toString, so a reference must have a parent key and a target key.
    */
   public boolean visitNmlDirectoryEntryReference(NmlDirectoryEntryReference entry, Object arg) throws Exception
      {
      openTag("reference", false);
      appendAttr("owner", entry.getOwner());
      appendAttr("access", "" + entry.getAccess());
      appendAttr("parent", entry.getParentKey().toString());
      appendAttr("target", entry.getTargetKey().toString());
      appendAttr("name", entry.getName());
      appendAttr("icon", entry.getIcon());
      appendAttr("flags", "" + entry.getFlags().getAsLong());
      closeTag();
      return true;
      }
         
   public boolean visitRowProperty(RowProperty rowProp, Object arg) throws Exception
      {
      return false; // don't recurse
      }
   
   public boolean visitTableProperty(TableProperty tableProp, Object arg) throws Exception
      {
      return false; // don't recurse
      }
   
   /**
    * Boolean, multiline and text fields differ only in tag name: each is one self-closing element
    * holding the shared attributes.
    */
   public boolean visitBooleanPropertyField(BooleanPropertyField field, Object arg) throws Exception
      {
      openTag("boolean", false);
      visitPropertyField(field, arg);
      closeTag();
      return true;
      }
      
   /**
    * The start tag is ended with ">" so option children can follow, each holding its text in an
    * attribute. Every choice element must be a String for the cast.
    */
   public boolean visitChoicePropertyField(ChoicePropertyField field, Object arg) throws Exception
      {
      openTag("choice", false);
      visitPropertyField(field, arg);
      _buf.append(">").append(_eol);
      Vector choices = field.getChoiceVector();
      for (int i = 0; i < choices.size(); i++)
         {
         openTag("option", false);
         appendAttr("text", (String)choices.elementAt(i));
         closeTag();
         }
      closeTag("choice");
      return true;
      }
      
   public boolean visitEditMaskPropertyField(EditMaskPropertyField field, Object arg) throws Exception
      {
      openTag("editmask", false); 
      visitPropertyField(field, arg);
      appendAttr("mask", field.getEditMask());
      closeTag();
      return true;
      }
      
   public boolean visitMultiLineTextPropertyField(MultiLineTextPropertyField field, Object arg) throws Exception
      {
      openTag("multiline", false);
      visitPropertyField(field, arg);
      closeTag();
      return true;
      }
      
   public boolean visitNumericPropertyField(NumericPropertyField field, Object arg) throws Exception
      {
      openTag("numeric", false);
      visitPropertyField(field, arg);
      appendAttr("min", field.getMin());
      appendAttr("max", field.getMax());
      appendAttr("radix", field.getRadix());
      closeTag();
      return true;
      }
      
   /**
    * Unlike choice, each option's text goes in the element body, escaped by XmlMunger. Since
    * openTag with true writes a line break, the text starts on a new line inside option, and a
    * null choice is written as null.
    */
   public boolean visitRadioButtonPropertyField(RadioButtonPropertyField field, Object arg) throws Exception
      {
      openTag("radio", false);
      visitPropertyField(field, arg);
      _buf.append(">").append(_eol);
      Vector choices = field.getChoiceVector();
      for (int i = 0; i < choices.size(); i++)
         {
         openTag("option", true);
         Object choice = choices.elementAt(i);
         _buf.append(choice == null ? (String) null : XmlMunger.convertToXml(choice.toString()));
         closeTag("option");
         }
      closeTag("radio"); 
      return true;
      }
      
   public boolean visitTextPropertyField(TextPropertyField field, Object arg) throws Exception
      {
      openTag("text", false);
      visitPropertyField(field, arg);
      closeTag();
      return true;
      }
      
   /**
    * Only appends a flags attribute, so it fits only while a start tag is still open, as
    * visitPropertyField arranges.
    */
   public boolean visitFieldFlags(FieldFlags flags, Object arg) throws Exception
      {
      appendAttr("flags", flags.getAsLong());
      return true;
      }
      
   public boolean visitModelFlags(ModelFlags flags, Object arg) throws Exception
      {
      appendAttr("flags", flags.getAsLong());
      return true;
      }

   public boolean visitTableInfo(TableInfo info, Object arg) throws Exception
      {
      openTag("tableinfo", false);
      appendAttr("id", info.getId());
      appendAttr("group", info.getGroup()); 
      appendAttr("text", info.getText()); 
      appendAttr("maxrows", info.getMaxRows());
      appendAttr("minrows", info.getMinRows());
      _buf.append(">").append(_eol);
      Vector rowIds = info.getRowIDs();
      for (int i = 0; i < rowIds.size(); i++)
         {
         RowID id = (RowID)rowIds.elementAt(i);
         openTag("rowid", false);
         appendAttr("value", id.toString());
         closeTag();
         }
      closeTag("tableinfo");
      return true;
      }
         
   public boolean visitRowInfo(RowInfo info, Object arg) throws Exception
      {
      openTag("rowinfo", false);
      appendAttr("id", info.getId());
      appendAttr("group", info.getGroup()); 
      appendAttr("text", info.getText()); 
      closeTag();
      return true;
      }
   
   public boolean visitPaletteEntry(PaletteEntry obj, Object arg) throws Exception
      {
      openTag("accepts", false); 
      appendAttr("class", obj.getClassName());
      appendAttr("refonly", (obj.getAcceptAsReferenceOnly() ? "true" : "false"));
      appendAttr("min", obj.getMinEntries());
      appendAttr("max", obj.getMaxEntries());
      closeTag();
      return true;
      }
   
   public boolean visitURL(DirectoryEntryURL url, Object arg) throws Exception
      {
      openTag("url", false);
      appendAttr("command", url.getURL().toString());
      appendAttr("description", url.getDescription());
      closeTag();
      return true;
      }

   public boolean visitAppLink(DirectoryEntryAppLink link, Object arg) throws Exception
      {
      openTag("applink", false);
      appendAttr("command", link.getCommand());
      appendAttr("description", link.getDescription());
      closeTag();
      return true;
      }
   
   /**
    * Must run right after openTag(name, false) and before the caller ends the start tag. The
    * field's flags are handed this visitor so their attribute lands in the same tag.
    */
   private boolean visitPropertyField(PropertyField field, Object arg) throws Exception
      {
      appendAttr("id", field.getId());
      appendAttr("value", field.getFieldValue());
      if (includeViewInformation)
         {
         appendAttr("displaytext", field.getDisplayText());
         }
      if (includeAncillaryInformation)
         {
         appendAttr("defaultvalue", field.getDefaultFieldValue());
         appendAttr("oldvalue", field.getOldFieldValue());
         }
      FieldFlags flags = field.getFlags();
      flags.visit(this, arg);
      return true;
      }
      
   public void recurse(boolean recurse) 
      {
      this.recurse = recurse;
      }
   }
