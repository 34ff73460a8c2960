package com.tallato.eem.data.nml;

import com.ixrolio.optivity.ncs.DirectoryEntryAppLink;
import com.ixrolio.optivity.ncs.DirectoryEntryURL;
import com.ixrolio.optivity.ncs.PaletteEntry;

/** Visits the parts of an entry (encoders). */
public interface DataElementVisitor {
    boolean visitNmlDirectoryEntry(NmlDirectoryEntry entry, Object arg) throws Exception;
    boolean visitNmlDirectoryEntryReference(NmlDirectoryEntryReference entry, Object arg) throws Exception;
    boolean visitPaletteEntry(PaletteEntry entry, Object arg) throws Exception;
    boolean visitTableInfo(TableInfo info, Object arg) throws Exception;
    boolean visitRowInfo(RowInfo info, Object arg) throws Exception;
    boolean visitRowProperty(RowProperty property, Object arg) throws Exception;
    boolean visitTableProperty(TableProperty property, Object arg) throws Exception;
    boolean visitBooleanPropertyField(BooleanPropertyField field, Object arg) throws Exception;
    boolean visitChoicePropertyField(ChoicePropertyField field, Object arg) throws Exception;
    boolean visitEditMaskPropertyField(EditMaskPropertyField field, Object arg) throws Exception;
    boolean visitMultiLineTextPropertyField(MultiLineTextPropertyField field, Object arg) throws Exception;
    boolean visitNumericPropertyField(NumericPropertyField field, Object arg) throws Exception;
    boolean visitTextPropertyField(TextPropertyField field, Object arg) throws Exception;
    boolean visitRadioButtonPropertyField(RadioButtonPropertyField field, Object arg) throws Exception;
    boolean visitFieldFlags(FieldFlags flags, Object arg) throws Exception;
    boolean visitModelFlags(ModelFlags flags, Object arg) throws Exception;
    boolean visitURL(DirectoryEntryURL url, Object arg) throws Exception;
    boolean visitAppLink(DirectoryEntryAppLink link, Object arg) throws Exception;
}
