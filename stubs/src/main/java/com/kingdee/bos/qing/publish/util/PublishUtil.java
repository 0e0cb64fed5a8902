/* Stand-in for the analysis engine's publication helpers: an id is a publication when T_QING_PUBLISH holds it. */
package com.kingdee.bos.qing.publish.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import kd.bos.db.DB;

public class PublishUtil {
    public static boolean isPublish(String id) {
        try (Connection connection = DB.getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT 1 FROM T_QING_PUBLISH WHERE FID = ?")) {
            statement.setString(1, id);
            try (ResultSet rs = statement.executeQuery()) {
                return rs.next();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
