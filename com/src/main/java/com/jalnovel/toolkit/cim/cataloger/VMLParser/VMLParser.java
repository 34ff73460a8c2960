package com.jalnovel.toolkit.cim.cataloger.VMLParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Base SAX handler; subclasses override startElement and endElement, while this class supplies
 * input reading, parsing and error reporting with the source file name.
 */
public class VMLParser extends DefaultHandler {

	// All parser objectes subclass from VMLParser
	// This class provides the general parsing utilities
	// including implementation of SAX callbacks.
	
	protected final int 	NUM_BYTES_TO_READ_IN_ONE_TIME = 0x1FA0;

	protected String SOURCE_TAG = "source";			// include view tag
	protected String SOURCE_ID_TAG = "id";			// include view tag

	// For error handler
	private String _sourceFileName = "";

	// Default constructor
	public VMLParser(){
	}

	//
	// Constructor
	//
	// Purpose: Remember the source file name and select the SAX driver
	//
	public VMLParser(String sourceFileName){
		_sourceFileName = sourceFileName;
		
		// Sets a JVM-wide system property, so every later XMLReaderFactory call in the process
		// picks this driver, not just this parser.
		System.setProperty("org.xml.sax.driver", "org.apache.xerces.parsers.SAXParser");
	}

	//
	// readInput()
	//
	// Purpose: Read the InputStream into a byte array
	//
	protected byte[] readInput(InputStream input) throws IOException {

		ByteArrayOutputStream	outStream = new ByteArrayOutputStream();

		byte[] buffer = new byte[NUM_BYTES_TO_READ_IN_ONE_TIME];
		// A read may return fewer bytes than asked for; only a return of -1 means end of stream,
		// and a return of 0 is written as nothing.
		int count = input.read(buffer, 0, NUM_BYTES_TO_READ_IN_ONE_TIME);

		while(count >= 0){

			outStream.write(buffer, 0, count);
			count = input.read(buffer, 0, NUM_BYTES_TO_READ_IN_ONE_TIME);
		}

		// The stream is not closed here; the caller owns it.
		return(outStream.toByteArray());
	}

	//
	// parse()
	//
	// Purpose: Parse the view specification
	//
	protected void parse(byte[] inputBytes) throws IOException {

		InputSource is = new InputSource(new ByteArrayInputStream(inputBytes));
		
		XMLReader reader = null;

		try{
		
			// Specify handlers and parse the source data
			reader = XMLReaderFactory.createXMLReader();
			// Do not resolve external entities
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// With both external entity features off and this handler as resolver, parsing reads
			// only the supplied bytes.
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setContentHandler(this);
			reader.setEntityResolver(this);
			reader.setErrorHandler(this);
			reader.parse(is);
		}
		catch(IOException e1){

			throw e1;
		}
		catch(SAXException e2){

			String error = "XML Parsing error " + e2;
			// Any SAX failure, including one rethrown by fatalError, reaches callers as an
			// IOException carrying the message text.
			throw new IOException(error);
		}
	}

	//
	// warning()
	//
	public void warning (SAXParseException e) throws SAXException {

		String errmsg = "VML Parsing Warning: File: " + _sourceFileName + " Line: " + e.getLineNumber() + " Message: " + e.getMessage();
		System.err.println(errmsg);

		// The default handler ignores warnings, so parsing continues after this message.
		super.warning(e);
	}

	//
	//error()
	//
	public void error (SAXParseException e) throws SAXException {

		String errmsg = "VML Parsing Error: File: " + _sourceFileName + " Line: " + e.getLineNumber() + " Message: " + e.getMessage();
		System.err.println(errmsg);

		// The default handler ignores recoverable errors, so parsing continues after this message.
		super.error(e);
	}

	//
	//fatalError()
	//
	public void fatalError (SAXParseException e) throws SAXException {

		String errmsg = "VML Parsing Fatal Error: File: " + _sourceFileName + " Line: " + e.getLineNumber() + " Message: " + e.getMessage();
		System.err.println(errmsg);

		// The default handler rethrows, so a fatal error stops parsing after it is logged.
		super.fatalError(e);
	}

}
