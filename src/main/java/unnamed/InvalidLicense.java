package unnamed;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The type of a license that is in use without being valid, counted from the day its use began.
 */
public class InvalidLicense implements NamedItem {

	private final Date inUseSince;

	public InvalidLicense(Date inUseSince) {
		this.inUseSince = inUseSince;
	}

	/**
	 * Whole days since the use began.
	 */
	public long getDaysInUse() {
		return TimeUnit.MILLISECONDS.toDays(new Date().getTime() - inUseSince.getTime());
	}

	@Override
	public boolean isValid() {
		return false;
	}

	@Override
	public String getName() {
		return "UNLICENSED";
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public Object getValue(LicenseVisitor visitor) {
		return visitor.visitUnlicensed(this);
	}
}
