// Stand-in for the host platform's TXHandle: one connection per route, committed at close unless marked for rollback.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class TXHandle implements AutoCloseable {

    public static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

    public final Map<String, Connection> connections = new HashMap<>();
    private final TXHandle outer = CURRENT.get();
    private boolean rollback;

    TXHandle() {
        CURRENT.set(this);
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        CURRENT.set(outer);
        try {
            for (Connection connection : connections.values()) {
                if (rollback) {
                    connection.rollback();
                } else {
                    connection.commit();
                }
                connection.close();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
