/*
 * Pool record per connection: a hold count starting at one, a pinned flag and the owning pool.
 */
package unnamed;

class PoolEntry {
    int count;
    boolean pinned;
    final ConnectionPool pool;

    PoolEntry(ConnectionPool pool) {
        this.pool = pool;
        count = 1;
        pinned = false;
    }
}
