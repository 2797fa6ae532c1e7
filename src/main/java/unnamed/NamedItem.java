/*
 * Contract for a named item with validity, editability and a visitor-supplied value.
 */
package unnamed;

public interface NamedItem {

	boolean isValid();

	String getName();

	boolean isEditable();

	Object getValue(LicenseVisitor visitor);

	default boolean isNonCommercial() {
		return false;
	}

}
