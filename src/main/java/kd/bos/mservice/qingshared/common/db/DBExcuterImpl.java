/*
 * The shared database executor: runs parameterized SQL on the platform database and hands the
 * result set to the caller's handler.
 */
package kd.bos.mservice.qingshared.common.db;

import com.kingdee.bos.qing.common.dao.IDBExcuter;
import com.kingdee.bos.qing.common.dao.ResultHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import kd.bos.db.DB;

/**
 * Holds no state, so the one shared instance can be used from any thread; each query gets its own
 * connection from DB.
 */
public class DBExcuterImpl implements IDBExcuter {

    private static final DBExcuterImpl INSTANCE = new DBExcuterImpl();

    private DBExcuterImpl() {
    }

    public static DBExcuterImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public <T> T query(String sql, Object[] params, ResultHandler<T> handler) throws SQLException {
        // The resources close in reverse order on return or exception, so the handler must read
        // everything it needs from the result set inside handle.
        try (Connection connection = DB.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            // params must not be null; pass an empty array when the SQL has no placeholders. JDBC
            // parameter indices start at 1.
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = statement.executeQuery()) {
                return handler.handle(rs);
            }
        }
    }
}
