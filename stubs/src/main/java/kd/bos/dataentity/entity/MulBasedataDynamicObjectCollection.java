/* Stand-in for the business platform's multi-select base data value: a list of data entities. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class MulBasedataDynamicObjectCollection extends ArrayList<DynamicObject> {
}
