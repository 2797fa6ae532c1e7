package unnamed;

import java.util.EnumSet;

/**
 * Maintains a (thread-shared) state of which Edition is active.
 */

public class EditionState {

    /**
     * Determines the edition that is turned on, using a set of user-owned licenses.
     *
     * @param licenses the licenses
     * @return the edition
     */
    public static Edition detectEdition(EnumSet<Edition> licenses) {
        // ENTERPRISE outranks PRO, which outranks CORE. An empty set gives CORE.
        if (licenses.contains(Edition.ENTERPRISE)) {
            return Edition.ENTERPRISE;
        }
        if (licenses.contains(Edition.PRO)) {
            return Edition.PRO;
        }
        return Edition.CORE;
    }

    /**
     * Starts as CORE until setEdition is called. detectEdition does not change it.
     */
    private static Edition edition = Edition.CORE;

    public static boolean isEnterprise() {
        return edition == Edition.ENTERPRISE;
    }

    public static boolean isPro() {
        return edition == Edition.PRO;
    }

    public static boolean isCore() {
        return edition == Edition.CORE;
    }

    public static void setEdition(Edition editionUpdate) {
        // A null update makes all three is... checks return false.
        edition = editionUpdate;
    }

    public static Edition getEdition() {
        return edition;
    }
}
