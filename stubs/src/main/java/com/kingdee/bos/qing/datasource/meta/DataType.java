/* Stand-in for the analysis engine's source data types. */
package com.kingdee.bos.qing.datasource.meta;

public enum DataType {
    STRING, INT, NUMBER, DATE, DATETIME, BOOLEAN
}
