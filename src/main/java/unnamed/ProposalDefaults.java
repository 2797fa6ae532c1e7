/*
 * Holds one null constant; the private constructor keeps the class from being instantiated.
 */
package unnamed;

/** What a completion proposal without help shows as its additional information: nothing. */
final class ProposalDefaults {

    static final String defaultInfo = null;

    private ProposalDefaults() {
    }
}
