/*
 * A functional interface that returns nothing, so any three-parameter lambda fits it.
 */
package unnamed;

/** Takes three values, as BiConsumer takes two. */
@FunctionalInterface
public interface TriConsumer<A, B, C> {

	void accept(A a, B b, C c);
}
