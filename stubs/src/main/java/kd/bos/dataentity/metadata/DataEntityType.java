/* Stand-in for the business platform's entity type metadata: a primary key and the db-ignore flag. */
package kd.bos.dataentity.metadata;

public class DataEntityType implements IDataEntityType {
    private final ISimpleProperty primaryKey;
    private final boolean dbIgnore;

    public DataEntityType(ISimpleProperty primaryKey, boolean dbIgnore) {
        this.primaryKey = primaryKey;
        this.dbIgnore = dbIgnore;
    }

    public boolean isDbIgnore() {
        return dbIgnore;
    }

    public ISimpleProperty getPrimaryKey() {
        return primaryKey;
    }
}
