package garrovo.node;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Computes the answers for challenge/response debug logins: the response to
 * an 8-character challenge, and the password of the day.  Both are the first
 * 8 hex digits (upper case) of a SHA-256 digest of a tagged text:
 * "CR:" + challenge (upper case) for a response, "POD:" + yyyy + mm + dd for
 * the password of the day.  This is GarroVo's own scheme; a device must use
 * the same one.
 */
public class CRStr {

	private static final CRStr instance = new CRStr();

	private CRStr() {
	}

	/** Returns the calculator for the given node (the same for every node). */
	public static CRStr getInstance(Node node) {
		return instance;
	}

	/** Returns the response to the given challenge. */
	public String getChallengeResponse(String challenge) throws NoSuchAlgorithmException {
		return digest("CR:" + challenge.trim().toUpperCase());
	}

	/** Returns the password of the given day. */
	public String getPasswordOfTheDay(String yyyy, String mm, String dd) throws NoSuchAlgorithmException {
		return digest("POD:" + yyyy + mm + dd);
	}

	private String digest(String text) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		byte[] d = md.digest(text.getBytes());
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 4; i++) {
			sb.append(Character.toUpperCase(Character.forDigit((d[i] >> 4) & 0xf, 16)));
			sb.append(Character.toUpperCase(Character.forDigit(d[i] & 0xf, 16)));
		}
		return sb.toString();
	}
}
