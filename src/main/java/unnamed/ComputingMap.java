package unnamed;

import com.google.common.collect.ForwardingMap;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * A map whose get() computes, stores and returns a value for a missing key. Other methods such as
 * containsKey pass through unchanged.
 */
public class ComputingMap extends ForwardingMap {

    /** The wrapped instance. */
    private final Map backingMap;

    /** Used to compute missing values. */
    private final Function computeFunction;

    public ComputingMap(final Function f) {
        this(new HashMap(), f);
    }

    public ComputingMap(final Map wrappedInstance, final Function f) {
        // The given map is used directly, so changes made through either reference are shared.
        this.backingMap = wrappedInstance;
        this.computeFunction = Objects.requireNonNull(f);
    }

    public ComputingMap(final Supplier wrappedInstance, final Function f) {
        // The supplier is called once, at construction.
        this((Map) wrappedInstance.get(), f);
    }

    /**
     * @param key key whose associated value is to be returned
     * @return the value to which the specified key is mapped, or
     *         the result of the computation if no mapping exists.
     */
    @Override
    public Object get(final Object key) {
        // If the function returns null, nothing is stored and null is returned. A key mapped to
        // null is recomputed.
        return this.delegate().computeIfAbsent(key, this.computeFunction);
    }

    @Override
    protected Map delegate() {
        return this.backingMap;
    }
}
