/* Stand-in for the analysis engine's preset-dataspace loader: reads the creation time from its dataspace table. */
package com.kingdee.bos.qing.common.strategy.preset;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

import kd.bos.db.DB;

public class PresetDataspaceLoaderStrategy implements IPresetDataspaceLoaderStrategy {
    @Override
    public Date loadPresetDataspaceCreateTime(String dataspaceName) throws Exception {
        try (Connection connection = DB.getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT FCREATETIME FROM T_QING_DW_DATASPACE WHERE FNAME = ?")) {
            statement.setString(1, dataspaceName);
            try (ResultSet rs = statement.executeQuery()) {
                return rs.next() ? rs.getTimestamp(1) : null;
            }
        }
    }
}
