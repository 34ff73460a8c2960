package com.jalnovel.toolkit.cim.cataloger.VMLParser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import org.xml.sax.Attributes;

/**
 * Parses one VML node file and writes a property summary page that links each field-ref to its
 * class page.
 */
public class ViewSpecNodeHandler extends VMLParser {

	private Vector _viewObjectTable = new Vector();
	private Stack _currentScopeViewObject = new Stack();
	
	/**
	 * Static fields are shared with every other node handler; each constructor call resets them.
	 */
	private static String VMLRootPathName;
	private static String VMLRootFileName;
	private static String outputFileName;
	private BufferedWriter bufferedWriter;
	
	//
	// Constructor
	//
	// Purpose: To set the absolute path of the VML node file and the output file
	//
	public ViewSpecNodeHandler(String VMLNode, String outputFile){

		outputFileName = outputFile;
		VMLRootFileName = VMLNode;
		VMLRootPathName = VMLRootFileName.substring(0, VMLRootFileName.lastIndexOf(File.separator));
	}

	//
	// parseViewSpec()
	//
	// Purpose: Parse the VML node file and write its property summary page
	//
	public void parseViewSpec() throws IOException{

		
		// The output file is opened before the input, so a missing VML file still leaves an empty
		// page behind.
		FileWriter fileWriter = new FileWriter(outputFileName, false);
		bufferedWriter = new BufferedWriter(fileWriter);
		
		// Open an InputStream on the VML file
		File VMLRootFile = new File(VMLRootFileName);
		FileInputStream is = new FileInputStream(VMLRootFile);

		// Write some html
		StringBuffer sb = new StringBuffer();
		
		sb.append("<HTML>\n");
		sb.append("<HEAD>\n");
		sb.append(ViewSpecIndexBuilder.copyright);
		
		sb.append("<TITLE>Jalnovel CIM Interface Property Summary Page</TITLE>");
				
		sb.append("\n</HEAD>\n");
		
		sb.append("<BODY>\n");
		
		sb.append("<P><H3>Context Properties</H3>");
		sb.append("<P>");
					
		sb.append("<table id=\"propstable\" border=\"0\" cellpadding=\"2\" cellspacing=\"0\">\n");
		
		bufferedWriter.write(sb.toString());
		bufferedWriter.flush();
		
		// Read from the input stream
		byte[] inputBytes = readInput(is);

		// Parse it
		try{

			// Errors are printed rather than thrown, so the closing tags are always written.
			parse(inputBytes);
		}
		catch (Exception e){
			System.out.println("ERROR->" + e.toString());
		}
		
		sb = new StringBuffer();
		sb.append("<P></table>");
		
		sb.append("</BODY>\n</HTML>");
		
		bufferedWriter.write(sb.toString());
		bufferedWriter.flush();
	}

	private static int depth = 0;

	//
	// startElement()
	//
	// Purpose: Event handler for XML start element
	//
	public void startElement (String uri, String localName, String qName, Attributes attributes){

		// Get tag code for efficiency
		int tagCode = ViewSpecTags.getTagCode(localName);

		// Ignore unknown tags
		if (tagCode == -1){

			return;
		}


		// A panel only adds a newline between rows.
		if (qName.equals("panel"))
		{
			try
			{
				bufferedWriter.write("\n");
			}
			catch (IOException ioe)
			{
				// Do Nothing;
			}
		}
		else
		{
			try
			{
				String fieldRef = attributes.getValue("field-ref");
				String panel = attributes.getValue("panel");
				String title = attributes.getValue("title");
				String icon = attributes.getValue("icon");
				
				if ((fieldRef!= null) && (fieldRef.indexOf(".") >= 0))
				{
					// Splits at the first dot: "Foo.bar.baz" gives class Foo and property bar.baz.
					String className = fieldRef.substring(0,fieldRef.indexOf("."));
					
					String propName = fieldRef.substring((fieldRef.indexOf(".")+1),fieldRef.length());
					
					bufferedWriter.write(" <tr>\n");
					// A null title prints as the text "null".
					bufferedWriter.write(" <td nowrap><a href=\""+className+".html\" target=\"main\">"+title+" (See: "+propName+")</a></td>\n");
					bufferedWriter.write(" </tr>\n");
					
					bufferedWriter.flush();
				}
			}
			catch (IOException ioe)
			{
				// Do Nothing;
			}
		}
		
		
	}

	//
	// endElement()
	//
	// Purpose: Event handler for end element
	//
	public void endElement (String nameSpace, String localName, String qName){

		// Get the tag code for efficiency 
		int tagCode = ViewSpecTags.getTagCode(localName);

		// Ignore unknown tags
		if (tagCode == -1){

			return;
		}
	}

} // End ViewSpecNodeHandler Class
