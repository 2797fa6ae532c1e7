/*
 * Wraps a connect callback so that a result with a non-null client enters the pool with a fresh
 * count of one, replacing any entry, before the wrapped callback is told.
 */
package unnamed;

class CachingCallback implements ConnectionCallback {
    final ConnectionCallback delegate;
    final ConnectionPool pool;

    CachingCallback(ConnectionPool pool, ConnectionCallback callback) {
        this.pool = pool;
        this.delegate = callback;
    }

    @Override
    public void onResult(DatabaseConnection conn, DatabaseConnection realObj) {
        if (realObj.getClient() != null) {
            pool.entries.put(realObj, new PoolEntry(pool));
        }
        delegate.onResult(conn, realObj);
    }
}
