/* Stand-in for the business platform's simple property metadata. */
package kd.bos.dataentity.metadata;

public interface ISimpleProperty {
    String getName();

    Class<?> getPropertyType();
}
