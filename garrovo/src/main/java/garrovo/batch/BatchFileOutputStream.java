package garrovo.batch;

import java.beans.XMLEncoder;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Collects a script written to it and gives it back with its metadata appended as XMLEncoder
 * XML, signed with a digest that BatchFileInputStream verifies. Default metadata is not
 * appended.
 */
public class BatchFileOutputStream extends ByteArrayOutputStream {
	/** Key digested after the document; metadata with another digest is ignored on reading. */
	static final byte[] SECRET = "garrovo.batch.MetaData/digest".getBytes();

	private MetaData metaData;

	public BatchFileOutputStream() {
		super();
	}

	public void setMetaData(MetaData metaData) {
		this.metaData = metaData;
	}

	/**
	 * @return the script followed by the signed metadata.
	 */
	public char[] toCharArray() {
		String script = toString();
		if (metaData == null || metaData.isDefaultMetaData())
			return script.toCharArray();
		String ls = System.getProperty("line.separator");
		if (script.length() > 0 && !script.endsWith("\n") && !script.endsWith("\r"))
			script += ls;

		// The reader digests the script bytes one char each, so the same is done here.
		byte[] bytes = script.getBytes();
		char[] scriptChars = new char[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			scriptChars[i] = (char) bytes[i];
		String filteredDoc = new String(MetaData.getDocument(metaData, scriptChars)).replaceAll("\\s", "");
		try {
			MessageDigest md = MessageDigest.getInstance("SHA");
			md.update(filteredDoc.getBytes());
			metaData.setMessageDigest(md.digest(SECRET));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		XMLEncoder encoder = new XMLEncoder(xml);
		encoder.writeObject(metaData);
		encoder.close();
		return (script + xml.toString()).toCharArray();
	}
}
