/*
 * Persistence type names of entity fields, each with the java.sql.Types code that the data
 * pipeline maps to its own field type.
 */
package kd.bos.mservice.qing.data.model;

import java.sql.Types;

public enum DbTypes {
    CHAR("char", Types.CHAR),
    VARCHAR("varchar", Types.VARCHAR),
    NCHAR("nchar", Types.NCHAR),
    NVARCHAR("nvarchar", Types.NVARCHAR),
    TEXT("text", Types.CLOB),
    SMALLINT("smallint", Types.SMALLINT),
    INT("int", Types.INTEGER),
    BIGINT("bigint", Types.BIGINT),
    DECIMAL("decimal", Types.DECIMAL),
    DATE("date", Types.DATE),
    DATETIME("datetime", Types.TIMESTAMP),
    BIT("bit", Types.BIT),
    BLOB("blob", Types.BLOB);

    private final String persistence;
    private final int value;

    DbTypes(String persistence, int value) {
        this.persistence = persistence;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The type of a persistence name, in any case; null for a name that is not known. */
    public static DbTypes fromPersistence(String persistence) {
        for (DbTypes type : values()) {
            if (type.persistence.equalsIgnoreCase(persistence)) {
                return type;
            }
        }
        return null;
    }
}
