/*
 * Generates a frame-based HTML catalog from a root VML view tree file. The constructor stores
 * output paths and the root file location in static fields, then copies bundled resources into the
 * output directory. parseViewSpec writes the index, title and props pages, opens nav.html, and
 * runs the root file through the inherited SAX parse. The SAX callbacks then append one indented
 * table row per tree-node. Each element with a source attribute starts a nested
 * ViewSpecNodeHandler, which writes a summary page whose name matches the link written for nodes
 * that have an icon.
 */
package com.jalnovel.toolkit.cim.cataloger.VMLParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xml.sax.Attributes;

public class ViewSpecIndexBuilder extends VMLParser {

	/**
	 * These are static, so all instances share them; building a second instance overwrites the
	 * values the first one and main read.
	 */
	private static String VMLRootPathName;
	private static String VMLRootFileName;
	private static String indexFile;
	private static String navTableFile;
	private static String titlePageFile;
	private static String propsPageFile;
	private static String CatalogOutBaseDir; 
	/**
	 * Each page writer reassigns this field, and later writes go to whichever page was opened
	 * last. That is why parseViewSpec opens nav.html after the three static pages, so the SAX
	 * callbacks write into it.
	 */
	private BufferedWriter bufferedWriter;

	/**
	 * The year is read once, when the class loads, and ViewSpecNodeHandler reuses the same header.
	 */
	public static final String copyright = "<!-- Copyright \u00A9 Jalnovel Networks Inc. "+Calendar.getInstance().get(Calendar.YEAR) +". All Rights Reserved. -->\n";


	
	//
	// Constructor
	//
	// Purpose: To set the absolute path of the root VML file
	//
	public ViewSpecIndexBuilder(String VMLTree, String destinationDirName){

		CatalogOutBaseDir = destinationDirName;
		indexFile = destinationDirName + File.separator + "index.html";
		navTableFile = destinationDirName + File.separator + "nav.html";
		titlePageFile = destinationDirName + File.separator + "titlepage.html";
		propsPageFile = destinationDirName + File.separator + "props.html";
		
		// VMLTree is joined without a separator, so it must end with one: "/data/vml/" gives
		// "/data/vml/bcmTree.vml" and a root path of "/data/vml", which source attributes are
		// resolved against.
		VMLRootFileName = VMLTree+"bcmTree.vml";
		VMLRootPathName = VMLRootFileName.substring(0, VMLRootFileName.lastIndexOf(File.separator));
		
		try
		{
			// A failure here is only printed, so page generation still goes ahead.
			extractResourceFolder("com/jalnovel/toolkit/cim/cataloger/VMLParser/resources",
										CatalogOutBaseDir);
		}
		catch(Exception e)
		{
			System.out.println("Could not copy necessary HTML resources:");
			System.out.println("   "+e.toString());
		}
	}
	
	private void extractResourceFolder(String folderName, String destFolder) throws Exception
	{
		// The code source of this class is opened as a zip archive; if the classes are not
		// packaged in one, this throws and the constructor reports it.
		File thisJar = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
		ZipFile zf = new ZipFile(thisJar);
		Enumeration<? extends ZipEntry> e = zf.entries();
		while (e.hasMoreElements())
		{
			 ZipEntry entry = e.nextElement();
			 String entryname = entry.getName();
			 // This matches any non-directory entry whose path contains the folder name anywhere
			 // in it, not just as a prefix.
			 if (entryname.contains(folderName) && ! entry.isDirectory())
			 {
				 // Only the part from the last slash onward is kept, so nested resource paths are
				 // flattened into the destination folder.
				 String targetName = entryname.substring(entryname.lastIndexOf('/'),entryname.length());
				 InputStream is = zf.getInputStream(entry);
				 BufferedInputStream bis = new BufferedInputStream(is);
				 FileOutputStream fos = new FileOutputStream(destFolder + File.separator + targetName);
				 int c;
				 BufferedOutputStream bos = new BufferedOutputStream(fos);
				 while ((c = bis.read()) != -1)
				 {
					bos.write((byte) c);
				 }
				 bos.close();
				 bis.close();
				 fos.close();
			 }
		}
	}
	
	//
	// main()
	//
	// Purpose: Command line entry point
	//
	public static void main(String [] argv){

		// argv[0] is the directory prefix for bcmTree.vml and argv[1] is the output directory.
		// Both are read before the try, so a missing argument is not caught below.
		ViewSpecIndexBuilder vsh = new ViewSpecIndexBuilder(argv[0],argv[1]);

		System.out.println("path->"+VMLRootPathName);
		System.out.println("file->"+VMLRootFileName);


		try{

			// Parse errors in the root file are caught inside parseViewSpec; only errors from
			// opening or reading files reach this handler.
			vsh.parseViewSpec();
		}
		catch(Exception e){

			System.out.println("ERROR in main->" + e.toString());
		}
	}


	//
	// writeIndexPage()
	//
	// Purpose: Write the frameset index page
	//
	private void writeIndexPage() throws IOException
	{
		FileWriter fileWriter = new FileWriter(indexFile, false);
		bufferedWriter = new BufferedWriter(fileWriter);
		StringBuffer sb = new StringBuffer();
		
		sb.append("<html>\n");
		
		
		sb.append("<head>\n");
		
		sb.append(copyright);
		
		sb.append("<title>Jalnovel BCM CIM Interface Specification</title>\n");
		sb.append("</head>\n");
		
		// The left column is split into the nav tree above and the props panel below, and the
		// right column holds the main page. Links in nav.html and in the summary pages target
		// these frame names.
		sb.append("<frameset cols=\"20%,80%\">\n");
		
		sb.append("<frameset rows=\"50%,50%\">\n");
		
		sb.append("  <frame name=\"contents\" src=\"nav.html\" target=\"props\">\n");
		
		sb.append("  <frame name=\"props\" src=\"props.html\">\n");
		
		sb.append("</frameset>\n");
		
		sb.append("  <frame name=\"main\" src=\"titlepage.html\">\n");
		
		sb.append("  <noframes>\n");
		
		sb.append("    <body>\n");
		sb.append("      <p>This page uses frames, but your browser doesn't support them.</p>\n");
		sb.append("    </body>\n");
		sb.append("  </noframes>\n");
		sb.append("</frameset>\n");
		sb.append("</html>\n");
		
		bufferedWriter.write(sb.toString());
		bufferedWriter.flush();
	}
	
	private void writeTitlePage() throws IOException
	{
		FileWriter fileWriter = new FileWriter(titlePageFile, false);
		bufferedWriter = new BufferedWriter(fileWriter);
		StringBuffer sb = new StringBuffer();
		
	
		sb.append("<html>\n");
		sb.append("<head>\n");
		
		sb.append(copyright);
		
		sb.append("<TITLE>Jalnovel BCM CIM Interface Specification</TITLE>\n");
		sb.append("</head>\n");
		sb.append("<body>\n");
		
		sb.append("<P><center>");
		sb.append("  <H2>BCM CIM XML Toolkit - CIM Interface Catalog</H2><P><P>\n");
		sb.append("  <img src=\"NN-BCMCIMToolkit.jpg\" alt=\"Jalnovel BCM CIM Toolkit\" border=0>\n");
		
		sb.append("  <font face=\"Arial, Helvetica, sans-serif\" size=\"1\">\n");
		
		sb.append("  </center>\n");
		sb.append("    <div align=\"center\"><br>Copyright \u00A9 Jalnovel Networks 2008. All Rights Reserved.</div>\n");
		sb.append("  </font>\n");
		sb.append("</body>\n");
		sb.append("</html>\n");
		
		bufferedWriter.write(sb.toString());
		bufferedWriter.flush();
	}
	
	private void writePropsPage() throws IOException
	{
		FileWriter fileWriter = new FileWriter(propsPageFile, false);
		bufferedWriter = new BufferedWriter(fileWriter);
		StringBuffer sb = new StringBuffer();
		
		
		sb.append("<html>\n");
		sb.append("<head>\n");
		
		sb.append(copyright);
		
		sb.append("<TITLE>Jalnovel BCM CIM Interface Specification</TITLE>\n");
		sb.append("</head>\n");
		sb.append("<body>\n");
		
		sb.append("<P><center>");
		
		sb.append("  <H2>CIM Property Browser Panel</H2><P><P>\n");
		sb.append("  <P><font -1>Select a context from context browser above to view context specific properties.</font>\n");
		sb.append("</body>\n");
		sb.append("</html>\n");
		
		bufferedWriter.write(sb.toString());
		bufferedWriter.flush();
	}
	
	//
	// parseViewSpec()
	//
	// Purpose: Write the static pages, then parse the root VML file into the navigation page
	//
	public void parseViewSpec() throws IOException{

		writeIndexPage();
		writeTitlePage();
		writePropsPage();
		
		FileWriter fileWriter = new FileWriter(navTableFile, false);
		bufferedWriter = new BufferedWriter(fileWriter);
		StringBuffer sb = new StringBuffer();
		
		sb.append("<HTML>\n");
		sb.append("<HEAD>\n");
		sb.append(copyright);
		
		sb.append("<TITLE>Jalnovel BCM CIM Interface Specification</TITLE>");
		
		sb.append("\n<script src=\"menuscript.js\"> language=\"JavaScript\" type=\"text/javascript\" \n</script>");
		
		sb.append("<base target=\"main\">");
		sb.append("\n</HEAD>\n");
		
		sb.append("\n<BODY onload=\"init()\">\n");
		
		sb.append("<P><H3>Jalnovel BCM CIM Context Browser</H3>");
		sb.append("<P>");
					
		sb.append("<table id=\"toctable\" border=\"0\" cellpadding=\"2\" cellspacing=\"0\" onclick=\"toggle(event)\">\n");
		
		// The header is flushed before parsing, so the rows written by startElement follow it in
		// nav.html.
		bufferedWriter.write(sb.toString());
		bufferedWriter.flush();

		// Open an InputStream on the VML file
		File VMLRootFile = new File(VMLRootFileName);
		FileInputStream is = new FileInputStream(VMLRootFile);

		// Read from the input stream
		byte[] inputBytes = readInput(is);

		// Parse it
		try{

			// This runs the SAX callbacks below synchronously. Any failure is printed, and
			// nav.html still gets its closing table and body tags.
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


	/**
	 * This is the nesting level of the tree-node being written. tree-browser resets it, and a node
	 * raises it after its row is written and lowers it at its end tag.
	 */
	private int depth = 0;
	private String treeNodeTitle = ""; 

	public int getInset() {
		// This gives the pixel width of the spacer image: depth 0 gives 1 rather than 0, depth 1
		// gives 15, and depth 3 gives 45.
		return(depth == 0 ? 1 : depth * 15);
	}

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

		// Get source and icon out of the attributes
		String sourceFileName = attributes.getValue(SOURCE_TAG);
		String icon = attributes.getValue("icon");
		
		// Write Context Table Code
		
		StringBuffer sb = new StringBuffer();
		
		// The title is kept across elements, so a tree-node without its own title reuses the last
		// title seen on any element. Any source page is named after that same title.
		if (attributes.getValue("title") != null)
		{
			treeNodeTitle = attributes.getValue("title");
		}
		
		if (qName.equals("tree-browser"))
		{
			// Start of Context Table
			// Reset depth count
			depth = 0;
		}
		else if (qName.equals("tree-node"))
		{
			// More Context Table
			
			if (icon == null)
			{
				sb.append(" <tr>\n");
				// Without an icon, the row is plain text with the open-folder image; only rows
				// with an icon get a link into the props frame.
				sb.append(" <td nowrap><img src=\"dot.gif\" width=\""+getInset()+"\" height=\"1\"><img src=\"tocfolderopen.gif\" align=\"absbottom\" width=\"38\" height=\"16\">"+treeNodeTitle+"</td>\n");
				sb.append(" </tr>\n");
			}
			else
			{
				sb.append(" <tr>\n");
				// The link name uses the same replacements as summaryFileName below; for example,
				// the title "Port Config/Status" gives "Port_Config_StatusSummary.html".
				sb.append(" <td nowrap><img src=\"dot.gif\" width=\""+getInset()+"\" height=\"1\"><img src=\""+icon+"\" align=\"absbottom\" width=\"38\" height=\"16\"><a href=\""+
						treeNodeTitle.replace(' ', '_').replace('/','_').replace('\\','_') +"Summary.html\" target=\"props\">"+treeNodeTitle+"</a></td>\n");
				sb.append(" </tr>\n");
			}

			// depth is incremented after writing, so a node's own row uses its parent's depth and
			// its children are indented one step further.
			depth++;
		}
		
		// check if sourceFileName exists
		if (sourceFileName != null)
		{
			// Create new instance of ViewSpecNodeHandler
			try
			{
				// Obtain the id value
				String id = attributes.getValue(SOURCE_ID_TAG);
				
				String summaryFileName = treeNodeTitle+"Summary.html";
				summaryFileName = summaryFileName.replace(' ', '_').replace('/','_').replace('\\','_');
				
				// Common source files are skipped
				if (!sourceFileName.startsWith("common"))
				{
					// The nested parse runs inside this callback and writes its whole page before
					// the outer parse continues. The source path is taken relative to the root
					// file's directory.
					ViewSpecNodeHandler node = new ViewSpecNodeHandler(VMLRootPathName+File.separator+sourceFileName,CatalogOutBaseDir+File.separator+summaryFileName);
					
					node.parseViewSpec();
				}
			}
			catch (Exception e){
				System.out.println("ERROR Parsing node->" + e.toString());
				e.printStackTrace(System.err);
			}
		}
		
		// Write to file
		try
		{
			// sb stays empty for every element except tree-node, so only tree-node rows add
			// content to nav.html.
			bufferedWriter.write(sb.toString());
			bufferedWriter.flush();
		}
		catch (IOException ioe)
		{
			System.out.println("ERROR->"+ioe.toString());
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
		
		if (qName.equals("tree-node"))
		{
			// This balances the increment in startElement; tree-browser end tags leave depth
			// unchanged.
			depth--;
		}


	}

} // End ViewSpecIndexBuilder Class
