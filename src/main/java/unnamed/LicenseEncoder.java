package unnamed;

/**
 * Puts a pasted license key into the form it is stored in: trimmed lines joined by "\n", without
 * blank lines. LicenseVerifier reads both forms.
 */
public class LicenseEncoder {

	public static String encode(String licenseKey) {
		StringBuilder encoded = new StringBuilder();
		for (String line : licenseKey.split("\\R")) {
			String trimmed = line.trim();
			if (trimmed.isEmpty()) {
				continue;
			}
			if (encoded.length() > 0) {
				encoded.append('\n');
			}
			encoded.append(trimmed);
		}
		return encoded.toString();
	}
}
