/* Stand-in for the business platform's simple property metadata: a name and a value type. */
package kd.bos.dataentity.metadata;

public class SimpleProperty implements ISimpleProperty {
    private final String name;
    private final Class<?> propertyType;

    public SimpleProperty(String name, Class<?> propertyType) {
        this.name = name;
        this.propertyType = propertyType;
    }

    public String getName() {
        return name;
    }

    public Class<?> getPropertyType() {
        return propertyType;
    }
}
