/* Stand-in for the analysis engine's database executor interface. */
package com.kingdee.bos.qing.common.dao;

import java.sql.SQLException;

public interface IDBExcuter {
    <T> T query(String sql, Object[] params, ResultHandler<T> handler) throws SQLException;
}
