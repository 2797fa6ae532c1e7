package unnamed;

/** What the licence dialog does with a key the user imports. */
public interface LicenseCallback {

	void addLicenseKey(String licenseKey);
}
