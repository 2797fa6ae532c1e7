package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.util.Base64;

import javax.crypto.Cipher;

import org.pmw.tinylog.Logger;

/**
 * Reads a license key: Base64 text between "---" marker lines, holding the license record
 * encrypted with the issuer's private key. Only the matching public key decrypts it.
 */
public class LicenseVerifier {

	private String licenseKey;
	private byte[] encrypted;
	private License2 license;

	/**
	 * Drops the marker lines and all white space, then decodes the rest. A key that isn't Base64
	 * leaves nothing to verify.
	 */
	public void load(String licenseKey) {
		this.licenseKey = licenseKey;
		this.license = null;

		StringBuilder body = new StringBuilder();
		for (String line : licenseKey.split("\\R")) {
			String trimmed = line.trim();
			if (!trimmed.startsWith("---")) {
				body.append(trimmed.replaceAll("\\s", ""));
			}
		}

		try {
			encrypted = Base64.getDecoder().decode(body.toString());
		} catch (IllegalArgumentException e) {
			Logger.warn(e, "License key is not Base64 encoded.");
			encrypted = null;
		}
	}

	/**
	 * Decrypts the loaded key with the public key and parses the record. Any failure leaves the key
	 * invalid.
	 */
	public void verify(PublicKey key) {
		license = null;
		if (encrypted == null || encrypted.length == 0) {
			return;
		}

		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			String decrypted = new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);

			license = License2.parseLicense(decrypted);
			if (license != null) {
				license.setLicenseKey(licenseKey);
			}
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			Logger.warn(e, "License key could not be decrypted.");
		}
	}

	public boolean isValid() {
		return license != null;
	}

	public License2 getLicense() {
		return license;
	}
}
