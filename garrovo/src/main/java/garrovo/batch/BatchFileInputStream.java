/*
 * Reads a batch script, splits off an embedded XMLDecoder metadata section, and serves only the
 * script bytes through the inherited ByteArrayInputStream buffer. Each constructor starts with an
 * empty buffer and calls readScript, which sorts lines into script and metadata, fills buf with
 * the script, then passes the metadata lines to deserializeMetaData. That method decodes a
 * MetaData and keeps it only if verifyMessageDigest recomputes the same SHA digest over the
 * document that MetaData.getDocument builds from it and the script.
 */
package garrovo.batch;

import java.beans.XMLDecoder;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Our file contains two sections: the script section followed by the xml
 * of the metadata. During the process of reading in the file, if the 
 * metadata tags are found, we will parse the metadata to read. The resulting
 * ByteArray for the input stream contains only the script content without 
 * the metadata content. If the metadata tags are not found, a line
 * separator is appended to the script content.
 */
public class BatchFileInputStream
extends ByteArrayInputStream
{
	/**
	 * Stays an empty MetaData when there is no metadata section, decoding fails or the digest does
	 * not match.
	 */
	private MetaData scriptMetaData = new MetaData();
	private static Log _log = LogFactory.getLog(BatchFileInputStream.class);
	
	public BatchFileInputStream(InputStream is) {
		// readScript sets the real buffer later, and the super call needs a buffer now.
		super(new byte[0]);
		readScript(is);
	}

	public BatchFileInputStream(File file) throws FileNotFoundException {
		super(new byte[0]);
		readScript(new FileInputStream(file));
	}
	
	public BatchFileInputStream(FileDescriptor fdObj) {
		super(new byte[0]);
		readScript(new FileInputStream(fdObj));
	}

	public BatchFileInputStream(String name) throws FileNotFoundException {
		super(new byte[0]);
		readScript(new FileInputStream(name));
	}


	private void readScript(InputStream inputStream) {
		_log.debug("Entering readScript(InputStream inputStream) ...");
		String line;
		String ls = System.getProperty("line.separator");
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		Vector scriptContent = new Vector();
		Vector metaDataXmlContent = new Vector();

		BufferedReader br = new BufferedReader(new InputStreamReader(
				inputStream));
		
		// Using a fixed-length buffer to store the last n=2 lines. If n>2,
		// need to add more code to handle incomplete tag
		FixedQueueBuffer cb = new FixedQueueBuffer(2);
		String nextLine = "";
		boolean foundStartTag = false;
		try {
			while (nextLine != null) {
				nextLine = br.readLine();
				if (nextLine == null)
					break;
				
				// Each stored line keeps a line separator, which also supplies the trailing
				// whitespace that the start-tag pattern's final \s+ needs.
				nextLine += ls;
				// Match the start of metadata section
				if (nextLine
						.matches("\\s+<object class=\"garrovo.batch.MetaData\">\\s+")
						&& foundStartTag == false) {
					// Reached only for an indented line holding just the MetaData object tag while
					// no section is open. The two lines before it move from the script to the head
					// of the metadata, so lines a, b, <object> give metadata a, b, <object>.
					foundStartTag = true;
					// Start metaDataXmlContent from last two lines 					
                    while (cb.hasNext()) 
                    	metaDataXmlContent.add((String) cb.next()); 
					
					metaDataXmlContent.add(nextLine); 	
					// Removing last line (and) tag
					scriptContent.remove(scriptContent.lastElement());
					scriptContent.remove(scriptContent.lastElement());
				}
				// Match the end of metadata section
				else if (nextLine.startsWith("</java>")
						&& foundStartTag == true) {
					// A line starting with </java> closes the section as its last metadata line,
					// and later lines go back to the script.
					foundStartTag = false;
					metaDataXmlContent.add(nextLine);
				} else if (foundStartTag == true) {
					metaDataXmlContent.add(nextLine);
				} else {
					scriptContent.add(nextLine);
				}
				
				cb.push(nextLine);
			}
			
			for (Iterator i = scriptContent.iterator(); i.hasNext();) {
				line = (String) i.next();
				byte[] b = line.getBytes();
				bos.write(b);
			}
			
			if (metaDataXmlContent.isEmpty()) {
				bos.write(ls.getBytes());
			}
			
			// Resets the inherited stream state so reads run from the first script byte to the
			// last. On an IOException these fields keep the constructor's empty buffer.
			this.buf = bos.toByteArray();
			this.pos = 0;
			this.count = buf.length;
			this.mark = 0;

		} catch (IOException ioe) {
			_log.error("Error reading script!", ioe);
		}
		
		// Must run after buf holds the script, because verification reads the script back from
		// buf.
		deserializeMetaData(metaDataXmlContent);
		_log.debug("Exiting readScript(InputStream inputStream) ...");
	}
	
	/**
	 * Keeps the last size items pushed, oldest at index 0, with null in slots not yet filled. As
	 * an Iterator it walks all size slots, oldest first.
	 */
	private class FixedQueueBuffer implements Iterator {
		private int size = 10;
		private Object buffer[] = new Object[size];
		private int iterator = 0;
		
		public FixedQueueBuffer() {
			this(10);
		}
		
		public FixedQueueBuffer(int size) {
			this.size = size;
			buffer = new Object[size];
		}
		
		public void push(Object item) {
			Object [] newBuffer = new Object[size];
			// Shifts left by one so the oldest item drops off; with size 2, pushing c onto [a, b]
			// gives [b, c].
			System.arraycopy(buffer, 1, newBuffer, 0, size - 1);
			newBuffer[size - 1] = item;
			buffer = newBuffer;
		}
		
		public Object get(int index) {
			return buffer[index];
		}

		public void remove() {
		}

		public boolean hasNext() {
			boolean hasNext = false;
			hasNext = (iterator < size);
			// When a pass ends the cursor goes back to 0, so the next pass starts again at the
			// oldest slot.
			if (!hasNext)
				iterator = 0;
			return hasNext;
		}

		public Object next() {			
			return buffer[iterator++];
		}
	}

	// Decode the metadata section; it is discarded if its digest does not verify
	private void deserializeMetaData(Vector xmlVector) {
		_log.debug("Entering deserializeMetaData(Vector xmlVector) ...");
		if (xmlVector.isEmpty()) {
			return;
		}
		String line;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ByteArrayInputStream bis = new ByteArrayInputStream(new byte[0]);
		try {
			for (Iterator i = xmlVector.iterator(); i.hasNext();) {
				line = (String) i.next();
				byte[] b = line.getBytes();
				bos.write(b);
			}
			
			bis = new ByteArrayInputStream(bos.toByteArray());			
			XMLDecoder decoder = new XMLDecoder(bis);
			scriptMetaData = (MetaData) decoder.readObject();
			_log.debug("MetaData read from file =\n" + scriptMetaData);
			
			if (verifyMessageDigest(scriptMetaData) == false) {
				scriptMetaData = new MetaData();
			}
			
		} catch (Exception e) {
			_log.error("Error deserializing metadata!", e);
		}
		_log.debug("Exiting deserializeMetaData(Vector xmlVector) ...");
	}

	private boolean verifyMessageDigest(MetaData metaData) {
		_log.debug("Entering verifyMessageDigest(MetaData metaData) ...");
		boolean passedVerification = false;
		byte[] doc = MetaData.getDocument(metaData, toCharArray());
		// All whitespace is removed before hashing, so line-ending or indentation changes do not
		// alter the digest.
		String filteredDoc = new String(doc).replaceAll("\\s", "");
		try {
			MessageDigest md = MessageDigest.getInstance("SHA");
			md.update(filteredDoc.getBytes());
			// digest(input) feeds the SECRET bytes after the document and then finishes, so the
			// digest covers the document followed by that key.
			byte[] verifyDigest = md.digest(BatchFileOutputStream.SECRET);
			StringBuffer verifyDigestBuffer = new StringBuffer();
			for (int i = 0; i < verifyDigest.length; i++) {
				verifyDigestBuffer.append(verifyDigest[i] + ", ");
			}
			_log.debug("Calculated digest: " + verifyDigestBuffer.toString());
			
			byte[] receivedDigest = metaData.getMessageDigest();
			StringBuffer receivedDigestBuffer = new StringBuffer();
			for (int i = 0; receivedDigest != null && i < receivedDigest.length; i++) {
				receivedDigestBuffer.append(receivedDigest[i] + ", ");
			}
			_log.debug("Received digest: " + receivedDigestBuffer.toString());
			
			// Arrays.equals gives false when the stored digest is null, so metadata without a
			// digest fails.
			passedVerification = Arrays.equals(receivedDigest, verifyDigest);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		_log.debug("Verfication passed? " + passedVerification);
		_log.debug("Exiting verifyMessageDigest(MetaData metaData) ...");
		return passedVerification;
	}
	
	private char[] toCharArray() {
		// Casts each buffered byte to a char on its own instead of decoding with a charset.
		char cbuf[] = new char[buf.length];		
		for(int i=0; i<buf.length; i++) {
			cbuf[i] = (char) buf[i];
		}
		return cbuf;
	}
	
	public MetaData getMetaData() {
		return scriptMetaData;
	}
}
