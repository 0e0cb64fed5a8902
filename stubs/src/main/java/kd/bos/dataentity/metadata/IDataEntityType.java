/* Stand-in for the business platform's entity type metadata. */
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
    boolean isDbIgnore();

    ISimpleProperty getPrimaryKey();
}
