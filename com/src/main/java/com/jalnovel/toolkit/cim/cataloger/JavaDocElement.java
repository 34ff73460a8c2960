package com.jalnovel.toolkit.cim.cataloger;

/**
 * One tag line of a generated Javadoc comment, such as "@return String the name".
 */
class JavaDocElement
{
	String tag;
	StringBuffer type;
	String description;

	JavaDocElement(String tag, StringBuffer type, String description)
	{
		this.tag = tag;
		this.type = type;
		this.description = description;
	}
}
