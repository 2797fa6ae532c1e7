/*
 * A license type that needs no key, keyed entirely on an optional expiry date. A null date means a
 * non-commercial license that is always valid. A set date means a trial that counts down to that
 * date. Several getters are aliases for the same date or day count.
 */
package unnamed;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The type of a license that needs no key: the trial, which ends on its expiry date, or the
 * non-commercial license, which has no expiry date.
 */
public class EvaluationLicense implements NamedItem {

	/**
	 * Null for the non-commercial license.
	 */
	private final Date expiryDate;

	public EvaluationLicense(Date expiryDate) {
		this.expiryDate = expiryDate;
	}

	public Date getExpiryDate() {
		return expiryDate;
	}

	public Date getEvaluationUntil() {
		return getExpiryDate();
	}

	public Date getExpirationDate() {
		return getExpiryDate();
	}

	public boolean isExpired() {
		// Expiry takes effect at the exact expiry instant, not after it.
		return expiryDate != null && !new Date().before(expiryDate);
	}

	/**
	 * Whole days left, so 0 means less than 24 hours. Without an expiry date there is no limit.
	 */
	public int getRemainingDays() {
		if (expiryDate == null) {
			return Integer.MAX_VALUE;
		}
		if (isExpired()) {
			return 0;
		}
		// toDays truncates, so 36 hours left gives 1 and 23 hours gives 0.
		return (int) TimeUnit.MILLISECONDS.toDays(expiryDate.getTime() - new Date().getTime());
	}

	public int getDaysLeft() {
		return getRemainingDays();
	}

	@Override
	public boolean isNonCommercial() {
		return expiryDate == null;
	}

	@Override
	public boolean isValid() {
		return !isExpired();
	}

	@Override
	public String getName() {
		return isNonCommercial() ? "NON_COMMERCIAL" : "TRIAL";
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public Object getValue(LicenseVisitor visitor) {
		return visitor.visitEvaluation(this);
	}
}
