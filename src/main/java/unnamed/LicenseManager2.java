/*
 * Verifies, stores, loads and rates license keys. verifyLicense checks a bundled X.509 certificate
 * against a fixed SHA-1 digest and then checks the key with the certificate's public key through
 * LicenseVerifier. Any failure raises SecurityException. saveLicense stores an encoded key under
 * the "license" setting only after that check passes. getLicense reads the setting back, and
 * checkStatus compares a license with the start time and build date from VersionInfo.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

public class LicenseManager2
{

	/**
	 * Expected SHA-1 digest of the bundled certificate: 20 bytes, the SHA-1 length. A certificate
	 * with any other digest is refused.
	 */
	private final byte[] certificateHash =
	{ 0x77, -73, -20, -63, 0x6e, -113, -5, -83, 0x66, 0x7f, -33, 0x1e, 0x7a, -78, -77, -67, 0x02, -80, -125, -104 };




	private final VersionInfo environment;




	public LicenseManager2(final VersionInfo environment)
	{
		this.environment = environment;
	}




	/**
	 * Returns null when no "license" setting exists or when verification throws SecurityException.
	 * That exception is logged here, not passed on.
	 */
	private License2 loadStoredLicense()
	{
		final SettingsStore store = new SettingsStore();
		final String licenseKey = store.get("license");
		if(null == licenseKey) { return null; }

		License2 license = null;
		try
		{
			license = this.verifyLicense(licenseKey);
		}
		catch(final SecurityException e)
		{
			Logger.error(e, "Previously stored license key can't be decoded");
		}

		return license;
	}




	/**
	 * Each check either passes or throws SecurityException: the certificate resource must load,
	 * its digest must equal certificateHash, and LicenseVerifier must accept the key against the
	 * certificate's public key.
	 */
	public License2 verifyLicense(final String licenseKey)
	{
		PublicKey key = null;
		try
		{
			final CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
			final InputStream certificateStream = this.getClass().getResourceAsStream("/t3/common/lic/licensing_public.cer");

			if(null != certificateStream) {

				X509Certificate certificate = null;
				try
				{
					certificate = (X509Certificate) certificateFactory.generateCertificate(certificateStream);
				}
				finally
				{
					// Closes the stream even if parsing threw. An error while closing is only
					// logged.
					try
					{
						certificateStream.close();
					}
					catch(final IOException e)
					{
						Logger.error(e, "Failed to find or load acme certificate.");
					}
				}

				// hash stays null if encoding or hashing fails, and the digest check below then
				// rejects the certificate.
				byte[] hash = null;
				try
				{
					final MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
					messageDigest.update(certificate.getEncoded());
					hash = messageDigest.digest();
				}
				catch(CertificateEncodingException | NoSuchAlgorithmException e)
				{
					Logger.error(e, "Failed to hash the certificate.");
				}

				if(null == hash | !Arrays.equals(hash, this.certificateHash))
				{
					Logger.error("Failed to verify the integrity of the certificate.");
					throw new SecurityException("License verification has failed.");
				}

				key = certificate.getPublicKey();
			}
		}
		catch(final CertificateException e)
		{
			Logger.error(e, "Failed to access the acme certificate.");
			throw new SecurityException("License verification has failed.");
		}

		// key is null here only when the certificate resource was missing, because every other
		// failure above has already thrown.
		if(null == key)
		{
			throw new SecurityException("Failed to load the Acme certificate.");
		}

		// Loads the key, verifies it against the certificate key, then reads isValid. Only a valid
		// result returns the license.
		final LicenseVerifier verifier = new LicenseVerifier();
		verifier.load(licenseKey);
		verifier.verify(key);
		if(!verifier.isValid()) { throw new SecurityException("License verification failed."); }

		final License2 license = verifier.getLicense();
		return license;
	}




	/**
	 * An invalid key throws from verifyLicense before anything is written. An IOException from the
	 * store is logged, not thrown.
	 */
	public void saveLicense(final String licenseKey)
	{
		// throws a SecurityException if the supplied key is not valid
		verifyLicense(licenseKey);

		final String encodedLicenseKey = LicenseEncoder.encode(licenseKey);
		final SettingsStore store = new SettingsStore();
		try
		{
			if(false)
			{
				throw (IOException) null;
			}
			store.put("license", encodedLicenseKey);
		}
		catch(final IOException e)
		{
			Logger.error(e, "Failed to save the registered license");
		}
	}




	/**
	 * Deletes the setting and then reloads through loadStoredLicense, logging any
	 * SecurityException from that reload.
	 */
	public void removeLicense()
	{
		final SettingsStore store = new SettingsStore();
		try
		{
			if(false)
			{
				throw (IOException) null;
			}
			store.remove("license");
		}
		catch(final IOException e)
		{
			Logger.error(e, "failed to delete the registered license");
		}

		try
		{
			this.loadStoredLicense();
		}
		catch(final SecurityException e)
		{
			Logger.error(e, "Unexpected but not critical failure after deleting a license");
		}

	}




	/**
	 * Checks in order: no license, then registered license with start time past expiry, then build
	 * date past expiry, then edition mismatch. The first match wins, and "Active" is returned
	 * otherwise.
	 */
	public License checkStatus(final License2 license2)
	{
		if(null == license2) { return License.UNLICENSED; }

		// Extends expiry by 23 h 59 min, so a validUntil at midnight becomes 23:59 that day and
		// the whole day still counts.
		final GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(license2.getValidUntil());
		calendar.add(Calendar.HOUR, 23);
		calendar.add(Calendar.MINUTE, 59);
		final Date validUntil = calendar.getTime();

		if(license2.isRegistered()
				&& (this.environment.getStartTime().compareTo(validUntil) > 0))
		{
			return License.createWithDescription(license2
					, "Trial license expired on " + StringUtils2.formatDate(validUntil)
					, "Thank you for evaluating MongoChef. "
							+ "\n\nTo continue using MongoChef, you will need to purchase a license key."
							+ "\nPlease visit " + AppInfo.MONGOCHEF_OVERVIEW + " to find out more about available licensing options."
							+ "\n\nTo continue evaluating MongoChef, please email us at " + AppInfo.SUPPORT_EMAIL + " and we\u2019ll help you out.");

		}
		else if(this.environment.getBuildDate().compareTo(validUntil) > 0)
		{
			return License.createWithNote(license2
					, "Your free upgrade period has expired"
					, "It looks like you are trying to use a version of MongoChef which was released after the expiration date of your free updates period."
							+ "\n\nTo continue using this version and future new versions of MongoChef, you will need to renew your license. Please email us at "
							+ AppInfo.SALES_EMAIL + " to receive your renewal discount."
					, "To start a 14-day trial of this version or to enter your license key, please click Next."
							+ "\nAt the end of this trial you may still decide between renewing your license or downgrading back to the previous version available in the Archive section of our download page."
					);
		}
		else if(!license2.getEditions().contains(EditionState.getEdition()))
		{
			// The edition inferred from the licensed editions picks the download link. Any edition
			// other than CORE, PRO or ENTERPRISE gets the all-editions link.
			final Edition edition = EditionState.detectEdition(license2.getEditions());
			String downloadLink = null;

			switch (edition)
			{
			case CORE:
				downloadLink = AppInfo.DOWNLOAD_CORE.getUrl();
				break;
			case PRO:
				downloadLink = AppInfo.DOWNLOAD_PRO.getUrl();
				break;
			case ENTERPRISE:
				downloadLink = AppInfo.DOWNLOAD_ENTERPRISE.getUrl();
				break;
			default:
				downloadLink = AppInfo.DOWNLOAD_ALL_EDITIONS.getUrl();
				break;
			}

			// Joins the licensed edition names, so two editions named X and Y give "X & Y".
			final String editions = String.join(" & "
					, license2.getEditions().stream()
							.map(item -> AppPaths.getEditionName((Edition) item))
							.collect(Collectors.toList())
					);

			String reason = "It looks like you are trying to use your " + editions
					+ " license key to activate " + AppPaths.getName() + "."
					+ "\n\nPlease download " + AppPaths.getEditionName(edition) + " from" + "\n" + downloadLink + "\nand try again.";

			// java.util.Date counts years from 1900
			if(license2.getValidFrom().compareTo(new Date(2016 - 1900, 6, 26)) < 0)
			{
				// This extra note is added only for licenses valid from before the fixed cutoff
				// date.
				reason += "\n\nWe have recently made changes in our product naming and offering. Read more about it here:" + "\n"
						+ AppInfo.PROFESSIONAL_IS_CORE;
			}

			return License.createWithNote(license2, "License key not valid for this edition of MongoChef"
					, reason, "To start a 14 days trial of " + AppPaths.getName() + ", please click Next");
		}
		else
		{
			return License.createSimple(license2, "Active");
		}
	}




	/**
	 * Reads and verifies the stored license again on every call; returns null when none is stored
	 * or verification fails.
	 */
	public License2 getLicense()
	{
		final License2 license = this.loadStoredLicense();
		return license;
	}

}
