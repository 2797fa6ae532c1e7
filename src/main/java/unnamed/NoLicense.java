/*
 * One shared instance stands for no license: it is never valid or editable, is named "NONE", and
 * visitors handle it through visitEmpty.
 */
package unnamed;

/**
 * The type of a missing license: no key stored, no trial started.
 */
public final class NoLicense implements NamedItem {

	public static final NoLicense INSTANCE = new NoLicense();

	private NoLicense() {
	}

	@Override
	public boolean isValid() {
		return false;
	}

	@Override
	public String getName() {
		return "NONE";
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public Object getValue(LicenseVisitor visitor) {
		return visitor.visitEmpty(this);
	}
}
