/*
 * Holds three objects in final fields. It has no equals or hashCode of its own, so two instances
 * compare by identity, unlike Triple.
 */
package unnamed;

/**
 * Three values: the counts a removal asks to confirm (whole documents, fields or elements, and the
 * documents they come from).
 */
public class ValueTriple {

	public final Object first;
	public final Object second;
	public final Object third;

	public ValueTriple(Object first, Object second, Object third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}
}
