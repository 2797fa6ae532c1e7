/*
 * Keeps a hold count per open connection so one connection can be shared. obtain reuses a pooled
 * connection whose info id matches, or connects through the backend and pools the result via
 * CachingCallback. Each retain or successful obtain needs a matching release; the last release
 * removes the entry and disconnects unless it is pinned. shutdown disconnects every unpinned
 * connection and empties the pool.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.widgets.Shell;

public class ConnectionPool {
    Map entries = new HashMap();
    private final ConnectionManager backend;

    public ConnectionPool(ConnectionManager backend) {
        this.backend = backend;
    }

    public int retain(DatabaseConnection conn) {
        if (conn == null) {
            return 0;
        }

        PoolEntry ent = (PoolEntry) entries.get(conn);
        if (ent == null) {
            ent = new PoolEntry(this);
            entries.put(conn, ent);
        } else {
            ent.count++;
        }
        return ent.count;
    }

    /**
     * A pinned connection is kept in the pool but never disconnected by it.
     */
    public void pin(DatabaseConnection conn) {
        if (conn == null) {
            return;
        }
        // Replaces any existing entry, so the hold count restarts at one even if the connection
        // was already retained.
        PoolEntry ent = new PoolEntry(this);
        ent.pinned = true;
        entries.put(conn, ent);
    }

    public int release(DatabaseConnection conn) {
        if (conn == null) {
            return 0;
        }

        PoolEntry ent = (PoolEntry) entries.get(conn);
        if (ent == null) {
            return 0;
        }

        ent.count -= 1;
        // Pinned entries also leave the map at zero; pinning only skips the disconnect.
        if (ent.count <= 0) {
            entries.remove(conn);
            if (!ent.pinned) {
                backend.disconnect(conn);
            }
        }
        return ent.count;
    }

    public void obtain(ConnectionInfo info, Shell activeShell, ConnectionCallback callback) {
        if (info == null) {
            callback.onResult(null, null);
            return;
        }

        for (Iterator iterator = entries.keySet().iterator(); iterator.hasNext(); ) {
            DatabaseConnection obj = (DatabaseConnection) iterator.next();
            // Matches on the connection info id, not object identity; a hit counts as a new hold
            // before the callback runs.
            if (Objects.equals(obj.getConnectionInfo().getId(), info.getId())) {
                retain(obj);
                callback.onResult(obj, obj);
                return;
            }
        }

        backend.connectAsync(info, activeShell, new CachingCallback(this, callback));
    }

    public void shutdown() {
        for (Iterator iterator = entries.keySet().iterator(); iterator.hasNext(); ) {
            DatabaseConnection conn = (DatabaseConnection) iterator.next();
            PoolEntry ent = (PoolEntry) entries.get(conn);
            if (ent == null || ent.pinned) {
                continue;
            }
            backend.disconnect(conn);
        }

        entries.clear();
    }

}
