package unnamed;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import com.google.common.base.Strings;

import org.pmw.tinylog.Logger;

/**
 * The licenses of this user: a key from the key store, the non-commercial license (core edition
 * only) and the 14-day trial. The trial and the non-commercial license are kept in the user's
 * settings as the date they were started.
 */
public class LicenseManager {

	/**
	 * Length of the trial. The texts of the model page say 14 days as well.
	 */
	static final int TRIAL_DAYS = 14;

	static final String TRIAL_KEY = "trial";
	static final String NON_COMMERCIAL_KEY = "nonCommercial";

	private final LicenseManager2 keyStore = new LicenseManager2(
			VersionInfo.fromUrl(JarUtils.getClassLocation(LicenseManager.class)));

	private final SettingsStore settings = new SettingsStore();

	public LicenseManager2 getKeyStore() {
		return keyStore;
	}

	/**
	 * The first active one of the key, the non-commercial license and the trial. When none is
	 * active, the license that getLicense reports.
	 */
	public License getActiveLicense() {
		License keyLicense = getKeyLicense();
		if (keyLicense.isActive()) {
			return keyLicense;
		}
		License nonCommercialLicense = getNonCommercialLicense();
		if (nonCommercialLicense.isActive()) {
			return nonCommercialLicense;
		}
		License trialLicense = getTrialLicense();
		if (trialLicense.isActive()) {
			return trialLicense;
		}
		return getLicense();
	}

	/**
	 * The stored key's status if a key is stored, otherwise the trial's; no license when neither
	 * exists.
	 */
	public License getLicense() {
		License keyLicense = getKeyLicense();
		if (!keyLicense.isNoLicense()) {
			return keyLicense;
		}
		return getTrialLicense();
	}

	public boolean hasNote() {
		return !Strings.isNullOrEmpty(getLicense().getNote());
	}

	/**
	 * No license when no trial was ever started. A trial ends TRIAL_DAYS after its start.
	 */
	public License getTrialLicense() {
		Date started = readDate(TRIAL_KEY);
		if (started == null) {
			return License.UNLICENSED;
		}

		EvaluationLicense trial = new EvaluationLicense(new Date(started.getTime() + TimeUnit.DAYS.toMillis(TRIAL_DAYS)));
		if (trial.isExpired()) {
			return License.createWithDescription(trial,
					"Trial license expired on " + StringUtils2.formatDate(trial.getExpiryDate()),
					"Thank you for evaluating " + AppPaths.getName() + "."
							+ "\n\nTo continue using " + AppPaths.getName() + ", you will need a license key."
							+ "\nPlease visit " + AppInfo.PRODUCTS + " to find out more about available licensing options.");
		}
		return License.createSimple(trial, "Active");
	}

	/**
	 * The non-commercial license is offered in the core edition only.
	 */
	public boolean isNonCommercial() {
		return EditionState.isCore();
	}

	/**
	 * Starts the trial now. A trial that was started before keeps its start date.
	 */
	public void installTrialLicense() {
		if (readDate(TRIAL_KEY) == null) {
			settings.put(TRIAL_KEY, Long.toString(new Date().getTime()));
		}
	}

	/**
	 * Records the non-commercial license, which counts only in the core edition.
	 */
	public void installNonCommercialLicense() {
		if (readDate(NON_COMMERCIAL_KEY) == null) {
			settings.put(NON_COMMERCIAL_KEY, Long.toString(new Date().getTime()));
		}
	}

	/**
	 * Verifies and stores the key; throws SecurityException for a key that doesn't verify.
	 */
	public void addLicenseKey(String licenseKey) {
		keyStore.saveLicense(licenseKey);
	}

	private License getKeyLicense() {
		return keyStore.checkStatus(keyStore.getLicense());
	}

	private License getNonCommercialLicense() {
		if (!isNonCommercial() || readDate(NON_COMMERCIAL_KEY) == null) {
			return License.UNLICENSED;
		}
		return License.createSimple(new EvaluationLicense(null), "Active");
	}

	/**
	 * Null when the setting is missing or not a time in milliseconds.
	 */
	private Date readDate(String key) {
		String value = settings.get(key);
		if (value == null) {
			return null;
		}
		try {
			return new Date(Long.parseLong(value.trim()));
		} catch (NumberFormatException e) {
			Logger.error(e, "Unreadable license setting '" + key + "'.");
			return null;
		}
	}
}
