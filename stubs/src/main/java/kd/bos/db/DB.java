// Stand-in for the platform's DB (to be completed by issue 4).
package kd.bos.db;

public class DB {
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        throw new UnsupportedOperationException("DB.query: issue 4");
    }
}
