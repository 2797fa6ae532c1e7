/*
 * An immutable holder of three objects with value equality. Two Triples are equal when each
 * position matches by Objects.equals, nulls included, and their hashes then agree, so a Triple can
 * key a map or set.
 */
package unnamed;

import java.util.Objects;

/**
 * Three values.
 */
public class Triple {
	public final Object first;
	public final Object second;
	public final Object third;

	public Triple(Object first, Object second, Object third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second, third);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Triple && Objects.equals(first, ((Triple) o).first) && Objects.equals(second, ((Triple) o).second)
				&& Objects.equals(third, ((Triple) o).third);
	}
}
