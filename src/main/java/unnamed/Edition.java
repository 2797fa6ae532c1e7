/*
 * Each constant carries one fixed integer, read through getSoftwareId; the values don't follow
 * declaration order.
 */
package unnamed;

/** The product editions; the software id is the one the licence keys and the build carry. */
public enum Edition {
	CORE(2), PRO(1), ENTERPRISE(5);

	private final int softwareId;

	Edition(int softwareId) {
		this.softwareId = softwareId;
	}

	public int getSoftwareId() {
		return softwareId;
	}
}
