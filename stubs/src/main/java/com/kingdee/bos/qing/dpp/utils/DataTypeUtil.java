/* Stand-in for the data pipeline's type mapping: source type names and java.sql.Types codes to pipeline types. */
package com.kingdee.bos.qing.dpp.utils;

import com.kingdee.bos.qing.datasource.meta.DataType;
import com.kingdee.bos.qing.dpp.common.types.DppDataType;

import java.sql.Types;

public class DataTypeUtil {
    public static DataType convertToDataType(String fieldType) {
        switch (fieldType.toUpperCase()) {
            case "INT": case "INTEGER": case "BIGINT": case "SMALLINT": case "TINYINT":
                return DataType.INT;
            case "DECIMAL": case "NUMERIC": case "NUMBER": case "FLOAT": case "DOUBLE":
                return DataType.NUMBER;
            case "DATE":
                return DataType.DATE;
            case "DATETIME": case "TIMESTAMP":
                return DataType.DATETIME;
            case "BIT": case "BOOLEAN":
                return DataType.BOOLEAN;
            default:
                return DataType.STRING;
        }
    }

    public static DppDataType convertToDppDataType(DataType dataType) {
        return DppDataType.valueOf(dataType.name());
    }

    /** Maps a java.sql.Types code; null for a type the pipeline cannot carry. */
    public static DppDataType parseDataType(int sqlType) {
        switch (sqlType) {
            case Types.CHAR: case Types.VARCHAR: case Types.NCHAR: case Types.NVARCHAR: case Types.CLOB: case Types.NCLOB:
                return DppDataType.STRING;
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
                return DppDataType.INT;
            case Types.DECIMAL: case Types.NUMERIC: case Types.FLOAT: case Types.DOUBLE:
                return DppDataType.NUMBER;
            case Types.DATE:
                return DppDataType.DATE;
            case Types.TIMESTAMP:
                return DppDataType.DATETIME;
            case Types.BIT: case Types.BOOLEAN:
                return DppDataType.BOOLEAN;
            default:
                return null;
        }
    }
}
