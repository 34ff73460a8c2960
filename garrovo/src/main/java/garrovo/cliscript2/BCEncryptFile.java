package garrovo.cliscript2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Iterator;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcePGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePublicKeyKeyEncryptionMethodGenerator;

/**
 * OpenPGP encryption of a file for the holder of a public key (the script function encryptFile).
 * The result is written beside the file as fileName.asc (armored) or fileName.pgp (binary).
 */
public class BCEncryptFile {

	/**
	 * Encrypts fileName for the first encryption key of the public key ring file pubKey.
	 */
	public static boolean encryptFile(String fileName, String pubKey, boolean armor, boolean withIntegrityCheck)
			throws IOException, NoSuchProviderException, PGPException {
		if (Security.getProvider("BC") == null)
			Security.addProvider(new BouncyCastleProvider());
		InputStream keyIn = new BufferedInputStream(new FileInputStream(pubKey));
		PGPPublicKey encKey;
		try {
			encKey = readPublicKey(keyIn);
		} finally {
			keyIn.close();
		}
		OutputStream out = new BufferedOutputStream(new FileOutputStream(fileName + (armor ? ".asc" : ".pgp")));
		try {
			if (armor)
				out = new ArmoredOutputStream(out);
			PGPEncryptedDataGenerator encGen = new PGPEncryptedDataGenerator(
					new JcePGPDataEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256)
							.setWithIntegrityPacket(withIntegrityCheck)
							.setSecureRandom(new SecureRandom()).setProvider("BC"));
			encGen.addMethod(new JcePublicKeyKeyEncryptionMethodGenerator(encKey).setProvider("BC"));
			OutputStream encOut = encGen.open(out, new byte[1 << 16]);
			PGPCompressedDataGenerator comData = new PGPCompressedDataGenerator(CompressionAlgorithmTags.ZIP);
			PGPUtil.writeFileToLiteralData(comData.open(encOut), PGPLiteralData.BINARY, new File(fileName), new byte[1 << 16]);
			comData.close();
			encOut.close();
		} finally {
			out.close();
		}
		return true;
	}

	private static PGPPublicKey readPublicKey(InputStream in) throws IOException, PGPException {
		PGPPublicKeyRingCollection rings = new PGPPublicKeyRingCollection(PGPUtil.getDecoderStream(in),
				new JcaKeyFingerprintCalculator());
		for (Iterator r = rings.getKeyRings(); r.hasNext();) {
			PGPPublicKeyRing ring = (PGPPublicKeyRing) r.next();
			for (Iterator k = ring.getPublicKeys(); k.hasNext();) {
				PGPPublicKey key = (PGPPublicKey) k.next();
				if (key.isEncryptionKey())
					return key;
			}
		}
		throw new IllegalArgumentException("No encryption key in the key ring.");
	}
}
