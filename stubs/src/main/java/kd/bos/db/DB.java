// Stand-in for the platform's DB: runs the SQL on a fresh in-memory H2 database whose table
// t_meta_formdesign (fmasterid, fnumber) is filled from the input's "formdesign" rows.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Host;

public class DB {
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        // Each call gets a new H2 memory database holding only the input's formdesign rows and
        // ignores the route, where the platform queries the route's database.
        try (Connection db = DriverManager.getConnection("jdbc:h2:mem:")) {
            db.createStatement().execute("create table t_meta_formdesign (fmasterid varchar(64), fnumber varchar(200))");
            try (PreparedStatement insert = db.prepareStatement("insert into t_meta_formdesign values (?, ?)")) {
                for (Object row : Host.list("formdesign")) {
                    insert.setString(1, ((JSONObject) row).getString("fmasterid"));
                    insert.setString(2, ((JSONObject) row).getString("fnumber"));
                    insert.executeUpdate();
                }
            }
            try (PreparedStatement statement = db.prepareStatement(sql)) {
                for (int i = 0; params != null && i < params.length; i++) {
                    statement.setObject(i + 1, params[i]);
                }
                try (ResultSet rs = statement.executeQuery()) {
                    return handler.handle(rs);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
