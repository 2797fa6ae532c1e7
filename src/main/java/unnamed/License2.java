/*
 * Holds one license's fields and converts between them and a pipe-separated text form.
 * parseLicense splits the string on '|' and reads the version from a leading "v" token; any other
 * first token means version 0. It then dispatches: version 0 expects 9 fields and version 1
 * expects 11. Any other version, a wrong field count, or a number or date that fails to parse
 * yields null. toLicenseString writes the version-1 layout and toLegacyString writes the version-0
 * layout, and both format dates with this object's dd.MM.yyyy formatter. getEditions derives the
 * edition set from the decimal digits of the version number.
 */
package unnamed;

import com.google.common.base.Strings;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import org.joda.time.DateTime;
import org.pmw.tinylog.Logger;

public class License2
		implements NamedItem {

	private String licenseKey;
	/**
	 * Used as version; its digits select the supported editions.
	 */
	private int version = -1;
	/**
	 * Whether the license is registered.
	 */
	private boolean registered = false;
	/**
	 * The constructor sets this; parseLicenseV1 replaces it with the stored value, and
	 * parseLicenseV0 keeps the creation-time stamp.
	 */
	private String timestamp;
	private String customerEmail = "";
	private String customerName = "";
	private String customerCompany = "";
	private Date validFrom;
	private Date validUntil;
	/**
	 * The number of seats this license supports.
	 */
	private int seats;
	private Date supportUntil;
	private String note = "";

	/**
	 * When true, the license string writes "sl" in place of the seat count.
	 */
	private boolean slave = false;

	/**
	 * Each instance owns its formatters, because SimpleDateFormat keeps mutable state and is not
	 * thread-safe.
	 */
	private DateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy");
	private DateFormat dateTimeFormatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

	public License2() {
		super();
		// timestamp in the form ddMMYY/HH:mm:ss.SSS
		String stamp = new DateTime().toString("ddMMYY/HH:mm:ss.SSS");
		this.setTimestamp(stamp);
	}

	public String getLicenseKey() {
		return licenseKey;
	}

	void setLicenseKey(String licenseString) {
		this.licenseKey = licenseString;
	}

	public boolean isRegistered() {
		return registered;
	}

	public void setRegistered(boolean value) {
		this.registered = value;
	}

	public DateFormat getDateFormatter() {
		return dateFormatter;
	}

	public String getVersionString() {
		return Integer.toString(version);
	}

	/**
	 * Example: version 125 gives the digits 1, 2 and 5, so the result is PRO, CORE and ENTERPRISE;
	 * 11 yields PRO once. The unset -1 gives "-1", whose '-' matches no case and whose '1' adds
	 * PRO.
	 */
	public EnumSet<Edition> getEditions() {
		List lst = new ArrayList<>();
		String versionString = Integer.toString(version);
		// each digit of the version selects an edition
		versionString.chars().forEach((c) -> {
			switch (c - '0') {
				case 1:
				case 3:
				case 7:
					lst.add(Edition.PRO);
					break;
				case 2:
					lst.add(Edition.CORE);
					break;
				case 5: lst.add(Edition.ENTERPRISE); // 5 for enterprise
					break;
			}
		});
		// EnumSet.copyOf throws on an empty plain collection, so a version whose digits match no
		// case needs this branch.
		if (lst.isEmpty()) {
			return EnumSet.noneOf(Edition.class);
		}
		return EnumSet.copyOf(lst);
	}

	public void setVersion(int version) {
		this.version = version;
	}


	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public String getName() {
		return "REGISTERED";
	}

	public String getCustomerName() {
		return customerName != null ? customerName : "";
	}

	public int getSeats() {
		return seats;
	}

	public void setSeats(int seats) {
		this.seats = seats;
	}

	public boolean isSlave() {
		return slave;
	}

	public void setSlave(boolean value) {
		this.slave = value;
	}

	public void setCustomerName(String customerName) {
		// Names longer than 48 characters are rejected, and a null argument fails at length().
		// Parsing does not catch this exception, so it propagates out of parseLicense.
		if (customerName.length() > 48) {
			throw new IllegalArgumentException("customerName is too long (longer than 48 characters)");
		}
		this.customerName = customerName;
	}

	public String getCustomerCompany() {
		return customerCompany != null ? customerCompany : "";
	}

	public void setCustomerCompany(String customerCompany) {
		if (customerCompany.length() > 48) {
			throw new IllegalArgumentException("customerCompany is too long (longer than 48 characters)");
		}
		this.customerCompany = customerCompany;
	}

	public Date getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;
	}

	public Date getValidUntil() {
		return validUntil;
	}

	public void setValidUntil(Date validUntil) {
		this.validUntil = validUntil;
	}

	public String getDisplayName() {
		// Example: company C with name N gives "C [N]". With an empty name, the company is
		// returned as it is, even when it is empty or null.
		if (Strings.isNullOrEmpty(customerName)) {
			return customerCompany;
		}
		if (Strings.isNullOrEmpty(customerCompany)) {
			return customerName;
		}
		return String.format("%s [%s]", customerCompany, customerName);
	}

	public void setNote(String text) {
		this.note = text;
	}

	public Date getSupportUntil() {
		return supportUntil;
	}

	public void setSupportUntil(Date supportUntil) {
		this.supportUntil = supportUntil;
	}

	@Override
	public String toString() {
		return toLicenseString();
	}

	public String toLicenseString() {
		// Layout: v1|version|seats or sl|registered|timestamp|from|until|email|name|company|_,
		// which is 11 tokens after splitting. String.split drops trailing empty tokens, so the
		// closing "_" keeps an empty company from reducing the count below parseLicenseV1's
		// required 11.
		return String.format("v1|%s|%s|%b|%s|%s|%s|%s|%s|%s|_",
				getVersionString(),
				(slave ? "sl" : ("" + getSeats())),
				isRegistered(),
				getTimestamp(),
				(getValidFrom() != null ? getDateFormatter().format(getValidFrom()) : ""),
				(getValidUntil() != null ? getDateFormatter().format(getValidUntil()) : ""),
				getCustomerEmail(),
				getCustomerName(),
				getCustomerCompany());
	}

	public String toLegacyString() {
		// Layout: version|0|seats|registered|name|company|from|until|constant, which is 9 tokens.
		// The version has no "v" prefix, so parseLicense reads it back through parseLicenseV0.
		return String.format("%s|%d|%d|%b|%s|%s|%s|%s|01.01.2000 00:00:00",
				getVersionString(),
				0,
				getSeats(),
				isRegistered(),
				getCustomerName(),
				getCustomerCompany(),
				(getValidFrom() != null ? getDateFormatter().format(getValidFrom()) : ""),
				(getValidUntil() != null ? getDateFormatter().format(getValidUntil()) : ""));
	}

	/**
	 * Create the license object out of the license-string.
	 *
	 * @return the license object or null on error.
	 */
	protected static License2 parseLicense(String decryptedString) {
		// The pipe is escaped because split takes a regular expression.
		String[] split = decryptedString.split("\\|");

		int version = 0;
		if (split.length > 0 && split[0].startsWith("v")) {
			try {
				version = Integer.parseInt(split[0].substring(1));
			} catch (java.lang.NumberFormatException e) {
				Logger.error(e, "Failed to read the version of the license file from {0}", (Object) split[0]);
			}
		}
		if (0 == version) {
			return parseLicenseV0(split);
		} else if (1 == version) {
			return parseLicenseV1(split);
		}
		// Any other version, for example "v2|...", is not understood and yields null.
		return null;
	}

	private static License2 parseLicenseV0(String[] split) {
		License2 license = new License2();

		// This check makes the indices up to split[8] reachable; split[1] and split[8] are never
		// read.
		if (split.length != 9) {
			return null;
		}

		try {
			license.setVersion(Integer.valueOf(split[0]));
			license.setSeats(Integer.valueOf(split[2]));
		} catch (NumberFormatException e) {
			Logger.error(e, "Number Formatting Issue");
			return null;
		}

		// Only the exact text "true" registers the license; any other value gives false.
		license.setRegistered(split[3].equals("true"));
		license.setCustomerName(split[4]);
		license.setCustomerCompany(split[5]);

		try {
			// An empty date field, as written for a missing date, makes parse throw, so the whole
			// license becomes null.
			license.setValidFrom(license.getDateFormatter().parse(split[6]));
			license.setValidUntil(license.getDateFormatter().parse(split[7]));
		} catch (ParseException e) {
			Logger.error(e, "Date Formatting Issue");
			return null;
		}
		return license;
	}

	private static License2 parseLicenseV1(String[] split) {
		License2 license = new License2();

		if (split.length != 11) {
			return null;
		}

		try {
			license.setVersion(Integer.valueOf(split[1]));
			// A slave license leaves seats at 0.
			if (split[2].equals("sl")) {// entry in the license file for the slave version.
				license.setSlave(true);
			} else {
				license.setSlave(false);
				license.setSeats(Integer.valueOf(split[2]));
			}
		} catch (NumberFormatException e) {
			Logger.error(e, "Number Formatting Issue");
			return null;
		}

		license.setRegistered(split[3].equals("true"));
		license.setTimestamp(split[4]);

		try {
			license.setValidFrom(license.getDateFormatter().parse(split[5]));
			license.setValidUntil(license.getDateFormatter().parse(split[6]));
		} catch (ParseException e) {
			Logger.error(e, "Date Formatting Issue");
			return null;
		}
		// split[10] is the "_" terminator and is not read.
		license.setCustomerEmail(split[7]);
		license.setCustomerName(split[8]);
		license.setCustomerCompany(split[9]);

		return license;
	}

	public DateFormat getDateTimeFormatter() {
		return dateTimeFormatter;
	}

	public void setCustomerEmail(String customerEmail) {
		this.customerEmail = customerEmail;
	}

	public String getCustomerEmail() {
		return customerEmail;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public Object getValue(LicenseVisitor v) {
		// Double dispatch: the visitor picks its own handling for a License2.
		return v.visitLicense(this);
	}
}
