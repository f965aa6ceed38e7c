// Stand-in for the host platform's DB: an H2 in-memory database per route, made on first use from db/<route>.sql.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.tx.TXHandle;

public class DB {

    private static final Set<String> CREATED = ConcurrentHashMap.newKeySet();

    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) {
        return run(route, sql.getSql(), List.<Object[]>of(sql.getParams()), true).get(0);
    }

    public static void execute(DBRoute route, String sql, Object[] params) {
        run(route, sql, List.<Object[]>of(params), false);
    }

    public static void executeBatch(DBRoute route, String sql, List<Object[]> params) {
        run(route, sql, params, false);
    }

    private static List<DataSet> run(DBRoute route, String sql, List<Object[]> batch, boolean query) {
        TXHandle tx = TXHandle.CURRENT.get();
        Connection connection = null;
        try {
            connection = tx == null ? open(route.getRouteKey(), true) : tx.connections.get(route.getRouteKey());
            if (connection == null) {
                connection = open(route.getRouteKey(), false);
                tx.connections.put(route.getRouteKey(), connection);
            }
            List<DataSet> results = new ArrayList<>();
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                for (Object[] params : batch) {
                    for (int i = 0; i < params.length; i++) {
                        statement.setObject(i + 1, params[i]);
                    }
                    if (query) {
                        results.add(read(statement.executeQuery()));
                    } else {
                        statement.executeUpdate();
                    }
                }
            }
            return results;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        } finally {
            if (tx == null && connection != null) {
                try {
                    connection.close();
                } catch (SQLException ignored) {
                }
            }
        }
    }

    private static DataSet read(ResultSet resultSet) throws SQLException {
        List<Row> rows = new ArrayList<>();
        int columns = resultSet.getMetaData().getColumnCount();
        while (resultSet.next()) {
            Map<String, Object> values = new HashMap<>();
            for (int i = 1; i <= columns; i++) {
                values.put(resultSet.getMetaData().getColumnLabel(i), resultSet.getObject(i));
            }
            rows.add(new Row(values));
        }
        return new DataSet(rows);
    }

    /**
     * Each route becomes an H2 in-memory database in this stub, loaded from a classpath script on
     * first open and kept alive by DB_CLOSE_DELAY=-1, whereas the platform's DB connects to the
     * database configured for the route.
     */
    private static synchronized Connection open(String route, boolean autoCommit) throws SQLException {
        Connection connection = DriverManager.getConnection("jdbc:h2:mem:" + route + ";DB_CLOSE_DELAY=-1");
        if (CREATED.add(route)) {
            connection.createStatement().execute("RUNSCRIPT FROM 'classpath:/db/" + route + ".sql'");
        }
        connection.setAutoCommit(autoCommit);
        return connection;
    }
}
