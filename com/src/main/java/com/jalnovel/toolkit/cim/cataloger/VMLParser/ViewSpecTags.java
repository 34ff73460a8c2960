/*
 * Maps VML element names to fixed integer codes, so the parsers can tell with one lookup whether a
 * tag is known. The static initializer fills the table once, and afterwards it is only read.
 * getTagCode lowercases its argument before the lookup and returns -1 for names not in the table,
 * and the SAX handlers use that value to skip those elements.
 */
package com.jalnovel.toolkit.cim.cataloger.VMLParser;

import java.util.Hashtable;

/**
 * The class is final and has only static members, so callers use getTagCode and the constants
 * directly.
 */
public final class ViewSpecTags {

	// Name to tag code map table
	private static Hashtable _tagTable = new Hashtable();

	// Tag codes for ViewSpec elements
	public static final int _applicationTagCode = 1;
	/**
	 * The language and string codes have no entry in the table, so getTagCode never returns 2 or 3
	 * and those elements are treated as unknown.
	 */
	public static final int _languageTagCode = 2;
	public static final int _stringTagCode = 3;
	public static final int _defaultContextTagCode = 4;
	public static final int _defineContextTagCode = 5;
	/**
	 * This code is reached through the name "create-record"; no "create-context" key exists.
	 */
	public static final int _createContextTagCode = 6;
	public static final int _commitRecordTagCode = 7;
	public static final int _deleteRecordTagCode = 8;
	public static final int _invokeTagCode = 9;
	public static final int _copyFieldTagCode = 10;
	public static final int _dialogTagCode = 11;
	public static final int _closeDialogTagCode = 12;
	public static final int _actionTagCode = 13;
	public static final int _defineActiontTagCode = 14;
	/**
	 * Codes 15 to 20, the menu and tool bar codes, are not in the table either, so those elements
	 * yield -1.
	 */
	public static final int _menuBarTagCode = 15;
	public static final int _menuTagCode = 16;
	public static final int _menuItemTagCode = 17;
	public static final int _contextMenuTagCode = 18;
	public static final int _toolBarTagCode = 19;
	public static final int _toolIconTagCode = 20;
	public static final int _treeBrowserTagCode = 21;
	public static final int _treeNodeTagCode = 22;
	public static final int _panelTagCode = 23;
	public static final int _splitPanelTagCode = 24;
	public static final int _tabbedPanelTagCode = 25;
	public static final int _sectionTagCode = 26;
	public static final int _fieldTagCode = 27;
	public static final int _textTagCode = 28;
	public static final int _buttonTagCode = 29;
	public static final int _tableTagCode = 30;
	public static final int _columnGroupTagCode = 31;
	public static final int _columnTagCode = 32;
	public static final int _detailsTagCode = 33;
	public static final int _vmlTagCode = 34;
	public static final int _templateTagCode = 35;
	public static final int _customActiontTagCode = 36;
	public static final int _customFieldTagCode = 37;
	public static final int _customTableTagCode = 38;
	public static final int _customPanelTagCode = 39;
	public static final int _createParamListTagCode = 40;
	public static final int _paramFieldTagCode = 41;
	public static final int _customColumnTagCode = 42;
	public static final int _updateTagCode = 43;
	public static final int _refreshTagCode = 44;
	public static final int _repeatTagCode = 45;
	public static final int _defineConditionTagCode = 46;
	/**
	 * 47 is the highest code in use. A new tag needs the next free value, 48, plus a matching put
	 * below; without the put, getTagCode will not report it.
	 */
	public static final int _customTreeNodeTagCode = 47;

	// Static initializer
	static{

		// Object names and codes
		_tagTable.put("vml", new Integer(_vmlTagCode));
		_tagTable.put("template", new Integer(_templateTagCode));
		_tagTable.put("application", new Integer(_applicationTagCode));
		_tagTable.put("tree-browser", new Integer(_treeBrowserTagCode));
		_tagTable.put("tree-node", new Integer(_treeNodeTagCode));
		// ViewSpecNodeHandler writes a line break for panel and checks every other known element
		// for a field-ref attribute.
		_tagTable.put("panel", new Integer(_panelTagCode));
		_tagTable.put("split-panel", new Integer(_splitPanelTagCode));
		_tagTable.put("tabbed-panel", new Integer(_tabbedPanelTagCode));
		_tagTable.put("section", new Integer(_sectionTagCode));
		_tagTable.put("field", new Integer(_fieldTagCode));
		_tagTable.put("text", new Integer(_textTagCode));
		_tagTable.put("default-context", new Integer(_defaultContextTagCode));
		_tagTable.put("define-context", new Integer(_defineContextTagCode));
		_tagTable.put("table", new Integer(_tableTagCode));
		_tagTable.put("column-group", new Integer(_columnGroupTagCode));
		_tagTable.put("column", new Integer(_columnTagCode));
		_tagTable.put("details", new Integer(_detailsTagCode));
		_tagTable.put("button", new Integer(_buttonTagCode));
		// Every key is lowercase because getTagCode lowercases before looking up; a key containing
		// capitals could never be matched.
		_tagTable.put("create-record", new Integer(_createContextTagCode));
		_tagTable.put("commit-record", new Integer(_commitRecordTagCode));
		_tagTable.put("delete-record", new Integer(_deleteRecordTagCode));
		_tagTable.put("invoke", new Integer(_invokeTagCode));
		_tagTable.put("copy-field", new Integer(_copyFieldTagCode));
		_tagTable.put("dialog", new Integer(_dialogTagCode));
		_tagTable.put("close-dialog", new Integer(_closeDialogTagCode));
		_tagTable.put("action", new Integer(_actionTagCode));
		_tagTable.put("define-action", new Integer(_defineActiontTagCode));
		_tagTable.put("custom-field", new Integer(_customFieldTagCode));
		_tagTable.put("custom-panel", new Integer(_customPanelTagCode));
		_tagTable.put("custom-table", new Integer(_customTableTagCode));
		_tagTable.put("custom-action", new Integer(_customActiontTagCode));
		_tagTable.put("custom-column", new Integer(_customColumnTagCode));
		_tagTable.put("create-param-list", new Integer(_createParamListTagCode));
		_tagTable.put("param-field", new Integer(_paramFieldTagCode));
		_tagTable.put("update", new Integer(_updateTagCode));
		_tagTable.put("refresh", new Integer(_refreshTagCode));
		_tagTable.put("repeat", new Integer(_repeatTagCode));
		_tagTable.put("define-condition", new Integer(_defineConditionTagCode));
		_tagTable.put("custom-tree-node", new Integer(_customTreeNodeTagCode));
	}
	
	//
	// getTagCode
	//
	// Purpose: Translate tag name to tag code
	//	    If not found in hashtable (unknown tag) return -1
	
	public static int getTagCode(String tagName){

		// tagName must not be null, because toLowerCase is called on it. "Tree-Node" and
		// "tree-node" both give 22.
		Integer tagID = (Integer) _tagTable.get(tagName.toLowerCase());

		if (tagID != null){

			return(tagID.intValue());
		}

		// -1 cannot clash with a real code, because every code in the table is positive.
		return(-1);
	}
}
