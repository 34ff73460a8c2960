package com.jalnovel.toolkit.cim.cataloger;

/**
 * Constants shared by the catalog page writers.
 */
interface HTMLGeneratorConstants
{
	/** Extension of the pages written. */
	String PAGE_EXTENSION = ".html";

	/** One level of indentation of generated source. */
	String INDENT = "    ";
}
