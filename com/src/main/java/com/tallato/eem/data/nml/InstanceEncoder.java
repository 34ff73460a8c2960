/*
 * Writes a directory entry as XML through an XmlStringBuffer, with each visit method writing its
 * own element into the one buffer, and getInstance returns all text written since construction. No
 * switch suppresses any part of the output. visitNmlDirectoryEntry sets the order: the instance
 * start tag, an accesscontrol section with owner and group keys, accepted palette entries, fields,
 * property info, URLs and app links, then the end tag. Field visitors share visitPropertyField for
 * the common attributes.
 */
package com.tallato.eem.data.nml;

import com.ixrolio.optivity.ncs.DirectoryEntryAppLink;
import com.ixrolio.optivity.ncs.DirectoryEntryKey;
import com.ixrolio.optivity.ncs.DirectoryEntryURL;
import com.ixrolio.optivity.ncs.PaletteEntry;
import com.ixrolio.optivity.ncs.RowID;
import com.tallato.eem.data.Access;
import com.tallato.eem.data.KeyedUserID;
import com.tallato.eem.util.UserID;
import com.tallato.eem.util.XmlStringBuffer;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Convert an NCS_DE instance into an XML string.
 * Watch out, this class is not thread safe.
 */

public class InstanceEncoder implements DataElementVisitor, InstanceConstants
   {
   private XmlStringBuffer _buf = new XmlStringBuffer();

   /**
    * The buffer is built by the field initializer, which runs as part of this constructor, so any
    * checked exception from building it has to be declared here.
    */
   public InstanceEncoder() throws IOException
      {
      }

   /**
    * The parent attribute is left out for an entry with no parent key. The accesscontrol section
    * appears only when the entry returns an Access object.
    */
   public boolean visitNmlDirectoryEntry(NmlDirectoryEntry entry,
					 Object arg) throws Exception
       {
       _buf.openTag("instance", true);
       _buf.writeAttribute("class", entry.getTypeName(), true); 
       Access access = entry.getAccessObject();
       if (entry.getParentKey() != null)
         {
	 _buf.writeAttribute("parent", entry.getParentKey().toString(), true);
         }
       _buf.writeAttribute("name", entry.getName(), true); 
       _buf.writeAttribute("autoname", entry.getAutoName(), true); 
       _buf.writeAttribute("icon", entry.getIcon(), true); 
       _buf.writeAttribute("flags", "" + entry.getFlags().getAsLong(), false); 
       _buf.closeTag(true); // >

       if (access != null)
         {
         _buf.openTag("accesscontrol",true);
	 _buf.writeAttribute("access", "" + access.getAccess(), true); 
         // Any exception while reading the owner, including a null owner reaching uniqueId, is
         // swallowed, so the section is still written without an owner attribute. A KeyedUserID is
         // written as ownerkey and any other user as owner, both taken from uniqueId.
         try
           {
           UserID owner = access.getOwner();
           if (owner instanceof KeyedUserID) 
             {
             _buf.writeAttribute("ownerkey", "" + owner.uniqueId(), true);
             }
           else
             {
             _buf.writeAttribute("owner", "" + owner.uniqueId(), true);
             }
           }
	 catch (Exception e) { }
         _buf.closeTag(true);

	 // now write out the group accesses, if any
	 Vector groups = access.getGroupKeys();
	 // A null or empty group list writes no groupaccess elements. Otherwise each group key becomes
	 // one groupaccess element holding the key's string form.
	 if (groups != null && groups.size() > 0)
	   {
	   for (int i = 0; i < groups.size(); i++)
	     {
	     DirectoryEntryKey group = (DirectoryEntryKey)groups.elementAt(i);
	     _buf.openTag("groupaccess", false);
	     _buf.writeAttribute("group", group.toString(), false);
	     _buf.endTag(true);
	     }
	   }
	 
	 _buf.endTag("accesscontrol", true);
         }

       // remaining fields of NML Directory Entry
       Vector accepts = entry.getAcceptsVector();
       for (int i = 0; i < accepts.size(); i++)
	   {
	   PaletteEntry ao = (PaletteEntry) accepts.elementAt(i);
	   visitPaletteEntry(ao, arg);	
	   }

       // Fields, and then property info, are taken from Hashtables, so their order in the output
       // follows no sorting or insertion order.
       Hashtable fieldHashtable = entry.getFields();
       Enumeration elms = fieldHashtable.elements(); 

       while (elms.hasMoreElements())
	   {
	   PropertyField field = (PropertyField)elms.nextElement();
	   field.visit(this, arg);
	   }

       Hashtable propertyInfo = entry.getPropertyInfo();
       Enumeration els = propertyInfo.elements();
       while (els.hasMoreElements())
	   {
	   PropertyInfo info = (PropertyInfo)els.nextElement();
	   info.visit(this, arg);
	   }

       // The URL and app link arrays are indexed directly, so the entry must return arrays,
       // possibly empty, rather than null.
       DirectoryEntryURL[] urls =  entry.getURLs();
       for (int i = 0; i < urls.length; i++)
	   {
	   DirectoryEntryURL url = urls[i];
	   url.visit(this, arg); 
	   }

       DirectoryEntryAppLink[] appLinks =  entry.getApplicationLinks();
       for (int i = 0; i < appLinks.length; i++)
           {
           DirectoryEntryAppLink appLink = appLinks[i];
           appLink.visit(this, arg); 
           }
     

       _buf.endTag("instance", true);
       return true;
       }

   /**
    * Every attribute is written unconditionally, so a reference must have both a parent key and a
    * target key.
    */
   public boolean visitNmlDirectoryEntryReference(NmlDirectoryEntryReference entry,
					 Object arg) throws Exception
      {
      _buf.openTag("reference", false);
      _buf.writeAttribute("owner", entry.getOwner(), true); 
      _buf.writeAttribute("access", "" + entry.getAccess(), true); 
      _buf.writeAttribute("parent", entry.getParentKey().toString(), true); 
      _buf.writeAttribute("target", entry.getTargetKey().toString(), true); 
      _buf.writeAttribute("name", entry.getName(), true); 
      _buf.writeAttribute("icon", entry.getIcon(), true); 
      _buf.writeAttribute("flags", "" + entry.getFlags().getAsLong(), false); 
      _buf.endTag(true);
      return true;
      }
   
   public boolean visitPaletteEntry(PaletteEntry ao,
			       Object arg) throws Exception
   {
       _buf.openTag("accepts", true);
       _buf.writeAttribute("class", ao.getDirectoryEntryClass().toString(), true);
       _buf.writeAttribute("refonly", (ao.getAcceptAsReferenceOnly() ? "true" : "false"), true);
       _buf.writeAttribute("min", ao.getMinEntries() + "", true);
       _buf.writeAttribute("max", ao.getMaxEntries() + "", false);
       _buf.endTag(true);
       return true;
     }

    
   /**
    * Every row id must be a RowIDImpl for the cast. Rows it reports as not deletable get an extra
    * readonly="true" attribute: for two rows where only the second is not deletable, only the
    * second rowid carries readonly.
    */
   public boolean visitTableInfo(TableInfo info,
			    Object arg)  throws Exception
       {
       _buf.openTag("tableinfo", true);
       _buf.writeAttribute("id", info.getId(), true);
       _buf.writeAttribute("group", info.getGroup(), true);
       _buf.writeAttribute("text", info.getText(), true);
       _buf.writeAttribute("maxrows", info.getMaxRows() + "", true);
       _buf.writeAttribute("minrows", info.getMinRows() + "", false);
       _buf.closeTag(true);


       Vector rowIds = info.getRowIDs();
       for (int i = 0; i < rowIds.size(); i++)
	  {  
              boolean deletable = true;
	      RowID id = (RowID)rowIds.elementAt(i);
	      if (!((RowIDImpl)id).isDeletable())
		  deletable = false;  

	      _buf.openTag("rowid", true); 
	      if (deletable)
		{
		  _buf.writeAttribute("value", id.toString(), false); 
		}
	      else
		{
		  _buf.writeAttribute("value", id.toString(), true); 
		  _buf.writeAttribute("readonly", "true", false);
		}
	      _buf.endTag(true);
	  }
	      
       _buf.endTag("tableinfo", true);
       return true;
       }

   /**
    * Row info adds nothing to the output, though the visit still returns true.
    */
   public boolean visitRowInfo(RowInfo info,
			    Object arg) throws Exception
      {
      return true;
      }

   public boolean visitRowProperty(RowProperty rowProp,
			    Object arg) throws Exception
       {
       return false; // don't recurse
       }
   
   public boolean visitTableProperty(TableProperty tableProp,
			    Object arg) throws Exception
       {
       return false; // don't recurse
       }

   /**
    * Writes the shared field attributes into the start tag the caller just opened, with flags
    * last. The flags are visited with null instead of arg, so they never see the caller's
    * argument.
    */
   public boolean visitPropertyField(PropertyField field, Object arg) throws Exception
       {
       _buf.writeAttribute("id", field.getId(), true);
       _buf.writeAttribute("value", field.getFieldValue(), true);	   
       _buf.writeAttribute("displaytext", field.getDisplayText(), true);	   
       _buf.writeAttribute("defaultvalue", field.getDefaultFieldValue(), true);	   
       _buf.writeAttribute("oldvalue", field.getOldFieldValue(), true);	   
       FieldFlags flags = field.getFlags();
       flags.visit(this, null);	   
       return true;
       }
   
   public boolean visitBooleanPropertyField(BooleanPropertyField field, Object arg) throws Exception
       {
	       _buf.openTag("boolean", true); 
	       visitPropertyField(field,arg);	   
	       _buf.endTag(true);	   
	       return true;
       }

   /**
    * Each option text goes into a text attribute via toString, so the choice list must hold no
    * null elements.
    */
   public boolean visitChoicePropertyField(ChoicePropertyField field, Object arg) throws Exception
       {
	       _buf.openTag("choice", true);  
	       visitPropertyField(field, arg);
	       _buf.closeTag(true);	   
               Vector choices = field.getChoiceVector();
	       for (int i = 0; i < choices.size(); i++)
		 {
		   _buf.openTag("option", true);
		   _buf.writeAttribute("text", choices.elementAt(i).toString(), false);
		   _buf.endTag(true);
		 }
	       _buf.endTag("choice", true);
	       return true;
       }
   
   public boolean visitEditMaskPropertyField(EditMaskPropertyField field, Object arg) throws Exception
       {
	 _buf.openTag("editmask", true); 
	 visitPropertyField(field, arg);
	 _buf.newLine();
	 _buf.writeAttribute("mask", field.getEditMask(), true);
	 _buf.endTag(true);
	 return true;
       }
   
   public boolean visitMultiLineTextPropertyField(MultiLineTextPropertyField field, Object arg) throws Exception
       {
	 _buf.openTag("multiline", true);
	 visitPropertyField(field, arg);
	 _buf.endTag(true);
	 return true;
       }
   
   public boolean visitNumericPropertyField(NumericPropertyField field, Object arg) throws Exception
       {
	 _buf.openTag("numeric", true);
	 visitPropertyField(field, arg);
	 _buf.newLine();
	 _buf.writeAttribute("min", field.getMin() + "", true);
	 _buf.writeAttribute("max", field.getMax() + "", true);
	 _buf.writeAttribute("radix", field.getRadix() + "", false);
	 _buf.endTag(true);
	 return true;
       }
       
   public boolean visitTextPropertyField(TextPropertyField field, Object arg) throws Exception
       {
	   _buf.openTag("text", true);
	   visitPropertyField(field, arg);
	   _buf.endTag(true);
	   return true;
       }
       
   /**
    * Unlike choice, each option's text is written as element data with writeData rather than as an
    * attribute, and elements must be non-null for toString.
    */
   public boolean visitRadioButtonPropertyField(RadioButtonPropertyField field, Object arg) throws Exception
       {
	   _buf.openTag("radio", true);	   
	   visitPropertyField(field, arg);
	   _buf.closeTag(true);	   
               Vector choices = field.getChoiceVector();
	       for (int i = 0; i < choices.size(); i++)
		 {
		   _buf.startTag("option",false);
		   _buf.writeData(choices.elementAt(i).toString());
	           _buf.endTag("option", true); 
		 }
	       _buf.endTag("radio",true);
	       return true;
       }
   
   /**
    * Writes only a flags attribute into whichever start tag is open, so it fits only inside a tag
    * being built, as in visitPropertyField.
    */
   public boolean visitFieldFlags(FieldFlags flags, Object arg) throws Exception
       {
       _buf.writeAttribute("flags", flags.getAsLong() + "", false);
       return true;
       }
   
   public boolean visitModelFlags(ModelFlags flags, Object arg) throws Exception
       {
       _buf.writeAttribute("flags", flags.getAsLong() + "", false);
       return true;
       }

   public String getInstance()
      { 
      return _buf.toString();
      }


   /**
    * url.getURL() must be non-null, since its string form becomes the command attribute.
    */
   public boolean visitURL(DirectoryEntryURL url, Object arg) throws Exception
       {
       _buf.openTag("url", true);
       _buf.writeAttribute("command", url.getURL().toString(), true);
       _buf.writeAttribute("description", url.getDescription(), false);
       _buf.endTag(true);

       return true;
       }

   public boolean visitAppLink(DirectoryEntryAppLink link, Object arg) throws Exception
       {
       _buf.openTag("applink", true);
       _buf.writeAttribute("command", link.getCommand(), true);
       _buf.writeAttribute("description", link.getDescription(), false);
       _buf.endTag(true);

       return true;
       }

   }
