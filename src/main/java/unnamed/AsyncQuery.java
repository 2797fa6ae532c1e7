/*
 * Exposes an asynchronous query's dialect and future, and lets it carry a name.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

public interface AsyncQuery {

    SqlDialect getDialect();

    CompletableFuture getFuture();

    AsyncQuery withName(String name);

}
