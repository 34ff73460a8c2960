package com.tallato.eem.data.nml;

/** A part of an entry or model that a DataElementVisitor can visit. */
public interface DataElement {
    boolean visit(DataElementVisitor visitor, Object arg) throws Exception;
}
