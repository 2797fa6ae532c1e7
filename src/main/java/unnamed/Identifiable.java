package unnamed;

/**
 * Marks a type whose implementers are told apart by the constants they declare.
 */
public interface Identifiable {
}
