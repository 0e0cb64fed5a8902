/* Stand-in for the data pipeline's field types. */
package com.kingdee.bos.qing.dpp.common.types;

public enum DppDataType {
    STRING, INT, NUMBER, DATE, DATETIME, BOOLEAN
}
