package unnamed;

import java.util.function.Supplier;

/**
 * Gives the shell another connection configuration than its connection's own, e.g. one replica set
 * member for a direct shell.
 */
public interface ConnectionSupplier extends Supplier<ConnectionInfo> {
}
